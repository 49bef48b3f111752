/*
 * Runs song recognition on a live stream in its own IO scope. start launches one job that gets a
 * developer token and opens a ShazamKit streaming session. That job forwards the session's results
 * and feeds it bytes read from the URL until the stream ends or stop cancels the scope. Every
 * outcome, setup failures included, reaches callers only through events. After stop the scope
 * stays cancelled, so a later start launches nothing.
 */
package com.brabetro.dono25.shazam

import com.shazam.shazamkit.AudioSampleRateInHz
import com.shazam.shazamkit.DeveloperToken
import com.shazam.shazamkit.MatchResult
import com.shazam.shazamkit.ShazamKit
import com.shazam.shazamkit.ShazamKitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.URL

/**
 * Reads the stream at streamUrl (16-bit mono PCM) and hands it to a ShazamKit streaming session,
 * turning its results into RecognitionEvents.
 */
class StreamRecognizer(private val streamUrl: String) {
    /**
     * Unlimited capacity means send never suspends and events wait until collected; receiveAsFlow
     * hands each event to only one collector.
     */
    private val channel = Channel<RecognitionEvent>(Channel.UNLIMITED)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val events: Flow<RecognitionEvent> = channel.receiveAsFlow()

    fun start() {
        scope.launch { recognize() }
    }

    fun stop() {
        scope.cancel()
    }

    /**
     * coroutineScope ties the result collector to this call, so cancelling the job stops both the
     * collector and the read loop.
     */
    private suspend fun recognize() = coroutineScope {
        val token = ShazamTokenRepository.getDeveloperToken()
        // A blank token ends the run here with a single Error event, before any session or
        // connection exists.
        if (token.isBlank()) {
            channel.send(RecognitionEvent.Error("Missing Shazam developer token"))
            return@coroutineScope
        }
        val catalog = ShazamKit.createShazamCatalog { DeveloperToken(token) }
        // The session expects 16 kHz audio; READ_BUFFER_SIZE sets its buffer size and also the
        // size of each read below.
        val session = when (val result = ShazamKit.createStreamingSession(catalog, AudioSampleRateInHz.SAMPLE_RATE_16000, READ_BUFFER_SIZE)) {
            is ShazamKitResult.Success -> result.data
            is ShazamKitResult.Failure -> {
                channel.send(RecognitionEvent.Error(result.reason.message ?: "ShazamKit session failed"))
                return@coroutineScope
            }
        }
        // Collected in a child coroutine, so results arrive while the loop below is still reading.
        launch {
            session.recognitionResults().collect { result ->
                channel.send(
                    when (result) {
                        is MatchResult.Match -> result.matchedMediaItems.first().let {
                            RecognitionEvent.Match(it.title, it.artist, it.artworkURL?.toString())
                        }
                        is MatchResult.NoMatch -> RecognitionEvent.Status("No match")
                        is MatchResult.Error -> RecognitionEvent.Error(result.exception.message ?: "ShazamKit error")
                    }
                )
            }
        }
        try {
            URL(streamUrl).openStream().use { input ->
                val buffer = ByteArray(READ_BUFFER_SIZE)
                // isActive ends the loop between reads after stop; it does not interrupt a read
                // that is blocked waiting for data.
                while (isActive) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Only the bytes actually read are passed, with wall-clock milliseconds: 3000
                    // bytes read into the 8192-byte buffer gives length 3000.
                    session.matchStream(buffer, read, System.currentTimeMillis())
                }
            }
        } catch (e: IOException) {
            channel.send(RecognitionEvent.Error("Stream read failed: ${e.message}"))
        }
    }

    private companion object {
        const val READ_BUFFER_SIZE = 8192
    }
}
