/*
 * Simulates converting a metal position into the other metal at an entry gold/silver ratio and
 * back at a candidate exit ratio, with fractional fees on each leg and, for the gold path, monthly
 * vault losses on the silver held. Each simulation computes raw amounts first, rounds only when
 * building the result, and then passes the result through assertRotationInvariants, which throws
 * if a round trip breaks the gain rules. The break-even formulas are repeated inline rather than
 * called from SpecieMathEngine. decomposeCrossRate separately splits the gap between the spot
 * ratio and the executable ratio into a premium-explained part and a residual.
 */
package com.example.lyra.core.vega.math

/**
 * Pure ratio rotation, specie exposure, and cross-rate decomposition engine.
 * Enforces Lyra specie rotation logic:
 * - Round-trips MUST return no-gain if exit ratio unchanged and fees > 0.
 * - Gold holder proves gains ONLY if exiting below (lower) break-even.
 * - Silver holder proves gains ONLY if exiting above (higher) break-even.
 */
object SpecieRotationEngine {

    /**
     * Runs rotation simulation for Gold exposure:
     * Gold -> Silver -> Gold
     */
    fun simulateGoldToSilverRotation(
        initialGoldOunces: Double,
        entryGeSeR: Double,
        candidateExitGeSeR: Double,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0,
        currentGoldSpotUsd: Double = 0.0,
        currentSilverSpotUsd: Double = 0.0,
        holdingMonths: Int = 0,
        monthlySilverVaultFraction: Double = 0.0005,
        monthlyGoldVaultFraction: Double = 0.0002
    ): RotationSimulationResult {
        // These three checks throw IllegalArgumentException before any division, so the exit-ratio
        // division below never sees zero or a negative value.
        require(initialGoldOunces > 0.0) { "Initial gold ounces must be > 0" }
        require(entryGeSeR > 0.0) { "Entry GeSeR must be > 0" }
        require(candidateExitGeSeR > 0.0) { "Exit GeSeR must be > 0" }

        // Entry fee is taken from the silver received; e.g. 1 oz at 80 with a 0.01 fee gives 79.2
        // oz silver.
        val initialSilverRaw = initialGoldOunces * entryGeSeR * (1.0 - entryFeeFraction)
        // Compounded monthly loss on the silver held; 0.0005 over 12 months gives about 0.99402,
        // and zero or negative months leave the factor at 1.
        val silverHoldingFactor = if (holdingMonths > 0) Math.pow(1.0 - monthlySilverVaultFraction, holdingMonths.toDouble()) else 1.0
        val goldHoldingFactor = if (holdingMonths > 0) Math.pow(1.0 - monthlyGoldVaultFraction, holdingMonths.toDouble()) else 1.0

        val effectiveSilverAtExit = initialSilverRaw * silverHoldingFactor
        // Ounces of silver lost to vaulting, reported rounded as holdingCostFrictionOz.
        val silverVaultCostOz = initialSilverRaw - effectiveSilverAtExit

        // Continuing the example with no holding and exit at 80 with a 0.01 fee gives 79.2 / 80 *
        // 0.99 = 0.9801 oz gold, a return of -1.99%.
        val recoveredGoldRaw = effectiveSilverAtExit / candidateExitGeSeR * (1.0 - exitFeeFraction)

        val netGoldPnl = Math.round((recoveredGoldRaw - initialGoldOunces) * 10000.0) / 10000.0
        // Rounded to two decimals of a percent, so tiny differences can show as 0.0.
        val netReturn = Math.round((recoveredGoldRaw / initialGoldOunces - 1.0) * 10000.0) / 100.0

        // Compute nominal and holding-adjusted break-even ratios
        val nominalBreakEven = Math.round(entryGeSeR * (1.0 - entryFeeFraction) * (1.0 - exitFeeFraction) * 100.0) / 100.0
        val holdingAdjustedBreakEven = if (holdingMonths > 0) {
            // Scales the already rounded nominal break-even by the loss ratio; 78.41 * (0.99402 /
            // 0.99760) is about 78.13 after 12 months.
            Math.round(silverHoldingFactor / goldHoldingFactor * nominalBreakEven * 100.0) / 100.0
        } else {
            nominalBreakEven
        }

        // USD evaluation
        val usdAtEntry = if (currentGoldSpotUsd > 0.0) initialGoldOunces * currentGoldSpotUsd else 0.0
        // Both USD values use the same gold spot, so usdPnl reflects only the change in gold
        // ounces, not any price move.
        val usdAtExit = if (currentGoldSpotUsd > 0.0) recoveredGoldRaw * currentGoldSpotUsd else 0.0
        val usdPnl = Math.round((usdAtExit - usdAtEntry) * 100.0) / 100.0

        // The recovered amount here is the intermediate silver position, rounded to 2 decimals,
        // not the final gold; the invariant check reads the final gold from netAssetAmount.
        val result = RotationSimulationResult(
            direction = RotationDirection.GOLD_TO_SILVER_TO_GOLD,
            initialAssetAmount = initialGoldOunces,
            entryExecutableRatio = entryGeSeR,
            entryFeeFraction = entryFeeFraction,
            recoveredAssetAmount = Math.round(initialSilverRaw * 100.0) / 100.0,
            candidateExitRatio = candidateExitGeSeR,
            exitFeeFraction = exitFeeFraction,
            netAssetAmount = Math.round(recoveredGoldRaw * 10000.0) / 10000.0,
            netAssetChange = netGoldPnl,
            netPercentReturn = netReturn,
            breakEvenExitRatio = nominalBreakEven,
            metalExposureChange = "LOWER (CONTRACTION)",
            backwardationGainCaptured = recoveredGoldRaw > initialGoldOunces,
            usdPriceAtEntry = usdAtEntry,
            usdPriceAtExit = usdAtExit,
            usdPnl = usdPnl,
            holdingMonths = holdingMonths,
            holdingCostFrictionOz = Math.round(silverVaultCostOz * 100.0) / 100.0,
            holdingAdjustedBreakEvenRatio = holdingAdjustedBreakEven
        )

        // Must run after the result is built because the checks read the rounded fields; an
        // exception here means no result is returned.
        assertRotationInvariants(result)
        return result
    }

