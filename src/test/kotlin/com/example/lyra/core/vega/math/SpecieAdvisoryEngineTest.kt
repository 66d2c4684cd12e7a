/*
 * Tests SpecieAdvisoryEngine.generateReport on hand-built records. A table of cases checks that
 * the spot GSR (gold spot / silver spot), the executable GeSeR (ounce rate / silver dollar rate)
 * and the history pick the posture, conviction and thesis class. A second test checks the
 * longitudinal metrics built from an unsorted history. A third shows model confidence depending on
 * whether buy-backs are present and on conflicts in an AuthoritativeSourceRegistry.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.policy.AuthoritativeSourceRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SpecieAdvisoryEngineTest {

    /**
     * One buyBack value fills both the gold and silver buy-backs. The goldback prices default to
     * 0, so only the goldback case sets them.
     */
    private fun rec(date: String, gold: Double, silver: Double, goldOz: Double, silverDollar: Double,
                    gb: Double = 0.0, gbAer: Double = 0.0, buyBack: Double = 0.0) =
        UpmaRateRecord(rateDate = date, goldSpot = gold, silverSpot = silver, goldOunceRate = goldOz,
            silverDollarRate = silverDollar, goldbackRate = gb, goldbackOfficialPrice = gbAer,
            goldBuyBack = buyBack, silverBuyBack = buyBack)

    /**
     * Groups one input with the four results it is expected to produce.
     */
    private data class Case(val latest: UpmaRateRecord, val history: List<UpmaRateRecord>, val posture: AdvisoryPosture,
                            val trade: TradeConviction, val level: ConvictionLevel, val cls: TradeClassification)

    @Test
    fun postureAndConvictionFollowTheRatios() {
        // Both histories share GeSeR 55. In the rising history the spread climbs 5, then 10,
        // toward today's 15; in the falling history it drops from 20 and 23 to 15. The posture is
        // the same for both, and only the trade conviction differs.
        val rising = listOf(rec("2026-01-01", 4200.0, 70.0, 4400.0, 80.0), rec("2026-01-02", 4225.0, 65.0, 4400.0, 80.0))
        val falling = listOf(rec("2026-01-01", 4500.0, 60.0, 4400.0, 80.0), rec("2026-01-02", 4680.0, 60.0, 4400.0, 80.0))
        val rotate = rec("2026-01-03", 4200.0, 60.0, 4400.0, 80.0) // GSR 70, GeSeR 55, spread 15
        // Ratios per case: GSR 86.96 against GeSeR 70; 40 against 38.18; 50 against 50; 65 against
        // 63.44 with a goldback rate of 9 below an AER of 10; and 65 against 65.
        listOf(
            Case(rec("d", 4000.0, 46.0, 4200.0, 60.0), emptyList(), AdvisoryPosture.ACCUMULATE_SILVER,
                TradeConviction.STRONG_ENTRY, ConvictionLevel.VERY_HIGH, TradeClassification.ACCUMULATION),
            Case(rotate, rising, AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE,
                TradeConviction.FAVORABLE, ConvictionLevel.VERY_HIGH, TradeClassification.RELATIVE_VALUE_SPECULATIVE),
            Case(rotate, falling, AdvisoryPosture.ROTATE_GOLD_TO_SILVER_SPECULATIVE,
                TradeConviction.CONDITIONAL_ENTRY, ConvictionLevel.VERY_HIGH, TradeClassification.RELATIVE_VALUE_SPECULATIVE),
            Case(rec("d", 4000.0, 100.0, 4200.0, 110.0), emptyList(), AdvisoryPosture.ROTATE_SILVER_TO_GOLD,
                TradeConviction.STRONG_ENTRY, ConvictionLevel.HIGH, TradeClassification.MEAN_REVERSION),
            Case(rec("d", 4000.0, 80.0, 4200.0, 84.0), emptyList(), AdvisoryPosture.ACCUMULATE_GOLD,
                TradeConviction.DEFENSIVE, ConvictionLevel.MODERATE, TradeClassification.DEFENSIVE_PRESERVATION),
            Case(rec("d", 3900.0, 60.0, 4758.0, 75.0, gb = 9.0, gbAer = 10.0), emptyList(), AdvisoryPosture.TACTICAL_GOLDBACK_PLAY,
                TradeConviction.FAVORABLE, ConvictionLevel.MODERATE, TradeClassification.DEFENSIVE_PRESERVATION),
            Case(rec("d", 3900.0, 60.0, 4550.0, 70.0), emptyList(), AdvisoryPosture.EQUILIBRIUM_HOLD,
                TradeConviction.WATCH, ConvictionLevel.DEFENSIVE, TradeClassification.ACCUMULATION)
        ).forEach { c ->
            val report = SpecieAdvisoryEngine.generateReport(c.latest, c.history)
            // Names the case in any failure message, since every case runs inside one test.
            val msg = "${c.posture} ${c.trade}"
            assertEquals(msg, c.posture, report.primaryPosture)
            assertEquals(msg, c.trade, report.tradeConviction)
            assertEquals(msg, c.level, report.conviction)
            assertEquals(msg, c.cls, report.thesis!!.classification)
            // advisoryConfidence is expected to be the enum name of the trade conviction as a
            // string.
            assertEquals(msg, c.trade.name, report.thesis!!.advisoryConfidence)
            // Every case is expected to produce four playbooks, whatever the posture.
            assertEquals(4, report.playbooks.size)
        }
    }

    @Test
    fun historyFeedsTheLongitudinalMetrics() {
        // The history is deliberately out of date order. Its 01-00 row has a zero gold spot, so no
        // GSR can be formed for it.
        val history = listOf(
            rec("2026-01-02", 4225.0, 65.0, 4400.0, 80.0),
            rec("2026-01-01", 4200.0, 70.0, 4400.0, 80.0),
            rec("2026-01-00", 0.0, 70.0, 4400.0, 80.0)
        )
        val latest = rec("2026-01-03", 4200.0, 60.0, 4400.0, 80.0)
        // latest is passed both alone and as part of the history, so the engine must not count it
        // twice.
        val report = SpecieAdvisoryEngine.generateReport(latest, history + latest)
        val l = report.longitudinal
        // The zero-spot row is dropped and today's record is counted once.
        assertEquals(3, l.recordCount)
        // The GSRs are 65 (4225/65), 60 (4200/70) and 70 for today, so their mean is 65, their
        // high 70 and their low 60.
        assertEquals(65.0, l.gsr30dSma, 1e-9)
        assertEquals(70.0, l.gsr52wHigh, 1e-9)
        assertEquals(60.0, l.gsr52wLow, 1e-9)
        // Today's GSR of 70 is the highest of the three, so its percentile is 100.
        assertEquals(100.0, l.gsr1yPercentile, 1e-9)
        assertEquals(55.0, report.lateral.upmaGeser, 1e-9)
        assertEquals(15.0, report.lateral.spreadDelta, 1e-9)
        // The exit level printed is today's GeSeR of 55, 4400 / 80.
        assertTrue(report.thesis!!.exitCondition.startsWith("Exit GeSeR <= 55.0:1"))
        assertTrue(l.spreadVelocityTrend.startsWith("STABLE"))
    }

    @Test
    fun modelConfidenceFollowsSourceFreshnessAndBuybacks() {
        val latest = rec("d", 4200.0, 60.0, 4400.0, 80.0)
        val withBuybacks = latest.copy(goldBuyBack = 4100.0, silverBuyBack = 70.0)
        // Filling in the buy-backs alone raises confidence from MODERATE to HIGH.
        assertEquals(ModelConfidence.HIGH, SpecieAdvisoryEngine.generateReport(withBuybacks, emptyList()).modelConfidence)
        assertEquals(ModelConfidence.MODERATE, SpecieAdvisoryEngine.generateReport(latest, emptyList()).modelConfidence)

        val registry = AuthoritativeSourceRegistry()
        // The !! relies on the registry's default sources including COMEX_SPOT.
        val comex = registry.getSource("COMEX_SPOT")!!
        registry.registerOrUpdate(comex.copy(contentHash = "a"))
        // Two updates with different hashes in a row put COMEX_SPOT into conflict. That drops
        // confidence to DEGRADED and the score to 0.50 even though buy-backs are present.
        registry.registerOrUpdate(comex.copy(contentHash = "b"))
        val conflicted = SpecieAdvisoryEngine.generateReport(withBuybacks, emptyList(), registry = registry)
        assertEquals(ModelConfidence.DEGRADED, conflicted.modelConfidence)
        assertEquals(0.50, conflicted.thesis!!.confidenceScore, 1e-9)
        assertTrue(conflicted.analyticalNarrative.contains("**Data Freshness**: Conflicting Official Sources"))
    }
}
