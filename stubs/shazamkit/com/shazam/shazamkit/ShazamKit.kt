// Stand-in for the ShazamKit Android SDK, which no registry serves: only the members that
// StreamRecognizer calls. It matches the 16-bit mono PCM it is handed against a catalog file named
// by the system property "shazamkit.catalog" (reference fingerprints with title, artist, artwork),
// and refuses a developer token that the catalog does not accept.
package com.shazam.shazamkit

import com.google.gson.Gson
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import kotlin.math.roundToInt

data class DeveloperToken(val token: String)

fun interface DeveloperTokenProvider {
    fun provideDeveloperToken(): DeveloperToken
}

enum class AudioSampleRateInHz(val hz: Int) { SAMPLE_RATE_16000(16000) }

class ShazamKitException(message: String) : Exception(message)

sealed class ShazamKitResult<T> {
    data class Success<T>(val data: T) : ShazamKitResult<T>()
    data class Failure<T>(val reason: ShazamKitException) : ShazamKitResult<T>()
}

data class MatchedMediaItem(val title: String?, val artist: String?, val artworkURL: URL?)

sealed class MatchResult {
    data class Match(val matchedMediaItems: List<MatchedMediaItem>) : MatchResult()
    object NoMatch : MatchResult()
    data class Error(val exception: ShazamKitException) : MatchResult()
}

/** One catalog entry: the fingerprint is the sequence of steady pitches (Hz, in steps of 50). */
internal data class CatalogTrack(val title: String?, val artist: String?, val artwork: String?, val fingerprint: List<Int>)

private data class CatalogFile(val accepted_tokens: List<String>, val tracks: List<CatalogTrack>)

class ShazamCatalog internal constructor(internal val tokenProvider: DeveloperTokenProvider)

class StreamingSession internal constructor(
    private val tracks: List<CatalogTrack>,
    private val artworkBase: File,
    private val sampleRate: Int
) {
    private val results = Channel<MatchResult>(Channel.UNLIMITED)
    private val pending = ByteArrayOutputStream()

    fun recognitionResults(): Flow<MatchResult> = results.receiveAsFlow()

    /** Collects the audio; each full query length of it is matched once. */
    fun matchStream(data: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long) {
        pending.write(data, 0, meaningfulLengthInBytes)
        val queryBytes = sampleRate * 2 * QUERY_SECONDS
        if (pending.size() < queryBytes) return
        val query = steadyPitches(pending.toByteArray(), sampleRate)
        pending.reset()
        val track = tracks.firstOrNull { query.size >= MIN_NOTES && containsRun(it.fingerprint, query) }
        results.trySend(
            if (track == null) MatchResult.NoMatch
            else MatchResult.Match(listOf(MatchedMediaItem(track.title, track.artist, track.artwork?.let { File(artworkBase, it).toURI().toURL() })))
        )
    }

    private fun containsRun(reference: List<Int>, query: List<Int>): Boolean =
        (0..reference.size - query.size).any { start -> query.indices.all { reference[start + it] == query[it] } }

    private companion object {
        const val QUERY_SECONDS = 2
        const val MIN_NOTES = 3
    }
}

object ShazamKit {
    fun createShazamCatalog(developerTokenProvider: DeveloperTokenProvider): ShazamCatalog = ShazamCatalog(developerTokenProvider)

    fun createStreamingSession(catalog: ShazamCatalog, sampleRate: AudioSampleRateInHz, readBufferSize: Int): ShazamKitResult<StreamingSession> {
        val file = File(System.getProperty("shazamkit.catalog") ?: "stubs/shazamkit/catalog.json")
        val content = Gson().fromJson(file.readText(), CatalogFile::class.java)
        val token = catalog.tokenProvider.provideDeveloperToken().token
        if (token !in content.accepted_tokens) {
            return ShazamKitResult.Failure(ShazamKitException("Unauthorized: developer token refused"))
        }
        return ShazamKitResult.Success(StreamingSession(content.tracks, file.absoluteFile.parentFile, sampleRate.hz))
    }
}

/**
 * The pitch of each 50 ms window from its zero crossings, rounded to 50 Hz; a pitch counts once two
 * windows in a row agree, and a run of the same pitch counts once.
 */
internal fun steadyPitches(pcm: ByteArray, sampleRate: Int): List<Int> {
    val window = sampleRate / 20
    val sample = { i: Int -> (pcm[2 * i].toInt() and 0xFF) or (pcm[2 * i + 1].toInt() shl 8) }
    val pitches = (0 until pcm.size / 2 / window).map { w ->
        val crossings = (w * window + 1 until (w + 1) * window).count { (sample(it - 1) < 0) != (sample(it) < 0) }
        (crossings * 10 / 50.0).roundToInt() * 50
    }
    val notes = mutableListOf<Int>()
    pitches.zipWithNext().forEach { (a, b) -> if (a == b && notes.lastOrNull() != a) notes += a }
    return notes
}
