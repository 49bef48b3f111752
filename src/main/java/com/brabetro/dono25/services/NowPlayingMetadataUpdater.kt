/*
 * Feeds the shared now-playing registry with station defaults and with tracks recognized from the
 * live audio stream. preloadStationInfo reads cached app, bootstrap and stream data to set the
 * station title, fallback stream URL and fallback artwork. onPlaybackChanged and onStreamChanged
 * start or stop one StreamRecognizer at a time, and its events are collected on a shared coroutine
 * scope. A match pushes title, artist and artwork into NowPlayingRegistry, while an unauthorized
 * error clears the cached token and restarts recognition once. The recognizer, its collecting job
 * and the active URL are shared state that stop() clears together, and release() cancels the scope
 * itself.
 */
package com.brabetro.dono25.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import com.brabetro.dono25.R
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.shazam.RecognitionEvent
import com.brabetro.dono25.shazam.StreamRecognizer
import com.brabetro.dono25.shazam.StreamRecognizerProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class NowPlayingMetadataUpdater(
    context: Context,
) {

    private val appContext = context.applicationContext
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope and its other
     * children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val dataStore = LocalDataStore(appContext)

    private var recognizer: StreamRecognizer? = null
    private var collectJob: Job? = null
    private var activeStreamUrl: String? = null
    /**
     * Permits a single token-refresh retry; it is reset after a successful match or after a final
     * auth failure.
     */
    private var tokenRefreshAttempted = false

    fun preloadStationInfo() {
        scope.launch {
            val lite = dataStore.getAppLite()
            val meta = dataStore.getBootstrap()
            val audio = dataStore.getAudioStreams()

            // Lite data wins over bootstrap for the title, and only the first audio stream becomes
            // the fallback URL.
            val stationTitle = lite?.app?.title ?: meta?.app?.title
            val fallbackStreamUrl = audio?.audio_streams?.firstOrNull()?.url
            val stationArtwork = resolveStationPosterUrl()

            NowPlayingRegistry.updatePlayback(
                fallbackStreamUrl = fallbackStreamUrl,
                stationTitle = stationTitle,
            )

            // A remote poster URL is preferred; otherwise the launcher icon bitmap is used, which
            // is null if decoding throws.
            if (stationArtwork != null) {
                NowPlayingRegistry.setFallbackArtwork(stationArtwork)
            } else {
                NowPlayingRegistry.setFallbackArtworkBitmap(loadAppIconBitmap())
            }
        }
    }

    fun onPlaybackChanged(isPlaying: Boolean, streamUrl: String?) {
        if (!isPlaying) {
            stop()
            return
        }

        start(streamUrl)
    }

    fun onStreamChanged(streamUrl: String?, isPlaying: Boolean) {
        // Stream changes while paused are ignored; a later play event passes its own URL to
        // start().
        if (!isPlaying) return
        start(streamUrl)
    }

    fun release() {
        stop()
        // Cancelling the scope ends every coroutine launched from it.
        scope.cancel()
    }

    private fun start(streamUrl: String?) {
        // A null or blank URL does nothing, and the same trimmed URL with a live recognizer is not
        // restarted, so " url " after "url" keeps recognition running.
        val normalized = streamUrl?.trim()?.takeIf { it.isNotBlank() } ?: return
        if (normalized == activeStreamUrl && recognizer != null) return

        stop()
        activeStreamUrl = normalized

        // Undispatched, so the recognizer is assigned before start() returns and a stop() right after
        // it stops this one.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val newRecognizer = StreamRecognizerProvider.create(appContext, normalized)
            recognizer = newRecognizer
            // The job is stored so stop() can cancel event collection separately from the
            // recognizer.
            collectJob = launch {
                newRecognizer.events.collect { event ->
                    when (event) {
                        is RecognitionEvent.Match -> handleMatch(event)
                        is RecognitionEvent.Error -> handleError(event.message)
                        is RecognitionEvent.Status -> {
                            // Only status messages with this prefix are logged; all other statuses
                            // are dropped.
                            if (event.message.startsWith("Match warning:")) {
                                Log.w(TAG, "ShazamKit warning: ${event.message}")
                            }
                        }
                    }
                }
            }
            newRecognizer.start()
        }
    }

    private fun stop() {
        collectJob?.cancel()
        collectJob = null
        val existing = recognizer
        recognizer = null
        activeStreamUrl = null
        if (existing != null) {
            // Fields are cleared first so a following start() sees no active recognizer; the old
            // one is stopped on the scope because stop() is not a suspend function.
            scope.launch { existing.stop() }
        }
    }

    private suspend fun handleMatch(event: RecognitionEvent.Match) {
        // When the match has no usable artwork, the station poster is used instead.
        val artwork = normalizeArtworkUrl(event.artworkUrl)
        NowPlayingRegistry.updateTrack(
            title = event.title,
            artist = event.artist,
            artworkUrl = artwork ?: resolveStationPosterUrl(),
        )
        tokenRefreshAttempted = false
    }

    private fun handleError(message: String) {
        Log.e(TAG, "ShazamKit error: $message")
        if (
            message.contains("Unauthorized", ignoreCase = true) &&
            !tokenRefreshAttempted
        ) {
            // Retry once with a freshly fetched token.
            tokenRefreshAttempted = true
            // Read before stop(), which sets activeStreamUrl to null.
            val retryUrl = activeStreamUrl
            StreamRecognizerProvider.clearCachedToken()
            stop()
            start(retryUrl)
        } else if (
            message.contains("Missing Shazam developer token", ignoreCase = true) ||
            message.contains("Unauthorized", ignoreCase = true)
        ) {
            // A repeated unauthorized error or a missing token gives up, and the retry flag is
            // re-armed for the next start.
            stop()
            tokenRefreshAttempted = false
        }
    }

    private suspend fun resolveStationPosterUrl(): String? {
        // With no stored theme, dark is assumed; any other theme value prefers light, falling back
        // to dark when no light logo exists.
        val theme = dataStore.getTheme() ?: "dark"
        val logos = dataStore.getAppLite()?.app?.logos ?: dataStore.getBootstrap()?.app?.logos
        val light = logos?.light?.url
        val dark = logos?.dark?.url
        val selected = when {
            theme == "dark" -> dark ?: light
            theme == "light" -> light ?: dark
            else -> light ?: dark
        }
        return normalizeArtworkUrl(selected)
    }

    private fun loadAppIconBitmap(): Bitmap? {
        return try {
            BitmapFactory.decodeResource(appContext.resources, R.mipmap.ic_launcher)
        } catch (e: Exception) {
            null
        }
    }

    private fun normalizeArtworkUrl(url: String?): String? {
        val trimmed = url?.trim()?.takeIf { it.isNotBlank() } ?: return null
        if (trimmed.startsWith("http://")) {
            return "https://" + trimmed.removePrefix("http://")
        }
        return trimmed
    }

    companion object {
        private const val TAG = "NowPlayingUpdater"
    }
}
