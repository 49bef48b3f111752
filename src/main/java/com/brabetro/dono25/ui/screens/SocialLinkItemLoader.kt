/*
 * Looks up the cached icon path for one social link, keyed by the link's position as a string, and
 * stores it in the Compose state; the link itself is used only in the log message.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.SocialLink
import timber.log.Timber

internal class SocialLinkItemLoader(
    private val socialIconsCache: SocialIconsCache,
    private val index: Int,
    private val link: SocialLink,
    private val cachedPath: MutableState<String?>
) {
    suspend operator fun invoke() {
        val path = socialIconsCache.getSocialIconPath(index.toString())
        cachedPath.value = path
        Timber.d("SocialLinkItem: loaded cached path for ${link.label} - ${cachedPath.value}")
    }
}
