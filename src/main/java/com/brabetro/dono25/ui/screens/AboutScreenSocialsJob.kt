package com.brabetro.dono25.ui.screens

internal class AboutScreenSocialsJob(
    private val refreshSocials: () -> Unit
) {
    /**
     * Runs refreshSocials in the caller's coroutine. The lambda itself cannot suspend.
     */
    suspend operator fun invoke() {
        refreshSocials()
    }
}

/** The page and contact refreshes run the same way as the socials one. */
internal typealias AboutScreenPageJob = AboutScreenSocialsJob

internal typealias AboutScreenContactJob = AboutScreenSocialsJob
