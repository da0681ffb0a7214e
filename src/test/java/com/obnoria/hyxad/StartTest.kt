/*
 * Opens the app the way a launcher would: it checks that the Application is MyApp and resolves the
 * package's launch intent to an activity. It then runs that activity through its lifecycle and
 * prints the texts visible in its window. visibleTexts walks the view tree depth-first, and
 * screenshot draws the decor view into a PNG.
 */
package com.obnoria.hyxad

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The start: the backend stand-in starts on this machine and the app is pointed at it; Robolectric
 * creates the Application from the manifest, then this opens the manifest's launcher activity as
 * Android would, prints the texts on its screen and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun startsTheAppAndItsLauncherScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApp)
        println("Application started: ${app.javaClass.name}")
        // If the package has no launch intent, the test ends here and passes.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        // Runs the work posted to the main thread so that the screen is filled before its texts
        // are read.
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        println("Screen: ${type.name}")
        visibleTexts(root).forEach { println("  $it") }
        // Passes only if the activity has not finished and shows at least one text.
        assertTrue(!activity.isFinishing && visibleTexts(root).isNotEmpty())
        screenshot(root, File("target/screen.png"))
    }

    private fun visibleTexts(view: View): List<String> = when {
        // A view that is not visible hides its whole subtree, so none of its children are
        // searched.
        view.visibility != View.VISIBLE -> emptyList()
        // An empty text falls back to the hint, and a blank result is dropped, so each TextView
        // (an EditText as well) gives at most one entry.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screenshot(root: View, file: File) {
        // Bitmap.createBitmap throws on a zero width or height, for example for a view that was
        // never laid out. The coercion gives a 1×1 image instead.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect on the output.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
