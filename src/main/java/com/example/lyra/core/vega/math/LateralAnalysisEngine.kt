/*
 * Turns a UpmaRateRecord into view-level results. These are a silver price projected from a chosen
 * gold/silver ratio, a cross-rate decomposition and two rotation simulations handed off to
 * SpecieRotationEngine, and a table of how many units of each holding a dollar amount buys. The
 * object keeps no state: every function reads only its record and arguments, so calls can come in
 * any order. Amounts are rounded by scaling, calling roundToInt and dividing back, to one, two or
 * three decimals depending on the value. Non-positive record prices are replaced by fixed fallback
 * constants.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.UpmaRateRecord
import kotlin.math.roundToInt

/**
 * LateralAnalysisEngine.
 *
 * Distinguishes coin rotation cost (physical conversion friction / bid-ask spread)
 * from trading arbitrage: physical coin premium disparities and dealer price spreads
 * are not zero-risk arbitrage.
 */
object LateralAnalysisEngine {

    /**
     * Projects theoretical target ratio math values based on custom target gold/silver ratios.
     */
    fun projectRatioShift(record: UpmaRateRecord, targetGsr: Double): TargetRatioProjection {
        val gold = record.goldSpot
        val silver = record.silverSpot
        val dollarRate = record.silverDollarRate
        val baseGsr = record.wmGsr

        // The target silver spot is gold divided by the target ratio, rounded to cents; e.g. gold
        // 4300 and target 50 give 86.0. A target of zero or below yields 0.0 instead of dividing
        // by zero or flipping the sign.
        val targetSilverSpot = if (targetGsr > 0.0) (gold / targetGsr * 100.0).roundToInt() / 100.0 else 0.0
        // Scales the projected spot by the current coin-to-spot ratio (dollarRate / silver), so
        // the coin keeps its present premium; e.g. 86 * 80 / 60 ≈ 114.67. When silver spot is not
        // positive, a fixed multiplier of 1.259 is used instead.
        val rawTargetSilverDollar = targetSilverSpot * (if (silver > 0.0) dollarRate / silver else 1.259)
        val targetSilverDollar = (rawTargetSilverDollar * 100.0).roundToInt() / 100.0

        // Percent changes scaled by 100 so that rounding keeps two decimals
        val silverPriceChangePct = if (silver > 0.0) ((targetSilverSpot - silver) / silver * 10000.0).roundToInt() / 100.0 else 0.0
        // Uses the same percent formula for the coin rate; e.g. 80 to 114.67 gives 34.67 / 80 *
        // 10000 = 4333.75, which rounds to 4334 and becomes 43.34. A current rate of zero or below
        // reports a 0.0 change.
        val silverDollarRateChangePct = if (dollarRate > 0.0) ((targetSilverDollar - dollarRate) / dollarRate * 10000.0).roundToInt() / 100.0 else 0.0

        val isSilverAccumulating = targetGsr < baseGsr

        return TargetRatioProjection(
            goldSpotPrice = gold,
            silverSpotPrice = silver,
            silverDollarRate = dollarRate,
            baseGsr = baseGsr,
            targetGsr = targetGsr,
            projectedSilverSpotPrice = targetSilverSpot,
            projectedSilverDollarRate = targetSilverDollar,
            silverEquityGainPercent = silverPriceChangePct,
            silverDollarEquityGainPercent = silverDollarRateChangePct,
            isSilverAccumulating = isSilverAccumulating
        )
    }

    /**
     * Decomposes and analyzes the physical coin Cross-Rate Deviation between platforms.
     * THIS FUNCTION DOES NOT PREDICT ARBITRAGE, EXECUTION PROFITABILITY, OR ZERO-RISK PROFITS.
     * It provides a raw structural break condition of premiums and ratios.
     */
    fun decomposeCrossRate(record: UpmaRateRecord): SpecieCrossRateDecomposition {
        // Passes the spot prices, plus the record's goldOunceRate and silverDollarRate as the
        // executable prices; all the arithmetic happens in SpecieRotationEngine.
        return SpecieRotationEngine.decomposeCrossRate(
            spotGold = record.goldSpot,
            spotSilver = record.silverSpot,
            executableGold = record.goldOunceRate,
            executableSilver = record.silverDollarRate
        )
    }

