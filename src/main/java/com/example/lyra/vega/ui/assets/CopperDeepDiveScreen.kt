/*
 * Renders a scrollable copper analysis screen. A fixed copper price and a gold price taken from
 * the current record go through CopperAnalyticsEngine, and its four results fill the summary card
 * and the macro ratio card. Three static cards take their content from shared lambdas on
 * CopperDeepDiveScreenSingletons. The benefits and sourcing lists are inline Triples drawn with
 * forEach. The private chart composable gets the same copper price, plots melt value across copper
 * prices from 3.00 to 7.00 $/lb, and keeps the tapped point in local state, which both the canvas
 * and the readout below it read. Nothing is stored between compositions except that tap index, so
 * every value is recomputed on each recomposition.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.CopperAnalyticsEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors
import kotlin.math.roundToInt

/**
 * Reads only the gold price from currentRecord; copper is fixed in the body. The four metrics are
 * computed once per composition, before any layout, and then read by several cards, so a card
 * never recomputes them on its own.
 */
@Composable
fun CopperDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // When there is no currentRecord, the elvis falls back to a built-in gold figure, so
    // doctorCopper always has a value. Once a record is passed in, its goldSpot replaces the
    // fallback on the next recomposition.
    val spotGold = currentRecord?.goldSpot ?: 4356.50
    // This is a local constant, not an input, so every copper-derived number below and the chart's
    // current-price marker stay the same whatever record is passed. Changing it here moves all of
    // them together.
    val copperSpotPerLb = 4.85 // Fixed copper cathode wholesale spot in $/lb
    
    // The melt value per cent is shown with four decimals and also feeds the multiple on the next
    // line, so it has to be computed first.
    val pennyMelt = CopperAnalyticsEngine.calculatePennyMeltValue(copperSpotPerLb)
    // Derived from pennyMelt rather than from the copper price directly. It is shown twice at
    // different precision: one decimal in the header badge and two decimals in the penny card.
    val pennyMultiple = CopperAnalyticsEngine.calculatePennyMeltMultiple(pennyMelt)
    // The "$25 Box (2,500 Pennies)" label below is fixed text. The number shown next to it comes
    // only from this engine call.
    val boxAssetValue = CopperAnalyticsEngine.calculateBoxAssetValue(copperSpotPerLb)
    // Copper is passed first and gold second. The result appears in the summary row and also
    // drives the threshold label and colour in the benchmark card.
    val doctorCopper = CopperAnalyticsEngine.calculateDoctorCopperRatio(copperSpotPerLb, spotGold)

    // One Column with verticalScroll holds every card. Nothing is lazy, so all cards compose on
    // every recomposition, including cards that are off screen.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- 🪙 SECTION 1: COPPER SUMMARY DASHBOARD ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0xFFE28743).copy(alpha = 0.7f), RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Summary card body, spaced 10dp: a header with the multiple badge, a divider, two
            // spec cards side by side, then the box and ratio row.
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title column all leftover width, so the badge keeps its
                    // natural size at the right edge and long titles wrap instead of pushing it
                    // off.
                    Column(Modifier.weight(1f)) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(text = "🟤", fontSize = 16.sp)
                            Text(
                                text = "COPPER // STRATEGIC BASE SPECIE",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = Color(0xFFE28743),
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.sp
                                )
                            )
                        }
                        Text(
                            text = "Pre-1982 95% Cu Cent • Free Asymmetric Metal Call Option",
                            style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp)
                        )
                    }
                    // Melt Multiple badge
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFFE28743).copy(alpha = 0.15f))
                            .border(1.dp, Color(0xFFE28743), RoundedCornerShape(4.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        // "%.1f" rounds to one decimal using the default locale; for example, a
                        // multiple of 2.46 shows as "2.5x MELT".
                        Text(
                            text = "${"%.1f".format(pennyMultiple)}x MELT",
                            color = Color(0xFFE28743),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                HorizontalDivider(color = VegaColors.border)

                // Real-world data specs
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Left Card: COMEX Spot
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        // Label, unit line, value and source line are stacked with a 4dp spacer
                        // above the value. The same layout is repeated in the penny card so the
                        // two cards line up.
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text("COMEX HIGH GRADE", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("Wholesale $/lb", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            // In "$${", the first dollar sign is literal text because no
                            // identifier follows it, and ${...} then inserts the number. "%,.2f"
                            // adds grouping separators, so 4.85 shows as "$4.85 / lb". Separators
                            // and the decimal mark follow the default locale.
                            Text(
                                text = "$${"%,.2f".format(copperSpotPerLb)} / lb",
                                color = Color(0xFFE28743),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            Text("Physical Cathode", color = VegaColors.textSecondary, fontSize = 8.sp)
                        }
                    }
                    
                    // Right Card: Pre-1982 Penny calculations
                    Card(
                        modifier = Modifier
                            .weight(1f)
                            .border(1.dp, VegaColors.tertiaryGreen.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text("PRE-1982 CENT MELT", color = VegaColors.tertiaryGreen, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("1¢ Face Value Coin", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            // Four decimals are used because the melt value is a fraction of a
                            // dollar. A value of 0.0312 prints as "$0.0312", while two decimals
                            // would print "$0.03".
                            Text(
                                text = "$${"%,.4f".format(pennyMelt)}",
                                color = VegaColors.textPrimary,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // Same multiple as the header badge, shown here at two decimals, so
                            // 2.46 reads "2.46x Face Value" here but "2.5x" in the badge.
                            Text("${"%.2f".format(pennyMultiple)}x Face Value", color = VegaColors.tertiaryGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Box calculations & Doctor Copper Ratio
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left half of a SpaceBetween row; the ratio column is pushed to the right
                    // edge.
                    Column {
                        Text("$25 Box (2,500 Pennies)", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text(
                            text = "$${"%,.2f".format(boxAssetValue)} Base Melt",
                            color = VegaColors.tertiaryGreen,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // The label names a formula, but any scaling happens inside the engine.
                        // This Text only formats the value it receives.
                        Text("Dr. Copper Index (Cu/Au * 1k)", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text(
                            text = "${"%.2f".format(doctorCopper)} pts",
                            color = VegaColors.secondaryCyan,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        // --- 🪙 Pre-1982 penny specie mechanics ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = CopperDeepDiveScreenSingletons.pennyMechanicsCard
        )

        // --- ⚖️ 31 CFR Part 82 statutory framework ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = CopperDeepDiveScreenSingletons.legalFrameworkCard
        )

        // --- 🛫 2. Industrial Macro Benchmarking (Dr. Copper) ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Benchmark card body: a heading, then a row that pairs the ratio card with
            // explanatory text.
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "🌍 GLOBAL ECONOMIC BENCHMARKS",
                    style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.secondaryCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )
                
                // The weights 1f and 1.2f split the remaining width 1:1.2, which is about 45% for
                // the ratio card and 55% for the guidance column.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left: Dr. Copper ratio indicator
                    Card(
                        modifier = Modifier.weight(1f).border(1.dp, VegaColors.secondaryCyan.copy(alpha = 0.3f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        // Items are centred so the value and the status chip line up under the
                        // label.
                        Column(modifier = Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Dr. Copper / Gold Ratio", color = VegaColors.textSecondary, fontSize = 9.sp)
                            Spacer(Modifier.height(4.dp))
                            // Same doctorCopper value as in the summary row, shown larger and
                            // without the "pts" suffix.
                            Text(
                                text = "${"%.2f".format(doctorCopper)}",
                                color = VegaColors.secondaryCyan,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            // Thresholds are checked in order: below 2.5 gives the first label,
                            // 2.5 up to but not including 3.8 gives the second, and 3.8 or more
                            // gives the third. For example, 3.0 reads NORMAL RISK and exactly 3.8
                            // reads RECESSION AVOIDED.
                            val label = if (doctorCopper < 2.5) "GLOBAL RECESSION" else if (doctorCopper < 3.8) "NORMAL RISK" else "RECESSION AVOIDED"
                            // Repeats the thresholds from the label line as a separate if chain.
                            // Both lines must be edited together, or the chip's colour and text
                            // will disagree.
                            val statColor = if (doctorCopper < 2.5) VegaColors.alertRed else if (doctorCopper < 3.8) Color.Yellow else VegaColors.tertiaryGreen
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(statColor.copy(alpha = 0.15f))
                                    .border(0.5.dp, statColor, RoundedCornerShape(3.dp))
                                    .padding(horizontal = 4.dp, vertical = 1.dp)
                            ) {
                                // The chip colour comes from statColor: 15% alpha for the fill and
                                // full colour for the border and text.
                                Text(text = label, color = statColor, fontSize = 7.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    
                    // Right: Guidance factors
                    Column(modifier = Modifier.weight(1.2f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = "The \"Dr. Copper\" Macro Key:",
                            color = VegaColors.textPrimary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black
                        )
                        // Fixed prose. No number in it is read by code.
                        Text(
                            text = "Copper is called \"Dr. Copper\" because its demand in heavy electrical sectors, telecommunication copper grids, and home construction makes it a leading indicator of global industrial growth. When Copper outperforms Gold drastically (ratios rising above 3.5), economic bullishness and risk-on capitalization is signaled.",
                            color = VegaColors.textSecondary,
                            fontSize = 9.sp,
                            lineHeight = 13.sp
                        )
                    }
                }
            }
        }

        // --- ⚡ Strategic infrastructure demand drivers ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = CopperDeepDiveScreenSingletons.demandDriversCard
        )

        // --- 📈 3. THE 5 BENEFITS OF COPPER FOR PRE-1982 PENNIES ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Benefits card body, with 14dp between the heading and each entry.
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(
                    text = "💎 THE 5 COMPELLING BENEFITS OF RIDING IT",
                    style = MaterialTheme.typography.labelSmall.copy(color = Color(0xFFE28743), fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )

                // Each Triple holds a title, a body and a strip colour. The list is rebuilt on
                // every composition because it is not remembered. List order is display order, and
                // the numbers are part of the title strings rather than generated.
                val benefitsList = listOf(
                    Triple(
                        "1. Piped Free Asymmetric Call Options", 
                        "Because they are legal tender common US cents with a $0.01 face value, every time copper cathode spot rises, the penny's physical metal content is re-priced higher instantly. It functions as a perfect free call option with immediate upside gains, while its downside is strictly walled to $0.01. Retailers and stores must accept these coins at $0.01 under federal law, preventing the metal value from ever dropping below 1 cent.",
                        VegaColors.tertiaryGreen
                    ),
                    Triple(
                        "2. The 1982 Cutoff Provides Hard Mathematical Supply Constraints", 
                        "Pre-1982 cents (minted up to the 1981 mint year) contain 3.11 grams of 95% copper, notched out against the exact 95% copper alloy United States Mint 1982 cutoff. Post-1982 cents (2.5 grams of 97.5% zinc with a thin copper plating) are significantly cheaper to source and account for the vast majority of the 179 billion coins in circulation. Pre-1982 coins already exist in private hands, and their number cannot expand if copper prices go up.",
                        VegaColors.secondaryCyan
                    ),
                    Triple(
                        "3. Proven Liquidity at Fair $1 Bundles Across Auction Houses", 
                        "For decades gold-rush treasure hunters and coin speculators have retained a flourishing market for pre-1982 shiny copper pennies. They trade on eBay, secondary broker groups, and Whatnot at standard prices of $1.00–$1.50 per $0.50 grams (100 coins). Buyers pay for sorting making them \"deployable enterprise assets,\" keeping the floor price of base cents locked around that $1/500-coin bundle region.",
                        Color(0xFFE28743)
                    ),
                    Triple(
                        "4. Curbing Energy Cost Exposure in North America", 
                        "North America produces less than 6% of the world's copper supply but maintains the largest installed base for stockpiles. Because the vast reserves of copper have already been mined and poured into copper sheathing and medical alloys, recycled copper avoids the punishing refining costs and energy premiums required to hit the Paragraph 3007 Small Order Exemption list.",
                        VegaColors.secondaryCyan
                    ),
                    Triple(
                        "5. AI Hard-Asset Construction Boom", 
                        "Data centers, server upgrades, household cooling routines, renewable grid line builds, high-connectivity commerce, and electric vehicle magnets require pure copper strand grids. International analyst advisory surveys expect global copper demand to rise by 15% within a decade, leaving a glaring structural deficit. Staging utilitarian copper structures creates a hedge against devaluation over time.",
                        Color.Yellow
                    )
                )

                // Destructures each Triple into its three components for one row.
                benefitsList.forEach { (title, desc, chipColor) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // The strip has a fixed 3dp by 66dp size and does not grow with the text.
                        // With Alignment.Top it starts level with the title, so longer bodies run
                        // past its bottom.
                        Box(
                            modifier = Modifier.size(3.dp, 66.dp).background(chipColor, RoundedCornerShape(2.dp))
                        )
                        // weight(1f) gives the text all width left after the strip, so long bodies
                        // wrap instead of widening the row.
                        Column(verticalArrangement = Arrangement.spacedBy(3.dp), modifier = Modifier.weight(1f)) {
                            Text(text = title, color = VegaColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                            Text(text = desc, color = VegaColors.textSecondary, fontSize = 9.sp, lineHeight = 13.sp)
                        }
                    }
                }
            }
        }

        // --- 📈 4. INTERACTIVE SPOT PRICE TO COPPER MELT VALUE CANVAS CHART ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Chart card body: heading, subtitle, then the interactive chart.
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "📈 COPPER SPOT & PENNY MELT MULTIPLE",
                    style = MaterialTheme.typography.labelSmall.copy(color = Color(0xFFE28743), fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )
                Text(
                    text = "Melt Value Progression per Pre-1982 1¢ Coin relative to $0.01 Face Value Floor",
                    color = VegaColors.textSecondary,
                    fontSize = 10.sp
                )

                // Receives the same fixed copper price as the summary card, so the chart's current
                // marker matches the numbers above.
                CopperMeltCanvasChart(copperSpot = copperSpotPerLb)
            }
        }

        // --- 🏪 5. BLOCK CHART DATA ON WHERE TO FIND COINS ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            // Sourcing card body: a heading followed by one bordered row per location.
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "🔍 SOURCING STRATEGY: WHERE TO LOCATE RIDEABLE POSTERIORI CENTS",
                    style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.tertiaryGreen, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )

                // Each Triple holds a place, a yield label and a hint. All three are display
                // strings only; the yield text is never parsed.
                val locationsData = listOf(
                    Triple("Post Office Vending Blocks", "High Yield (05 – 15%)", "Bi-weekly drops. High chance to rip open and find shiny 1-cents mixed directly with square-edged modern stubs."),
                    Triple("Government Cashiers / DMV", "Moderate Yield (02 – 08%)", "Look for heavy cashier operators counting massive traffic lines with very high daily cash intake velocity."),
                    Triple("Public Transit Hubs", "High Bulk Value (50+ Roll)", "Subway station change response machines. Clean zinc tokens and Metro swipex cards out of the way."),
                    Triple("Bulk Rolls / Uncommon Raw Owners", "Most Scalable Source", "Pay $1 per bundle. Custom online broker stores (RV Coins, or direct pre-1982 wholesale bundles)."),
                    Triple("Smithson Treasure Angle Searches", "Trash Trap Hacks", "Sparse chance in restaurants; trash grids accumulate modern zinc loose. Do not leave empty receptacles alone.")
                )

                // Destructures each entry into one row: a circular icon, then a column with the
                // name and yield on one line and the hint below.
                locationsData.forEach { (loc, yieldRate, hint) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(0.5.dp, VegaColors.border, RoundedCornerShape(6.dp))
                            .padding(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Icon background circle
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(VegaColors.tertiaryGreen.copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // A null contentDescription marks the icon as decorative, so
                            // accessibility services skip it.
                            Icon(
                                imageVector = Icons.Outlined.LocationOn,
                                contentDescription = null,
                                tint = VegaColors.tertiaryGreen,
                                modifier = Modifier.size(16.dp)
                            )
                        }

                        // weight(1f) takes the width left after the icon circle, so the name and
                        // yield can be spread with SpaceBetween.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(text = loc, color = VegaColors.textPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                                // SpaceBetween in the parent Row pushes this yield label to the
                                // right edge of the text column.
                                Text(
                                    text = yieldRate,
                                    color = VegaColors.secondaryCyan,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                            // Hint text uses 8sp with an 11sp line height so wrapped lines stay
                            // tight.
                            Text(text = hint, color = VegaColors.textSecondary, fontSize = 8.sp, lineHeight = 11.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the price-to-melt data, then draws a floor line, the curve, a marker for copperSpot and,
 * after a tap, a highlighted point. The Row below the canvas reads the same selectedIndex, so one
 * tap updates the drawing and the text together.
 */
@Composable
private fun CopperMeltCanvasChart(copperSpot: Double) {
    // remember keeps the tapped index across recompositions while this composable stays in the
    // composition. It starts as null, so no point is highlighted and the prompt text is shown. It
    // is not saveable state, so it resets when the chart leaves the composition.
    var selectedIndex by remember { mutableStateOf<Int?>(null) }
    
    // Domain range from $3.00/lb to $7.00/lb
    val priceSteps = (30..70).map { it / 10.0 }
    // Gives 41 pairs, from 30/10 = 3.0 up to 70/10 = 7.0 in steps of 0.1, so index i stands for
    // price 3.0 + i*0.1. Each melt value comes from the engine, and the list is rebuilt on every
    // composition.
    val data = priceSteps.map { p ->
        Pair(p, CopperAnalyticsEngine.calculatePennyMeltValue(p))
    }
    
    // Fixed vertical bounds of the melt value axis
    val minMelt = 0.0150
    // Together with minMelt this fixes the vertical scale. It does not adapt to the data, so melt
    // values outside 0.015 to 0.045 fall beyond the canvas top or bottom.
    val maxMelt = 0.0450
    // valueSpan is 0.03. A value v maps to y = height - (v - 0.015) / 0.03 * height, so 0.015 is
    // at the bottom, 0.030 at mid-height and 0.045 at the top.
    val valueSpan = maxMelt - minMelt

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The tap detector sits on this Box rather than the Canvas, so taps count across the full
        // width including the 16dp side padding. The handler subtracts that padding itself.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(VegaColors.surfaceVariant)
                .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp))
                .pointerInput(data) {
                    // pointerInput restarts this block only when its key changes. Keys are
                    // compared with equals and a List compares by content, so a data list rebuilt
                    // with the same values keeps the running handler.
                    detectTapGestures { tapOffset ->
                        // The drawing is inset 16dp on each side, so the tap is measured across
                        // the same width and rounded to the nearest drawn point. coerceIn keeps
                        // the index inside the data, which lets later reads index data without a
                        // bounds check.
                        val inset = 16.dp.toPx()
                        // For example, a 400px box at density 2 gives an inset of 32px. With 41
                        // points there are 40 gaps, so itemWidth = (400 - 64) / 40 = 8.4px.
                        // coerceAtLeast(1) keeps the divisor from being zero when data has a
                        // single point.
                        val itemWidth = (size.width - 2 * inset) / (data.size - 1).coerceAtLeast(1)
                        // Continuing the example, a tap at x = 100 gives (100 - 32) / 8.4 ≈ 8.1,
                        // which rounds to 8, the 3.8 $/lb point. A tap inside the left padding
                        // gives a negative index that coerceIn turns into 0.
                        val index = ((tapOffset.x - inset) / itemWidth).roundToInt().coerceIn(0, data.size - 1)
                        // Writing this state triggers recomposition, which redraws the canvas
                        // highlight and replaces the prompt with the readout.
                        selectedIndex = index
                    }
                }
        ) {
            // The horizontal padding insets the drawing; the tap handler above takes the same
            // inset off.
            Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 14.dp)) {
                // size here is the Canvas area inside its padding, the same width the tap handler
                // measures between its two insets.
                val width = size.width
                val height = size.height
                val count = data.size
                
                // Draw horizontal $0.01 base value floor Line
                val yFloor = height - (((0.0100 - minMelt) / valueSpan).toFloat() * height).coerceIn(0f, height)
                // The floor is at 0.01, below minMelt: (0.01 - 0.015) / 0.03 ≈ -0.167, and times
                // height that is negative. coerceIn turns it into 0, so yFloor equals height and
                // the line lies on the bottom edge.
                drawLine(
                    color = VegaColors.alertRed.copy(alpha = 0.6f),
                    start = Offset(0f, yFloor),
                    end = Offset(width, yFloor),
                    strokeWidth = 1.5.dp.toPx()
                )

                // The x formula divides by count - 1, so the curve and both markers are skipped
                // when there are fewer than two points.
                if (count > 1) {
                    val path = Path()
                    // Points are spread evenly across the width; i = 20 of 40 gaps lands at width
                    // / 2, the 5.0 $/lb point.
                    data.forEachIndexed { i, pair ->
                        val x = (i.toFloat() / (count - 1)) * width
                        // Uses the same mapping as valueSpan describes, but without clamping,
                        // unlike the floor line. A melt of 0.030 lands at height / 2.
                        val y = height - (((pair.second - minMelt) / valueSpan).toFloat() * height)
                        // The first point only moves the pen, and every later point adds a
                        // straight segment, giving one connected polyline.
                        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                    }

                    // Round caps soften the two open ends of the line. The markers are drawn after
                    // the path so they sit on top of it.
                    drawPath(
                        path = path,
                        color = Color(0xFFE28743),
                        style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round)
                    )

                    // Render marker point for CURRENT copper cathode spot price
                    val currentIdx = data.indexOfFirst { it.first >= copperSpot }.coerceAtLeast(0)
                    // The marker uses the grid step, not the exact spot price. With 4.85, the
                    // first step at or above it is 4.9, at index 19, so the dot sits on the 4.9
                    // point.
                    val curPair = data[currentIdx]
                    // Uses the same x and y formulas as the curve, so the marker lies exactly on
                    // the line.
                    val xCur = (currentIdx.toFloat() / (count - 1)) * width
                    val yCur = height - (((curPair.second - minMelt) / valueSpan).toFloat() * height)
                    
                    drawCircle(
                        color = VegaColors.tertiaryGreen,
                        radius = 5.dp.toPx(),
                        center = Offset(xCur, yCur)
                    )

                    // Highlight selected interactive data point
                    selectedIndex?.let { idx ->
                        val selPair = data[idx]
                        // idx is always within data because the tap handler clamps it with
                        // coerceIn, so this lookup needs no bounds check.
                        val xSel = (idx.toFloat() / (count - 1)) * width
                        val ySel = height - (((selPair.second - minMelt) / valueSpan).toFloat() * height)
                        
                        // The vertical guide spans the full canvas height at the selected x.
                        drawLine(
                            color = Color.White.copy(alpha = 0.7f),
                            start = Offset(xSel, 0f),
                            end = Offset(xSel, height),
                            strokeWidth = 1.5.dp.toPx()
                        )
                        // Drawn after the current-price marker, so when both fall on the same
                        // point this smaller dot is drawn on top.
                        drawCircle(
                            color = Color(0xFFE28743),
                            radius = 4.dp.toPx(),
                            center = Offset(xSel, ySel)
                        )
                    }
                }
            }
        }

        // Dynamic text indicator
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Legend swatch in the current marker's colour, paired with the exact spot price.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(8.dp).background(VegaColors.tertiaryGreen, RoundedCornerShape(2.dp)))
                // Shows the exact copperSpot with two decimals, while the marker sits on the
                // nearest 0.1 step at or above it.
                Text("Current ($${"%.2f".format(copperSpot)}/lb)", color = VegaColors.textSecondary, fontSize = 9.sp)
            }
            if (selectedIndex != null) {
                // selectedIndex is a delegated property, so Kotlin cannot smart-cast it after the
                // null check. The !! restates what the check above has just confirmed.
                val sel = data[selectedIndex!!]
                // sel.second / 0.01 expresses the melt value as a multiple of the one-cent face
                // value; for example, 0.0250 shows as "2.5x". This is computed here rather than
                // through calculatePennyMeltMultiple.
                Text(
                    text = "At $${"%.1f".format(sel.first)}/lb: Cent Melt $${"%.4f".format(sel.second)} (${"%.1f".format(sel.second / 0.01)}x)",
                    color = Color(0xFFE28743),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            } else {
                // Shown only while no point has been tapped, which is the state after each fresh
                // entry into the composition.
                Text("Tap chart to test copper price sensitivity", color = VegaColors.textSecondary, fontSize = 9.sp)
            }
        }
    }
}
