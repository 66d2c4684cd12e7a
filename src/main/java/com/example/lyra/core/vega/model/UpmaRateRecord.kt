package com.example.lyra.core.vega.model

import com.example.lyra.core.vega.math.CopperAnalyticsEngine
import com.example.lyra.core.vega.math.GoldbackAnalyticsEngine
import com.example.lyra.core.vega.math.NickelAnalyticsEngine
import com.example.lyra.core.vega.math.SpecieMathEngine
import com.example.lyra.core.vega.math.WarNickelAnalyticsEngine
import com.example.lyra.core.vega.policy.FreshnessStatus
import com.example.lyra.core.vega.policy.OperationalEntity
import com.example.lyra.core.vega.policy.PriceType

/**
 * One day's UPMA / Alpine rate sheet with the spot benchmarks beside it. Spot prices are USD per
 * troy ounce for gold, silver and platinum and USD per pound for copper and nickel;
 * the ratios and melt figures below are derived from them through the engines.
 */
data class UpmaRateRecord(
    val id: Long = 0L,
    val rateDate: String = "",
    val dayOfRate: String = "",
    val previousDayOfRate: String = "",
    val goldSpot: Double = 0.0,
    val silverSpot: Double = 0.0,
    val goldDollarRate: Double = 0.0,
    val goldOunceRate: Double = 0.0,
    val silverDollarRate: Double = 0.0,
    val goldbackRate: Double = 0.0,
    val goldbackOfficialPrice: Double = 0.0,
    val goldBuyBack: Double = 0.0,
    val silverBuyBack: Double = 0.0,
    val goldbackBuyBack: Double = 0.0,
    val platinumSpot: Double = 0.0,
    val copperSpot: Double = 0.0,
    val nickelSpot: Double = 0.0,
    val goldRateChange: String = "0.0%",
    val silverRateChange: String = "0.0%",
    val goldbackRateChange: String = "0.0%",
    val fetchedAtTimestamp: Long = 0L,
    val fetchedAtFormatted: String = "",
    val priceType: PriceType = PriceType.OFFICIAL_ALPINE_RATE,
    val operationalEntityScope: OperationalEntity = OperationalEntity.ALPINE_ACCOUNT,
    val priceSourceName: String = "",
    val freshnessStatus: FreshnessStatus = FreshnessStatus.HISTORICAL,
) {
    /** Spot gold / spot silver (COMEX GSR). */
    val wmGsr: Double get() = SpecieMathEngine.calculateRatio(goldSpot, silverSpot)

    /** Gold ounces per silver dollar at the member exchange rates (UPMA GeSeR). */
    val upmaGeser: Double get() = SpecieMathEngine.calculateRatio(goldOunceRate, silverDollarRate)

    /**
     * Like every body property here, this is recomputed on each read and left out of equals,
     * hashCode, toString and copy. It uses both ratios above, so it moves with all four of their
     * inputs.
     */
    val spread: Double get() = SpecieMathEngine.calculateSpread(wmGsr, upmaGeser)

    /**
     * Compares the member ounce rate with spot gold, as a percent.
     */
    val goldOuncePremiumPercent: Double get() = SpecieMathEngine.calculatePremiumPercent(goldOunceRate, goldSpot)

    /**
     * Compares silverDollarRate with silverSpot through the same engine call as the gold premium.
     */
    val silverDollarPremiumPercent: Double get() = SpecieMathEngine.calculatePremiumPercent(silverDollarRate, silverSpot)

    /** One Goldback holds a thousandth of a troy ounce of gold. */
    val goldbackPureGoldMelt: Double get() = Math.round(goldSpot / 1000.0 * 100.0) / 100.0

    /**
     * Measured from the official price (AER), not the member rate, against spot gold.
     */
    val goldbackCraftsmanshipPremiumPercent: Double
        get() = GoldbackAnalyticsEngine.calculateCraftsmanshipPremiumPercent(goldSpot, goldbackOfficialPrice)

    /**
     * This is the percent form of goldbackMemberDiscount below, and both take the AER and the
     * member rate.
     */
    val goldbackMemberDiscountPercent: Double
        get() = GoldbackAnalyticsEngine.calculateMemberDiscountPercent(goldbackRate, goldbackOfficialPrice)

    /**
     * Built from the same two rates as the member discount.
     */
    val goldbackSpendArbitrageBoost: Double
        get() = GoldbackAnalyticsEngine.calculateSpendArbitrageBoost(goldbackRate, goldbackOfficialPrice)

    /** AER less the member rate, in USD per Goldback. */
    val goldbackMemberDiscount: Double get() = Math.round((goldbackOfficialPrice - goldbackRate) * 100.0) / 100.0

    /**
     * copperSpot is in USD per pound, as the class comment states.
     */
    val copperCentMelt: Double get() = CopperAnalyticsEngine.calculatePennyMeltValue(copperSpot)

    /**
     * Takes the melt value above rather than spot, so it follows copperSpot only through that
     * value.
     */
    val copperCentMultiple: Double get() = CopperAnalyticsEngine.calculatePennyMeltMultiple(copperCentMelt)

    /**
     * Needs both silver spot and copper spot.
     */
    val warNickelMelt: Double get() = WarNickelAnalyticsEngine.calculateWarNickelMeltValue(silverSpot, copperSpot)

    val warNickelMultiple: Double get() = WarNickelAnalyticsEngine.calculateWarNickelMeltMultiple(warNickelMelt)

    /**
     * Needs both nickel spot and copper spot, each in USD per pound.
     */
    val circulatingNickelMelt: Double get() = NickelAnalyticsEngine.calculateNickelMeltValue(nickelSpot, copperSpot)
}
