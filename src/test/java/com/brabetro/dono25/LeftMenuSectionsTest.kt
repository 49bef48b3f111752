/*
 * Runs Robolectric UI tests of the menu sections against a stub server prepared before
 * MainActivity launches. Each test opens a section by tapping the bottom-left of the screen and
 * picking its menu entry. It then checks the rendered texts, the stub's request log, the failures
 * and delays set on the stub, and the intents or toasts the app produces. One test composes
 * HostDetailsScreen directly to swap slugs while a slow request is in flight.
 */
package com.brabetro.dono25

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.brabetro.dono25.ui.screens.HostDetailsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LeftMenuSectionsTest {
    /**
     * Declared before the rule, so the stub exists before the activity starts loading.
     */
    private val stub = freshStub()
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun openSection(label: String) {
        rule.waitForNode("Stub Radio")
        // A tap at 10% of the width and 95% of the height lands in the left fifth, which opens the
        // menu.
        rule.onRoot().performTouchInput { click(Offset(width * 0.1f, height * 0.95f)) }
        rule.waitForNode("Menyu")
        // Requiring a click action picks the menu entry itself rather than any other text with the
        // same label.
        rule.onNode(hasText(label) and hasClickAction()).performClick()
    }
    /**
     * Counts only requests for individual host details.
     */
    private fun hostRequests() = stub.requests.count { it.startsWith("/api/v2/hosts/") }
    /**
     * Pulls the next started activity off the queue and returns its data only when it is a view
     * intent, so each call consumes one intent.
     */
    private fun nextViewedUrl() = shadowOf(rule.activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test fun hostsAreListedAndATapShowsTheHostsDetails() {
        openSection("Ijodiy jamoa")
        rule.waitForNode("Aziza Karimova")
        rule.onNodeWithText("Aziza Karimova").performClick()
        rule.waitForNode("Aziza radioda 2013-yildan beri ishlaydi.")
        rule.onNodeWithText("Har tong yangi kuy.").assertExists()
        rule.onNodeWithContentDescription("Instagram").performScrollTo().performClick()
        assertEquals("https://instagram.com/aziza_host", nextViewedUrl())
    }

    /**
     * Checks that a second open of the same host still shows its saved text alongside the load
     * error once stub.failures has an entry for that host, and that the retry clears the error
     * after the entry is removed.
     */
    @Test fun aSecondOpenShowsTheSavedHostAndAFailureOffersARetry() {
        openSection("Ijodiy jamoa")
        rule.waitForNode("Bobur Aliyev")
        rule.onNodeWithText("Bobur Aliyev").performClick()
        rule.waitForNode("Bobur jazz dasturlarini tayyorlaydi.")
        rule.onNodeWithContentDescription("Yopish").performClick()
        rule.waitFor("the modal closed") { !rule.shows("Bobur jazz") }
        stub.failures["/api/v2/hosts/bobur"] = 0
        rule.onNodeWithText("Bobur Aliyev").performClick()
        rule.waitForNode("Sahifani yuklab bo'lmadi")
        // The text sits inside merged semantics, so it is only found in the unmerged tree.
        rule.onNodeWithText("Bobur jazz dasturlarini tayyorlaydi.", useUnmergedTree = true).assertExists()
        stub.failures.clear()
        rule.onNodeWithText("Qayta urinib ko'rish").performScrollTo().performClick()
        rule.waitFor("the retry loaded") { !rule.shows("Sahifani yuklab bo'lmadi") }
    }

    @Test fun aNewSlugCancelsThePreviousHostsFetch() {
        rule.waitForNode("Stub Radio")
        // Holds aziza's response back for 1000 ms so that the slug can change while that request
        // is in flight.
        stub.delays["/api/v2/hosts/aziza"] = 1_000
        val slug = mutableStateOf("aziza")
        rule.runOnUiThread { rule.activity.setContent { HostDetailsScreen(hostSlug = slug.value) } }
        // Waits until aziza's request has actually been sent before switching the slug.
        rule.waitFor("aziza's request") { hostRequests() == 1 }
        slug.value = "bobur"
        rule.waitForNode("Bobur jazz dasturlarini tayyorlaydi.")
        // Sleeping past the 1000 ms delay gives aziza's late response the chance to arrive. The
        // assertions then check that it neither replaced bobur nor raised an error.
        Thread.sleep(1_500)
        rule.waitFor("the main looper") { true }
        assertFalse(rule.shows("Aziza radioda"))
        assertFalse(rule.shows("Sahifani yuklab bo'lmadi"))
    }

    /**
     * The "Mehmon" entry has to reach the load error without sending any host request at all.
     */
    @Test fun aBlankSlugShowsTheLoadErrorWithoutARequest() {
        openSection("Ijodiy jamoa")
        rule.waitForNode("Mehmon")
        rule.onNodeWithText("Mehmon").performClick()
        rule.waitForNode("Sahifani yuklab bo'lmadi")
        assertEquals(0, hostRequests())
    }

    /**
     * Picking the "Seshanba" chip swaps the program list. Opening an entry shows its time range,
     * and the close button must send a modal_dismissed event to the stub's analytics.
     */
    @Test fun programShowsADaysEntriesAndClosingTheDetailsSendsTheDismissal() {
        openSection("Dasturlar")
        rule.waitForNode("Tonggi shou")
        rule.onNodeWithText("Seshanba").performClick()
        rule.waitForNode("Jazz soati")
        rule.onNodeWithText("Jazz soati").performClick()
        rule.waitForNode("20:00 - 21:00")
        rule.onNodeWithContentDescription("Yopish").performClick()
        rule.waitFor("the dismissal event") { stub.analyticsEvents.any { it["event_type"].asString == "modal_dismissed" } }
    }

    @Test fun streamsAreListedWithVkLiveActiveAndATapOpensTheUrl() {
        openSection("Jonli efirlar")
        rule.waitForNode("Konsert")
        // These assertions rely on RealCard setting the selected semantics for the active stream.
        rule.onNodeWithText("VK Live").assertIsSelected()
        rule.onNodeWithText("YouTube Live").assertIsNotSelected()
        rule.onNodeWithText("Konsert").performClick()
        assertEquals("https://youtube.test/watch?v=concert", nextViewedUrl())
        // The toast appears before the URL opens, so both are checked after the single tap.
        assertEquals("Videoni brauzerda ochyapmiz...", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The about page's text, its e-mail and phone, and its Telegram icon all come from the stub.
     * Tapping the icon must open the Telegram URL.
     */
    @Test fun aboutShowsThePageSocialsAndContact() {
        openSection("Biz haqimizda")
        rule.waitForNode("Stub Radio - shahar radiosi.")
        rule.waitForNode("studio@radio.test")
        rule.waitForNode("+998 71 000 00 00")
        rule.waitForNode("Telegram")
        rule.onNodeWithContentDescription("Telegram").performClick()
        assertEquals("https://t.me/stub_radio", nextViewedUrl())
    }
}
