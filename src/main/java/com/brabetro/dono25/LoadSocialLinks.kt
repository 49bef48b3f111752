/*
 * Fetches social links from the repository, publishes them to Compose state and caches them
 * locally, turning any fetch failure into a localized error message.
 */
package com.brabetro.dono25

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings

import timber.log.Timber

internal suspend fun loadSocialLinks(
    context: Context,
    socialLinksState: MutableState<List<SocialLink>>,
    isLoadingState: MutableState<Boolean>,
    langCodeState: State<String>,
    errorState: MutableState<String>
) {
    try {
        val repo = RadioAppsRepository()
        val response = repo.getSocialLinks()
        val links = response?.social_links
        // A null response or missing list leaves the current links as they were but still ends
        // loading, so the sheet stops waiting without showing an error.
        if (links != null) {
            socialLinksState.value = links
            // Cache the social links; a cache failure is only logged
            try {
                val socialCache = SocialIconsCache(context)
                socialCache.cacheSocialLinks(links)
            } catch (e: Exception) {
                Timber.w(e, "SocialLinksSheet: cache failed")
            }
        }
        isLoadingState.value = false
    } catch (e: Exception) {
        // The message is picked by the current language code, and loading is cleared here as well
        // because the success path's reset was skipped.
        errorState.value = UzbekStrings.getByLangCode("error_loading", langCodeState.value)
        isLoadingState.value = false
        Timber.e(e, "SocialLinksSheet: failed to load social links from API")
    }
}
