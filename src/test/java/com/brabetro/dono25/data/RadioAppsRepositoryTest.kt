/*
 * Checks RadioAppsRepository against the shared stub server, which freshStub resets before each
 * test. The stub records every request path and every posted body. The tests read each GET
 * endpoint, then check the bodies the stub kept for a device registration and for analytics
 * events. The last test checks the choice of a live video URL, which needs no server.
 */
package com.brabetro.dono25.data

import androidx.test.core.app.ApplicationProvider
import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.remote.VkLiveStatus
import com.brabetro.dono25.data.remote.YoutubeLiveStatus
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.freshStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioAppsRepositoryTest {
    private val stub = freshStub()
    private val repo = RadioAppsRepository()
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * The stub picks the uz-latin or uz-cyrillic value of each localized field from the lang
     * query. It also turns each string starting with /files/ into an absolute URL built from the
     * request's Host header, so the logo and stream URLs equal stub.baseUrl plus the file path.
     */
    @Test fun readsEveryEndpointInTheAskedLanguage() = runBlocking {
        assertEquals("Стаб Радио", repo.bootstrap("uz-cyrillic")?.app?.title)
        val lite = repo.getAppLite("uz-latin")?.app
        assertEquals("Stub Radio", lite?.title)
        assertEquals(stub.baseUrl + "files/logo-dark.png", lite?.logos?.dark?.url)
        // The stub lists only the update keys whose stored value is greater than the since value
        // passed here.
        assertEquals(listOf("hosts", "schedule"), repo.updates(1770000000)?.changed)
        assertEquals(stub.baseUrl + "files/stream.pcm", repo.getAudioStreams()?.audio_streams?.single()?.url)
        assertEquals(listOf("Telegram", "Instagram", "Site"), repo.getSocialLinks()?.social_links?.map { it.label })
        assertEquals("Студиядан жонли эфир", repo.getVideoStreams("uz-cyrillic")?.live?.first()?.description)
        // The stub answers list endpoints by skipping (page − 1) × per_page entries and then
        // taking per_page. For example, page 2 with per_page 1 skips one entry and returns the
        // next.
        assertEquals(listOf("privacy"), repo.getPagesIndex(2, 1, "uz-latin")?.pages?.map { it.slug })
        assertEquals("Биз ҳақимизда", repo.getPageBySlug("about", "uz-cyrillic")?.page?.title)
        // An unknown slug gets a 404 from the stub, and the repository is expected to return null
        // for it rather than throw.
        assertNull(repo.getPageBySlug("missing", "uz-latin"))
        assertEquals(listOf("Bobur Aliyev", "Dilnoza Rahimova"), repo.getHostsIndex(2, 1, "uz-latin")?.hosts?.map { it.name }.orEmpty() +
            repo.getHostsIndex(3, 1, "uz-latin")?.hosts?.map { it.name }.orEmpty())
        // The stub maps on_air from the host entry's live field.
        assertEquals(true, repo.getHostsIndex(1, 10, "uz-latin")?.hosts?.first()?.on_air)
        val host = repo.getHostBySlug("aziza", "uz-cyrillic")?.host
        assertEquals("Азиза Каримова", host?.name)
        assertEquals("https://t.me/aziza_host", host?.socials?.get("telegram")?.url)
        assertEquals(listOf("monday", "tuesday"), repo.getScheduleDays()?.days)
        assertEquals(listOf("Tonggi shou", "Yangiliklar"), repo.getScheduleDay("monday", "uz-latin")?.programs?.map { it.program })
        assertEquals(false, repo.getLiveStatus()?.youtube?.is_live)
    }

    @Test fun registersTheDevice() = runBlocking {
        assertEquals(true, repo.registerDevice(context)?.ok)
        // The assertions read the body as the stub received it, so they pin the field names and
        // values the repository sends.
        val registration = stub.deviceRegistrations.single()
        assertEquals("android_phone", registration["device_family"].asString)
        assertEquals("none", registration["vehicle_mode"].asString)
        assertEquals("android", registration["platform"].asString)
        assertEquals("1.4.8-auto.1", registration["app_version"].asString)
        assertEquals("1", registration["app_build"].asString)
    }

    @Test fun sendsAnalyticsEvents() = runBlocking {
        // The event type is expected trimmed and lowercased, the null-valued entry dropped and the
        // number sent as a string. A blank type returns false without a request, which the request
        // count of 1 confirms. A connection dropped by failure status 0 also returns false.
        assertTrue(repo.sendAnalyticsEvent("  Play ", context, mapOf("station" to 7, "track" to null)))
        val event = stub.analyticsEvents.single()
        assertEquals("play", event["event_type"].asString)
        assertEquals("{\"station\":\"7\"}", event["payload"].toString())
        assertFalse(repo.sendAnalyticsEvent(" ", context))
        assertEquals(1, stub.requests.size)
        assertFalse(repo.sendAnalyticsEvent("unknown_event", context))
        stub.failures["/api/v2/analytics"] = 0
        assertFalse(repo.sendAnalyticsEvent("play", context))
    }

    @Test fun choosesTheLiveUrl() {
        val youtube = YoutubeLiveStatus(is_live = true, external_url = "", embed_url = null, video_id = "abc")
        val vk = VkLiveStatus(embed_url = "https://vk.test/embed", external_url = "https://vk.test/page")
        // Worked cases: a live YouTube entry builds an embed URL from video_id, and when YouTube
        // is not live a VK embed URL wins. With no VK entry the video_id is still used. Lacking
        // both embed URLs and a video id, VK's external page is used. Nothing usable, or a null
        // response, gives null.
        assertEquals("https://www.youtube.com/embed/abc", repo.chooseLiveUrl(LiveStatusResponse(youtube, vk)))
        assertEquals("https://vk.test/embed", repo.chooseLiveUrl(LiveStatusResponse(youtube.copy(is_live = false), vk)))
        assertEquals("https://www.youtube.com/embed/abc", repo.chooseLiveUrl(LiveStatusResponse(youtube.copy(is_live = false), null)))
        assertEquals("https://vk.test/page", repo.chooseLiveUrl(LiveStatusResponse(YoutubeLiveStatus(true, null, " ", null), vk.copy(embed_url = null))))
        assertNull(repo.chooseLiveUrl(LiveStatusResponse(null, VkLiveStatus("", null))))
        assertNull(repo.chooseLiveUrl(null))
    }
}
