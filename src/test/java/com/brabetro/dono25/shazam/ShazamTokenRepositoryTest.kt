/*
 * Checks ShazamTokenRepository's caching and its handling of tokens near expiry, blank tokens and
 * failed fetches, counting the stub's token requests.
 */
package com.brabetro.dono25.shazam

import com.brabetro.dono25.freshStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShazamTokenRepositoryTest {
    /**
     * The repository is an object, so its cached token is cleared before each test.
     */
    private val stub = freshStub().also { ShazamTokenRepository.clearCachedToken() }
    private fun tokenRequests() = stub.requests.count { it == "/api/v2/shazam/token" }

    @Test fun reusesATokenFarFromExpiry() = runBlocking {
        assertEquals("stub-developer-token", ShazamTokenRepository.getDeveloperToken())
        stub.shazamToken = "newer-token"
        assertEquals("stub-developer-token", ShazamTokenRepository.getDeveloperToken())
        assertEquals(1, tokenRequests())
    }

    /**
     * A 500 second lifetime counts as too near expiry, so the token comes back as an empty string
     * and is not cached. The second call therefore fetches again.
     */
    @Test fun refusesAndRefetchesATokenNearExpiry() = runBlocking {
        stub.shazamTtlSeconds = 500
        assertEquals("", ShazamTokenRepository.getDeveloperToken())
        assertEquals("", ShazamTokenRepository.getDeveloperToken())
        assertEquals(2, tokenRequests())
    }

    @Test fun aBlankOrFailedFetchGivesAnEmptyToken() = runBlocking {
        stub.shazamToken = "  "
        assertEquals("", ShazamTokenRepository.getDeveloperToken())
        // The key is a prefix of the token path, so status 0 drops that connection.
        stub.failures["/api/v2/shazam"] = 0
        assertEquals("", ShazamTokenRepository.getDeveloperToken())
    }
}
