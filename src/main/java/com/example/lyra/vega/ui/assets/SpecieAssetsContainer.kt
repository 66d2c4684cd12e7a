/*
 * Shows a menu for choosing an asset type above a detail area that shows that asset's deep-dive
 * screen. The selection is hoisted: the menu only reports taps through onSelectAsset, and the
 * caller must pass the new value back as selectedAsset before the detail area changes.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.core.vega.model.UpmaRateRecord

@Composable
fun SpecieAssetsContainer(
    selectedAsset: SpecieAssetType,
    onSelectAsset: (SpecieAssetType) -> Unit,
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // The weighted Box below relies on this Column filling the available size, so the menu keeps
    // its own height and the detail screen gets the rest.
    Column(
        modifier = modifier.fillMaxSize()
    ) {
        // Navigation menu at the top
        SpecieAssetNav(
            selectedAsset = selectedAsset,
            onSelectAsset = onSelectAsset
        )

        // Container below taking the remaining space, showing the selected asset's detail screen
        Box(
            modifier = Modifier
                .weight(1f)
        ) {
            // Each branch hands the same nullable record and history to its screen, so each screen
            // must handle a null current record itself.
            when (selectedAsset) {
                SpecieAssetType.GOLDBACK -> GoldbackDeepDiveScreen(currentRecord, recordsHistory)
                SpecieAssetType.GOLD -> GoldDeepDiveScreen(currentRecord, recordsHistory)
                SpecieAssetType.SILVER -> SilverDeepDiveScreen(currentRecord, recordsHistory)
                SpecieAssetType.PLATINUM -> PlatinumDeepDiveScreen(currentRecord, recordsHistory)
                SpecieAssetType.COPPER -> CopperDeepDiveScreen(currentRecord, recordsHistory)
                SpecieAssetType.NICKEL -> NickelDeepDiveScreen(currentRecord, recordsHistory)
            }
        }
    }
}
