/*
 * Describes each Goldback note as a constant with its count, gold content and display texts, and
 * turns that data into dollar figures. getAerValue and getMemberValue multiply noteValue by a
 * per-Goldback rate the caller passes in, getMeltValue multiplies fineWeightTroyOz by a gold spot
 * price, and getCraftsmanshipPremiumPercent compares the first result against the third. Dollar
 * results are rounded to cents and the percentage to one decimal. No state is kept between calls,
 * so the methods can be called in any order.
 */
package com.example.lyra.core.vega.model

/**
 * In every constant fineWeightTroyOz equals noteValue / 1000, and fineWeightGrams is that weight
 * in grams to five decimals; only noteValue and fineWeightTroyOz feed the calculations, while the
 * other fields are text or a category used for display.
 */
enum class GoldbackDenomination(
    val title: String,
    val noteValue: Double,
    val fineWeightTroyOz: Double,
    val fineWeightGrams: Double,
    val category: GoldbackCategory,
    val physicalDimensions: String,
    val rarityContext: String,
    val primaryUseScale: String
) {
    QUARTER(
        title = "1/4 Goldback",
        noteValue = 0.25,
        fineWeightTroyOz = 0.00025,
        fineWeightGrams = 0.00778,
        category = GoldbackCategory.FRACTIONAL,
        physicalDimensions = "45 x 65 mm",
        rarityContext = "Micro-fractional experimental release for exact change / barter friction elimination.",
        primaryUseScale = "Exact micro-change, small tip, single stamp / post."
    ),
    HALF(
        title = "1/2 Goldback",
        noteValue = 0.50,
        fineWeightTroyOz = 0.00050,
        fineWeightGrams = 0.01555,
        category = GoldbackCategory.FRACTIONAL,
        physicalDimensions = "48 x 70 mm",
        rarityContext = "Fractional barter note designed for everyday sub-unit exchange.",
        primaryUseScale = "Coffee, small bakery item, bus fare, produce item."
    ),
    ONE(
        title = "1 Goldback",
        noteValue = 1.00,
        fineWeightTroyOz = 0.00100,
        fineWeightGrams = 0.03110,
        category = GoldbackCategory.CIRCULATING,
        physicalDimensions = "54 x 85 mm",
        rarityContext = "Primary foundational circulating unit across all state series. Features Prudentia / Virtues.",
        primaryUseScale = "Coffee, tip, loaf of bread, gallon of milk, local transit."
    ),
    TWO(
        title = "2 Goldbacks",
        noteValue = 2.00,
        fineWeightTroyOz = 0.00200,
        fineWeightGrams = 0.06220,
        category = GoldbackCategory.COLLECTIBLE,
        physicalDimensions = "56 x 90 mm",
        rarityContext = "Special limited mintage collectible release issued for commemoratives and collectors.",
        primaryUseScale = "Specialty trade, numismatic barter, two-unit goods."
    ),
    THREE(
        title = "3 Goldbacks",
        noteValue = 3.00,
        fineWeightTroyOz = 0.00300,
        fineWeightGrams = 0.09330,
        category = GoldbackCategory.COLLECTIBLE,
        physicalDimensions = "58 x 95 mm",
        rarityContext = "Rare specialty denomination mintage produced in restricted volume.",
        primaryUseScale = "Collectibles trade, specialty merchant barter."
    ),
    FIVE(
        title = "5 Goldbacks",
        noteValue = 5.00,
        fineWeightTroyOz = 0.00500,
        fineWeightGrams = 0.15552,
        category = GoldbackCategory.CIRCULATING,
        physicalDimensions = "60 x 100 mm",
        rarityContext = "Core circulating note. Features Veritas (Truth). Heavily utilized in retail merchant transactions.",
        primaryUseScale = "Casual lunch, minor automotive supplies, hardware tools, cinema ticket."
    ),
    TEN(
        title = "10 Goldbacks",
        noteValue = 10.00,
        fineWeightTroyOz = 0.01000,
        fineWeightGrams = 0.31103,
        category = GoldbackCategory.CIRCULATING,
        physicalDimensions = "65 x 110 mm",
        rarityContext = "Core circulating note. Features Justitia (Justice). 1/100th oz fine gold.",
        primaryUseScale = "Family dinner, 8-10 gallons of fuel, basic medical clinic copay, trade service."
    ),
    TWENTY_FIVE(
        title = "25 Goldbacks",
        noteValue = 25.00,
        fineWeightTroyOz = 0.02500,
        fineWeightGrams = 0.77759,
        category = GoldbackCategory.CIRCULATING,
        physicalDimensions = "70 x 120 mm",
        rarityContext = "Core circulating high-denomination note. Features Fortitudo (Fortitude). 1/40th oz fine gold.",
        primaryUseScale = "Weekly family groceries, veterinary checkup, field equipment, logistics payment."
    ),
    FIFTY(
        title = "50 Goldbacks",
        noteValue = 50.00,
        fineWeightTroyOz = 0.05000,
        fineWeightGrams = 1.55517,
        category = GoldbackCategory.CIRCULATING,
        physicalDimensions = "76 x 135 mm",
        rarityContext = "Flagship circulating note. Features Libertas (Liberty). 1/20th oz fine gold.",
        primaryUseScale = "Major supply acquisition, rent/mortgage partial settlement, tactical firearm barter, contractor payroll."
    ),
    /**
     * ONE_HUNDRED is the only HISTORICAL entry; with 0.1 oz its melt value is one tenth of the
     * spot price, for example 230.5 at a spot of 2305.
     */
    ONE_HUNDRED(
        title = "100 Goldbacks",
        noteValue = 100.00,
        fineWeightTroyOz = 0.10000,
        fineWeightGrams = 3.11035,
        category = GoldbackCategory.HISTORICAL,
        physicalDimensions = "80 x 145 mm",
        rarityContext = "Discontinued historical prototype denomination (1/10th oz Au). Limited existence in secondary numismatic channels.",
        primaryUseScale = "High-value vault reserve, institutional settlement, collector showcase."
    );

    /**
     * Computes the AER USD value for this denomination, rounded to cents.
     * @param aerRatePerGb AER conversion rate per Goldback
     */
    fun getAerValue(aerRatePerGb: Double): Double {
        // Scaling by 100, rounding to a whole Long count of cents and dividing back gives cent
        // precision; FIVE at a rate of 4.5 gives 2250 cents, i.e. 22.5. Math.round takes exact
        // halves upward, so a negative half-cent rounds toward zero.
        return Math.round(noteValue * aerRatePerGb * 100.0).toDouble() / 100.0
    }

    /**
     * Computes the Member USD value for this denomination, rounded to cents.
     * @param memberRatePerGb Member conversion rate per Goldback
     */
    fun getMemberValue(memberRatePerGb: Double): Double {
        // Uses the same cent rounding as getAerValue; TEN at a rate of 4.0 gives 40.0.
        return Math.round(noteValue * memberRatePerGb * 100.0).toDouble() / 100.0
    }

    /**
     * Computes the melt value of the gold content of this denomination.
     * @param goldSpotPerOz spot price of gold in USD/troy oz
     */
    fun getMeltValue(goldSpotPerOz: Double): Double {
        // Multiplies weight by spot and rounds to cents; TEN at a spot of 2000 gives 20.0, while
        // QUARTER at a spot of 15 gives 0.00375, which rounds to 0.0.
        return Math.round(fineWeightTroyOz * goldSpotPerOz * 100.0).toDouble() / 100.0
    }

    /**
     * Computes the premium (%) of the AER value over the melt value; 0.0 when the melt value is not positive.
     */
    fun getCraftsmanshipPremiumPercent(goldSpotPerOz: Double, aerRatePerGb: Double): Double {
        // Both amounts are already rounded to cents, so the percentage compares rounded values
        // rather than raw products.
        val meltValue = getMeltValue(goldSpotPerOz)
        val aerValue = getAerValue(aerRatePerGb)
        // The negated comparison returns 0.0 for a zero, negative or NaN melt value, because any
        // comparison with NaN is false. This keeps the division below from producing infinity,
        // including for small notes whose melt value rounded down to 0.0.
        if (!(meltValue > 0.0)) return 0.0
        // For ONE at a spot of 2000 and a rate of 4.0, melt is 2.0 and AER is 4.0, so (4.0 − 2.0)
        // / 2.0 × 100 = 100.0; an AER value below melt gives a negative premium.
        val margin = (aerValue - meltValue) / meltValue * 100.0
        // Multiplying by 10 before rounding keeps one decimal, so 33.333 becomes 33.3.
        return Math.round(margin * 10.0).toDouble() / 10.0
    }
}
