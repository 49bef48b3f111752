/*
 * Starts the app. onCreate builds one NowPlayingMetadataUpdater and shows RadioPlayerScreen with
 * it. It also launches a lifecycle coroutine that refreshes the stored station data, preloads
 * station info and registers the device, in that order. setContent does not wait for that
 * coroutine, so the screen is first drawn before any of these network steps finish. The updater is
 * released in onDestroy.
 */
package com.brabetro.dono25

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.services.NowPlayingMetadataUpdater
import kotlinx.coroutines.launch
import timber.log.Timber

class MainActivity : ComponentActivity() {
    /**
     * Set at the start of onCreate, before any other code reads it; onDestroy depends on that
     * assignment having run.
     */
    private lateinit var nowPlayingUpdater: NowPlayingMetadataUpdater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nowPlayingUpdater = NowPlayingMetadataUpdater(this)
        lifecycleScope.launch {
            val repository = RadioAppsRepository()
            // Saving comes first, so preloadStationInfo runs only after the stored copies are
            // refreshed, or left as they were on failure.
            saveStationData(repository)
            nowPlayingUpdater.preloadStationInfo()
            runCatching { repository.registerDevice(applicationContext) }
                .onFailure { Timber.e(it, "MainActivity: failed to register device") }
        }
        setContent { RadioPlayerScreen(nowPlayingUpdater) }
    }

    override fun onDestroy() {
        nowPlayingUpdater.release()
        super.onDestroy()
    }

    /** Fetches bootstrap, app-lite and audio streams and saves them; a failure keeps the saved copies. */
    private suspend fun saveStationData(repository: RadioAppsRepository) {
        val dataStore = LocalDataStore(this)
        // The language is read once here, so a later language change does not refetch these
        // answers.
        val lang = LanguageManager.currentLanguage.value
        runCatching {
            // All three steps share one runCatching, so an exception in one skips the steps after
            // it; each step saves only a non-null answer.
            repository.bootstrap(lang)?.let(dataStore::saveBootstrap)
            repository.getAppLite(lang)?.let(dataStore::saveAppLite)
            repository.getAudioStreams()?.let(dataStore::saveAudioStreams)
        }.onFailure { Timber.e(it, "MainActivity: failed to fetch station data") }
    }
}
