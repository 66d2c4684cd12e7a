/*
 * Holds fixed, text-only card contents for the silver deep-dive screen, each as a composable
 * lambda with a ColumnScope receiver. That receiver matches the content parameter of a Material3
 * Card, so each lambda can be handed to a Card as its body. The storage footprint card nests the
 * two tile lambdas in weighted Cards, while the industrial consumption card lays out its own three
 * columns inline. Nothing here holds state or takes input.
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.theme.VegaColors

// Static card contents of the silver deep-dive screen.
object SilverDeepDiveScreenSingletons {
  // Volume disparity tile of the storage footprint card.
  internal val volumeDisparityTile: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      Text(text = "VOLUME DISPARITY", color = VegaColors.textSecondary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
      Text(text = "vs Equal Gold Value", color = VegaColors.textSecondary, fontSize = 8.sp)
      // The 2dp spacer separates the caption pair from the monospaced headline figure; the
      // carrying cost tile repeats this layout so both figures sit at the same height.
      Spacer(modifier = Modifier.height(2.dp))
      Text(text = "~90x Volume", color = VegaColors.primaryGold, fontSize = 15.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
      Text(text = "Substantial floor load & weight", color = VegaColors.textSecondary, fontSize = 8.sp)
    }
  }

  // Carrying cost tile of the storage footprint card.
  internal val carryingCostTile: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // The header uses alertRed here, unlike the neutral header in the volume tile, so this
      // tile's label matches its red figure.
      Text(text = "CARRYING COST", color = VegaColors.alertRed, fontSize = 9.sp, fontWeight = FontWeight.Bold)
      Text(text = "Commercial Segregation", color = VegaColors.textSecondary, fontSize = 8.sp)
      Spacer(modifier = Modifier.height(2.dp))
      Text(text = "~60 bps / YR", color = VegaColors.alertRed, fontSize = 15.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
      // The two texts must agree: one basis point is 0.01%, so 60 × 0.01 = 0.60%. Change both
      // together.
      Text(text = "0.60% depository drag vs 0% for Au", color = VegaColors.textSecondary, fontSize = 8.sp)
    }
  }

  // Storage footprint card with its two tiles side by side.
  internal val storageFootprintCard: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(space = 10.dp), horizontalAlignment = Alignment.Start) {
      // The header takes labelSmall from the theme and overrides only color, weight and letter
      // spacing through copy, so its font size still follows the theme.
      Text(text = "📦 PHYSICAL CARRYING DRAG & STORAGE FOOTPRINT", style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.alertRed, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
      // The 8dp gap comes out first and the two weight-1f cards split the rest equally. For
      // example, a 300dp row gives each tile (300 − 8) / 2 = 146dp.
      Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(space = 8.dp), verticalAlignment = Alignment.Top) {
        // The border uses the same 8dp rounded shape as the Card, so the outline follows the
        // card's corners. The tile lambda can be passed as content directly because its
        // ColumnScope receiver matches what Card expects.
        Card(modifier = Modifier.weight(weight = 1f).border(width = 1.dp, color = VegaColors.border, shape = RoundedCornerShape(size = 8.dp)), shape = RoundedCornerShape(size = 8.dp), colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant), content = volumeDisparityTile)
        Card(modifier = Modifier.weight(weight = 1f).border(width = 1.dp, color = VegaColors.border, shape = RoundedCornerShape(size = 8.dp)), shape = RoundedCornerShape(size = 8.dp), colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant), content = carryingCostTile)
      }
    }
  }

  // Industrial consumption card with three metric columns.
  internal val industrialConsumptionCard: @Composable ColumnScope.() -> Unit = {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(space = 10.dp), horizontalAlignment = Alignment.Start) {
      Text(text = "⚡ INDUSTRIAL CONSUMPTION & STRATEGIC DEFENCE", style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.textSecondary, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
      // SpaceBetween pins the first column to the left edge and the last to the right edge, with
      // equal gaps around the middle column.
      Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
          Text(text = "Photovoltaic Off-take", color = VegaColors.textSecondary, fontSize = 10.sp)
          Text(text = ">190M oz / yr", color = VegaColors.secondaryCyan, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
          Text(text = "TOPCon & HJT solar cells", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
        // Each column's horizontal alignment follows its place in the row: Start on the left,
        // centered in the middle, End on the right.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
          Text(text = "Structural Supply Deficit", color = VegaColors.textSecondary, fontSize = 10.sp)
          Text(text = "-215M oz / yr", color = VegaColors.alertRed, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
          Text(text = "4th straight annual deficit", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
          Text(text = "Defence Munitions", color = VegaColors.textSecondary, fontSize = 10.sp)
          // This value is not numeric but keeps the bold monospace style of the other two figures,
          // so the row reads uniformly.
          Text(text = "Critical Reserve", color = VegaColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
          Text(text = "Missile thermal batteries", color = VegaColors.textSecondary, fontSize = 8.sp)
        }
      }
    }
  }
}
