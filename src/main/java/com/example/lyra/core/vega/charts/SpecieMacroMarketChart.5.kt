package com.example.lyra.core.vega.charts

import com.example.lyra.core.vega.model.UpmaRateRecord
import java.util.Locale

// Raw dollar value of an asset, falling back to fixed defaults when the record has no price for it.
private fun getAssetRawValue(record: UpmaRateRecord, asset: MacroAssetId): Double {
    return when (asset) {
        MacroAssetId.GOLD -> record.goldSpot
        MacroAssetId.SILVER -> record.silverSpot
        MacroAssetId.PLATINUM -> if (record.platinumSpot > 0.0) record.platinumSpot else 1000.0
        MacroAssetId.COPPER -> if (record.copperSpot > 0.0) record.copperSpot else 4.85
        MacroAssetId.NICKEL -> if (record.nickelSpot > 0.0) record.nickelSpot else 7.50
        MacroAssetId.GOLDBACK -> when {
            record.goldbackOfficialPrice > 0.0 -> record.goldbackOfficialPrice
            record.goldbackRate > 0.0 -> record.goldbackRate
            else -> (record.goldSpot / 1000.0) * 2.0
        }
        MacroAssetId.WAR_NICKEL -> record.warNickelMelt
        MacroAssetId.COPPER_CENT -> record.copperCentMelt
        MacroAssetId.CIRCULATING_NICKEL -> record.circulatingNickelMelt
        MacroAssetId.GOLD_BUFFALO -> if (record.goldOunceRate > 0.0) record.goldOunceRate else record.goldSpot * 1.05
        MacroAssetId.SILVER_EAGLE -> if (record.silverDollarRate > 0.0) record.silverDollarRate else record.silverSpot * 1.25
    }
}

// Premium in percent: over melt value for Goldbacks and bullion coins, melt over face value for circulating coins.
private fun getAssetPremiumPercent(record: UpmaRateRecord, asset: MacroAssetId): Double {
    return when (asset) {
        MacroAssetId.GOLD, MacroAssetId.SILVER, MacroAssetId.PLATINUM, MacroAssetId.COPPER, MacroAssetId.NICKEL -> 0.0
        MacroAssetId.GOLDBACK -> {
            // Same 1/1000 oz melt as the raw fallback, but without the doubling, so the premium is
            // measured against pure gold content.
            val melt = record.goldSpot / 1000.0
            val aer = if (record.goldbackOfficialPrice > 0.0) record.goldbackOfficialPrice else record.goldbackRate
            // Either price missing yields 0 rather than dividing by zero or reporting -100%.
            if (melt > 0.0 && aer > 0.0) ((aer - melt) / melt) * 100.0 else 0.0
        }
        // Denominator is the 0.05 face value, so melt 0.065 gives +30%; a zero melt gives -100%.
        MacroAssetId.WAR_NICKEL -> ((record.warNickelMelt - 0.05) / 0.05) * 100.0
        // Face value is 0.01; melt 0.02 reads as +100%.
        MacroAssetId.COPPER_CENT -> ((record.copperCentMelt - 0.01) / 0.01) * 100.0
        MacroAssetId.CIRCULATING_NICKEL -> ((record.circulatingNickelMelt - 0.05) / 0.05) * 100.0
        MacroAssetId.GOLD_BUFFALO -> {
            // Without both prices this returns a fixed 5%, matching the 1.05 raw fallback above.
            if (record.goldSpot > 0.0 && record.goldOunceRate > 0.0) (record.goldOunceRate - record.goldSpot) / record.goldSpot * 100.0 else 5.0
        }
        MacroAssetId.SILVER_EAGLE -> {
            // Without both prices this returns a fixed 25%, matching the 1.25 raw fallback above.
            if (record.silverSpot > 0.0 && record.silverDollarRate > 0.0) (record.silverDollarRate - record.silverSpot) / record.silverSpot * 100.0 else 25.0
        }
    }
}

/**
 * Sub-dollar assets get three or four decimals so cent-level melt differences stay visible; only
 * the large prices get thousands separators.
 */
private fun formatAssetDollar(v: Double, asset: MacroAssetId): String {
    return when (asset) {
        MacroAssetId.GOLD, MacroAssetId.PLATINUM, MacroAssetId.GOLD_BUFFALO -> String.format(Locale.US, "$%,.2f", v)
        MacroAssetId.SILVER, MacroAssetId.GOLDBACK, MacroAssetId.SILVER_EAGLE -> String.format(Locale.US, "$%.2f", v)
        MacroAssetId.COPPER, MacroAssetId.NICKEL -> String.format(Locale.US, "$%.3f", v)
        MacroAssetId.WAR_NICKEL, MacroAssetId.CIRCULATING_NICKEL -> String.format(Locale.US, "$%.3f", v)
        MacroAssetId.COPPER_CENT -> String.format(Locale.US, "$%.4f", v)
    }
}
