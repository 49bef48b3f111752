/*
 * Click handler that opens the host details modal by writing to the shared modal state.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.runtime.MutableState
import com.brabetro.dono25.data.remote.HostSummary

internal class HostDetailsAction(
    private val host: HostSummary,
    private val detailModalState: MutableState<DetailModalType?>
) : () -> Unit {
    override fun invoke() {
        // A null slug leaves the state unchanged, so the click does nothing.
        host.slug?.let { slug ->
            detailModalState.value = DetailModalType.HostDetails(slug)
        }
    }
}
