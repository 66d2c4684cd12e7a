/*
 * Checks the values UpmaRateRecord derives from its stored prices: ratios, premiums, goldback
 * figures and coin melt values. It also checks that a record with every price at zero yields 0 for
 * each ratio and premium instead of a division error.
 */
package com.example.lyra.core.vega.model

import org.junit.Assert.assertEquals
import org.junit.Test

class UpmaRateRecordTest {

    @Test
    fun derivedRatiosPremiumsAndMelts() {
        val r = UpmaRateRecord(
            goldSpot = 2000.0, silverSpot = 25.0, goldOunceRate = 2100.0, silverDollarRate = 31.25,
            goldbackRate = 4.5, goldbackOfficialPrice = 5.0, copperSpot = 4.0, nickelSpot = 8.0
        )
        // GSR 2000 / 25 = 80, GeSeR 2100 / 31.25 = 67.2, spread 12.8. The premiums are 2100 / 2000
        // - 1 = 5% and 31.25 / 25 - 1 = 25%.
        assertEquals(80.0, r.wmGsr, 1e-9)
        assertEquals(67.2, r.upmaGeser, 1e-9)
        assertEquals(12.8, r.spread, 1e-9)
        assertEquals(5.0, r.goldOuncePremiumPercent, 1e-9)
        assertEquals(25.0, r.silverDollarPremiumPercent, 1e-9)
        // 2.0 is gold spot / 1000. Against the 5.0 AER that is (5 - 2) / 2 = 150% premium.
        assertEquals(2.0, r.goldbackPureGoldMelt, 1e-9)
        assertEquals(150.0, r.goldbackCraftsmanshipPremiumPercent, 1e-9)
        // The member rate 4.5 is 0.5 under the 5.0 AER, 10% below it. Spending at AER what was
        // bought at the member rate gains 5 / 4.5 - 1 = 11.11%.
        assertEquals(10.0, r.goldbackMemberDiscountPercent, 1e-9)
        assertEquals(11.11, r.goldbackSpendArbitrageBoost, 1e-9)
        assertEquals(0.5, r.goldbackMemberDiscount, 1e-9)
        assertEquals(0.0265, r.copperCentMelt, 1e-9)
        // Each multiple is the melt value over the coin's face: 0.0265 / 0.01 = 2.65 and 1.431 /
        // 0.05 = 28.62.
        assertEquals(2.65, r.copperCentMultiple, 1e-9)
        assertEquals(1.431, r.warNickelMelt, 1e-9)
        assertEquals(28.62, r.warNickelMultiple, 1e-9)
        assertEquals(0.0551, r.circulatingNickelMelt, 1e-9)
    }

    @Test
    fun missingPricesGiveZeroRatherThanDivisionErrors() {
        val r = UpmaRateRecord()
        listOf(r.wmGsr, r.upmaGeser, r.spread, r.goldOuncePremiumPercent, r.silverDollarPremiumPercent,
            r.goldbackCraftsmanshipPremiumPercent, r.goldbackMemberDiscountPercent, r.goldbackSpendArbitrageBoost)
            .forEach { assertEquals(0.0, it, 0.0) }
    }
}
