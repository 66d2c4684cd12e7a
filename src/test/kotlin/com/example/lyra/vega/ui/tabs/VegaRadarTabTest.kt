/*
 * Tests the RADAR landing tab: seeded figures, asset tile selection, navigation buttons to other
 * tabs, and waiting states when no data is given. Most tests open the app on the cache through
 * start, which also records the scenario for closing. The last test instead renders the radar and
 * advisory composables directly in a plain ComponentActivity with null inputs.
 */
package com.example.lyra.vega.ui.tabs

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.viewModel
import com.example.lyra.vega.openOnCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The RADAR tab, the app's landing screen, on the seeded cache with the hub down. */
@RunWith(RobolectricTestRunner::class)
class VegaRadarTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The star projection lets this field hold either a MainActivity scenario or the plain
     * ComponentActivity scenario used for the null-input test.
     */
    private lateinit var app: ActivityScenario<*>

    @After
    fun stop() = app.close()

    private fun start(): ActivityScenario<MainActivity> =
        compose.openOnCache().also { app = it }

    @Test
    fun showsLatestSeededFigures() {
        start()
        // The two ratios follow from the record: 4212.14 / 50.55 = 83.33 and 4433.43 / 63.82 =
        // 69.47. Their spread is 13.86.
        listOf(
            "FIX OF 2026-12-04", "\$4,212.14", "\$50.55", "\$4,433.43", "\$63.82",
            "83.33:1", "69.47:1", "+13.86 pts", "\$9.21", "\$8.86"
        ).forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun assetTileSelectsThatAsset() {
        val started = start()
        compose.onNodeWithText("Ag").performScrollTo().performClick()
        // Idling first lets the click's state change settle before selectedAssetType is read.
        compose.waitForIdle()
        assertEquals(SpecieAssetType.SILVER, started.viewModel.selectedAssetType.value)
        // The radar heading disappearing shows the tile also moved away from this tab.
        compose.onNodeWithText("\u2b50 SPECIE RADAR").assertDoesNotExist()
    }

    @Test
    fun buttonsOpenLateralAndCharts() {
        start()
        compose.onNodeWithText("\ud83d\udd2c LATERAL ENGINE").performScrollTo().performClick()
        compose.onNodeWithText("RATIO SCENARIOS & SPECIE ARBITRAGE").assertExists()
        // Returning through the RADAR tab puts the second button back on screen before it is
        // clicked.
        compose.onNodeWithText("RADAR").performClick()
        compose.onNodeWithText("\ud83d\udcc8 RATIO CHARTS").performScrollTo().performClick()
        compose.onNodeWithText("\u2b50 VEGA // CHARTS & TIME SERIES").assertExists()
    }

    @Test
    fun nullRecordAndReportShowWaitingStates() {
        // This runs with no view model or cache. The composables get null records and reports,
        // plus no-op callbacks, so only their waiting texts can render.
        app = ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                VegaRadarTab(null, {}, {}, {})
                VegaAdvisoryTab(null, null, false, null, true, {})
            }
        }
        compose.onNodeWithText("WAITING FOR FIX DATA TO INITIALIZE RADAR...").assertExists()
        compose.onNodeWithText("WAITING FOR FIX DATA TO INITIALIZE ADVISORY ENGINE...").assertExists()
    }
}
