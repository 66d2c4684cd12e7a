package com.example.lyra.core.vega.charts

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.example.lyra.core.vega.model.HistoricalPricePoint
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommodityTrendChartTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Eleven points dated 2025-01-01 to 2025-01-11; XAU runs 2000 to 2100 (+5.0%), XAG 25 to 20
     * (-20.0%).
     */
    private fun series(base: Double, step: Double) =
        (0..10).map { HistoricalPricePoint(it.toLong(), "2025-01-%02d".format(it + 1), base + it * step) }

    @Test fun metalChipsScrubReadoutAndZoom() {
        rule.setContent {
            CommodityTrendChart(mapOf("XAU" to series(2000.0, 10.0), "XAG" to series(25.0, -0.5)))
        }
        // Readout starts on the newest point: XAU +5.0%, XAG -20.0% against the oldest.
        rule.onNodeWithText("2025-01-11").assertExists()
        rule.onNodeWithText("+5.0%").assertExists()
        rule.onNodeWithText("-20.0%").assertExists()

        // A tap in the middle of the plot scrubs to point 5 of 0..10.
        val plotY = rule.onNodeWithText("1.0x").fetchSemanticsNode().boundsInRoot.bottom + 80f
        val midX = rule.onRoot().fetchSemanticsNode().boundsInRoot.center.x
        rule.onRoot().performTouchInput { click(Offset(midX, plotY)) }
        rule.onNodeWithText("2025-01-06").assertExists()
        // Point 5 of XAU is 2050, which is +2.5% against the oldest 2000.
        rule.onNodeWithText("+2.5%").assertExists()

        // Zoom in: the same tap now lands a third of the way into the window.
        rule.onNodeWithText("+").performClick()
        // Away from 1.0x the zoom label gains RESET, and a click on it restores 1.0x.
        rule.onNodeWithText("1.5x RESET").assertExists()
        rule.onRoot().performTouchInput { click(Offset(midX, plotY)) }
        rule.onNodeWithText("2025-01-04").assertExists()
        rule.onNodeWithText("-").performClick()
        rule.onNodeWithText("1.0x").assertExists()
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("1.5x RESET").performClick()
        rule.onNodeWithText("1.0x").assertExists()

        // A drag to the right edge scrubs to the newest point.
        rule.onRoot().performTouchInput { swipe(Offset(midX, plotY), Offset(width - 1f, plotY)) }
        rule.onNodeWithText("2025-01-11").assertExists()

        // Chips toggle a metal out of the readout and legend; the last one stays on.
        rule.onAllNodesWithText("SILVER")[0].performClick()
        rule.onAllNodesWithText("SILVER").assertCountEquals(1)
        rule.onAllNodesWithText("XAG").assertCountEquals(0)
        listOf("GOLD", "PLATINUM", "COPPER").forEach { rule.onAllNodesWithText(it)[0].performClick() }
        rule.onAllNodesWithText("NICKEL")[0].performClick()
        // NICKEL stays on as the last chip, so chip and legend both show it; the map has no NICKEL
        // series, hence the waiting text.
        rule.onAllNodesWithText("NICKEL").assertCountEquals(2)
        rule.onNodeWithText("Synchronizing live multi-commodity quote history...").assertExists()
    }
}
