/*
 * Exercises the LATERAL tab's ratio scenarios, cross-rate readout, rotation simulator and USD
 * ladder on the cached latest record. Setup waits for the tab heading so that every test starts on
 * a rendered tab. Chips are clicked after scrolling, and sliders are driven through their
 * SetProgress semantics action by position. Several tests also read view model state to confirm
 * that a chip or slider updated the shared value, not just the text.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.viewModel
import com.example.lyra.vega.openOnCache
import com.example.lyra.vega.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The LATERAL tab on the seeded cache; its latest record (2026-12-04) has gold 4212.14, silver
 * 50.55, gold ounce 4433.43 and silver dollar 63.82: COMEX GSR 83.33, UPMA GeSeR 69.47.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VegaLateralTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    @Before
    fun openLateral() {
        app = compose.openOnCache("LATERAL")
        compose.waitForText("RATIO SCENARIOS & SPECIE ARBITRAGE")
    }

    @After
    fun close() = app.close()

    /**
     * The chips can sit below an 891dp-tall screen, so each one is scrolled into view before the
     * click.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The tab's sliders in order: target ratio, then rotation exit. */
    private fun slide(index: Int, value: Float) {
        // Sliders are the only nodes matched here, picked by their order in the tree. The lambda
        // passes the raw ratio value to the slider's progress setter.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    }

    private fun shows(vararg texts: String) = texts.forEach { compose.waitForText(it) }

    @Test
    fun targetRatioChipAndSliderProjectImpliedSilver() {
        // At the default 55:1, implied silver is 4212.14 / 55 = 76.58. Scaling by the fix premium
        // 63.82 / 50.55 gives 96.68. 76.58 / 50.55 is +51.5%.
        shows("55.0:1", "\$76.58", "\$96.68", "+51.5% from spot", "+51.5% from fix")
        click("40:1 (Bull)")
        // At 40:1: 4212.14 / 40 = 105.30, times 1.2625 gives 132.94, and 105.30 / 50.55 is
        // +108.3%.
        shows("40.0:1", "\$105.30", "\$132.94", "+108.3% from spot", "+108.3% from fix")
        assertEquals(40.0, app.viewModel.targetGsr.value, 0.0)
        slide(0, 90f)
        // At 90:1, 4212.14 / 90 = 46.80, which sits below the 50.55 spot, hence −7.4%.
        shows("90.0:1", "\$46.80", "\$59.09", "-7.4% from spot", "-7.4% from fix")
    }

    @Test
    fun crossRateReadOutComesFromLatestRecord() {
        // 63.82 / 50.55 − 1 gives +26.25%, and 4433.43 / 4212.14 − 1 gives +5.25%. Their
        // difference is 21.0 points. The spread 83.33 − 69.47 is 13.86 with no residual.
        shows(
            "69.47:1", "83.33:1", "+13.86 pts", "Silver Eagle: +26.25%", "Gold Eagle: +5.25%",
            "Premium Disparity: +21.0%", "Residual Spread: +0.00 pts",
        )
        compose.onNodeWithText("The entire 13.86-point spread is structural", substring = true).assertExists()
    }

    @Test
    fun exitRatioChipsAndSliderSimulateRotation() {
        // Default exit 50:1, below the 69.47 entry: gold is gained.
        shows("Held: 69.47 Silver Dollars", "Recovered: 1.3894 oz Au", "+0.3894 oz Au", "+38.94%")
        // One ounce at the 69.47 entry buys 69.47 dollars. At exit 50 they recover 69.47 / 50 =
        // 1.3894 oz.
        compose.onNodeWithText("PROFITABLE", substring = true).assertExists()

        // An exit above break-even loses gold and still draws.
        click("COMEX (83.33)")
        // 69.47 / 83.33 = 0.8337 oz, which is a loss of 0.1663 oz.
        shows("Exit: 83.3:1", "Recovered: 0.8337 oz Au", "-0.1663 oz Au", "-16.63%")
        compose.onNodeWithText("CAPITAL LOSS: Exit ratio expanded above entry (69.47:1). Recovered gold ounces decreased.").assertExists()
        assertEquals(83.33, app.viewModel.rotationExitRatio.value, 0.0)

        click("Break-Even (69.47)")
        shows("Recovered: 1.0 oz Au", "+0.0000 oz Au", "BREAK-EVEN: Zero net gold ounces gained or lost.")

        click("Flawed (65:1)")
        // 69.47 / 65 = 1.0688 oz.
        shows("Recovered: 1.0688 oz Au", "+0.0688 oz Au", "+6.88%")

        slide(1, 70f)
        // 69.47 / 70 = 0.9924 oz. Exiting just above entry loses 0.76%.
        shows("Exit: 70.0:1", "Recovered: 0.9924 oz Au", "-0.0076 oz Au", "-0.76%")
    }

    @Test
    fun usdAmountChipsBuildLadderRows() {
        // 156.69 units matches 10,000 / 63.82.
        shows("UPMA Silver Dollar / Ounce (sd)", "156.69 units", "1 Goldback Note (Official AER)", "1,085.80 units")
        click("\$1K")
        // 1,000 / 63.82 rounds to 15.67 units.
        shows("15.67 units", "15.670 troy oz fine", "108.60 units")
        assertEquals(1000.0, app.viewModel.usdAmount.value, 0.0)
        click("\$100K")
        // 100,000 / 63.82 rounds to 1,566.91.
        shows("1,566.91 units", "10,857.80 units")
    }
}
