package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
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
import androidx.navigation.NavController

import com.example.lyra.core.vega.theme.VegaColors

/**
 * The screen is static text with no state; navController is accepted for the route signature but
 * is never read in this body.
 */
@Composable
fun PlatinumDeepDiveScreen(navController: NavController) {
    // verticalScroll goes last in the chain, so the 16.dp padding sits inside the viewport and the
    // content can grow past the screen height without being clipped.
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
                // SpaceBetween pins the first column to the left edge and the last to the right,
                // and the middle column floats in the gap, so each column's alignment matches its
                // position.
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
                        // The combined figure is typed by hand as the sum of the two rows above
                        // (72 + 11 = 83), so a change to either share must also change this text.
                        Text("83% Total Supply", color = Color(0xFFE0E6ED), fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text("Unmatched fragility", color = VegaColors.textSecondary, fontSize = 8.sp)
                    }
                }
            }
        }
        // The two cards are not given spacing between them, so they sit flush unless the Card
        // style adds a margin.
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
                // The three bullets form one string with embedded newlines, so lineHeight 15.sp
                // also sets the spacing when a bullet wraps; they are not separate list items.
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
