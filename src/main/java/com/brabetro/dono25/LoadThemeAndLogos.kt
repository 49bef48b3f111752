/*
 * Loads the saved theme name and logo URLs into Compose state in two passes. Cached values from
 * LocalDataStore are published first so the UI can draw at once. Then a remote fetch for the
 * current language overwrites them when it returns logos. Both sources prefer the app-lite payload
 * and fall back to the bootstrap payload. Exceptions are logged, not thrown.
 */
package com.brabetro.dono25

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal class LoadThemeAndLogos(
    private val context: Context,
    private val currentTheme: MutableState<String>,
    private val logoLightUrl: MutableState<String?>,
    private val logoDarkUrl: MutableState<String?>,
    private val langCode: State<String>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val localDataStore = LocalDataStore(context)
            val radioAppsRepository = RadioAppsRepository()
            val themeName = localDataStore.getTheme()
            currentTheme.value = themeName
            // Bootstrap logos are read only when app-lite is missing or has no logos.
            val cachedLogos = localDataStore.getAppLite()?.app?.logos
                ?: localDataStore.getBootstrap()?.app?.logos
            if (cachedLogos != null) {
                // A null light or dark entry sets that URL to null rather than keeping an earlier
                // value.
                logoLightUrl.value = cachedLogos.light?.url
                logoDarkUrl.value = cachedLogos.dark?.url
                Timber.d("RadioPlayerScreen: loaded cached logos - light=${logoLightUrl.value}, dark=${logoDarkUrl.value}")
            }
            // A remote failure is caught here, so the theme and cached logos set above stay in
            // place.
            try {
                val loc = langCode.value
                val remoteLogos = radioAppsRepository.getAppLite(loc)?.app?.logos ?: radioAppsRepository.bootstrap(loc)?.app?.logos
                if (remoteLogos != null) {
                    logoLightUrl.value = remoteLogos.light?.url
                    logoDarkUrl.value = remoteLogos.dark?.url
                    Timber.d("RadioPlayerScreen: loaded remote logos - light=${logoLightUrl.value}, dark=${logoDarkUrl.value}")
                }
            } catch (e: Exception) {
                Timber.e(e, "RadioPlayerScreen: failed to load logos")
            }
        } catch (e: Exception) {
            Timber.e(e, "RadioPlayerScreen: failed to load theme and logos")
        }
    }
}
