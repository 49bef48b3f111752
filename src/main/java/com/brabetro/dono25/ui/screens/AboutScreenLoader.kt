/*
 * Runs the About screen's page, socials and contact refreshes at the same time in the given scope,
 * and turns the loading flag off once all three have finished.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class AboutScreenLoader(
    private val scope: CoroutineScope,
    private val refreshPage: () -> Unit,
    private val refreshSocials: () -> Unit,
    private val refreshContact: () -> Unit,
    private val loading: MutableState<Boolean>,
    private val langCode: State<String>
) {
    suspend operator fun invoke() {
        val jobPage = scope.launch { AboutScreenPageJob(refreshPage).invoke() }
        val jobSoc = scope.launch { AboutScreenSocialsJob(refreshSocials).invoke() }
        val jobCont = scope.launch { AboutScreenContactJob(refreshContact).invoke() }
        // Joining all three before clearing loading keeps the flag on until the slowest refresh
        // ends; the order of the joins does not change how long the wait is.
        jobPage.join()
        jobSoc.join()
        jobCont.join()
        loading.value = false
        Timber.d("AboutScreen: all network requests completed for langCode=${langCode.value}")
    }
}
