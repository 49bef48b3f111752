/*
 * Renders the host at a list index as a HostCardReal, with a default name and a remembered click
 * action.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brabetro.dono25.data.remote.HostSummary

internal class HostItemContent(
    private val items: List<Any?>,
    private val detailModalState: MutableState<DetailModalType?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-HostSummary item at this index throws ClassCastException.
        val host = items[index] as HostSummary
        val name = host.name ?: "Host"
        val role = host.role
        val photo = host.photo?.url
        val isLive = host.on_air
        // Reused across recompositions until the host changes.
        val onClick = remember(host) { HostDetailsAction(host, detailModalState) }
        HostCardReal(name, role, photo, isLive, onClick)
    }
}
