package com.brabetro.dono25.ui.screens

import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

/** The station's social links from the API, or null when they can't be loaded. */
internal suspend fun loadSocialLinksLocal(repo: RadioAppsRepository, dataStore: LocalDataStore): List<SocialLink>? =
    runCatching { repo.getSocialLinks()?.social_links }
        .onFailure { Timber.e(it, "AboutScreen: failed to load social links") }
        .getOrNull()

/**
 * The station's contact as (e-mail, phone): from the API's app-lite, else from the saved app-lite or
 * bootstrap; null when none has a contact.
 */
internal suspend fun loadContactInfoLocal(repo: RadioAppsRepository, dataStore: LocalDataStore, langCode: String): Pair<String, String>? {
    val remote = runCatching { repo.getAppLite(langCode)?.app?.contact }
        .onFailure { Timber.e(it, "AboutScreen: failed to load contact") }
        .getOrNull()
    val contact = remote ?: dataStore.getAppLite()?.app?.contact ?: dataStore.getBootstrap()?.app?.contact ?: return null
    return (contact.email ?: "") to (contact.phone ?: "")
}
