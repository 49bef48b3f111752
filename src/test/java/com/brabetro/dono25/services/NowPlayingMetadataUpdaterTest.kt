/*
 * Drives NowPlayingMetadataUpdater with play and pause calls and watches NowPlayingRegistry. It
 * counts stub requests for the Shazam token and for the PCM stream file to see when recognition
 * starts, restarts or stops. Recognition runs asynchronously, so the tests poll with waitFor or
 * sleep before asserting.
 */
package com.brabetro.dono25.services

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.AppInfo
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.freshStub
import com.brabetro.dono25.shazam.ShazamTokenRepository
import com.brabetro.dono25.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NowPlayingMetadataUpdaterTest {
    /**
     * The registry and the token cache are shared objects, so they are cleared before the updater
     * is built; otherwise a title or token from an earlier test would leak in.
     */
    private val stub = freshStub().also {
        ShazamTokenRepository.clearCachedToken()
        NowPlayingRegistry.updateTrack(null, null, null)
    }
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val updater = NowPlayingMetadataUpdater(context)
    private val streamUrl = stub.baseUrl + "files/stream.pcm"
    private fun requests(path: String) = stub.requests.count { it == path }

    /**
     * Releasing after each test stops any recognition still running against the shared stub.
     */
    @After fun release() = updater.release()

    @Test fun playingShowsTheRecognizedTrack() {
        // The URL is padded with spaces, and recognition is still expected to read it.
        updater.onPlaybackChanged(true, " $streamUrl ")
        waitFor("the match") { NowPlayingRegistry.state.value.title != null }
        val state = NowPlayingRegistry.state.value
        assertEquals("Tonal Study No. 1" to "Stub Ensemble", state.title to state.artist)
        assertTrue(state.artworkUrl!!.endsWith("stubs/shazamkit/art/cover.png"))
    }

    @Test fun pauseStopsRecognitionSoPlayStartsItAgain() {
        updater.onPlaybackChanged(true, streamUrl)
        waitFor("the first match") { NowPlayingRegistry.state.value.title != null }
        // A second play for the same stream while recognition runs must not read the stream again;
        // only after a pause does play start a new read.
        updater.onPlaybackChanged(true, streamUrl)
        assertEquals(1, requests("/files/stream.pcm"))
        updater.onPlaybackChanged(false, streamUrl)
        updater.onPlaybackChanged(true, streamUrl)
        waitFor("the stream read again") { requests("/files/stream.pcm") == 2 }
    }

    @Test fun aPauseRightAfterPlayLeavesNothingRecognizing() {
        repeat(5) {
            updater.onPlaybackChanged(true, streamUrl)
            updater.onPlaybackChanged(false, streamUrl)
        }
        // Each pause comes right after its play, so after a second no recognition should have
        // produced a title.
        Thread.sleep(1_000)
        assertNull(NowPlayingRegistry.state.value.title)
    }

    @Test fun anUnauthorizedTokenIsRetriedOnceWithAFreshTokenThenRecognitionStops() {
        // The catalog refuses this token. The updater is expected to fetch one fresh token, which
        // the stub issues as the same refused value, and then give up without reading the stream.
        stub.shazamToken = "revoked-token"
        updater.onPlaybackChanged(true, streamUrl)
        waitFor("the retry") { requests("/api/v2/shazam/token") == 2 }
        Thread.sleep(500)
        assertEquals(2, requests("/api/v2/shazam/token"))
        assertEquals(0, requests("/files/stream.pcm"))
        assertNull(NowPlayingRegistry.state.value.title)
    }

    @Test fun aMissingTokenStopsRecognition() {
        stub.shazamToken = ""
        updater.onPlaybackChanged(true, streamUrl)
        // Only a stopped updater starts again for the same stream.
        waitFor("a new start") { updater.onPlaybackChanged(true, streamUrl); requests("/api/v2/shazam/token") >= 2 }
        assertEquals(0, requests("/files/stream.pcm"))
    }

    /**
     * Station info comes from answers saved in LocalDataStore: the stream URL from the saved audio
     * streams, and the artwork from the dark logo with its http URL expected as https. With no
     * logos saved, a bitmap is set instead.
     */
    @Test fun preloadSetsTheStationInfoFromTheSavedAnswers() {
        val dataStore = LocalDataStore(context)
        runBlocking {
            val repo = RadioAppsRepository()
            dataStore.saveAppLite(repo.getAppLite("uz-latin")!!)
            dataStore.saveAudioStreams(repo.getAudioStreams()!!)
        }
        updater.preloadStationInfo()
        waitFor("the station info") { NowPlayingRegistry.state.value.stationTitle == "Stub Radio" }
        val state = NowPlayingRegistry.state.value
        assertEquals(streamUrl, state.fallbackStreamUrl)
        waitFor("the dark logo") { NowPlayingRegistry.state.value.fallbackArtworkUrl == stub.baseUrl.replace("http:", "https:") + "files/logo-dark.png" }

        dataStore.saveAppLite(AppLiteResponse(AppInfo("No Logo Radio", null, null)))
        updater.preloadStationInfo()
        waitFor("the launcher icon") { NowPlayingRegistry.state.value.fallbackArtworkBitmap != null }
    }
}
