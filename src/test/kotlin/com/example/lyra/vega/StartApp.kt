package com.example.lyra.vega

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the hub stand-in comes up, MainActivity starts as the launcher starts it
 * with the hub setting pointed at the stand-in, and after the first sync the screen is printed
 * (the Compose semantics tree) and drawn to target/vega-start.png. `-Dvega.tab=CHARTS` (any tab
 * title) opens that tab first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        HubStand.start().use { hub ->
            HubStand.launchApp(hub).use { app ->
                compose.waitFor {
                    app.viewModel.hubStatus.value.isOnline &&
                        !app.viewModel.isSyncing.value && !app.viewModel.isGeneratingAi.value
                }
                System.getProperty("vega.tab")?.let { compose.onNodeWithText(it).performClick() }
                compose.waitForIdle()
                println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
                val png = File("target/vega-start.png")
                app.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screen drawn to ${png.absolutePath}")
            }
        }
    }
}
