/*
 * Downloads each social link's http or https icon with OkHttp into files/social_icons, naming each
 * file after the link's list index. When the loop ends it writes a marker file holding the list
 * size. isCached checks only that marker, and getSocialIconPath returns a file's absolute path
 * only when the file exists.
 */
package com.brabetro.dono25.data.local

import android.content.Context
import com.brabetro.dono25.data.remote.SocialLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.File

/**
 * Social link icons downloaded into the app's files, each under the link's index as a string.
 */
class SocialIconsCache(context: Context) {
    private val dir = File(context.filesDir, "social_icons")
    private val client = OkHttpClient()

    fun isCached(): Boolean = File(dir, CACHED_MARKER).exists()

    suspend fun cacheSocialLinks(links: List<SocialLink>) = withContext(Dispatchers.IO) {
        dir.mkdirs()
        // A link without a web icon is skipped but keeps its index, so the third link's icon is
        // still file "2" when the second has none.
        links.forEachIndexed { index, link ->
            val icon = link.icon?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
                ?: return@forEachIndexed
            // Each download fails on its own: a non-success status or a network error is logged
            // and the loop moves on to the next link.
            runCatching {
                client.newCall(Request.Builder().url(icon).build()).execute().use { response ->
                    check(response.isSuccessful) { "HTTP ${response.code}" }
                    File(dir, index.toString()).writeBytes(response.body!!.bytes())
                }
            }.onFailure { Timber.w(it, "SocialIconsCache: failed to download icon %d", index) }
        }
        // Written even when some downloads failed, so the marker records that an attempt finished,
        // not that every icon is present.
        File(dir, CACHED_MARKER).writeText(links.size.toString())
    }

    fun getSocialIconPath(key: String): String? = File(dir, key).takeIf { it.isFile }?.absolutePath

    private companion object {
        const val CACHED_MARKER = "cached"
    }
}
