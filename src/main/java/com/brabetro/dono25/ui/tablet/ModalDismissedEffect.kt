/*
 * Reports a modal dismissal to the analytics tracker when Compose disposes the effect that
 * returned this result.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.runtime.DisposableEffectResult
import com.brabetro.dono25.analytics.AnalyticsTracker

// Analytics effect for modal dismissal
internal class ModalDismissedEffect(
    private val analytics: AnalyticsTracker
) : DisposableEffectResult {
    override fun dispose() {
        analytics.onModalDismissed()
    }
}
