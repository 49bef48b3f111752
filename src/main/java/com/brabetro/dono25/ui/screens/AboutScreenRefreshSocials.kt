/*
 * Loads social links through loadSocialLinksLocal and puts them into the Compose state only when
 * the list is not empty.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

internal class AboutScreenRefreshSocials(
    private val repo: RadioAppsRepository,
    private val dataStore: LocalDataStore,
    private val socialLinks: MutableState<List<SocialLink>>
) {
    suspend operator fun invoke() {
        Timber.d("AboutScreen: refreshSocials started")
        val links = loadSocialLinksLocal(repo, dataStore)
        Timber.d("AboutScreen: refreshSocials got ${links?.size ?: 0} links")
        // A null or empty result leaves the state as it was, so links already shown are not
        // cleared.
        if (links != null && links.isNotEmpty()) {
            socialLinks.value = links
            Timber.d("AboutScreen: refreshSocials updated state with ${links.size} links")
        } else {
            Timber.w("AboutScreen: refreshSocials got empty or null links")
        }
    }
}
