package com.brabetro.dono25

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties.ContentDescription
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.brabetro.dono25.services.NowPlayingRegistry
import java.io.File
import kotlin.system.exitProcess
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * `mvn -q test-compile exec:java [-Dclick="Video"] [-Dscreenshot=target/app.png]` starts MainActivity under Robolectric
 * against the API and ShazamKit stand-ins on this machine and prints each text and icon of the screen.
 */
object RunApp {
    @JvmStatic fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        if (System.getProperty("screenshot") != null) { // NATIVE graphics: nativeruntime-dist-compat 1.0.19 lacks Linux/Arm
            check(System.getProperty("os.name") + System.getProperty("os.arch") != "Linuxaarch64") { "-Dscreenshot needs x86-64" }
            System.setProperty("robolectric.graphicsMode", "NATIVE")
        }
        val result = JUnitCore.runClasses(AppScreen::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppScreen { // the name doesn't end in Test: surefire leaves it alone
    init { freshStub() }
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun show() {
        rule.waitUntil("the station", 10_000) { ShadowLooper.idleMainLooper(); NowPlayingRegistry.state.value.stationTitle != null }
        System.getProperty("click")?.split(',')?.forEach {
            val name = it.trim()
            rule.onNode(hasText(name) or hasContentDescription(name)).performClick()
            repeat(50) { rule.mainClock.advanceTimeBy(20); ShadowLooper.idleMainLooper(); Thread.sleep(20) } // lets the click's requests answer
        }
        rule.waitForIdle()
        rule.onAllNodes(hasText("", substring = true) or hasContentDescription("", substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().filter { !it.boundsInRoot.isEmpty }.sortedBy { it.boundsInRoot.top }.forEach {
                val label = it.config.getOrNull(Text)?.joinToString() ?: "[icon: ${it.config[ContentDescription].joinToString()}]"
                println("  %-22s at %s".format(label, it.boundsInRoot))
            }
        System.getProperty("screenshot")?.let { path -> // a dialog or a sheet has a window of its own
            val window = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window ?: rule.activity.window
            window.decorView.writePng(path)
            println("Screenshot: $path")
        }
    }
}

/** captureToImage() fails under Robolectric: draw the view instead (real pixels only in NATIVE graphics). */
fun View.writePng(path: String) {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    File(path).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
