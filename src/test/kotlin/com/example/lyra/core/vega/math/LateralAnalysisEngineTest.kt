/*
 * Tests buildSpecieLadder, which converts a USD amount into counts of each specie form at a
 * record's rates. Each expected value is the amount divided by the matching rate, rounded. The
 * second test shows the fallbacks used when the amount and the rates are zero.
 */
package com.example.lyra.core.vega.math

import com.example.lyra.core.vega.model.UpmaRateRecord
import org.junit.Assert.assertEquals
import org.junit.Test

class LateralAnalysisEngineTest {

    @Test
    fun usdToSpecieLadder() {
        val record = UpmaRateRecord(
            goldSpot = 3900.0, silverSpot = 40.0, goldOunceRate = 4000.0, silverDollarRate = 50.0,
            goldbackRate = 9.0, goldbackOfficialPrice = 10.0
        )
        // Worked numbers: 10000 / 4000 = 2.5 gold eagles, 10000 / 50 = 200 silver eagles, 10000 /
        // 10 = 1000 goldbacks at AER, and 10000 / 3900 = 2.5641, which is rounded to 2.564.
        val ladder = LateralAnalysisEngine.buildSpecieLadder(10000.0, record)
        assertEquals(10000.0, ladder.baseAmountUsd, 1e-9)
        assertEquals(2.5, ladder.goldEagle1Oz, 1e-9)
        assertEquals(200.0, ladder.silverEagle1Oz, 1e-9)
        assertEquals(1000.0, ladder.goldbackAER, 1e-9)
        // 10000 / 9 = 1111.11. The exact 1111.1 shows that this count is rounded to one decimal.
        assertEquals(1111.1, ladder.goldbackMember, 1e-9)
        // A gold dollar costs 4000 / 50 = 80 USD, so 10000 USD buys 125 of them.
        assertEquals(125.0, ladder.goldDollars, 1e-9)
        assertEquals(2.564, ladder.goldOuncesRaw, 1e-9)
        assertEquals(250.0, ladder.silverOuncesRaw, 1e-9)
        assertEquals(7, ladder.items.size)
        val goldDollar = ladder.items[1]
        assertEquals("UPMA Gold Dollar (gd, 1/50 oz)", goldDollar.denomination)
        // 125 gold dollars at 1/50 oz each hold 2.5 fine ounces, and 125 × 80 comes back to the
        // full 10000 USD.
        assertEquals(125.0, goldDollar.quantity, 1e-9)
        assertEquals(2.5, goldDollar.totalFineOunces, 1e-9)
        assertEquals(10000.0, goldDollar.totalValueUsd, 1e-9)
    }

    @Test
    fun ladderFallsBackWhenAmountAndRatesAreMissing() {
        // A zero amount falls back to a base of 10000 USD.
        val ladder = LateralAnalysisEngine.buildSpecieLadder(0.0, UpmaRateRecord())
        assertEquals(10000.0, ladder.baseAmountUsd, 1e-9)
        assertEquals(2.222, ladder.goldEagle1Oz, 1e-9)
        // 10000 / 125 = 80, which is the silver dollar rate the empty record falls back to.
        assertEquals(125.0, ladder.silverEagle1Oz, 1e-9)
        assertEquals(1144.2, ladder.goldbackAER, 1e-9)
        // The member rate falls back to 96% of the 8.74 AER.
        assertEquals(1191.8, ladder.goldbackMember, 1e-9)
        assertEquals(2.326, ladder.goldOuncesRaw, 1e-9)
        assertEquals(166.67, ladder.silverOuncesRaw, 1e-9)
    }
}
