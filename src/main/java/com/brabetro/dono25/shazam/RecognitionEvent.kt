/*
 * Events a StreamRecognizer emits: a match with track details, an error message, or a status such
 * as no match.
 */
package com.brabetro.dono25.shazam

sealed class RecognitionEvent {
    data class Match(val title: String?, val artist: String?, val artworkUrl: String?) : RecognitionEvent()
    data class Error(val message: String) : RecognitionEvent()
    data class Status(val message: String) : RecognitionEvent()
}