    /**
     * Runs rotation simulation for Silver exposure:
     * Silver -> Gold -> Silver
     */
    fun simulateSilverToGoldRotation(
        initialSilverOunces: Double,
        entryGeSeR: Double,
        candidateExitGeSeR: Double,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0,
        currentGoldSpotUsd: Double = 0.0,
        currentSilverSpotUsd: Double = 0.0
    ): RotationSimulationResult {
        require(initialSilverOunces > 0.0) { "Initial silver ounces must be > 0" }
        require(entryGeSeR > 0.0) { "Entry GeSeR must be > 0" }
        require(candidateExitGeSeR > 0.0) { "Exit GeSeR must be > 0" }

        // Entry fee is applied to the gold received; 100 oz at 80 with a 0.01 fee gives 1.2375 oz
        // gold.
        val recoveredGoldRaw = initialSilverOunces / entryGeSeR * (1.0 - entryFeeFraction)
        // Exiting at 80 with a 0.01 fee gives 1.2375 * 80 * 0.99 = 98.01 oz silver, a -1.99%
        // return.
        val finalSilverRaw = recoveredGoldRaw * candidateExitGeSeR * (1.0 - exitFeeFraction)

        val netSilverPnl = Math.round((finalSilverRaw - initialSilverOunces) * 100.0) / 100.0
        val netReturn = Math.round((finalSilverRaw / initialSilverOunces - 1.0) * 10000.0) / 100.0

        // Break-even: BE_SeGe = entryGeSeR / ((1 - entryFee) * (1 - exitFee))
        val denominator = (1.0 - entryFeeFraction) * (1.0 - exitFeeFraction)
        // With 0.01 fees on both legs this is 80 / 0.9801, about 81.62; fee fractions that make
        // the product zero or negative fall back to the entry ratio.
        val breakEven = if (denominator > 0.0) {
            Math.round((entryGeSeR / denominator) * 100.0) / 100.0
        } else {
            entryGeSeR
        }

        // Valued with silver spot only, so the result depends solely on the change in silver
        // ounces.
        val usdAtEntry = if (currentSilverSpotUsd > 0.0) initialSilverOunces * currentSilverSpotUsd else 0.0
        val usdAtExit = if (currentSilverSpotUsd > 0.0) finalSilverRaw * currentSilverSpotUsd else 0.0
        val usdPnl = Math.round((usdAtExit - usdAtEntry) * 100.0) / 100.0

        // Holding fields are not passed, so this path's invariant check relies on their default
        // values in RotationSimulationResult.
        val result = RotationSimulationResult(
            direction = RotationDirection.SILVER_TO_GOLD_TO_SILVER,
            initialAssetAmount = initialSilverOunces,
            entryExecutableRatio = entryGeSeR,
            entryFeeFraction = entryFeeFraction,
            recoveredAssetAmount = Math.round(recoveredGoldRaw * 10000.0) / 10000.0,
            candidateExitRatio = candidateExitGeSeR,
            exitFeeFraction = exitFeeFraction,
            netAssetAmount = Math.round(finalSilverRaw * 100.0) / 100.0,
            netAssetChange = netSilverPnl,
            netPercentReturn = netReturn,
            breakEvenExitRatio = breakEven,
            metalExposureChange = "HIGHER (EXPANSION)",
            backwardationGainCaptured = finalSilverRaw > initialSilverOunces,
            usdPriceAtEntry = usdAtEntry,
            usdPriceAtExit = usdAtExit,
            usdPnl = usdPnl
        )

        assertRotationInvariants(result)
        return result
    }

