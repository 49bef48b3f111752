package com.brabetro.dono25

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
