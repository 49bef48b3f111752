/*
 * Lets UI code fire analytics events without suspending, by launching each send in the scope the
 * caller provides.
 */
package com.brabetro.dono25.analytics

import android.content.Context
import com.brabetro.dono25.data.repository.RadioAppsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Sends the UI's analytics events through RadioAppsRepository.sendAnalyticsEvent.
 */
class AnalyticsTracker(
    private val context: Context,
    private val scope: CoroutineScope,
    private val repository: RadioAppsRepository = RadioAppsRepository()
) {
    /**
     * Fire and forget: if the scope is already cancelled, the event is never sent.
     */
    fun onModalDismissed() {
        scope.launch { repository.sendAnalyticsEvent("modal_dismissed", context) }
    }
}
