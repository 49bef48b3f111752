/*
 * Renders the schedule entry at a list index as a ProgramCardReal, with a default title, a
 * start-end time string and a remembered click action.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brabetro.dono25.data.remote.ScheduleEntry

internal class ScheduleItemContent(
    private val items: List<Any?>,
    private val detailModalState: MutableState<DetailModalType?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-ScheduleEntry item here throws ClassCastException.
        val prog = items[index] as ScheduleEntry
        val title = prog.program ?: "Program"
        // A missing start or end becomes empty, so start "10:00" with no end gives "10:00 - ".
        val time = (prog.start ?: "") + " - " + (prog.end ?: "")
        val posterUrl = prog.cover?.url
        // Reused across recompositions until the entry changes.
        val onClick = remember(prog) { ProgramDetailsAction(detailModalState, prog) }
        ProgramCardReal(title, time, posterUrl, onClick)
    }
}
