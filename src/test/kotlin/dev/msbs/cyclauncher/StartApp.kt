/*
 * Runs the launcher in Robolectric as a standalone program. It installs sample apps, starts
 * MainActivity on a 411×891 dp screen, prints the unmerged semantics tree and saves a PNG
 * screenshot. Native graphics mode lets the window really render; PixelCopy captures it into a
 * bitmap, which is composited over black before it is written.
 */
package dev.msbs.cyclauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: Robolectric is the host. It installs a few launchable apps, starts
 * MainActivity, prints the screen's text and writes target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        // Each label goes through installApp, so each appears as a launchable app; "2048" stays
        // the same when lowercased in its key.
        listOf("Atlas", "Aurora", "Bloom", "Camera", "Clock", "Maps", "2048").forEach(::installApp)
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            rule.waitForIdle()
            // useUnmergedTree prints every node, including children that would otherwise be merged
            // into their parents.
            println(rule.onRoot(useUnmergedTree = true).printToString())
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // The render-mode property is set before the PixelCopy request that reads it.
            System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
            // The callback is empty. The copy finishes on the main looper, which is idled next so
            // the bitmap is filled before it is drawn.
            PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            // Black stands in for the wallpaper that the transparent window shows
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            // drawBitmap blends by alpha, so transparent pixels of the capture show the black
            // beneath.
            Canvas(screen).apply { drawColor(Color.BLACK) }.drawBitmap(bitmap, 0f, 0f, null)
            // The relative path resolves against the working directory; mkdirs creates
            // target/screenshots if it is missing.
            val file = File("target/screenshots/home.png").apply { parentFile!!.mkdirs() }
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        }
    }
}
