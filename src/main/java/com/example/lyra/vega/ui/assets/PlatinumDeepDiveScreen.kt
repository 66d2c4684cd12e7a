/*
 * Renders platinum analysis screens in Jetpack Compose through two overloads. The first lays out
 * two fixed cards of literal text. The second takes the current rate record and its history, and
 * works out gold and silver spots from the record, with fallbacks. It pairs those spots with a
 * fixed platinum price and gets the Pt/Au and Pt/Ag ratios from PlatinumAnalyticsEngine. The Pt/Au
 * ratio then feeds the spot card, the reversion simulator and the ratio chart. The private chart
 * composable keeps its own tap selection, and the private LiquidityTier and PlatinumPressureRow
 * helpers supply repeated rows to the second overload.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.example.lyra.core.vega.math.PlatinumAnalyticsEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import kotlin.math.roundToInt

/**
 * Every figure in this overload is literal text, so nothing on the screen changes with market data
 * or state. Callers choose between the two overloads by their argument list: a NavController picks
 * this one, and a record with its history picks the other.
 */
@Composable
fun PlatinumDeepDiveScreen(navController: NavController) {
    // Padding is applied before verticalScroll, so the 16dp margin stays fixed and the cards
    // scroll inside it. The data-driven overload uses the opposite order.
    Column(modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Card {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "🌍 GEOPOLITICAL SUPPLY CONCENTRATION RISK",
                    style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.alertRed, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )
                // SpaceBetween with three columns aligned Start, CenterHorizontally and End puts
                // the three supply blocks at the left edge, the middle and the right edge of the
                // card.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text("South Africa (Bushveld)", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text("72% Global Mine", color = VegaColors.alertRed, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("Eskom power grid failure risk", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Russia (Norilsk)", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text("11% Global Mine", color = VegaColors.primaryGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("Sanctions & export tariffs", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        Text("Combined Duopoly", color = VegaColors.textSecondary, fontSize = 10.sp)
                        // The color literal 0xFFE0E6ED does not come from VegaColors. It is the
                        // same literal used for every platinum-toned element in this file, so a
                        // palette change has to replace each occurrence.
                        Text("83% Total Supply", color = Color(0xFFE0E6ED), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("Unmatched fragility", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                }
            }
        }
        Card {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "🔋 HYDROGEN TECH & CATALYTIC INDUSTRIAL ROLES",
                    style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.secondaryCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )
                // All three bullets are one Text joined with explicit newlines. The 15sp
                // lineHeight therefore spaces both the wrapped lines and the bullet breaks.
                Text(
                    text = "• PEM Electrolyzers: Platinum acts as the indispensable electrocatalyst for green hydrogen generation from water splitting.\n" +
                            "• Fuel Cells (FCEVs): Heavy transport and locomotives require high-density Pt catalyst loadings.\n" +
                            "• Autocatalyst Substitution: As palladium trades at parity or premium, automakers continuously substitute Pt back into gasoline catalytic converters.",
                    color = VegaColors.textSecondary,
                    fontSize = 10.sp,
                    lineHeight = 15.sp
                )
            }
        }
    }
}

/**
 * The record is optional and the history may be of any size. A missing record falls back to
 * built-in spot values, and a short history makes the chart draw a synthetic series instead.
 */
