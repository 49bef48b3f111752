/*
 * Runs Robolectric UI tests of MainActivity's main screen against a stub server. The stub's setup
 * also resets the Shazam token and the now-playing track, which are held in singletons that
 * outlive a single test. The tests cover logo choice and caching, playback recognition, sharing,
 * the video player, social links, failure toasts and the left-edge menu tap. Small helpers wrap
 * waiting, and the nextStartedIntent helper consumes intents from the activity's queue.
 */
package com.brabetro.dono25

import android.app.Application
import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.AppInfo
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.ImageRef
import com.brabetro.dono25.data.remote.Logos
import com.brabetro.dono25.services.NowPlayingRegistry
import com.brabetro.dono25.shazam.ShazamTokenRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Runs before the rule launches the activity, so no earlier test's token or track is visible
     * at start.
     */
    private val stub = freshStub().also {
        ShazamTokenRepository.clearCachedToken()
        NowPlayingRegistry.updateTrack(null, null, null)
    }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(what: String, condition: () -> Boolean) = rule.waitFor(what, condition)
    private fun waitForNode(text: String) = rule.waitForNode(text)
    /**
     * Polls until the latest toast has exactly this text, because toasts appear asynchronously.
     */
    private fun waitForToast(text: String) = waitFor("the toast $text") { ShadowToast.getTextOfLatestToast() == text }
    private fun nextStartedIntent(): Intent? = shadowOf(rule.activity).nextStartedActivity

    /**
     * Checks that only the dark logo is requested, that social icon "0" is cached while "2" is
     * not, and that a device registration reached the stub.
     */
    @Test fun launchShowsTheStationAndTheThemesLogoAndCachesTheIcons() {
        waitForNode("Stub Radio")
        waitFor("the dark logo") { "/files/logo-dark.png" in stub.requests }
        assertFalse("/files/logo-light.png" in stub.requests)
        val cache = SocialIconsCache(rule.activity)
        waitFor("the icons cached") { cache.isCached() }
        assertTrue(cache.getSocialIconPath("0") != null && cache.getSocialIconPath("2") == null)
        assertTrue(stub.deviceRegistrations.isNotEmpty())
    }

    @Test fun theCachedLogoShowsWhenTheApiFails() {
        waitFor("the first start's saves") { stub.deviceRegistrations.isNotEmpty() } // they would overwrite the copy below
        // Saves an app-lite whose logo points at cover.png, then sets failures for app-lite and
        // bootstrap. After recreate the screen can only get that logo from the saved copy.
        LocalDataStore(rule.activity).saveAppLite(AppLiteResponse(AppInfo("Cached", Logos(null, ImageRef(stub.baseUrl + "files/cover.png")), null)))
        stub.failures["/api/v2/app-lite"] = 0
        stub.failures["/api/v2/bootstrap"] = 0
        rule.activity.recreate()
        waitFor("the cached logo") { "/files/cover.png" in stub.requests }
    }

    @Test fun playShowsTheRecognizedTrack() {
        // Start is pressed only once a fallback stream URL exists, so playback has something to
        // recognize.
        waitFor("the stream URL") { NowPlayingRegistry.state.value.fallbackStreamUrl != null }
        rule.onNodeWithContentDescription("Start").performClick()
        waitForNode("Tonal Study No. 1")
        rule.onNodeWithText("Stub Ensemble").assertExists()
        rule.onNodeWithContentDescription("Stop").assertExists()
    }

    @Test fun shareSendsTheTitleAndTrack() {
        waitForNode("Stub Radio")
        // Arguments are title then artist. The share text must be the station name, a newline,
        // then "artist - title", so ("Song", "Singer") gives "Stub Radio\nSinger - Song".
        NowPlayingRegistry.updateTrack("Song", "Singer", null)
        rule.onNodeWithContentDescription("Ulashish").performClick()
        // peekNextStartedActivity leaves the intent queued, so the nextStartedIntent call on the
        // next line still gets the chooser.
        waitFor("the chooser") { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val chooser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra overload is deprecated.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "Stub Radio\nSinger - Song", send.action to send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun liveOpensThePlayerWithTheChosenUrl() {
        rule.onNodeWithContentDescription("Video").performClick()
        waitForNode("Videopleyer")
        // The player runs in a dialog, so its WebView is searched for under the latest dialog's
        // decor view.
        val webView = ShadowDialog.getLatestDialog().window!!.decorView.findWebView()!!
        assertEquals("https://vk.test/video_ext.php?oid=1&id=2", shadowOf(webView).lastLoadedUrl)
        rule.onNodeWithContentDescription("Yopish").performClick()
        waitFor("the player closed") { !rule.shows("Videopleyer") }
    }

    @Test fun liveWithoutAUrlOrStatusShowsAToast() {
        // With a 404 for live-status the toast reports that no video is available. Changing the
        // entry to 0 must produce the loading-error toast instead.
        stub.failures["/api/v2/live-status"] = 404
        rule.onNodeWithContentDescription("Video").performClick()
        waitForToast("Video translatsiya mavjud emas")
        stub.failures["/api/v2/live-status"] = 0
        rule.onNodeWithContentDescription("Video").performClick()
        waitForToast("Translyatsiyani yuklashda xato")
    }

    /**
     * Opening a link from the socials sheet must start a view intent for it and also close the
     * sheet.
     */
    @Test fun socialsListTheLinksAndATapOpensOneAndClosesTheSheet() {
        rule.onNodeWithContentDescription("Ijtimoiy tarmoqlar").performClick()
        waitForNode("Telegram")
        rule.onNodeWithText("Site").assertExists()
        rule.onNodeWithContentDescription("Telegram").performClick()
        val view = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW to "https://t.me/stub_radio", view.action to view.dataString)
        waitFor("the sheet closed") { !rule.shows("Bizni kuzating") }
    }

    @Test fun aLinkNoAppOpensShowsAToast() {
        // Makes Robolectric fail startActivity when no activity resolves the intent. That drives
        // the app into its can't-open path, where it shows the toast and keeps the sheet open.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
        rule.onNodeWithContentDescription("Ijtimoiy tarmoqlar").performClick()
        waitForNode("Instagram")
        rule.onNodeWithContentDescription("Instagram").performClick()
        waitForToast("Ochib bo'lmadi: Instagram")
        rule.onNodeWithText("Bizni kuzating").assertExists()
    }

    @Test fun socialsLoadingFailingShowsTheError() {
        // When the socials load fails, the sheet must show its loading error.
        stub.failures["/api/v2/social-links"] = 0
        rule.onNodeWithContentDescription("Ijtimoiy tarmoqlar").performClick()
        waitForNode("Yuklashda xato")
    }

    @Test fun aTapInTheLeftFifthTogglesTheMenu() {
        waitForNode("Stub Radio")
        // Taps at a fraction of the root's width, near the bottom: 0.1 falls inside the left fifth
        // and 0.5 falls outside it.
        val tap = { xFraction: Float -> rule.onRoot().performTouchInput { click(Offset(width * xFraction, height * 0.95f)) } }
        tap(0.1f)
        waitForNode("Menyu")
        // A second tap in the left fifth closes the menu again.
        tap(0.1f)
        rule.onNodeWithText("Menyu").assertDoesNotExist()
        tap(0.5f)
        rule.onNodeWithText("Menyu").assertDoesNotExist()
    }
}

/**
 * Searches the view tree depth first and returns the first WebView found, or null.
 */
private fun android.view.View.findWebView(): WebView? = when (this) {
    is WebView -> this
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
    else -> null
}
