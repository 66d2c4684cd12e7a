package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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

import com.example.lyra.core.vega.math.NickelAnalyticsEngine
import com.example.lyra.core.vega.math.WarNickelAnalyticsEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Nickel overview: the circulating 5-cent coin through NickelAnalyticsEngine and the 1942-1945
 * silver nickel through WarNickelAnalyticsEngine, then the fixed option, defense and seigniorage
 * cards. A null record falls back to fixed nickel, copper and silver prices.
 */
@Composable
fun NickelDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    val nickelSpotPerLb = currentRecord?.nickelSpot ?: 7.50
    val copperSpotPerLb = currentRecord?.copperSpot ?: 4.85
    val spotSilver = currentRecord?.silverSpot ?: 48.20

    val nickelMelt = NickelAnalyticsEngine.calculateNickelMeltValue(nickelSpotPerLb, copperSpotPerLb)
    val nickelMultiple = NickelAnalyticsEngine.calculateNickelMeltMultiple(nickelMelt)
    val boxAssetValue = NickelAnalyticsEngine.calculateBoxAssetValue(nickelSpotPerLb, copperSpotPerLb)
    val warNickelMelt = WarNickelAnalyticsEngine.calculateWarNickelMeltValue(spotSilver, copperSpotPerLb)
    val warNickelMultiple = WarNickelAnalyticsEngine.calculateWarNickelMeltMultiple(warNickelMelt)
    val warNickelRoll = WarNickelAnalyticsEngine.calculateWarNickelRollValue(spotSilver, copperSpotPerLb)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- ⚙️ 1. NICKEL SUMMARY DASHBOARD ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0xFF00E676).copy(alpha = 0.7f), RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "⚙️", fontSize = 16.sp)
                            Text(
                                text = "NICKEL // CUPRONICKEL BASE SPECIE",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = Color(0xFF00E676),
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.sp
                                )
                            )
                        }
                        Text(
                            text = "${"%.0f".format(NickelAnalyticsEngine.CU_PURITY * 100)}% Cu / ${"%.0f".format(NickelAnalyticsEngine.NI_PURITY * 100)}% Ni 5¢ Coin • ${"%.1f".format(NickelAnalyticsEngine.NICKEL_WEIGHT_GRAMS)} g",
                            style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp)
                        )
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF00E676).copy(alpha = 0.15f))
                            .border(1.dp, Color(0xFF00E676), RoundedCornerShape(4.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = "${"%.2f".format(nickelMultiple)}x MELT",
                            color = Color(0xFF00E676),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }

                HorizontalDivider(color = VegaColors.border)

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Card(
                        modifier = Modifier.weight(1f).border(1.dp, VegaColors.border, RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text("NICKEL / COPPER", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("Wholesale $/lb", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "$${"%,.2f".format(nickelSpotPerLb)} / lb",
                                color = Color(0xFF00E676),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            Text("Cu $${"%,.2f".format(copperSpotPerLb)} / lb", color = VegaColors.textSecondary, fontSize = 8.sp)
                        }
                    }
                    Card(
                        modifier = Modifier.weight(1f).border(1.dp, VegaColors.tertiaryGreen.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text("5¢ NICKEL MELT", color = VegaColors.tertiaryGreen, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("5¢ Face Value Coin", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "$${"%,.4f".format(nickelMelt)}",
                                color = VegaColors.textPrimary,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            Text("${"%.2f".format(nickelMultiple)}x Face Value", color = VegaColors.tertiaryGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("$100 Box (2,000 Nickels)", color = VegaColors.textSecondary, fontSize = 10.sp)
                    Text(
                        text = "$${"%,.2f".format(boxAssetValue)} Base Melt",
                        color = VegaColors.tertiaryGreen,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // --- 🎲 2. THE ZERO-PREMIUM PERPETUAL CALL OPTION ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = NickelDeepDiveScreenSingletons.callOptionCard
        )

        // --- 🪖 3. 1942-1945 WARTIME SILVER NICKEL ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface)
        ) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "🪖 1942-1945 WARTIME SILVER NICKEL",
                    style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.secondaryCyan, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                )
                Text(text = WarNickelAnalyticsEngine.HISTORICAL_CONTEXT, color = VegaColors.textSecondary, fontSize = 10.sp, lineHeight = 14.sp)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column {
                        Text("Coin Melt", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text("$${"%,.3f".format(warNickelMelt)}", color = VegaColors.secondaryCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("Ag $${"%,.2f".format(spotSilver)} / oz", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Face Multiple", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text("${"%.2f".format(warNickelMultiple)}x", color = VegaColors.primaryGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("vs $0.05 face", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text("$2 Roll (40 Coins)", color = VegaColors.textSecondary, fontSize = 10.sp)
                        Text("$${"%,.2f".format(warNickelRoll)}", color = VegaColors.tertiaryGreen, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("35% Ag / 56% Cu / 9% Mn", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                }
            }
        }

        // --- 🔋 4. STRATEGIC DEFENSE & BATTERY CHEMISTRY ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = NickelDeepDiveScreenSingletons.strategicDefenseCard
        )

        // --- 🏛️ 5. MINT SEIGNIORAGE DEFICIT & 31 CFR PART 82 ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = NickelDeepDiveScreenSingletons.seigniorageCard
        )
    }
}
