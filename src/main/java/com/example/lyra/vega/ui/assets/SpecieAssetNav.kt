/*
 * Draws a horizontal row of selectable chips, one for each SpecieAssetType entry. Each chip shows
 * the asset's symbol, title and code, coloured from the asset's own badge colour when selected and
 * in neutral theme colours otherwise. Selection state lives outside: the row only renders
 * selectedAsset and reports taps, so the caller must pass the new value back for the highlight to
 * move.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.core.vega.theme.VegaColors

/**
 * One chip per SpecieAssetType, in declaration order, scrolling sideways when they overflow.
 * A tap only reports the asset through onSelectAsset; the highlight follows selectedAsset.
 */
@Composable
fun SpecieAssetNav(
    selectedAsset: SpecieAssetType,
    onSelectAsset: (SpecieAssetType) -> Unit
) {
    // The background is applied before horizontalScroll, so it fills the visible strip. Padding is
    // applied after it, so the 16 dp inset scrolls together with the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(VegaColors.surface)
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chip order follows the enum's declaration order, so adding an entry adds a chip with
        // no change here.
        SpecieAssetType.values().forEach { asset ->
            val isSelected = asset == selectedAsset
            // The selected chip uses this colour at 15% alpha for its fill and at full strength
            // for its border and text.
            val badgeColor = Color(asset.badgeColorHex)
            // clip comes before background so the fill follows the rounded corners. clickable
            // comes before padding, so the padded area is part of the touch target.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (isSelected) badgeColor.copy(alpha = 0.15f) else VegaColors.surfaceVariant)
                    .border(1.dp, if (isSelected) badgeColor else VegaColors.border, RoundedCornerShape(6.dp))
                    .clickable { onSelectAsset(asset) }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // No colour is set on the symbol, so it keeps the default text colour whether
                    // the chip is selected or not.
                    Text(text = asset.symbol, fontSize = 11.sp)
                    Text(
                        text = asset.title,
                        color = if (isSelected) badgeColor else VegaColors.textPrimary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The code uses a smaller monospace font and the secondary colour when
                    // unselected, so the title stays the dominant label.
                    Text(
                        text = asset.code,
                        color = if (isSelected) badgeColor else VegaColors.textSecondary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}
