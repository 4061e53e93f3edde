/*
 * Runs one launch from start to finish as AppTest does, but with native graphics so drawing
 * produces real pixels. It waits for the first config request, prints four of the home's texts,
 * then draws the decor view into a bitmap and saves it as PNG.
 */
package com.cytaria.powersave.superstrong

import android.graphics.Bitmap
import android.graphics.Canvas
import com.cytaria.powersave.superstrong.R.id.*
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the app (mvn -q test -Dtest=RunApp#run): prints the home's texts, writes target/home.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {

    @Test
    fun run() {
        startServer()
        launch()
        battery(45)
        // Waits until the server has seen a request, up to idleUntil's limit.
        idleUntil { server!!.requests.isNotEmpty() }
        println(listOf(tv_mine, tv_electricity, tv_tip, tv_available_time).joinToString("\n") { text(it) })
        val root = activity.window.decorView
        // Sized from the laid-out decor view; ARGB_8888 keeps transparency.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The quality of 100 is ignored because PNG is lossless, and the target folder must
        // already exist or opening the file throws.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
