/*
 * Launches the app on Robolectric for inspection rather than checking anything. It opens a
 * MenuServer and a WeatherServer, sets the two system properties to their URLs, builds the chosen
 * activity, and advances the main looper. Every window is then drawn into one PNG and its texts
 * are printed. Both servers close through use only after show has returned. Native graphics mode
 * lets views draw real pixels, and the qualifiers fix a 360×640 dp xhdpi screen, which is 720×1280
 * px.
 */
package com.ixnedex.hndc

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.ixnedex.hndc.stubs.MenuServer
import com.ixnedex.hndc.stubs.WeatherServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command, not a test (surefire's pattern skips it): starts the stand-ins in
 * stubs/, opens the activity named by -Dactivity (MainActivity by default) on Robolectric's phone,
 * lets the splash pass, writes target/start-<activity>.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // A missing or blank property falls back to MainActivity.
        val name = System.getProperty("activity")?.ifBlank { null } ?: "MainActivity"
        MenuServer().use { menu ->
            WeatherServer().use { weather ->
                System.setProperty("chefdiary.menu.api", menu.baseUrl)
                System.setProperty("chefdiary.weather.api", weather.baseUrl)
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName("com.ixnedex.hndc.$name") as Class<out Activity>
                // setup() takes the activity through create, start and resume and makes it
                // visible.
                Robolectric.buildActivity(type).setup()
                // The splash takes 900 ms; loads from the stand-ins finish on other threads.
                repeat(30) {
                    // Thirty rounds move the looper 3 s in total, well past the splash, while the
                    // 50 ms sleeps give background loads real time to finish.
                    ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                    Thread.sleep(50)
                }
                show(name)
            }
        }
    }

    private fun show(name: String) {
        // Every window root, dialogs included; the first is taken as the activity window and sets
        // the bitmap size.
        @Suppress("DEPRECATION")
        val roots = WindowManagerGlobal.getInstance().let { global ->
            global.viewRootNames.map { global.getRootView(it) }
        }
        val base = roots.first()
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White underneath, so transparent areas do not come out transparent in the PNG.
        canvas.drawColor(Color.WHITE)
        roots.forEach { root ->
            // Robolectric lays dialog windows out at (0,0); centre them as the phone would.
            canvas.save()
            // Every window is centred horizontally, but only non-base windows vertically; a 600 px
            // dialog on a 720 px screen shifts right by 60.
            canvas.translate((base.width - root.width) / 2f, if (root === base) 0f else (base.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        // A relative path, so the file lands under target in the working directory.
        val file = File("target/start-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of $name: ${file.absolutePath}")
        roots.forEach { printTexts(it) }
    }

    /**
     * Compose roots give their semantics texts; plain view groups are searched child by child, and
     * any other view prints nothing.
     */
    private fun printTexts(view: View) {
        if (view is ViewRootForTest) {
            // Unmerged nodes, so each text prints on its own line rather than joined with its
            // parent's.
            view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
                // Field contents print in brackets to set them apart from labels.
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [${it.text}]") }
            }
        } else if (view is android.view.ViewGroup) {
            for (index in 0 until view.childCount) printTexts(view.getChildAt(index))
        }
    }
}
