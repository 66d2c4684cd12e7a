/*
 * Holds fixed, data-free Compose content blocks for a nickel deep-dive screen as lambdas stored in
 * an object, so callers can pass them straight to a Card's content slot. Each value has type
 * ColumnScope.() -> Unit, which is the type of Card's content parameter. callOptionCard is a
 * parent block: it lays out a header, a paragraph and a row of three Cards whose content is
 * downsideRiskCard, thetaDecayCard and commodityUpsideCard. strategicDefenseCard and
 * seigniorageCard stand alone and depend on nothing else here. Nothing reads state or takes
 * parameters, so each block renders the same text on every composition.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.theme.VegaColors

/**
 * Lint checks are suppressed because these members are Compose content held in properties rather
 * than functions, and their names differ from the usual naming rules for object properties.
 */
@Suppress("FunctionName", "ObjectPropertyName")
internal object NickelDeepDiveScreenSingletons {
    /**
     * The lambda body runs only at composition, not while the object initializes. The three
     * sub-card properties it uses are declared further down, yet they are fully set by the time
     * this runs. If they were read directly in a property initializer instead, they would still be
     * null at that point.
     */
    val callOptionCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "\uD83C\uDFB2 THE ZERO-PREMIUM PERPETUAL CALL OPTION",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color(0xFF00E676),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )
            // The backslash before the dollar sign makes it a literal character rather than the
            // start of a string template. A lineHeight of 15.sp on 10.sp text gives 1.5× line
            // spacing, which the other long paragraph below also uses.
            Text(
                "A standard circulating 5-cent nickel represents a zero-premium, perpetual call option on physical copper and nickel. Its downside is legally guaranteed at \$0.05 face value by the United States government. If industrial base-metal prices surge, the coin's intrinsic metal content exceeds face value, providing uncapped inflation defense.",
                color = VegaColors.textPrimary,
                fontSize = 10.sp,
                lineHeight = 15.sp
            )
            // Alignment.Top lines up the tops of the three cards when their text wraps to
            // different heights.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Modifier.weight is available only because this call sits inside a RowScope. Each
                // card has weight 1f, so the three split the width evenly once the two 8.dp gaps
                // (16.dp in total) are taken out. The border's shape is the same
                // RoundedCornerShape(8.dp) as the card's, so the outline follows the rounded
                // corners.
                Card(
                    modifier = Modifier.weight(1f).border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = downsideRiskCard
                )
                Card(
                    modifier = Modifier.weight(1f).border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = thetaDecayCard
                )
                // This card differs from the other two only in its border, which uses the header's
                // accent colour at half alpha. That marks it as the highlighted cell.
                Card(
                    modifier = Modifier.weight(1f).border(1.dp, Color(0xFF00E676).copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = commodityUpsideCard
                )
            }
        }
    }
    /**
     * This is a self-contained block with no links to the other properties. It is a header above a
     * single three-column row of static labels.
     */
    val strategicDefenseCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "\uD83D\uDD0B STRATEGIC DEFENSE & BATTERY CHEMISTRY",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.textSecondary,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )
            // With SpaceBetween, the first column sits against the left edge, the last against the
            // right, and the middle one is centred in the space left over.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text("EV Battery Cathode", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text("NMC 811 Dominance", color = Color(0xFF00E676), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("80% Ni cathode chemistry", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
                // Each column's horizontal alignment matches where it sits in the row (start,
                // centre, end). This lines up the three text lines inside a column with that
                // column's own edge.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Aerospace Superalloys", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text("Inconel 718 / 625", color = VegaColors.primaryGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("Jet engine hot-section blades", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                    Text("Class 1 Concentration", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text("Critical Deficit", color = VegaColors.alertRed, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("Low-carbon smelting shortage", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
            }
        }
    }
    /**
     * This is the first sub-card used by callOptionCard. It shares its layout with thetaDecayCard
     * and commodityUpsideCard: padding, a 9.sp label, a 2.dp gap, a 14.sp monospace value and an
     * 8.dp caption. Only the strings and colours differ.
     */
    val downsideRiskCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("DOWNSIDE RISK", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // The 2.dp spacer separates only the label from the value. The value and the caption
            // below it have no gap between them.
            Spacer(modifier = Modifier.height(2.dp))
            Text("0.0% Nominal", color = VegaColors.tertiaryGreen, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Text("Bank legal tender par", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
    }
    /**
     * This is the middle sub-card of callOptionCard's row. Its value colour is the only thing that
     * sets it apart visually from its neighbours.
     */
    val thetaDecayCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("THETA DECAY", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            Text("Zero Decay", color = VegaColors.secondaryCyan, fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Text("Never expires", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
    }
    /**
     * Both the label and the value use the hard-coded accent colour, the same one as the
     * call-option header and this card's border. This keeps the highlighted cell's content
     * consistent with its outline.
     */
    val commodityUpsideCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("COMMODITY UPSIDE", color = Color(0xFF00E676), fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(2.dp))
            Text("Uncapped", color = Color(0xFF00E676), fontSize = 14.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
            Text("Direct physical alloy", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
    }
    /**
     * This is a standalone block: a header followed by one paragraph, with the same 14.dp padding
     * and 10.dp spacing as the other top-level blocks.
     */
    val seigniorageCard: @Composable (ColumnScope.() -> Unit) = @Composable {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "\uD83C\uDFDB\uFE0F MINT SEIGNIORAGE DEFICIT & 31 CFR PART 82",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.secondaryCyan,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )
            // The "\n\n" inside the string makes a blank-line paragraph break within a single
            // Text, so no second Text or Spacer is needed.
            Text(
                "According to the US Mint's Annual Report, producing each 5¢ nickel costs taxpayers approximately \$0.115 to \$0.130 — a staggering negative seigniorage deficit exceeding 130%.\n\nLike copper pennies, 31 CFR Part 82 bars commercial melting. However, holding sealed boxes from banking institutions is 100% legal. When Congress inevitably modernizes or demonetizes circulating base coinage, the embedded scrap premium becomes instantly tradeable.",
                color = VegaColors.textSecondary,
                fontSize = 10.sp,
                lineHeight = 15.sp
            )
        }
    }
}
