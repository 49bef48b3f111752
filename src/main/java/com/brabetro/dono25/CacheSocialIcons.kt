/*
 * Fetches social links from the repository and stores them through SocialIconsCache, skipping the
 * network call when the cache already reports data. Any exception is logged rather than thrown, so
 * a failed fetch leaves the cache as it was.
 */
package com.brabetro.dono25

import android.content.Context

import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.repository.RadioAppsRepository

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class CacheSocialIcons(
    private val context: Context,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val cache = SocialIconsCache(context)
            if (cache.isCached()) {
                Timber.d("RadioPlayerScreen: social icons already cached")
                return
            }
            Timber.d("RadioPlayerScreen: caching social icons on launch")
            val repository = RadioAppsRepository()
            val socialLinksResponse = repository.getSocialLinks()
            // A null response or null list stores nothing and logs no count.
            socialLinksResponse?.social_links?.let { socialLinks ->
                cache.cacheSocialLinks(socialLinks)
                Timber.d("RadioPlayerScreen: cached ${socialLinks.size} social icons")
            }
        } catch (e: Exception) {
            Timber.e(e, "RadioPlayerScreen: failed to cache social icons")
        }
    }
}
