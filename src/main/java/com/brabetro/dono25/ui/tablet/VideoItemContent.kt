/*
 * Renders the item at a list index as a StreamCardReal, reading its fields differently for
 * VideoStreamLive and VideoStreamItem and passing onVideoClick through unchanged.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brabetro.dono25.data.remote.VideoStreamItem
import com.brabetro.dono25.data.remote.VideoStreamLive

internal class VideoItemContent(
    private val items: List<Any?>,
    private val onVideoClick: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Items of any other type, including null, render nothing.
        when (item) {
            is VideoStreamLive -> {
                val title = item.label ?: "Live"
                val description = item.description
                // Falls back to thumbnail when there is no poster url.
                val thumbnail = item.poster?.url ?: item.thumbnail
                // Prefers embed_url, using external_url only when embed_url is null.
                val url = item.embed_url ?: item.external_url
                // Active only for id "vk_live" with provider "vk".
                val isActive = (item.id == "vk_live" && item.provider == "vk")
                StreamCardReal(title, description, thumbnail, url, isActive, onVideoClick)
            }
            is VideoStreamItem -> {
                val title = item.label ?: "Video"
                val description = item.description
                val thumbnail = item.poster?.url
                val url = item.embed_url ?: item.external_url
                StreamCardReal(title, description, thumbnail, url, false, onVideoClick)
            }
        }
    }
}
