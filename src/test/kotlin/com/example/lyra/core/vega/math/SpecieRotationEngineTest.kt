/*
 * Tests the rotation arithmetic in SpecieRotationEngine, SpecieMathEngine and
 * LateralAnalysisEngine. Each expected value is worked out from the entry ratio, the exit ratio
 * and the fee fractions. The tests cover both round trips, the break-even ratios with and without
 * holding months, assertRotationInvariants turning down results that cannot happen, and the split
 * of the GSR/GeSeR spread into coin premiums.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.UpmaRateRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SpecieRotationEngineTest {

    @Test
    fun goldToSilverToGoldWithFeesGainsOnlyBelowBreakEven() {
        // Worked numbers: 1 oz × 0.99 × 80 = 79.2 silver oz. Then 79.2 × 0.99 / 78 = 1.00523,
        // which is rounded to 1.0052 oz, a gain of 0.52%.
        val sim = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 80.0, 78.0, 0.01, 0.01)
        assertEquals(79.2, sim.recoveredAssetAmount, 1e-9)
        assertEquals(1.0052, sim.netAssetAmount, 1e-9)
        assertEquals(0.0052, sim.netAssetChange, 1e-9)
        assertEquals(0.52, sim.netPercentReturn, 1e-9)
        // Break-even is the entry ratio reduced by both fees: 80 × 0.99 × 0.99 = 78.408, shown as
        // 78.41. An exit at 78 lies below it, so gold is gained.
        assertEquals(78.41, sim.breakEvenExitRatio, 1e-9)
        assertTrue(sim.backwardationGainCaptured)

        // An unchanged ratio with fees must lose.
        val flat = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 80.0, 80.0, 0.01, 0.01)
        // 79.2 × 0.99 / 80 = 0.9801 oz, so the two fees alone cost 1.99%.
        assertEquals(-1.99, flat.netPercentReturn, 1e-9)
    }

    @Test
    fun exitAboveBreakEvenLosesGoldWithoutThrowing() {
        // The LATERAL exit slider path: entry 62, exit 65.
        val record = UpmaRateRecord(goldSpot = 2000.0, silverSpot = 25.0, goldOunceRate = 3100.0, silverDollarRate = 50.0)
        // The entry ratio 3100 / 50 = 62 comes from the executable rates, not from the spot ratio
        // of 80.
        val sim = LateralAnalysisEngine.simulateGoldToSilverRotation(record, 65.0)
        assertEquals(62.0, sim.entryExecutableRatio, 1e-9)
        // No fees apply on this path: 62 / 65 = 0.95385 oz. The USD loss is 0.04615 × the 2000
        // gold spot = 92.31.
        assertEquals(0.9538, sim.netAssetAmount, 1e-9)
        assertEquals(-4.62, sim.netPercentReturn, 1e-9)
        assertEquals(-92.31, sim.usdPnl, 1e-9)
        assertFalse(sim.backwardationGainCaptured)
        // A loss at an exit above break-even is a valid result, so the invariant check must pass.
        SpecieRotationEngine.assertRotationInvariants(sim)
    }

    @Test
    fun silverToGoldToSilverWithFees() {
        // 1000 × 0.99 / 80 = 12.375 gold oz. At exit, 12.375 × 0.99 × 85 = 1041.356 silver oz.
        val sim = SpecieRotationEngine.simulateSilverToGoldRotation(1000.0, 80.0, 85.0, 0.01, 0.01, currentSilverSpotUsd = 25.0)
        assertEquals(12.375, sim.recoveredAssetAmount, 1e-9)
        assertEquals(1041.36, sim.netAssetAmount, 1e-9)
        assertEquals(4.14, sim.netPercentReturn, 1e-9)
        // Break-even is 80 / (0.99 × 0.99) = 81.62. The USD P&L is the 41.356 oz gained × 25
        // silver spot = 1033.91.
        assertEquals(81.62, sim.breakEvenExitRatio, 1e-9)
        assertEquals(1033.91, sim.usdPnl, 1e-9)
        assertTrue(sim.backwardationGainCaptured)

        val below = SpecieRotationEngine.simulateSilverToGoldRotation(1000.0, 80.0, 81.0, 0.01, 0.01)
        // An exit at 81 is above 80 but below the 81.62 break-even, so silver is still lost.
        assertTrue(below.netAssetAmount < 1000.0)
    }

    @Test
    fun invariantsRejectImpossibleResults() {
        // Without fees, gold exiting at 65 after entering at 62 ends near 0.954 oz, and silver
        // exiting at 79 after entering at 80 ends near 987.5 oz. The copies below overwrite these
        // with gains that cannot happen.
        val gold = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 62.0, 65.0)
        val silver = SpecieRotationEngine.simulateSilverToGoldRotation(1000.0, 80.0, 79.0)
        val zeroFeeFlat = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 80.0, 80.0)
        assertEquals(0.0, zeroFeeFlat.netPercentReturn, 1e-9)
        listOf(
            gold.copy(netAssetAmount = 1.01),
            silver.copy(netAssetAmount = 1001.0),
            zeroFeeFlat.copy(netPercentReturn = 0.5),
            zeroFeeFlat.copy(entryFeeFraction = 0.01)
        ).forEach { bad ->
            try {
                SpecieRotationEngine.assertRotationInvariants(bad)
                // AssertionError is not an IllegalStateException, so the catch does not take it,
                // and it fails the test when a bad result gets through.
                throw AssertionError("accepted $bad")
            } catch (e: IllegalStateException) {
                assertTrue(e.message!!.startsWith("INVARIANT VIOLATION"))
            }
        }
    }

    @Test
    fun nominalAndHoldingAdjustedBreakEven() {
        assertEquals(78.41, SpecieMathEngine.calculateGoldToSilverBreakEven(80.0, 0.01, 0.01), 1e-9)
        assertEquals(78.13, SpecieMathEngine.calculateHoldingAdjustedGoldToSilverBreakEven(80.0, 0.01, 0.01, 12), 1e-9)
        // With zero holding months the adjusted break-even equals the nominal 78.41.
        assertEquals(78.41, SpecieMathEngine.calculateHoldingAdjustedGoldToSilverBreakEven(80.0, 0.01, 0.01, 0), 1e-9)
        assertEquals(81.62, SpecieMathEngine.calculateSilverToGoldBreakEven(80.0, 0.01, 0.01), 1e-9)
        // A 100% entry fee leaves nothing to divide by, and the expected result is the entry ratio
        // itself rather than a division error.
        assertEquals(80.0, SpecieMathEngine.calculateSilverToGoldBreakEven(80.0, 1.0, 0.0), 1e-9)

        val held = SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 80.0, 78.0, 0.01, 0.01, holdingMonths = 12)
        // Holding months leave the nominal break-even unchanged; the adjusted figure is reported
        // in its own field.
        assertEquals(78.41, held.breakEvenExitRatio, 1e-9)
        assertEquals(78.13, held.holdingAdjustedBreakEvenRatio, 1e-9)
        assertEquals(0.47, held.holdingCostFrictionOz, 1e-9)
        // Vault loss at an unchanged ratio with no fees still counts as a loss.
        assertTrue(SpecieRotationEngine.simulateGoldToSilverRotation(1.0, 80.0, 80.0, holdingMonths = 12).netPercentReturn < 0.0)
    }

    @Test
    fun crossRateDecompositionSplitsSpreadIntoPremiums() {
        // Worked numbers: spot 2000 / 25 = 80 and executable 2100 / 31.25 = 67.2, a spread of
        // 12.8. The premiums are 5% on gold and 25% on silver, so their 20-point disparity
        // accounts for the whole spread.
        val d = SpecieRotationEngine.decomposeCrossRate(2000.0, 25.0, 2100.0, 31.25)
        assertEquals(80.0, d.spotGsr, 1e-9)
        assertEquals(67.2, d.executableGeSeR, 1e-9)
        assertEquals(12.8, d.grossSpreadDelta, 1e-9)
        assertEquals(5.0, d.goldCoinPremiumPercent, 1e-9)
        assertEquals(25.0, d.silverCoinPremiumPercent, 1e-9)
        assertEquals(20.0, d.premiumDisparityPercent, 1e-9)
        assertEquals(12.8, d.premiumExplainedSpread, 1e-9)
        assertEquals(0.0, d.residualUnexplainedSpread, 1e-9)
        assertFalse(d.isTrueArbitrageFeasible)
        assertTrue(d.summaryExplanation.contains("100% accounted for"))

        // Without an executable silver price nothing explains the spread.
        val missing = SpecieRotationEngine.decomposeCrossRate(2000.0, 25.0, 2100.0, 0.0)
        // With the executable silver price at 0, the full spot GSR of 80 stays unexplained and is
        // flagged as feasible arbitrage.
        assertEquals(80.0, missing.residualUnexplainedSpread, 1e-9)
        assertTrue(missing.isTrueArbitrageFeasible)
        assertTrue(missing.summaryExplanation.contains("Unexplained residual spread is +80.00 points."))
    }
}
