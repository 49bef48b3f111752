/*
 * Asks the repository for the live status, lets it choose a stream URL, then either opens the
 * video player or shows a localized toast.
 */
package com.brabetro.dono25

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings

import timber.log.Timber

internal suspend fun openLiveModal(
    context: Context,
    liveVideoUrl: MutableState<String>,
    showVideoPlayer: MutableState<Boolean>,
    langCode: State<String>
) {
    try {
        Timber.d("openLiveModal: fetching live status")
        val repo = RadioAppsRepository()
        val resp = repo.getLiveStatus()
        Timber.d("openLiveModal: liveStatus = $resp")
        val url = repo.chooseLiveUrl(resp)
        Timber.d("openLiveModal: chosen live URL = $url")
        // A null URL means no stream could be chosen; it gets a different message than a request
        // that threw.
        if (url != null) {
            liveVideoUrl.value = url
            showVideoPlayer.value = true
        } else {
            Timber.w("openLiveModal: no video URL available")
            val errMsg = UzbekStrings.getByLangCode("video_unavailable", langCode.value)
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Timber.e(e, "openLiveModal: failed to load live status")
        val errMsg = UzbekStrings.getByLangCode("stream_load_error", langCode.value)
        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
    }
}
