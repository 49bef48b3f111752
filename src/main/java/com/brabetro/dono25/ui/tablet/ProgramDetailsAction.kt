/*
 * Click handler that opens the program details modal by storing the captured schedule entry in the
 * shared modal state.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.runtime.MutableState
import com.brabetro.dono25.data.remote.ScheduleEntry

internal class ProgramDetailsAction(
    private val detailModalState: MutableState<DetailModalType?>,
    private val prog: ScheduleEntry
) : () -> Unit {
    override fun invoke() {
        detailModalState.value = DetailModalType.ProgramDetails(prog)
    }
}
