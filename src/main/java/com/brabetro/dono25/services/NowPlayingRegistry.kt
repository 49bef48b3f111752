/*
 * Holds what is playing now as one immutable NowPlayingState inside a process-wide StateFlow. Each
 * setter uses update to copy the current state and replace only its own fields. update retries
 * when writes race, so no setter erases fields another setter just wrote. The player screen
 * collects state and recomposes on each change.
 */
package com.brabetro.dono25.services

import android.graphics.Bitmap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

data class NowPlayingState(
    val stationTitle: String? = null,
    val fallbackStreamUrl: String? = null,
    val fallbackArtworkUrl: String? = null,
    val fallbackArtworkBitmap: Bitmap? = null,
    val title: String? = null,
    val artist: String? = null,
    val artworkUrl: String? = null,
)

/**
 * What is playing now, as the player screen shows it.
 */
object NowPlayingRegistry {
    private val mutableState = MutableStateFlow(NowPlayingState())

    val state: StateFlow<NowPlayingState> = mutableState

    /**
     * Sets both fields in one update; passing null clears either one.
     */
    fun updatePlayback(fallbackStreamUrl: String?, stationTitle: String?) =
        mutableState.update { it.copy(fallbackStreamUrl = fallbackStreamUrl, stationTitle = stationTitle) }

    fun setFallbackArtwork(url: String) = mutableState.update { it.copy(fallbackArtworkUrl = url) }

    fun setFallbackArtworkBitmap(bitmap: Bitmap?) = mutableState.update { it.copy(fallbackArtworkBitmap = bitmap) }

    /**
     * All three track fields are replaced together, so a new title with no artwork clears the
     * previous artwork.
     */
    fun updateTrack(title: String?, artist: String?, artworkUrl: String?) =
        mutableState.update { it.copy(title = title, artist = artist, artworkUrl = artworkUrl) }
}