    /**
     * @deprecated RENAMED to decomposeCrossRate. 
     * Physical coin premium disparities and dealer retail spreads do NOT constitute 
     * instantaneous, pure, zero-spread arbitrage.
     */
    @Deprecated(
        message = "Renamed to decomposeCrossRate. Physical coin premium disparities do NOT constitute instantaneous arbitrage.",
        replaceWith = ReplaceWith("decomposeCrossRate(record)")
    )
    /**
     * Forwards straight to decomposeCrossRate, so for the same record its result is identical.
     */
    fun calculateArbitrageConvergence(record: UpmaRateRecord): SpecieCrossRateDecomposition {
        return decomposeCrossRate(record)
    }

    /**
     * Simulates Gold to Silver Rotation cycle based on active accumulation calculations.
     * Delegates to SpecieRotationEngine.
     */
    fun simulateGoldToSilverRotation(
        record: UpmaRateRecord,
        targetExitRatio: Double,
        initialGoldOunces: Double = 1.0,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0
    ): RotationSimulationResult {
        // The entry ratio is upmaGeser, not the wmGsr that projectRatioShift uses, so the two
        // features can start from different ratios. Both fees default to 0.0, so leaving them out
        // simulates a rotation with no fees.
        return SpecieRotationEngine.simulateGoldToSilverRotation(
            initialGoldOunces = initialGoldOunces,
            entryGeSeR = record.upmaGeser,
            candidateExitGeSeR = targetExitRatio,
            entryFeeFraction = entryFeeFraction,
            exitFeeFraction = exitFeeFraction,
            currentGoldSpotUsd = record.goldSpot,
            currentSilverSpotUsd = record.silverSpot
        )
    }

    /**
     * Simulates Silver to Gold Rotation cycle based on Geser optimization.
     * Delegates to SpecieRotationEngine.
     */
    fun simulateSilverToGoldRotation(
        record: UpmaRateRecord,
        targetExitRatio: Double,
        initialSilverOunces: Double = 50.0,
        entryFeeFraction: Double = 0.0,
        exitFeeFraction: Double = 0.0
    ): RotationSimulationResult {
        // Same wiring as the gold-to-silver path, except the default starting holding is 50 silver
        // ounces.
        return SpecieRotationEngine.simulateSilverToGoldRotation(
            initialSilverOunces = initialSilverOunces,
            entryGeSeR = record.upmaGeser,
            candidateExitGeSeR = targetExitRatio,
            entryFeeFraction = entryFeeFraction,
            exitFeeFraction = exitFeeFraction,
            currentGoldSpotUsd = record.goldSpot,
            currentSilverSpotUsd = record.silverSpot
        )
    }

