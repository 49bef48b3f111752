package com.brabetro.dono25.ui.tablet

import com.brabetro.dono25.data.remote.ScheduleEntry

/** What the detail modal shows while its state is set. */
sealed class DetailModalType {
    data class HostDetails(val slug: String) : DetailModalType()
    data class ProgramDetails(val entry: ScheduleEntry) : DetailModalType()
}