@Composable
fun PlatinumDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // Base spots
    val spotGold = currentRecord?.goldSpot ?: 4356.50
    // Each spot falls back to a literal when there is no current record. The discount and the
    // ratios therefore always have a positive gold price to work with unless a record supplies
    // zero or less.
    val spotSilver = currentRecord?.silverSpot ?: 48.20
    // Platinum is fixed at 1780.0 whatever the record holds. The chart's historical proxy divides
    // the same 1780.0 by each record's gold spot, so both places must change together to stay
    // consistent.
    val spotPlatinum = 1780.0
    
    // Ratios
    val ptAuRatio = PlatinumAnalyticsEngine.calculatePtAuRatio(spotPlatinum, spotGold)
    // Both ratios come straight from the engine and are not checked here. The Pt/Au value is
    // reused as the multiplier for today's gold equivalent and is passed to the chart as its
    // fallback and scale.
    val ptAgRatio = PlatinumAnalyticsEngine.calculatePtAgRatio(spotPlatinum, spotSilver)
    
    // Discount from Gold
    val discountPercent = if (spotGold > 0) ((spotGold - spotPlatinum) / spotGold) * 100.0 else 59.1

    // Asymmetric Reversion Sim
    var simulationPtOz by remember { mutableStateOf("10.0") }
    
    // Compute conversions
    val parsedPtOz = simulationPtOz.toDoubleOrNull() ?: 10.0
    
    // Today: Convert Pt oz directly to gold equivalent oz
    val currentAuEquivalent = parsedPtOz * ptAuRatio
    
    // Compressed: Ratio compresses to Parity (1.0x) or Restore Normal (1.5x)
    val parityAuEquivalent = parsedPtOz * 1.0
    val historicalMeanAuEquivalent = parsedPtOz * 1.5
    
    // The caller's modifier comes first in the chain. verticalScroll is applied before padding, so
    // the 16dp padding sits inside the scrolling content and scrolls away with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- 1. PLATINUM EVERGREEN SPOT CARD ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0xFFE0E6ED).copy(alpha = 0.7f), RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title column all the width left after the badge is
                    // measured. The DEEP-VALUE badge keeps its natural size, and long titles wrap
                    // instead of pushing it off the card.
                    Column(Modifier.weight(1f)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(text = "🔘", fontSize = 16.sp)
                            Text(
                                text = "PLATINUM // STRATEGIC CATALYTIC SPECIE",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = Color(0xFFE0E6ED),
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.sp
                                )
                            )
                        }
                        Text(
                            text = "30x Rarer than Gold • Structural Multi-Decade Dislocation",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = VegaColors.textSecondary,
                                fontSize = 11.sp
                            )
                        )
                    }
                    
                    // Compression badge
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFFE0E6ED).copy(alpha = 0.15f))
                            .border(1.dp, Color(0xFFE0E6ED), RoundedCornerShape(4.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = "DEEP-VALUE",
                            color = Color(0xFFE0E6ED),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
                
                // Separates the title block from the two metric cards. Both metric cards use
                // weight(1f), so they split the row evenly after the 8dp gap.
                HorizontalDivider(color = VegaColors.border)
                
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Platinum Spot
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text(text = "NYMEX PLATINUM SPOT", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Wholesale 1 oz Pt", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            // "$%,.2f" adds grouping separators and two decimals, so 1780.0 shows
                            // as "$1,780.00". The separator characters follow the default locale.
                            Text(
                                text = String.format("$%,.2f", spotPlatinum),
                                color = Color(0xFFE0E6ED),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // The discount is (gold − platinum) / gold × 100. With the fallback
                            // gold of 4356.50, that is 2576.5 / 4356.5 ≈ 0.591, shown as "-59.1%
                            // vs Gold". The 59.1 used when gold is zero or less equals that
                            // fallback result. The minus sign is part of the format string, not of
                            // the value.
                            Text(
                                text = String.format("-%.1f%% vs Gold", discountPercent),
                                color = VegaColors.alertRed,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    
                    // Ratio Dislocation Card
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.primaryGold.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text(text = "Pt / Au COMPRESSION", color = VegaColors.primaryGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            // The historical range label is literal text, and nothing compares it
                            // with the computed ratio.
                            Text(text = "Historical Mean: 1.25x-1.80x", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(modifier = Modifier.height(4.dp))
                            // Three decimals keep small ratio moves visible; for example, a ratio
                            // of 0.4087 shows as "0.409x Au".
                            Text(
                                text = String.format("%.3fx Au", ptAuRatio),
                                color = VegaColors.primaryGold,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // This label is fixed text and does not depend on how far the ratio
                            // sits from the stated mean.
                            Text(
                                text = "Extreme Dislocation",
                                color = VegaColors.tertiaryGreen,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                
                // Pt vs Ag parallel card
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        Text(text = "Pt / Ag Ratio", color = VegaColors.textSecondary, fontSize = 10.sp)
                        // One decimal only, so a Pt/Ag ratio of 36.93 shows as "36.9x Silver".
                        Text(
                            text = String.format("%.1fx Silver", ptAgRatio),
                            color = VegaColors.secondaryCyan,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(text = "Earth Crustal Scarcity", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text(
                            text = "30x rarer than Au",
                            color = Color(0xFFE0E6ED),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
        
        // --- 2. ASYMMETRIC REVERSION SIMULATOR ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "🎯 ASYMMETRIC GOLD REVERSION SIMULATOR",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = VegaColors.primaryGold,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                // The "~0.41x" in this description is literal. It does not follow the computed
                // Pt/Au ratio shown elsewhere on the screen.
                Text(
                    text = "Simulate acquiring Platinum today at ~0.41x Gold, holding until Pt/Au compresses back toward parity (1.0x) or historical norms (1.5x):",
                    color = VegaColors.textSecondary,
                    fontSize = 10.sp
                )
                
                // The three scenario cards each take weight(1f), so they share the row equally
                // whatever the length of their figures.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Current ratio
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            // The "0.41x" in this header is fixed. The figure below it uses the
                            // live ratio, so the two can differ.
                            Text(text = "TODAY (0.41x)", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Liquidated to Au", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(modifier = Modifier.height(2.dp))
                            // Two decimals of parsedPtOz × ptAuRatio. This is the only simulator
                            // figure that moves with market data.
                            Text(
                                text = String.format("%.2f oz Au", currentAuEquivalent),
                                color = VegaColors.textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                    
                    // At Parity (1.0x)
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.secondaryCyan.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text(text = "AT PARITY (1.0x)", color = VegaColors.secondaryCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Reversion to Au", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(modifier = Modifier.height(2.dp))
                            // Parity is parsedPtOz × 1.0, so this shows the entered ounces
                            // unchanged, as gold ounces.
                            Text(
                                text = String.format("%.2f oz Au", parityAuEquivalent),
                                color = VegaColors.secondaryCyan,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // The gain percentage is a literal. It does not change with the
                            // entered ounces or the computed ratio.
                            Text(
                                text = "+144% Gain in Au",
                                color = VegaColors.tertiaryGreen,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                    
                    // Historical Mean (1.5x)
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.primaryGold.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text(text = "NORM (1.5x)", color = VegaColors.primaryGold, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(text = "Historical Mean", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(modifier = Modifier.height(2.dp))
                            Text(
                                text = String.format("%.2f oz Au", historicalMeanAuEquivalent),
                                color = VegaColors.primaryGold,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // Also a literal. Unlike the ounce figures above it, it is not worked
                            // out from historicalMeanAuEquivalent.
                            Text(
                                text = "+267% Gain in Au",
                                color = VegaColors.tertiaryGreen,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
        
        // --- 3. Pt/Au RATIO CHART ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "📈 Pt / Au RATIO COMPRESSION TRAJECTORY",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color(0xFFE0E6ED),
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                Text(
                    text = "Historical Valuation of Platinum Relative to Gold (Benchmark 1.0x Parity Line)",
                    color = VegaColors.textSecondary,
                    fontSize = 10.sp
                )
                
                // The chart receives the whole history and the current ratio. The ratio is used
                // for records without a positive gold spot and as the scale of the synthetic
                // series when history is short.
                PlatinumRatioCanvasChart(recordsHistory, ptAuRatio)
            }
        }
        
        // --- 4. INSTITUTIONAL INSIGHTS ALPHA ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 1. ETF physical demand outflow risk
                Text(
                    text = "🏦 ETF PHYSICAL DEMAND SHORTFALL & INFLOW RISK",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = VegaColors.alertRed,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                Text(
                    text = "Global platinum ETFs hold only ~420 tonnes of physical inventory, down 45% from the multi-year highs of ~760 tonnes reached in early 2022. Continued outflow risk (-0.5 tonnes metric matches daily) means that in a sudden physical delivery squeeze, the front month will trade at an aggressive premium to off-exchange spot.",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = VegaColors.textSecondary,
                        fontSize = 11.sp
                    )
                )

                // The vertical padding adds 2dp on each side of the divider, on top of the
                // column's 8dp spacing between children.
                HorizontalDivider(color = VegaColors.border, modifier = Modifier.padding(vertical = 2.dp))

                // 2. South Africa & Zimbabwe refined supply streak
                Text(
                    text = "⚙️ SOUTH AFRICA & ZIMBABWE REFINED SUPPLY STREAK",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = VegaColors.secondaryCyan,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                Text(
                    text = "This $1,400/oz repricing has ignited a major production expansion streak in Southern Africa. South Africa is projected to grow PGM refined output by 2.4% YoY, while Zimbabwe's niche platinum sector is capitalizing on this tight interface to scale supply by over 18% in 2026, matching the 2011 output-expansion cycle.",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = VegaColors.textSecondary,
                        fontSize = 11.sp
                    )
                )

                HorizontalDivider(color = VegaColors.border, modifier = Modifier.padding(vertical = 2.dp))

                // 3. Platinum-for-Silver Asymmetric Swap Matrix
                Text(
                    text = "📉 PLATINUM-TO-SILVER ASYMMETRIC SWAP MATRIX",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = VegaColors.tertiaryGreen,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                Text(
                    text = "Despite its rarity, the platinum value-to-silver value ratio sits at just over 3x (~$1,425/oz value vs $48/oz spot). This represents a 'high-leverage compression zone.' As spot Pt drops toward silver ($400/oz), the ratio compresses to 0.9x, generating explosive outperformance against Au.",
                    style = MaterialTheme.typography.bodySmall.copy(
                        color = VegaColors.textSecondary,
                        fontSize = 11.sp
                    )
                )
            }
        }
        
        // --- 5. PLATINUM LIQUIDITY AND EXCHANGE ALARMS ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "🏦 EXCHANGE LIQUIDITY AND STRUCTURAL INTEGRITY",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = VegaColors.primaryGold,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
                
                // 1. Exchange Liquidity Tiers
                Text(
                    text = "Exchange Liquidity Tiers",
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = VegaColors.textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The tier list is rebuilt on every recomposition and drawn in declaration
                    // order. Arguments are positional in the order name, countries, desc, spread,
                    // color, so swapping two string arguments would swap what each row shows.
                    listOf(
                        LiquidityTier("Tier 1: Prime Liquidity", "US Direct, Hong Kong, Singapore, Swiss-Made", "NYMEX / SHFE / COMEX. Core base for pricing.", "Very Tight ($20-$50/oz)", VegaColors.tertiaryGreen),
                        LiquidityTier("Tier 2: Semi-Liquid", "Poland, Germany, UK, Japan, UAE", "Less-traded branded liquidity; involuntary legacy risk.", "Moderate ($40-$90/oz)", VegaColors.primaryGold),
                        LiquidityTier("Tier 3: Deep Illiquid Spread", "South Africa, Russia, China, India", "Wide structural dislocation; high onshore premiums.", "Wide ($100-$350/oz)", VegaColors.alertRed),
                        LiquidityTier("Tier 4: Sanctioned Pool", "Pre-2022 Russian Origin Bullion Pools", "Legacy counterparty exposure to pre-sanction bars.", "Permanent Risk Discount", VegaColors.alertRed)
                    ).forEach { tier ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(1.dp, VegaColors.border, RoundedCornerShape(6.dp))
                                .padding(8.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) lets the text column take the width left after the spread
                            // label. The label keeps its natural width plus a 4dp start gap and
                            // stays right-aligned.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(text = tier.name, color = tier.color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                Text(text = tier.countries, color = VegaColors.textPrimary, fontSize = 9.sp)
                                Text(text = tier.desc, color = VegaColors.textSecondary, fontSize = 8.sp)
                            }
                            Text(
                                text = tier.spread,
                                color = tier.color,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.End,
                                modifier = Modifier.padding(start = 4.dp)
                            )
                        }
                    }
                }
                
                HorizontalDivider(color = VegaColors.border, modifier = Modifier.padding(vertical = 2.dp))
                
                // 2. Delivery Metric Trackers
                Text(
                    text = "Delivery Metrics & Camp Concentration",
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = VegaColors.textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                
                // Camp Breakdown Bar
                val campVals = listOf(0.25f, 0.15f, 0.60f)
                val campNames = listOf("South Africa", "Zimbabwe", "Others / Recycle")
                // Colors are matched to campVals by index in the loop below, so this list must be
                // at least as long as campVals or the color lookup fails.
                val campColors = listOf(VegaColors.primaryGold, VegaColors.secondaryCyan, VegaColors.textSecondary)
                
                // The clip on the outer Box rounds only the two ends of the whole bar. The
                // segments inside stay square where they meet.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .clip(RoundedCornerShape(4.dp))
                ) {
                    Row(modifier = Modifier.fillMaxSize()) {
                        // Row weights are relative, so 0.25, 0.15 and 0.60 give segments of 25%,
                        // 15% and 60% of the bar width. Compose requires each weight to be greater
                        // than zero.
                        campVals.forEachIndexed { index, weight ->
                            Box(
                                modifier = Modifier
                                    .weight(weight)
                                    .fillMaxHeight()
                                    .background(campColors[index])
                            )
                        }
                    }
                }
                
                // The legend is separate literal text. Changing campVals or campColors does not
                // update these labels or percentages.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "■ South Africa (~25%)", color = VegaColors.primaryGold, fontSize = 9.sp)
                    Text(text = "■ Zimbabwe (~15%)", color = VegaColors.secondaryCyan, fontSize = 9.sp)
                    Text(text = "■ Others (~60%)", color = VegaColors.textSecondary, fontSize = 9.sp)
                }
                
                // Delivery Pressure Bars
                PlatinumPressureRow("Cash Exchange Premium", "+$15/oz (Comex Direct Premium)", VegaColors.tertiaryGreen, 15f / 50f)
                // The fraction is the filled share of the bar. The first row passes 15f / 50f =
                // 0.3, so its bar fills 30% of the track, and this row passes 1.0 for a full bar.
                PlatinumPressureRow("Dislocation Factor", "High (2022 Era Levels)", VegaColors.alertRed, 1.0f)
            }
        }
    }
}

// Platinum/gold ratio line chart with a tap-to-inspect marker and a readout beneath it.
@Composable
private fun PlatinumRatioCanvasChart(
    records: List<UpmaRateRecord>,
    currentRatio: Double
) {
    // Null means no point is selected. The value survives recomposition and is set only by the tap
    // handler below, which drives both the crosshair and the readout text.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    
    // Extract/format chart ratio values
    val chartData = remember(records) {
        // Histories shorter than 5 records use the synthetic series instead. Either way chartData
        // holds at least 5 points, so the line-drawing branch below always has more than one
        // point. Only a change in records recomputes this; a new currentRatio alone keeps the
        // cached series.
        if (records.size >= 5) {
            // takeLast(60) keeps at most the last 60 entries in list order. They are plotted left
            // to right in that same order.
            records.takeLast(60).map { record ->
                // ratio proxy: constant 1780 over the gold spot, current ratio when no spot is known
                val ratioVal = if (record.goldSpot > 0) {
                    /**
                     * With platinum held at 1780.0, this proxy moves only with gold. A gold spot
                     * of 4356.50 gives 1780 / 4356.5 ≈ 0.409.
                     */
                    1780.0 / record.goldSpot // synthesize historical platinum/gold ratio proxy
                } else {
                    currentRatio
                }
                // The first element of the pair is the readout label and the second is the plotted
                // ratio.
                Pair(record.rateDate, ratioVal)
            }
        } else {
            // Synthetic drift rising from 0.95x toward 1.00x of the current ratio
            (0 until 30).map { i ->
                val valFraction = 0.95 + (i.toDouble() / 30.0 * 0.05)
                // For i from 0 to 29, the labels run "Day -30" to "Day -1". The factor runs from
                // 0.95 to 0.95 + 29/30 × 0.05 ≈ 0.9983, so the last point sits just below
                // currentRatio.
                Pair("Day -${30 - i}", valFraction * currentRatio)
            }
        }
    }

    val values = chartData.map { it.second }
    // The axis is fixed rather than fitted to the data: 0.35 sits at the bottom and 1.10 at the
    // top, a span of 0.75. Values outside that band are not clamped, so they plot past the canvas
    // edge and are cut off by the rounded clip of the enclosing Box.
    val maxRatio = 1.10 // Cap range limits
    val minRatio = 0.35 // Cap floor limit
    val range = maxRatio - minRatio

    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // pointerInput is keyed on chartData, so the tap detector restarts with the current list
        // and never maps taps against a stale point count. It is attached to the Box, whose
        // coordinates include the Canvas padding, which is why the tap handler subtracts an inset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(VegaColors.surfaceVariant)
                .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp))
                .pointerInput(chartData) {
                    detectTapGestures { offset ->
                        val count = chartData.size
                        // Points are spread over count - 1 gaps across the canvas, which is inset
                        // 16dp on each side, so a tap maps to its index by dividing its x in the
                        // canvas by one gap width. With a single point the divisor is clamped to
                        // 1 to avoid dividing by zero.
                        val inset = 16.dp.toPx()
                        val itemWidth = (size.width - 2 * inset) / (count - 1).coerceAtLeast(1)
                        // Rounding picks the nearest point, and the clamp keeps taps at or past
                        // either edge inside the list.
                        val index = ((offset.x - inset) / itemWidth).roundToInt().coerceIn(0, count - 1)
                        // Writing the state recomposes this chart, so the Canvas redraws the
                        // marker and the readout row switches from the hint to the point's label.
                        selectedIndex = index
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The 16dp horizontal padding must match the inset in the tap handler, or taps would
            // map to a neighbouring point. Vertical padding keeps the line's round caps and the
            // marker dot from touching the top and bottom edges.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                // Canvas size here excludes the padding, so x = 0 is the first point and x =
                // chartWidth is the last.
                val chartWidth = size.width
                val chartHeight = size.height

                // Draw horizontal parity line (1.00x)
                val parityY = chartHeight - (((1.0 - minRatio) / range).toFloat() * chartHeight)
                // The parity line's height comes from the same mapping as the data: (1.0 − 0.35) /
                // 0.75 ≈ 0.867 of the height up from the bottom. On a 120px-tall canvas that puts
                // it at y ≈ 16.
                drawLine(
                    color = VegaColors.primaryGold.copy(alpha = 0.5f),
                    start = Offset(0f, parityY),
                    end = Offset(chartWidth, parityY),
                    strokeWidth = 1.5.dp.toPx()
                )

                // Draw line chart series
                if (chartData.size > 1) {
                    // The path starts with moveTo at the first point and joins the rest with
                    // lineTo, giving one unbroken polyline in list order.
                    val path = Path()
                    val count = chartData.size
                    
                    chartData.forEachIndexed { index, pair ->
                        val x = (index.toFloat() / (count - 1).toFloat()) * chartWidth
                        // Canvas y grows downward, so the scaled value is subtracted from the
                        // height. A ratio of 0.41 gives (0.41 − 0.35) / 0.75 = 0.08, which plots
                        // at 92% of the height from the top.
                        val y = chartHeight - (((pair.second - minRatio) / range).toFloat() * chartHeight)
                        if (index == 0) {
                            path.moveTo(x, y)
                        } else {
                            path.lineTo(x, y)
                        }
                    }

                    val graphColor = Color(0xFFE0E6ED)
                    drawPath(
                        path = path,
                        color = graphColor,
                        style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round)
                    )
                    
                    // The marker repeats the path's x and y formulas for the selected index, so
                    // the dot sits exactly on the line. It is drawn after the path so it appears
                    // on top.
                    selectedIndex?.let { selIdx ->
                        val pt = chartData[selIdx]
                        val xPos = (selIdx.toFloat() / (count - 1).toFloat()) * chartWidth
                        val yPos = chartHeight - (((pt.second - minRatio) / range).toFloat() * chartHeight)
                        
                        // Draw crosshair vertical line
                        drawLine(
                            color = Color.White.copy(alpha = 0.7f),
                            start = Offset(xPos, 0f),
                            end = Offset(xPos, chartHeight),
                            strokeWidth = 1.5.dp.toPx()
                        )
                        
                        // Draw selected data node dot
                        drawCircle(
                            color = graphColor,
                            radius = 4.dp.toPx(),
                            center = Offset(xPos, yPos)
                        )
                    }
                }
            }
        }

        // Legend and selected-point readout
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The swatch uses the same gold as the parity line, so the legend identifies that
                // line and not the series.
                Box(modifier = Modifier.size(8.dp).background(VegaColors.primaryGold, RoundedCornerShape(2.dp)))
                Text(
                    text = "1.00x Parity Level",
                    color = VegaColors.textSecondary,
                    fontSize = 9.sp
                )
            }
            
            // The readout shows the pair's label and the ratio to three decimals, for example "Day
            // -5: Pt/Au 0.402x".
            if (selectedIndex != null) {
                chartData[selectedIndex!!].let { pt ->
                    Text(
                        text = "${pt.first}: Pt/Au ${String.format("%.3fx", pt.second)}",
                        color = Color(0xFFE0E6ED),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            } else {
                // Shown until the first tap. Nothing in this composable clears the selection
                // afterwards.
                Text(
                    text = "Tap chart to inspect ratio",
                    color = VegaColors.textSecondary,
                    fontSize = 9.sp
                )
            }
        }
    }
}

// One row of the exchange liquidity tiers list: the spread label and the tier name share color.
private data class LiquidityTier(
    val name: String,
    val countries: String,
    val desc: String,
    val spread: String,
    val color: Color
)

// Label and value on one line above a bar filled to fraction (0.0 to 1.0) of the row width.
@Composable
private fun PlatinumPressureRow(label: String, value: String, color: Color, fraction: Float) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = label, color = VegaColors.textSecondary, fontSize = 10.sp)
            Text(text = value, color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
        // The grey track is clipped to rounded ends and always spans the full width. The coloured
        // bar inside it shows the fraction.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(VegaColors.surfaceVariant)
        ) {
            // fillMaxWidth(fraction) is measured against the track, so 0.3 of a 300px track fills
            // 90px. The track's clip rounds the bar's left end, and its right end is rounded only
            // when the fraction reaches 1.
            Box(modifier = Modifier.fillMaxWidth(fraction).fillMaxHeight().background(color))
        }
    }
}
