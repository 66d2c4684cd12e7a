/*
 * Checks the ARCHIVE tab's ledger modes, year chips and row detail dialog against cached records.
 * Setup opens the app on the cache and writes one extra older-year record, without Goldback
 * prices, straight into the local database. It then reloads the view model's cache and waits for
 * the combined count before selecting the tab. Each test then clicks labels and waits for the
 * expected text, so assertions tolerate asynchronous recomposition.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.vega.MainActivity
import com.example.lyra.vega.data.VegaLocalDatabase
import com.example.lyra.vega.viewModel
import com.example.lyra.vega.waitFor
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
 * The ARCHIVE tab on the seeded cache (46 records of 2026, newest 2026-12-04) plus one cached
 * 2025 record without Goldback prices, so that the year chips have two years to tell apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class VegaArchiveTabTest {
    /**
     * The empty rule launches no activity. The scenario from openOnCache is kept in app so the
     * After method can close it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var app: ActivityScenario<MainActivity>

    @Before
    fun openArchive() {
        app = compose.openOnCache()
        // This write goes to the database directly, so the view model does not see it until
        // loadLocalCache runs again.
        VegaLocalDatabase.getInstance(ApplicationProvider.getApplicationContext()).upsertRecords(listOf(
            UpmaRateRecord(rateDate = "2025-12-31", dayOfRate = "Wed Dec 31", goldSpot = 4000.0, silverSpot = 50.0, goldOunceRate = 4200.0, silverDollarRate = 60.0)
        ))
        app.viewModel.loadLocalCache()
        // 47 is the 46 seeded records plus the one inserted above. Waiting here keeps the tab from
        // being opened on the old count.
        compose.waitFor { app.viewModel.records.value.size == 47 }
        compose.onNodeWithText("ARCHIVE").performScrollTo().performClick()
    }

    @After
    fun close() = app.close()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Each text is awaited separately, so a test fails only if that text never appears.
     */
    private fun shows(vararg texts: String) = texts.forEach { compose.waitForText(it) }

    @Test
    fun specieAndGoldbackLedgerModes() {
        // Newest first: the 2026-12-04 row leads.
        shows("⭐ 7-YEAR SPECIE ARCHIVE", "CONTINUOUS HISTORICAL RECORD (47 OF 47 ENTRIES)", "UPMA GeSeR", "\$4433.4", "69.47:1", "+13.86")
        click("GOLDBACK LEDGER")
        // Across all years only records with Goldback prices are listed.
        shows("💵 7-YEAR GOLDBACK® HISTORICAL LEDGER", "24K VOLUNTARY MICRO-SPECIE ARCHIVE (46 OF 46 ENTRIES)", "AER ($)", "\$9.21", "\$8.86", "-3.80%")
        click("UPMA SPECIE (AU/AG)")
        shows("CONTINUOUS HISTORICAL RECORD (47 OF 47 ENTRIES)")
    }

    @Test
    fun yearChipsFilterRows() {
        click("2026")
        shows("CONTINUOUS HISTORICAL RECORD (46 OF 47 ENTRIES)")
        click("2025")
        // Worked figures for the inserted record: 4000.0 / 50.0 gives 80.00:1, 4200.0 / 60.0 gives
        // 70.00:1, and the spread is 80 − 70 = +10.00.
        shows("CONTINUOUS HISTORICAL RECORD (1 OF 47 ENTRIES)", "\$4200.0", "80.00:1", "70.00:1", "+10.00")
        // The newest record's 69.47:1 ratio must be absent, which proves rows from other years are
        // hidden.
        assertEquals(0, compose.onAllNodesWithText("69.47:1").fetchSemanticsNodes().size)
        // A chosen year lists its records in Goldback mode even without Goldback prices.
        click("GOLDBACK LEDGER")
        shows("24K VOLUNTARY MICRO-SPECIE ARCHIVE (1 OF 46 ENTRIES)", "\$4.00")
        // The unmerged tree counts each dash node on its own, even where a row merges its
        // children's semantics.
        assertEquals(4, compose.onAllNodesWithText("—", useUnmergedTree = true).fetchSemanticsNodes().size)
        // ALL clears the year filter. The Goldback ledger drops back to the 46 records that carry
        // Goldback prices.
        click("ALL")
        shows("24K VOLUNTARY MICRO-SPECIE ARCHIVE (46 OF 46 ENTRIES)")
    }

    @Test
    fun rowOpensDetailDialogAndCloseClosesIt() {
        // Several nodes can carry this figure, so the first match is clicked to open one row's
        // dialog.
        compose.onAllNodesWithText("\$4433.4").onFirst().performClick()
        shows("HISTORICAL FIX FORENSICS", "\$4,433.43", "\$63.82", "UPMA Member Buyback", "\$7.97", "\$4,212.14/oz")
        click("CLOSE")
        // The dialog may leave after recomposition, so this polls until no node shows its heading.
        compose.waitFor { compose.onAllNodesWithText("HISTORICAL FIX FORENSICS").fetchSemanticsNodes().isEmpty() }
    }
}
