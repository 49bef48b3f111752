/*
 * Checks that LiveStatusProvider caches the live-status answer, counting the stub's requests to
 * that path to tell cache hits from fetches.
 */
package com.brabetro.dono25.services

import com.brabetro.dono25.freshStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveStatusProviderTest {
    private val stub = freshStub()
    private val provider = LiveStatusProvider()
    private fun liveStatusRequests() = stub.requests.count { it == "/api/v2/live-status" }

    @Test fun cachesWithinItsTtlAndRefreshesOnDemand() = runBlocking {
        val first = provider.getLiveStatus()
        assertSame(first, provider.getLiveStatus())
        assertEquals(1, liveStatusRequests())
        provider.getLiveStatus(forceRefresh = true)
        assertEquals(2, liveStatusRequests())
    }

    /**
     * A 503 makes the forced refresh return null, but the earlier answer stays cached. The next
     * plain call returns that same instance without a third request.
     */
    @Test fun aNullAnswerKeepsTheCache() = runBlocking {
        val first = provider.getLiveStatus()
        stub.failures["/api/v2/live-status"] = 503
        assertNull(provider.getLiveStatus(forceRefresh = true))
        assertSame(first, provider.getLiveStatus())
        assertEquals(2, liveStatusRequests())
    }

    /**
     * With a TTL of 0 the cache is already stale on the next call, so both calls reach the stub.
     */
    @Test fun anExpiredCacheGoesToTheApi() = runBlocking {
        val shortLived = LiveStatusProvider(cacheTtlMs = 0)
        shortLived.getLiveStatus()
        shortLived.getLiveStatus()
        assertEquals(2, liveStatusRequests())
    }
}
