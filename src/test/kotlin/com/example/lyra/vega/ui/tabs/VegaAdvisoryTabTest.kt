/*
 * Checks the ADVISORY tab in three setups: cache only, a live hub, and the hub down. openAdvisory
 * launches against the given hub and waits for the start sync and any narrative generation to end.
 * Only then does it open the tab, so assertions see settled state. Expected strings come from the
 * view model's advisoryReport, so the tests match the screen against that report rather than
 * recomputing its analytics.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.example.lyra.vega.HubStand
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.viewModel
import com.example.lyra.vega.waitFor
import com.example.lyra.vega.waitForStart
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ADVISORY tab: the report built from the cached records and the narrative's two sources. */
@RunWith(RobolectricTestRunner::class)
class VegaAdvisoryTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Only hubs started here are listed; HubStand.down() owns no process, and closing it does
     * nothing.
     */
    private val stands = mutableListOf<HubStand>()
    private lateinit var app: ActivityScenario<MainActivity>

    @After
    fun stop() {
        app.close()
        stands.forEach { it.close() }
    }

    private fun openAdvisory(hub: HubStand) {
        app = HubStand.launchApp(hub)
        compose.waitForStart(app)
        // Waiting out isGeneratingAi keeps a late narrative from replacing text the test is about
        // to check.
        compose.waitFor { !app.viewModel.isGeneratingAi.value }
        compose.onNodeWithText("ADVISORY").performClick()
    }

    @Test
    fun showsReportFromCachedRecords() {
        openAdvisory(HubStand.down())
        // The report is built from the cached rows, which the longitudinal heading below expects
        // to number 46.
        val report = app.viewModel.advisoryReport.value!!
        val quote = report.effectiveLiquidationQuotes.first()
        // onFirst is used because a string may appear in more than one node.
        listOf(
            report.timestampFormatted, report.primaryPosture.title, report.primaryPosture.badge,
            "BLUF: ${report.bluf}", report.conviction.name, report.tradeConviction.label,
            report.modelConfidence.label, "83.33:1", "LONGITUDINAL METRICS (46 RECORDS)",
            report.longitudinal.spreadVelocityTrend, report.playbooks.last().title,
            report.thesis!!.strategy, quote.assetType, "\$%,.2f".format(quote.netCashReceivedUsd)
        ).forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }
    }

    @Test
    fun generateFetchesHubNarrativeWithTimestamp() {
        // Added to stands so that stop ends its process.
        val hub = HubStand.start().also { stands += it }
        openAdvisory(hub)
        // A record the app has not synced changes the hub's narrative, so only the button can
        // bring the new one in.
        hub.push("""{"rateDate":"2026-12-31","goldSpot":4400.0,"silverSpot":55.0,"goldOunceRate":4600.0,"silverDollarRate":70.0}""")
        compose.onNodeWithText("GENERATE HUB SYNTHESIS").performScrollTo().performClick()
        // The wait ends when the hub's narrative opens with the pushed row's date.
        compose.waitFor { app.viewModel.aiNarrative.value!!.startsWith("As of 2026-12-31") }
        // 80.00 is the pushed row's gold over silver spot: 4400 / 55.
        compose.onNode(hasText("As of 2026-12-31 the spot gold/silver ratio stands at 80.00", substring = true)).assertExists()
        // The label carries aiTimestamp, which only the hub's narrative sets.
        compose.onNodeWithText("HUB SYNTHESIS \u2022 ${app.viewModel.aiTimestamp.value}").assertExists()
    }

    @Test
    fun hubDownKeepsOnDeviceNarrativeAndDisablesButton() {
        openAdvisory(HubStand.down())
        val report = app.viewModel.advisoryReport.value!!
        // With the hub down, the report's own narrative stays under the on-device label with the
        // report's timestamp, and the hub button is disabled.
        compose.onNodeWithText(report.analyticalNarrative).assertExists()
        compose.onNodeWithText("ON-DEVICE ENGINE \u2022 ${report.timestampFormatted}").assertExists()
        compose.onNodeWithText("GENERATE HUB SYNTHESIS").assertIsNotEnabled()
    }
}
