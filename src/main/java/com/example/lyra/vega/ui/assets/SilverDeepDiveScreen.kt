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

import com.example.lyra.core.vega.math.SpecieMathEngine
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Silver overview: spot, the member Silver Eagle rate and the gold/silver ratios through
 * SpecieMathEngine, then the fixed storage and industrial cards. A null record falls back to fixed
 * gold and silver spots and hides the member-rate figures.
 */
@Composable
fun SilverDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    val spotGold = currentRecord?.goldSpot ?: 4356.50
    val spotSilver = currentRecord?.silverSpot ?: 48.20
    val silverDollarRate = currentRecord?.silverDollarRate ?: 0.0

    val comexGsr = SpecieMathEngine.calculateRatio(spotGold, spotSilver)
    val eaglePremium = SpecieMathEngine.calculatePremiumPercent(silverDollarRate, spotSilver)
    val upmaGeser = SpecieMathEngine.calculateRatio(currentRecord?.goldOunceRate ?: 0.0, silverDollarRate)
    val spread = SpecieMathEngine.calculateSpread(comexGsr, upmaGeser)

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- ⚪ 1. SILVER SPOT DASHBOARD ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color(0xFF00E5FF).copy(alpha = 0.7f), RoundedCornerShape(10.dp)),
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
                            Text(text = "⚪", fontSize = 16.sp)
                            Text(
                                text = "SILVER // INDUSTRIAL MONETARY SPECIE",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    color = Color(0xFF00E5FF),
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 1.sp
                                )
                            )
                        }
                        Text(
                            text = "Gold/Silver Ratio • Member Silver Eagle Premium",
                            style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp)
                        )
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF00E5FF).copy(alpha = 0.15f))
                            .border(1.dp, Color(0xFF00E5FF), RoundedCornerShape(4.dp))
                            .padding(horizontal = 8.dp, vertical = 3.dp)
                    ) {
                        Text(
                            text = "GSR ${"%.2f".format(comexGsr)}",
                            color = Color(0xFF00E5FF),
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
                            Text("COMEX SILVER SPOT", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("1 ozt", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "$${"%,.2f".format(spotSilver)}",
                                color = Color(0xFF00E5FF),
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace
                            )
                            Text("Physical Bullion", color = VegaColors.textSecondary, fontSize = 8.sp)
                        }
                    }
                    Card(
                        modifier = Modifier.weight(1f).border(1.dp, VegaColors.tertiaryGreen.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
                    ) {
                        Column(modifier = Modifier.padding(10.dp)) {
                            Text("MEMBER SILVER EAGLE", color = VegaColors.tertiaryGreen, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text("UPMA Silver Dollar", color = VegaColors.textSecondary, fontSize = 8.sp)
                            Spacer(Modifier.height(4.dp))
                            if (currentRecord == null) {
                                Text("No rate sheet cached", color = VegaColors.textSecondary, fontSize = 10.sp)
                            } else {
                                Text(
                                    text = "$${"%,.2f".format(silverDollarRate)}",
                                    color = VegaColors.textPrimary,
                                    fontSize = 17.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace
                                )
                                Text("${"%+.2f".format(eaglePremium)}% over spot", color = VegaColors.tertiaryGreen, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }

                if (currentRecord != null) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            Text("UPMA GeSeR (Au oz / Ag $)", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("${"%.2f".format(upmaGeser)}", color = VegaColors.primaryGold, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Spread vs COMEX GSR", color = VegaColors.textSecondary, fontSize = 10.sp)
                            Text("${"%+.2f".format(spread)} pts", color = VegaColors.secondaryCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                    }
                }
            }
        }

        // --- 📦 2. PHYSICAL CARRYING DRAG & STORAGE FOOTPRINT ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = SilverDeepDiveScreenSingletons.`lambda$-2057311295`
        )

        // --- ⚡ 3. INDUSTRIAL CONSUMPTION & STRATEGIC DEFENCE ---
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, VegaColors.border, RoundedCornerShape(10.dp)),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
            content = SilverDeepDiveScreenSingletons.`lambda$-1257736766`
        )
    }
}
