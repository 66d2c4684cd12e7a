package com.example.lyra.vega.ui.tabs

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.openOnCache
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config

/** The CHARTS tab on the seeded cache (46 records, 2026-10-01 to 2026-12-04), hub down. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class VegaChartsTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    @After
    fun stop() = app.close()

    private fun openCharts() {
        app = compose.openOnCache("CHARTS")
    }

    /**
     * This returns a boolean instead of throwing, so absence can be asserted as well. The match is
     * a substring of any node.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The text doubles as the failure message.
     */
    private fun assertShows(text: String, expected: Boolean = true) = org.junit.Assert.assertEquals(text, expected, shows(text))

    /** The x (px) at [fraction] of a chart plot's width; both plots sit 30dp in from the screen edges. */
    private fun plotX(fraction: Float): Float {
        val w = compose.onRoot().fetchSemanticsNode().boundsInRoot.width
        val inset = 30f * compose.density.density
        // Plots start 1px inside the 30dp inset on each side. Example: width 1000px at density 2
        // gives x(0) = 61 and x(1) = 939.
        return inset + 1f + fraction * (w - 2 * inset - 2f)
    }

    @Test
    fun macroChart() {
        openCharts()
        // 1Y holds all 46 records: Au +4.8% against 2026-10-01, on the newest day, Fri Dec 04.
        assertShows("📅 Fri Dec 04")
        assertShows("+4.8%")
        // Both charts have range chips with these labels; index 0 is the macro chart's, and index
        // 1 is the ratio chart's.
        compose.onAllNodesWithText("7D")[0].performClick()
        assertShows("-2.1%")
        compose.onAllNodesWithText("30D")[0].performClick()
        assertShows("+1.8%")
        assertShows("+4.8%", false)
        compose.onAllNodesWithText("1Y")[0].performClick()

        // Metric modes: the HUD takes the mode's label and its figures.
        compose.onNodeWithText("NOMINAL VALUE ($)").performClick()
        // Two nodes: the mode chip and the HUD label that copies it.
        compose.onAllNodesWithText("NOMINAL VALUE ($)").assertCountEquals(2)
        assertShows("$4,212.14")
        compose.onNodeWithText("PREMIUM OVER MELT %").performClick()
        compose.onAllNodesWithText("PREMIUM OVER MELT %").assertCountEquals(2)
        assertShows("+118.7%")
        compose.onNodeWithText("NOMINAL VALUE ($)").performClick()

        // Tap and drag scrub across the plot (below the asset chips) move the HUD to that day.
        val d = compose.density.density
        // 120dp below the asset chips lands inside the plot.
        val y = compose.onAllNodesWithText("Au Gold Spot")[0].fetchSemanticsNode().boundsInRoot.bottom + 120 * d
        compose.onRoot().performTouchInput { click(Offset(plotX(0f), y)) }
        assertShows("📅 Thu Oct 01")
        assertShows("$4,020.63")
        // The scrub ends at the right edge, which is the newest day.
        compose.onRoot().performTouchInput { swipe(Offset(plotX(0.2f), y), Offset(plotX(1f), y)) }
        assertShows("$4,212.14")

        // Zoom: +, −, RESET and a pinch.
        compose.onAllNodesWithText("+")[0].performClick()
        assertShows("ZOOM: 1.5x • DRAG TO PAN")
        compose.onNodeWithText("−").performClick()
        assertShows("ZOOM: 1.0x • PINCH TO ZOOM")
        compose.onAllNodesWithText("+")[0].performClick()
        compose.onNodeWithText("RESET").performClick()
        assertShows("ZOOM: 1.0x")
        compose.onRoot().performTouchInput {
            // The fingers move apart, so the zoom leaves 1.0x.
            pinch(Offset(plotX(0.45f), y), Offset(plotX(0.1f), y), Offset(plotX(0.55f), y), Offset(plotX(0.9f), y))
        }
        assertShows("ZOOM: 1.0x", false)
        assertShows("DRAG TO PAN")

        // Asset chips: Pt joins the HUD; switching every asset off leaves the last one on.
        compose.onNodeWithText("Pt Platinum Spot").performClick()
        compose.onAllNodesWithText("Pt Platinum Spot").assertCountEquals(2)
        listOf("Au Gold Spot", "Ag Silver Spot", "GB Goldbacks", "35% Ag War Nickels", "Pt Platinum Spot")
            .forEach { compose.onAllNodesWithText(it)[0].performClick() }
        // Au stays on as the last asset and keeps a single node. Pt, switched back on last, shows
        // in the HUD again.
        compose.onAllNodesWithText("Au Gold Spot").assertCountEquals(1)
        compose.onAllNodesWithText("Pt Platinum Spot").assertCountEquals(2)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the header's pills to be measured
    fun ratioChart() {
        openCharts()
        // 90D holds all 46 records; the readout shows the newest one.
        assertShows("46 PTS")
        assertShows("2026-12-04")
        assertShows("Au $4212.1 | Ag $50.55")
        listOf("83.33", "69.47", "+13.86").forEach { assertShows(it) }
        // Each label appears twice: once as a header pill and once in the readout.
        listOf("COMEX GSR", "UPMA GeSeR", "SPREAD (Δ)").forEach { compose.onAllNodesWithText(it).assertCountEquals(2) }

        val d = compose.density.density
        // 120dp below the zoom label lands inside the ratio plot.
        val y = compose.onNodeWithText("1.0x").fetchSemanticsNode().boundsInRoot.top + 120 * d
        compose.onAllNodesWithText("7D")[1].performClick()
        assertShows("7 PTS")
        // The left edge of the 7D window is its oldest of seven points.
        compose.onRoot().performTouchInput { click(Offset(plotX(0f), y)) }
        assertShows("2026-11-25")
        compose.onAllNodesWithText("30D")[1].assertIsDisplayed().performClick()
        assertShows("30 PTS")
        compose.onAllNodesWithText("90D")[1].performClick()

        // Tap and drag scrub.
        compose.onRoot().performTouchInput { click(Offset(plotX(0f), y)) }
        assertShows("2026-10-01")
        // 4020.6 / 52.37 is about 76.77, and 76.77 - 62.38 = +14.39. The newest day gives 83.33 -
        // 69.47 = +13.86 in the same way.
        listOf("Au $4020.6 | Ag $52.37", "76.77", "62.38", "+14.39").forEach { assertShows(it) }
        compose.onRoot().performTouchInput { swipe(Offset(plotX(0.2f), y), Offset(plotX(1f), y)) }
        assertShows("2026-12-04")

        // Zoom with + and a pinch, then a drag pans: the left edge is no longer the first day.
        compose.onAllNodesWithText("+")[1].performClick()
        assertShows("1.5x RESET")
        compose.onRoot().performTouchInput {
            pinch(Offset(plotX(0.45f), y), Offset(plotX(0.3f), y), Offset(plotX(0.55f), y), Offset(plotX(0.7f), y))
        }
        assertShows("1.5x RESET", false)
        // A right-to-left drag while zoomed pans the window, so the left edge no longer shows the
        // first day.
        compose.onRoot().performTouchInput { swipe(Offset(plotX(0.9f), y), Offset(plotX(0.3f), y)) }
        compose.onRoot().performTouchInput { click(Offset(plotX(0f), y)) }
        assertShows("2026-10-01", false)
        // This chart's minus is an ASCII hyphen; the macro chart uses "−".
        compose.onNodeWithText("-").performClick()
        // RESET shares its node with the zoom label, such as "1.5x RESET", so the match is by
        // substring.
        compose.onNodeWithText("RESET", substring = true).performClick()
        assertShows("1.0x")
        compose.onRoot().performTouchInput { click(Offset(plotX(0f), y)) }
        assertShows("2026-10-01")
    }
}
