/*
 * Builds a StreamRecognizer for a stream URL and clears the cached Shazam token through
 * ShazamTokenRepository.
 */
package com.brabetro.dono25.shazam

import android.content.Context

object StreamRecognizerProvider {
    fun create(context: Context, streamUrl: String): StreamRecognizer = StreamRecognizer(streamUrl)

    fun clearCachedToken() = ShazamTokenRepository.clearCachedToken()
}
