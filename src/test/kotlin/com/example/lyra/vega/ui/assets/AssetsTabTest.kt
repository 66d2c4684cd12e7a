/*
 * Exercises the ASSETS tab on the cache seeded at start, with no hub or direct source reachable.
 * Expected text is recomputed from the core math engines and printed in the screen's exact number
 * formats. Each test begins in openAssetsTab, which launches the app, opens the tab and keeps the
 * newest cached record in latest. Charts are reached through tapChartAbove, which finds a chart by
 * the legend row under it and turns a fraction of the plot's width into a tap position.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.example.lyra.core.vega.math.AurumComparativeEngine
import com.example.lyra.core.vega.math.CopperAnalyticsEngine
import com.example.lyra.core.vega.math.GoldbackAnalyticsEngine
import com.example.lyra.core.vega.math.NickelAnalyticsEngine
import com.example.lyra.core.vega.math.PlatinumAnalyticsEngine
import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.core.vega.math.SpecieMathEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.vega.HubStand
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.viewModel
import com.example.lyra.vega.openOnCache
import com.example.lyra.vega.waitFor
import com.example.lyra.vega.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The ASSETS tab on the seeded cache (hub down): the asset menu and the six deep dives. */
@RunWith(RobolectricTestRunner::class)
class AssetsTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The hub-sync test reassigns this, so stop closes whichever activity was launched last.
     */
    private lateinit var app: ActivityScenario<MainActivity>
    /**
     * Newest record of the seeded cache, read once start has finished; most expected figures
     * derive from it.
     */
    private lateinit var latest: UpmaRateRecord

    @Before
    fun openAssetsTab() {
        app = compose.openOnCache("ASSETS")
        latest = app.viewModel.latestRecord.value!!
    }

    @After
    fun stop() = app.close()

    /**
     * Asset titles may lie below the fold, so each is scrolled into view before the tap.
     */
    private fun openAsset(title: String) = compose.onNodeWithText(title).performScrollTo().performClick()

    /**
     * Taps the chart drawn above [legend] (the legend row spans the chart) at [fx] of its width,
     * less [insetDp] on each side where the drawing is inset.
     */
    private fun tapChartAbove(legend: String, fx: Float, insetDp: Float = 0f) {
        // The legend row spans the chart, so its right edge and top fix the chart's right edge and
        // lower bound in root coordinates.
        val bounds = compose.onNodeWithText(legend).performScrollTo().fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput {
            val inset = insetDp * density
            // The chart is taken as centred in the root, so its left edge mirrors the right
            // margin. Example: root width 400px, bounds.right 380, no inset: left is 20.
            val left = width - bounds.right + inset
            // x is left plus fx of the drawable width. With the numbers above, fx 0.5 taps at x
            // 200. y sits 96dp above the legend's top, inside the chart.
            click(Offset(left + fx * (bounds.right - inset - left), bounds.top - 96 * density))
        }
    }

    @Test
    fun assetMenuSwitchesTheScreenAndTheSelectionFollowsTheViewModel() {
        // Goldback is the selection shown when the tab first opens.
        compose.onNodeWithText("GOLDBACK // VOLUNTARY GOLD CURRENCY").assertExists()
        openAsset("Silver")
        // Tapping a menu entry writes the selection into the view model.
        assertEquals(SpecieAssetType.SILVER, app.viewModel.selectedAssetType.value)
        compose.onNodeWithText("SILVER // INDUSTRIAL MONETARY SPECIE").assertExists()
        compose.onNodeWithText("GOLDBACK // VOLUNTARY GOLD CURRENCY").assertDoesNotExist()

        // A selection made elsewhere (the radar's tiles call the same view model) shows here, and
        // it outlives leaving the tab.
        app.onActivity { app.viewModel.selectAssetType(SpecieAssetType.COPPER) }
        // The selection was made on the main thread; waitForText idles the looper until the
        // recomposed screen shows Copper.
        compose.waitForText("COPPER // STRATEGIC BASE SPECIE")
        compose.onNodeWithText("RADAR").performClick()
        compose.onNodeWithText("ASSETS").performClick()
        // After leaving the tab and returning, Copper is still shown, the selection held by the
        // view model.
        compose.onNodeWithText("COPPER // STRATEGIC BASE SPECIE").assertExists()
    }

    @Test
    fun eachDeepDiveOpensWithFiguresFromTheLatestRecord() {
        val gold = latest.goldSpot
        // Nickel's multiple is derived from its melt value, which takes both the nickel and the
        // copper spot from the record.
        val nickelMelt = NickelAnalyticsEngine.calculateNickelMeltValue(latest.nickelSpot, latest.copperSpot)
        // Platinum and copper take fixed first arguments here rather than fields of the record;
        // each string copies the screen's exact format, e.g. two decimals for the gold/silver
        // ratio.
        val figures = listOf(
            "Goldbacks" to "+${"%.1f".format(GoldbackAnalyticsEngine.calculateCraftsmanshipPremiumPercent(gold, latest.goldbackOfficialPrice))}% over melt",
            "Gold" to "$${"%.2f".format(AurumComparativeEngine.calculateMeltValue(gold, 1.0))} / g melt",
            "Silver" to "GSR ${"%.2f".format(SpecieMathEngine.calculateRatio(gold, latest.silverSpot))}",
            "Platinum" to "%.3fx Au".format(PlatinumAnalyticsEngine.calculatePtAuRatio(1780.0, gold)),
            "Copper" to "${"%.2f".format(CopperAnalyticsEngine.calculateDoctorCopperRatio(4.85, gold))} pts",
            "Nickel" to "${"%.2f".format(NickelAnalyticsEngine.calculateNickelMeltMultiple(nickelMelt))}x MELT"
        )
        // Figures are checked in list order, opening each asset from the menu before its figure is
        // looked up.
        figures.forEach { (asset, figure) ->
            openAsset(asset)
            compose.onNodeWithText(figure).assertExists()
        }
    }

    @Test
    fun nickelAfterAHubSyncTakesFixedPricesForTheMetalsTheHubRecordLacks() {
        // The cache-started activity from openAssetsTab is closed before a second launch against a
        // live hub.
        app.close()
        HubStand.start().use { hub ->
            app = HubStand.launchApp(hub)
            // Waiting for the hub's newest row ensures the synced record, not the cached one, is
            // now latest.
            compose.waitFor { app.viewModel.latestRecord.value?.rateDate == "2026-12-11" }
            // The hub record carries no nickel spot, so it reads as 0.0.
            assertEquals(0.0, app.viewModel.latestRecord.value!!.nickelSpot, 0.0)
            compose.onNodeWithText("ASSETS").performClick()
            openAsset("Nickel")
            // With nickel at zero, the shown melt must equal one computed from the fixed prices
            // 7.50 and 4.85, with grouping and four decimals.
            compose.onNodeWithText("$${"%,.4f".format(NickelAnalyticsEngine.calculateNickelMeltValue(7.50, 4.85))}").assertExists()
        }
    }

    @Test
    fun goldMetricTabsSwitchTheNoteFigures() {
        openAsset("Gold")
        // first throws if either name is absent from NATURAL_TREASURES, failing the test before
        // any screen check.
        val lion = AurumComparativeEngine.NATURAL_TREASURES.first { it.name == "Mountain Lion" }
        val bear = AurumComparativeEngine.NATURAL_TREASURES.first { it.name == "Brown Bear" }
        val perGram = "$${"%,.2f".format(AurumComparativeEngine.calculatePricePerGram(lion.defaultDtgPrice, lion.weightGrams))}/g"
        // The per-gram note is what the default metric tab shows.
        compose.onNodeWithText(perGram).assertExists()

        compose.onNodeWithText("PREMIUM OVER MELT %").performScrollTo().performClick()
        compose.onNodeWithText("${"%+.1f".format(AurumComparativeEngine.calculatePremiumPercent(lion.defaultDtgPrice, latest.goldSpot, lion.weightGrams))}%").assertExists()
        // Choosing the premium tab replaces the per-gram note with a signed percentage against the
        // latest gold spot.
        compose.onNodeWithText(perGram).assertDoesNotExist()

        compose.onNodeWithText("GOLDBACK CONV (GB)").performScrollTo().performClick()
        val bearGb = AurumComparativeEngine.calculateLikelyGbConversion(bear)
        // The Goldback tab shows the bear's likely Goldback count and its cost at the latest
        // goldbackRate.
        compose.onNodeWithText("${"%.2f".format(bearGb)} GB = $${"%,.2f".format(AurumComparativeEngine.calculateMapCostForGb(bearGb, latest.goldbackRate))}").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the header's badge to be measured
    fun tapsOnThePlatinumAndCopperChartsShowTheTappedPoint() {
        openAsset("Platinum")
        // The badge is checked for display, which needs the native text measurement set on this
        // test.
        compose.onNodeWithText("DEEP-VALUE").assertIsDisplayed()
        // At 0.999 of the width the tap reaches the rightmost point, the newest record.
        tapChartAbove("Tap chart to inspect ratio", 0.999f)
        // The right edge is the newest record; its ratio proxy is 1780 over that day's gold spot.
        fun ptAu(r: UpmaRateRecord) = "${r.rateDate}: Pt/Au ${"%.3fx".format(1780.0 / r.goldSpot)}"
        compose.onNodeWithText(ptAu(latest)).assertExists()
        // A tap on a drawn point (the canvas is inset 16dp) reads that point: the 11th of the plotted
        // records (the last 60).
        val plotted = app.viewModel.records.value.takeLast(60)
        // The readout now replaces the legend text, so it anchors this tap. 10/59 of the inset
        // width lands on index 10 of the 60 points.
        tapChartAbove(ptAu(latest), 10f / plotted.lastIndex, 16f)
        compose.onNodeWithText(ptAu(plotted[10])).assertExists()

        openAsset("Copper")
        // The copper curve runs from $3.00 to $7.00 per lb; its left edge is $3.00.
        fun readout(price: Double) = CopperAnalyticsEngine.calculatePennyMeltValue(price).let { melt ->
            "At $${"%.1f".format(price)}/lb: Cent Melt $${"%.4f".format(melt)} (${"%.1f".format(melt / 0.01)}x)"
        }
        // 0.01 of the full width is closest to the left edge, the $3.00 end of the curve.
        tapChartAbove("Tap chart to test copper price sensitivity", 0.01f)
        compose.onNodeWithText(readout(3.0)).assertExists()
        // The $4.00 point, the 11th of 41 drawn across the inset canvas.
        tapChartAbove(readout(3.0), 10 / 40f, 16f)
        // Points are $0.10 apart: 40 steps span $3.00 to $7.00, so index 10 is $4.00.
        compose.onNodeWithText(readout(4.0)).assertExists()
    }

    @Test
    fun goldbackJurisdictionListOpensOneStateAtATime() {
        // Only one jurisdiction's law text is open at a time. Opening Texas closes Wyoming, and a
        // second tap on Texas folds it.
        compose.onNodeWithText("Wyoming").performScrollTo().performClick()
        compose.onNodeWithText("Wyoming Legal Tender Act (H.B. 103, 2018)").assertExists()

        compose.onNodeWithText("Texas").performScrollTo().performClick()
        compose.onNodeWithText("Texas Bullion Depository Act (H.B. 483)").assertExists()
        compose.onNodeWithText("Wyoming Legal Tender Act (H.B. 103, 2018)").assertDoesNotExist()

        // Texas is already in view from the scroll above, so no scroll is needed before the tap
        // that folds it.
        compose.onNodeWithText("Texas").performClick()
        compose.onNodeWithText("Texas Bullion Depository Act (H.B. 483)").assertDoesNotExist()
    }
}