    /**
     * Decomposes a cross-rate into its component premiums and spot rates, explaining
     * the exact split between explained product premium spread and unexplained residual.
     */
    fun decomposeCrossRate(
        spotGold: Double,
        spotSilver: Double,
        executableGold: Double,
        executableSilver: Double
    ): SpecieCrossRateDecomposition {
        // A zero or negative silver price yields ratio 0.0 rather than a division error.
        val spotGeSeR = if (spotSilver > 0.0) Math.round((spotGold / spotSilver) * 100.0) / 100.0 else 0.0
        val execGeSeR = if (executableSilver > 0.0) Math.round((executableGold / executableSilver) * 100.0) / 100.0 else 0.0
        val spread = Math.round((spotGeSeR - execGeSeR) * 100.0) / 100.0

        // Premiums are fractions of spot; e.g. spot 2000 and executable 2080 gives 0.04.
        val goldPremiumFraction = if (spotGold > 0.0) (executableGold - spotGold) / spotGold else 0.0
        val silverPremiumFraction = if (spotSilver > 0.0) (executableSilver - spotSilver) / spotSilver else 0.0

        val goldPremiumPct = Math.round(goldPremiumFraction * 10000.0) / 100.0
        val silverPremiumPct = Math.round(silverPremiumFraction * 10000.0) / 100.0
        // Positive when silver carries the larger premium, which pushes the executable ratio below
        // spot.
        val disparity = Math.round((silverPremiumPct - goldPremiumPct) * 100.0) / 100.0

        val explainedSpread = if ((1.0 + silverPremiumFraction) > 0.0) {
            // The spread that premiums alone predict: spot * (s - g) / (1 + s). With spot 2000/25
            // (ratio 80) and executable 2080/30, this is 0.16 / 1.2 * 80 = 10.67, matching the
            // gross spread of 80 - 69.33.
            Math.round(((silverPremiumFraction - goldPremiumFraction) / (1.0 + silverPremiumFraction)) * spotGeSeR * 100.0) / 100.0
        } else {
            0.0
        }

        // Whatever the premiums do not explain; in the example above it is 0.0.
        val unexplained = Math.round((spread - explainedSpread) * 100.0) / 100.0
        // Only residuals larger than 2 ratio points are flagged; residuals between 0.5 and 2 are
        // reported in the text but not flagged.
        val isArb = Math.abs(unexplained) > 2.0

        val explanation = StringBuilder().apply {
            // String.format with no locale argument uses the default locale, so the decimal
            // separator in this text can vary by device.
            append("Spot GSR is ${spotGeSeR}:1, while UPMA executable GeSeR is ${execGeSeR}:1 (spread: ${String.format("%+.2f", spread)}). ")
            append("Physical Silver Eagles carry a ${silverPremiumPct}% premium over spot, while Gold Eagles carry ${goldPremiumPct}% (disparity: ${String.format("%+.2f%%", disparity)}). ")
            // Residuals within 0.5 points are described as fully explained by premiums, even
            // though small nonzero values are included.
            if (Math.abs(unexplained) <= 0.5) {
                append("The ${String.format("%.2f", spread)}-point spread is 100% accounted for by relative physical product premiums. This is a structural pricing difference, NOT executable arbitrage.")
            } else {
                append("Unexplained residual spread is ${String.format("%+.2f", unexplained)} points.")
            }
        }.toString()

        return SpecieCrossRateDecomposition(
            spotGoldPriceUsd = spotGold,
            spotSilverPriceUsd = spotSilver,
            spotGsr = spotGeSeR,
            executableGoldPriceUsd = executableGold,
            executableSilverPriceUsd = executableSilver,
            executableGeSeR = execGeSeR,
            grossSpreadDelta = spread,
            goldCoinPremiumPercent = goldPremiumPct,
            silverCoinPremiumPercent = silverPremiumPct,
            premiumDisparityPercent = disparity,
            premiumExplainedSpread = explainedSpread,
            residualUnexplainedSpread = unexplained,
            isTrueArbitrageFeasible = isArb,
            summaryExplanation = explanation
        )
    }

