/*
 * Loads the contact email and phone for the current language code through loadContactInfoLocal and
 * writes them into the two Compose states.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

internal class AboutScreenRefreshContact(
    private val langCode: State<String>,
    private val repo: RadioAppsRepository,
    private val dataStore: LocalDataStore,
    private val contactEmail: MutableState<String>,
    private val contactPhone: MutableState<String>
) {
    suspend operator fun invoke() {
        Timber.d("AboutScreen: refreshContact started for langCode=${langCode.value}")
        // langCode is read only once here, so a language change during the load does not change
        // which contact is fetched.
        val contact = loadContactInfoLocal(repo, dataStore, langCode.value)
        // A null result leaves both states with their earlier values; otherwise first is the email
        // and second is the phone.
        contact?.let {
            contactEmail.value = it.first
            contactPhone.value = it.second
            Timber.d("AboutScreen: refreshContact loaded - email=${it.first}, phone=${it.second}")
        } ?: Timber.w("AboutScreen: refreshContact got null contact")
    }
}
