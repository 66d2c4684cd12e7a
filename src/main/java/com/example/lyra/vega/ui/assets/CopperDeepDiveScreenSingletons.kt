/*
 * Builds the fixed content of a copper deep-dive screen as composable lambdas held in one object,
 * so each lambda is created once and reused on every recomposition. Each lambda has the
 * ColumnScope receiver that Card's content slot expects, so it can be handed straight to a Card or
 * called inside a Column. The three small spec cards are laid side by side by pennyMechanicsCard,
 * while the other lambdas are standalone sections. Every figure is a literal string, and nothing
 * is computed or read from state.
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
import androidx.compose.material3.HorizontalDivider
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

internal object CopperDeepDiveScreenSingletons {

    /**
     * The per-coin copper line is consistent with the lines above it: 3.11 g × 0.95 = 2.9545 g of
     * copper, and 2.9545 / 453.59 g per lb ≈ 0.00651 lb. These strings are not linked, so a change
     * to the mass or the alloy ratio means editing this figure by hand.
     */
    internal val metallurgyCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(10.dp)) {
            // The three spec cards share one text ladder: a 9sp bold heading, an 8sp subheading, a
            // 2.dp gap, a 13sp monospace value and an 8sp note. Keeping that ladder keeps their
            // rows level when they sit side by side.
            Text(text = "WEIGHT & PURITY", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = VegaColors.textSecondary)
            Text(text = "3.11 Grams Total", fontSize = 8.sp, color = VegaColors.textSecondary)
            Spacer(modifier = Modifier.height(2.dp))
            // This ARGB literal is also repeated in the section headings and the vehicle figure,
            // so changing the accent colour means editing each copy.
            Text(text = "95% Cu / 5% Zn", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Color(0xFFE28743), fontFamily = FontFamily.Monospace)
            Text(text = "0.00651 lbs Cu per coin", fontSize = 8.sp, color = VegaColors.textSecondary)
        }
    }

    /**
     * The 17.14 lbs comes from 2,500 coins × 3.11 g = 7,775 g, and 7,775 / 453.59 ≈ 17.14 lb. It
     * is the whole alloy mass rather than the copper share, and it depends on the 3.11 g figure in
     * metallurgyCard.
     */
    internal val boxWeightCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(text = "BOX WEIGHT", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = VegaColors.textSecondary)
            Text(text = "2,500 Coin Box", fontSize = 8.sp, color = VegaColors.textSecondary)
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = "17.14 lbs Cu Alloy", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = VegaColors.textPrimary, fontFamily = FontFamily.Monospace)
            Text(text = "Dense portable store", fontSize = 8.sp, color = VegaColors.textSecondary)
        }
    }

    /**
     * The heading and the value use tertiaryGreen to match the half-transparent green border that
     * pennyMechanicsCard draws around this card.
     */
    internal val faceValueFloorCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(text = "DOWNSIDE FLOOR", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = VegaColors.tertiaryGreen)
            Text(text = "US Legal Tender", fontSize = 8.sp, color = VegaColors.textSecondary)
            Spacer(modifier = Modifier.height(2.dp))
            // A dollar sign before a digit stays literal in a Kotlin string. If it comes before a
            // letter or a brace, it starts a template and must be escaped.
            Text(text = "$0.01 / coin", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = VegaColors.tertiaryGreen, fontFamily = FontFamily.Monospace)
            Text(text = "Zero fiat loss risk", fontSize = 8.sp, color = VegaColors.textSecondary)
        }
    }

    /**
     * The spec-card lambdas are read when this lambda runs, not when the object is initialized, so
     * their order of declaration within the object has no effect.
     */
    internal val pennyMechanicsCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Copying labelSmall keeps the theme's size and font but overrides the colour, weight
            // and letter spacing. The other two section headings follow the same pattern, each
            // with its own colour.
            Text(
                text = "🪙 PRE-1982 PENNY SPECIE MECHANICS",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color(0xFFE28743),
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )

            // Each card takes weight(1f), so the three split the width left after the two 8.dp
            // gaps equally. Top alignment keeps the headings level when one card wraps to more
            // lines than the others.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 1. Coin Metallurgy Spec Card
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = metallurgyCard
                )

                // 2. Bulk Handling Mass Card
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = boxWeightCard
                )

                // 3. Face Value Blanket Floor Card
                Card(
                    modifier = Modifier
                        .weight(1f)
                        .border(1.dp, VegaColors.tertiaryGreen.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant),
                    content = faceValueFloorCard
                )
            }

            // Operational Mechanics Description String
            Text(
                text = "A $25 box of unsearched pennies purchased from a commercial bank at face value carries a guaranteed $25 face redemption floor. With base copper at ~$4.85/lb, every sorted pre-1982 cent yields an immediate 2.7x multiple on invested dollars.",
                color = VegaColors.textSecondary,
                fontSize = 10.sp,
                lineHeight = 14.sp
            )
        }
    }

    /**
     * The rule text uses textPrimary with a slightly larger line height, while the historical
     * paragraph below uses the secondary colour. The divider between them separates the two.
     */
    internal val legalFrameworkCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "⚖️ LEGAL STATUTORY FRAMEWORK (31 CFR PART 82)",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.secondaryCyan,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )

            Text(
                text = "31 CFR Part 82 prohibits melting or exporting US 1-cent and 5-cent coins for commercial profit. However, physical possession, sorting, secondary market transfer, and barter exchange are 100% legal under federal law. Pre-1982 pennies act as a physical sovereign base-metal store of value with a $0.01 legal tender downside floor.",
                color = VegaColors.textPrimary,
                fontSize = 10.sp,
                lineHeight = 15.sp
            )

            // The divider is drawn at half alpha so it stays lighter than the card borders that
            // use the same colour.
            HorizontalDivider(color = VegaColors.border.copy(alpha = 0.5f))

            Text(
                text = "Historical Parallel: Between 1967 and 1969, the US Treasury prohibited the melting of 90% silver dimes, quarters, and half-dollars under identical rules. Once the ban was rescinded in mid-1969, physical 'junk silver' bag premiums exploded and bullion recyclers legally processed billions in scrap value.",
                color = VegaColors.textSecondary,
                fontSize = 10.sp,
                lineHeight = 14.sp
            )
        }
    }

    internal val demandDriversCard: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "⚡ STRATEGIC INFRASTRUCTURE DEMAND DRIVERS",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.primaryGold,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )

            // SpaceBetween places the three columns at the start, centre and end. Because they
            // have no weights, each column is sized to its content, so long labels can crowd their
            // neighbours on narrow screens.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Text("AI Data Center Power", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text("50,000 MT / GW", color = VegaColors.primaryGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("Substations & cabling", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
                // Centring this column's text keeps the middle block visually balanced between the
                // two edge columns.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Electric Vehicles", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text("83 kg / vehicle", color = Color(0xFFE28743), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("3.6x ICE vehicle intensity", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
                // End alignment pushes this column's lines flush against the right edge, mirroring
                // the start-aligned first column.
                Column(horizontalAlignment = Alignment.End) {
                    Text("New Mine Lead Time", color = VegaColors.textSecondary, fontSize = 10.sp)
                    // alertRed sets this value apart from the gold and copper figures in the other
                    // two columns.
                    Text("15 - 18 Years", color = VegaColors.alertRed, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    Text("Severe supply inelasticity", color = VegaColors.textSecondary, fontSize = 8.sp)
                }
            }
        }
    }

}
