package com.brabetro.dono25.ui.tablet

import androidx.compose.runtime.Composable

internal class VideoItemContent(
    private val items: List<Any?>,
    private val onVideoClick: Function1<String?, Unit>
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        val item = items[index]
        // Items that are neither type render nothing.
        when (item) {
            is com.brabetro.dono25.data.remote.VideoStreamLive -> {
                val title = item.label ?: "Live"
                val description = item.description
                // Live streams fall back to the plain thumbnail when there is no poster; plain
                // videos have no fallback.
                val thumbnail = item.poster?.url ?: item.thumbnail
                val url = item.embed_url ?: item.external_url
                // Only the item whose id is vk_live and whose provider is vk is marked active.
                val isActive = (item.id == "vk_live" && item.provider == "vk")
                StreamCardReal(title, description, thumbnail, url, isActive, onVideoClick)
            }
            is com.brabetro.dono25.data.remote.VideoStreamItem -> {
                val title = item.label ?: "Video"
                val description = item.description
                val thumbnail = item.poster?.url
                val url = item.embed_url ?: item.external_url
                StreamCardReal(title, description, thumbnail, url, false, onVideoClick)
            }
        }
        return
    }
}
