package com.brabetro.dono25

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.robolectric.shadows.ShadowLooper
import stub.radioapps.RadioAppsStubServer

/** The API stand-in, started before NetworkModule first reads its setting, with nothing recorded. */
fun freshStub(): RadioAppsStubServer = RadioAppsStubServer.shared.apply { reset() }

/** Polls, running the main looper, until the condition holds or 10 s pass. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Waits, running compose and the main looper, until the condition holds or 10 s pass. */
fun ComposeTestRule.waitFor(what: String, condition: () -> Boolean) =
    waitUntil(what, 10_000) { ShadowLooper.idleMainLooper(); condition() }

fun ComposeTestRule.shows(text: String) =
    onAllNodes(hasText(text, substring = true) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForNode(text: String) = waitFor(text) { shows(text) }