    /**
     * Configures a comprehensive table of exactly what a user can buy or access with a set dollar amount.
     */
    fun buildSpecieLadder(usdAmount: Double, record: UpmaRateRecord): SpecieLadderResult {
        // A non-positive amount becomes 10000.0, and baseAmountUsd reports this substituted value,
        // so callers can see the amount that was actually used.
        val safeUsdAmount = if (usdAmount > 0.0) usdAmount else 10000.0

        // Each rate below falls back to a constant when the record value is zero or negative,
        // which keeps every later division away from zero.
        val goldEagleRate = if (record.goldOunceRate > 0.0) record.goldOunceRate else 4500.0
        val silverEagleRate = if (record.silverDollarRate > 0.0) record.silverDollarRate else 80.0
        val goldbackOfficialRate = if (record.goldbackOfficialPrice > 0.0) record.goldbackOfficialPrice else 8.74
        // With no member rate in the record, it is derived as 96% of the official rate; e.g. 8.74
        // * 0.96 = 8.3904.
        val goldbackMemberRate = if (record.goldbackRate > 0.0) record.goldbackRate else goldbackOfficialRate * 0.96
        val rawGoldSpot = if (record.goldSpot > 0.0) record.goldSpot else 4300.0
        val rawSilverSpot = if (record.silverSpot > 0.0) record.silverSpot else 60.0

        // Precision differs by holding: gold ounces keep three decimals, silver two, Goldbacks and
        // gold dollars one; e.g. 10000 / 4500 = 2.2222, which becomes 2.222.
        val goldEagleCount = (safeUsdAmount / goldEagleRate * 1000.0).roundToInt() / 1000.0
        val silverEagleCount = (safeUsdAmount / silverEagleRate * 100.0).roundToInt() / 100.0
        val goldbackCount = (safeUsdAmount / goldbackOfficialRate * 10.0).roundToInt() / 10.0
        val goldbackMemberCount = (safeUsdAmount / goldbackMemberRate * 10.0).roundToInt() / 10.0
        
        // The gold dollar price is one fiftieth of the gold ounce rate, matching the 0.02 oz fine
        // weight in its ladder row; e.g. 4500 / 50 = 90.0, so 10000 buys 111.1.
        val goldDollarRate = goldEagleRate / 50.0
        val goldDollarCount = (safeUsdAmount / goldDollarRate * 10.0).roundToInt() / 10.0

        val rawGoldOuncesCount = (safeUsdAmount / rawGoldSpot * 1000.0).roundToInt() / 1000.0
        val rawSilverOuncesCount = (safeUsdAmount / rawSilverSpot * 100.0).roundToInt() / 100.0

        // Each row multiplies the rounded quantity by its fine weight per unit and by its rate.
        // Because of that rounding, totalValueUsd can differ slightly from the input; e.g. 2.222 *
        // 4500 = 9999.0.
        val allItems = listOf(
            SpecieLadderItem(
                denomination = "UPMA Gold Ounce (go, 50 gd)",
                quantity = goldEagleCount,
                totalFineOunces = goldEagleCount * 1.0,
                totalValueUsd = goldEagleCount * goldEagleRate
            ),
            SpecieLadderItem(
                denomination = "UPMA Gold Dollar (gd, 1/50 oz)",
                quantity = goldDollarCount,
                totalFineOunces = goldDollarCount * 0.02,
                totalValueUsd = goldDollarCount * goldDollarRate
            ),
            SpecieLadderItem(
                denomination = "UPMA Silver Dollar / Ounce (sd)",
                quantity = silverEagleCount,
                totalFineOunces = silverEagleCount * 1.0,
                totalValueUsd = silverEagleCount * silverEagleRate
            ),
            SpecieLadderItem(
                denomination = "1 Goldback Note (UPMA Member)",
                quantity = goldbackMemberCount,
                totalFineOunces = goldbackMemberCount * 0.001,
                totalValueUsd = goldbackMemberCount * goldbackMemberRate
            ),
            SpecieLadderItem(
                denomination = "1 Goldback Note (Official AER)",
                quantity = goldbackCount,
                totalFineOunces = goldbackCount * 0.001,
                totalValueUsd = goldbackCount * goldbackOfficialRate
            ),
            SpecieLadderItem(
                denomination = "COMEX Raw Gold Spot (Paper)",
                quantity = rawGoldOuncesCount,
                totalFineOunces = rawGoldOuncesCount * 1.0,
                totalValueUsd = rawGoldOuncesCount * rawGoldSpot
            ),
            SpecieLadderItem(
                denomination = "COMEX Raw Silver Spot (Paper)",
                quantity = rawSilverOuncesCount,
                totalFineOunces = rawSilverOuncesCount * 1.0,
                totalValueUsd = rawSilverOuncesCount * rawSilverSpot
            )
        )

        // The named counts and the items list come from the same variables, so the two views
        // always agree.
        return SpecieLadderResult(
            baseAmountUsd = safeUsdAmount,
            goldEagle1Oz = goldEagleCount,
            silverEagle1Oz = silverEagleCount,
            goldbackAER = goldbackCount,
            goldbackMember = goldbackMemberCount,
            goldDollars = goldDollarCount,
            goldOuncesRaw = rawGoldOuncesCount,
            silverOuncesRaw = rawSilverOuncesCount,
            items = allItems
        )
    }
}