    /**
     * Validates round-trip lifecycle invariants; throws IllegalStateException on violation.
     */
    fun assertRotationInvariants(sim: RotationSimulationResult) {
        // Exit and entry ratios within 0.001 count as the same price.
        val roundTripRatioChange = Math.abs(sim.candidateExitRatio - sim.entryExecutableRatio) < 0.001
        val totalFees = sim.entryFeeFraction + sim.exitFeeFraction

        if (roundTripRatioChange) {
            // A round trip starting and ending at the SAME price MUST have a negative net change if fees > 0
            if (totalFees > 0.0 || sim.holdingCostFrictionOz > 0.0) {
                if (sim.netPercentReturn >= 0.0) {
                    error("INVARIANT VIOLATION: Immediate round-trip with fees > 0 produced non-negative return (${sim.netPercentReturn}%)")
                }
            } else {
                // With no fees and no friction, the rounded return must be under 0.01% in absolute
                // value.
                if (Math.abs(sim.netPercentReturn) >= 0.01) {
                    error("INVARIANT VIOLATION: Immediate round-trip with zero fees produced non-zero return (${sim.netPercentReturn}%)")
                }
            }
        }

        // Gold -> Silver -> Gold can only have a Gold gain if exit ratio < the lower of nominal and holding-adjusted break-even
        if (sim.direction == RotationDirection.GOLD_TO_SILVER_TO_GOLD) {
            // Taking the lower break-even makes the no-gain zone as wide as possible: any exit
            // above either ratio must lose gold.
            val effectiveBE = minOf(sim.breakEvenExitRatio, sim.holdingAdjustedBreakEvenRatio)
            if (sim.candidateExitRatio > effectiveBE) {
                // Compares rounded amounts, so a gain that disappears in four-decimal rounding
                // counts as no gain.
                if (sim.netAssetAmount >= sim.initialAssetAmount) {
                    error("INVARIANT VIOLATION: Gold -> Silver -> Gold exit at ${sim.candidateExitRatio} (> break-even $effectiveBE) produced gain (${sim.netAssetAmount} >= ${sim.initialAssetAmount})")
                }
            }
        }

        // Silver -> Gold -> Silver can only have a Silver gain if exit ratio > nominal break-even ratio
        if (sim.direction == RotationDirection.SILVER_TO_GOLD_TO_SILVER) {
            // Only the nominal break-even is used here because this path applies no holding cost.
            if (sim.candidateExitRatio < sim.breakEvenExitRatio) {
                if (sim.netAssetAmount >= sim.initialAssetAmount) {
                    error("INVARIANT VIOLATION: Silver -> Gold -> Silver exit at ${sim.candidateExitRatio} (< break-even ${sim.breakEvenExitRatio}) produced gain (${sim.netAssetAmount} >= ${sim.initialAssetAmount})")
                }
            }
        }
    }
}
