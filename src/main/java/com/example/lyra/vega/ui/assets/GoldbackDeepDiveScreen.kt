/*
 * Computes every Goldback figure once per composition, from the record or, without one, from a
 * fixed gold price and zero rates. It then lays them out as five cards in a scrolling column: rate
 * dashboard, barter equivalents, denomination ladder, state jurisdictions and newsroom. Parts that
 * need the day's rates are guarded by a null check on the record, while melt figures depend only
 * on spot. The single piece of state, expandedState, holds the code of the open jurisdiction. The
 * file also defines the internal building blocks (cards, labels, headers, stat tiles, figures and
 * strips) that the deep dives reuse.
 */
package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.math.GoldbackAnalyticsEngine
import com.example.lyra.core.vega.model.GoldbackDenomination
import com.example.lyra.core.vega.model.GoldbackRegistry
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Goldback overview: the day's AER and member rates through GoldbackAnalyticsEngine, then the
 * registry's denominations, state jurisdictions and newsroom. A null record falls back to a fixed
 * gold price for the melt figures and hides everything that needs the day's Goldback rates.
 */
@Composable
fun GoldbackDeepDiveScreen(
    currentRecord: UpmaRateRecord?,
    recordsHistory: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // This is the same fallback as the gold screen, so melt figures render before the first sync.
    // A record whose goldSpot is 0.0 is used as is, because the fallback applies only when the
    // record itself is null.
    val spotGold = currentRecord?.goldSpot ?: 4356.50
    // AER is the official Goldback price; the member rate is the UPMA rate for the same note.
    val aerRate = currentRecord?.goldbackOfficialPrice ?: 0.0
    // The 0.0 fallback never reaches the screen, because every figure built from memberRate sits
    // inside a record check.
    val memberRate = currentRecord?.goldbackRate ?: 0.0

    // This depends on spot only, so the header badge and the ladder melt lines always show.
    val meltPerGb = GoldbackAnalyticsEngine.calculateMeltValue(spotGold, GoldbackDenomination.ONE)
    // The record computes these from the same rates; without one they are not shown.
    val craftsmanshipPremium = currentRecord?.goldbackCraftsmanshipPremiumPercent ?: 0.0
    val memberDiscount = currentRecord?.goldbackMemberDiscountPercent ?: 0.0
    val spendBoost = currentRecord?.goldbackSpendArbitrageBoost ?: 0.0
    // With no record both arguments are 0.0, and the result is shown only when a record exists.
    val perGoldEagle = GoldbackAnalyticsEngine.calculateGoldbacksPerGoldEagle(currentRecord?.goldOunceRate ?: 0.0, memberRate)
    val perSilverEagle = GoldbackAnalyticsEngine.calculateGoldbacksPerSilverEagle(currentRecord?.silverDollarRate ?: 0.0, memberRate)
    // This is built from the AER even without a record, but its card is composed only when one
    // exists.
    val barter = GoldbackAnalyticsEngine.calculateBarterEquivalents(aerRate)

    // Only one jurisdiction is open at a time; tapping the open one closes it.
    var expandedState by remember { mutableStateOf<String?>(null) }

    // Padding follows verticalScroll, so it scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- 💵 1. GOLDBACK RATE DASHBOARD ---
        SpecieCard(VegaColors.goldbackAER.copy(alpha = 0.7f)) {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The badge formats melt to two decimals, so 4.3565 shows as $4.36 MELT.
                SpecieDashboardHeader("💵", "GOLDBACK // VOLUNTARY GOLD CURRENCY", "1/1000 ozt 24k Gold per Note • Spendable Specie", "$${"%.2f".format(meltPerGb)} MELT", VegaColors.goldbackAER)

                // The divider separates the header from the rate area and is drawn in both
                // branches.
                HorizontalDivider(color = VegaColors.border)

                // Without a record the tiles and strip are replaced by one line of text, so no
                // zero rates appear.
                if (currentRecord == null) {
                    Text(
                        text = "No rate sheet cached yet: AER and member figures appear after the first sync.",
                        color = VegaColors.textSecondary,
                        fontSize = 10.sp
                    )
                } else {
                    // The two tiles split the width evenly through weight(1f).
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The plus sign is literal text, and the premium shows to one decimal.
                        SpecieStatCard("AER (OFFICIAL)", "Merchant spend rate", "$${"%,.2f".format(aerRate)}", "+${"%.1f".format(craftsmanshipPremium)}% over melt", VegaColors.goldbackAER, Modifier.weight(1f))
                        // The minus sign is literal and the discount shows two decimals, so 3.456
                        // reads -3.46% vs AER.
                        SpecieStatCard("UPMA MEMBER", "Member exchange rate", "$${"%,.2f".format(memberRate)}", "-${"%.2f".format(memberDiscount)}% vs AER", VegaColors.tertiaryGreen, Modifier.weight(1f))
                    }

                    // SpaceBetween in the strip pushes the two figures to opposite edges.
                    SpecieStrip {
                        // The spend boost shows two decimals after a literal plus sign.
                        SpecieFigure("Spend Arbitrage Boost", "+${"%.2f".format(spendBoost)}%", VegaColors.tertiaryGreen)
                        // Gold Eagles show to one decimal and Silver Eagles to two, so 12.34 and
                        // 0.56 read 12.3 / 0.56.
                        SpecieFigure("GB per Gold / Silver Eagle", "${"%.1f".format(perGoldEagle)} / ${"%.2f".format(perSilverEagle)}", VegaColors.secondaryCyan, Alignment.End)
                    }
                }
            }
        }

        // --- 🛒 2. BARTER EQUIVALENTS AT AER ---
        if (currentRecord != null) {
            // This card is composed only with a record, since every figure in it derives from the
            // AER.
            SpecieCard {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionLabel("🛒 BARTER EQUIVALENTS AT AER", VegaColors.primaryGold)
                    // SpaceBetween spreads the three figures; the middle one centres its text and
                    // the last one right-aligns it.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        // The footnote repeats the gasoline figure at the 10 and 50 Goldback
                        // scales.
                        SpecieFigure(
                            "Gasoline (gal)", "${"%.2f".format(barter.gallonsGasolinePerGb)} / GB", VegaColors.primaryGold,
                            footnote = "${"%.2f".format(barter.gallonsGasolinePer10Gb)} per 10 • ${"%.2f".format(barter.gallonsGasolinePer50Gb)} per 50"
                        )
                        SpecieFigure("Bread (loaves)", "${"%.2f".format(barter.loavesBreadPerGb)} / GB", VegaColors.tertiaryGreen, Alignment.CenterHorizontally)
                        // Silver Eagles are quoted per 50 Goldbacks, not per note.
                        SpecieFigure("Silver Eagles", "${"%.2f".format(barter.silverEaglesPer50Gb)} / 50 GB", VegaColors.secondaryCyan, Alignment.End)
                    }
                }
            }
        }

        // --- 🧾 3. DENOMINATION LADDER ---
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionLabel("🧾 DENOMINATION LADDER", VegaColors.goldbackAER)
                // Rows follow the registry's list order, with one bordered block per denomination.
                GoldbackRegistry.DENOMINATIONS.forEach { denom ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(0.5.dp, VegaColors.border, RoundedCornerShape(6.dp))
                            .padding(8.dp)
                    ) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            // The title sits on the left and the category label on the right in
                            // cyan, pushed apart by SpaceBetween.
                            Text(text = denom.title, color = VegaColors.textPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black)
                            Text(text = denom.category.label, color = VegaColors.secondaryCyan, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                        }
                        // Fine weight shows five decimals; melt uses spotGold, so this line also
                        // shows with the fallback price.
                        Text(
                            text = "${"%.5f".format(denom.fineWeightGrams)} g • ${denom.physicalDimensions} • Melt $${"%,.2f".format(denom.getMeltValue(spotGold))}",
                            color = VegaColors.textSecondary,
                            fontSize = 9.sp,
                            fontFamily = FontFamily.Monospace
                        )
                        // The AER value, member value and premium need the day's rates, so they
                        // appear only with a record.
                        if (currentRecord != null) {
                            // Each denomination scales the per-note AER and member rates through
                            // its own methods, and the premium takes spot and the AER.
                            Text(
                                text = "AER $${"%,.2f".format(denom.getAerValue(aerRate))} • Member $${"%,.2f".format(denom.getMemberValue(memberRate))} • +${"%.1f".format(denom.getCraftsmanshipPremiumPercent(spotGold, aerRate))}%",
                                color = VegaColors.goldbackAER,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                        // primaryUseScale ends every block, with or without a record.
                        Text(text = denom.primaryUseScale, color = VegaColors.textSecondary, fontSize = 8.sp, lineHeight = 11.sp)
                    }
                }
            }
        }

        // --- 🗺️ 4. STATE JURISDICTIONS ---
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionLabel("🗺️ STATE SPECIE JURISDICTIONS", VegaColors.tertiaryGreen)
                Text(text = "Tap a state for its statute and circulation", color = VegaColors.textSecondary, fontSize = 9.sp)
                // expandedState stores a stateCode, so codes must be unique across the registry or
                // two rows would open together.
                GoldbackRegistry.STATE_JURISDICTIONS.forEach { state ->
                    val statusColor = Color(state.status.badgeColorHex)
                    // isExpanded is derived per row from the shared state, so changing
                    // expandedState updates every row's border and details.
                    val isExpanded = expandedState == state.stateCode
                    // clip comes before clickable, so the press ripple stays inside the rounded
                    // corners; while the row is open, the border takes the status colour.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .border(0.5.dp, if (isExpanded) statusColor else VegaColors.border, RoundedCornerShape(6.dp))
                            .clickable { expandedState = if (isExpanded) null else state.stateCode }
                            .padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The code is drawn in the status colour and monospace, the name takes
                            // the remaining width, and the status label comes last.
                            Text(text = state.stateCode, color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                            Text(text = state.stateName, color = VegaColors.textPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            Text(text = state.status.label, color = statusColor, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                        }
                        // The five detail lines are composed only while this row is open; closed
                        // rows show just the code, name and status.
                        if (isExpanded) {
                            Text(text = state.seriesYear, color = VegaColors.goldbackAER, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            // An empty virtues list gives an empty line rather than removing it.
                            Text(text = state.virtues.joinToString(" • "), color = VegaColors.textSecondary, fontSize = 8.sp)
                            Text(text = state.statutoryAct, color = VegaColors.secondaryCyan, fontSize = 9.sp, fontFamily = FontFamily.Monospace)
                            Text(text = state.taxExemptionStatus, color = VegaColors.tertiaryGreen, fontSize = 9.sp)
                            Text(text = state.circulationOverview, color = VegaColors.textSecondary, fontSize = 9.sp, lineHeight = 12.sp)
                        }
                    }
                }
            }
        }

        // --- 📰 5. NEWSROOM ---
        SpecieCard {
            Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SectionLabel("📰 GOLDBACK NEWSROOM", VegaColors.secondaryCyan)
                // Items show in registry order; isGoldbackSpecific only changes the colour of the
                // date and category line.
                GoldbackRegistry.NEWSROOM_FEED.forEach { item ->
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // The timestamp and category are shown as stored, joined by a bullet.
                        Text(
                            text = "${item.timestamp} • ${item.category}",
                            color = if (item.isGoldbackSpecific) VegaColors.goldbackAER else VegaColors.textSecondary,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace
                        )
                        Text(text = item.headline, color = VegaColors.textPrimary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                        Text(text = item.body, color = VegaColors.textSecondary, fontSize = 9.sp, lineHeight = 12.sp)
                    }
                }
            }
        }
    }
}


// Blocks shared by the Gold, Goldback, Silver and Nickel deep dives and the radar and advisory tabs.

// Full-width section card: 10.dp corners, a 1.dp border (the plain border colour unless given).
@Composable
internal fun SpecieCard(borderColor: Color = VegaColors.border, content: @Composable ColumnScope.() -> Unit) {
    // The border radius and the card shape share 10.dp, so the outline follows the rounded
    // corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
        content = content
    )
}

// Small bold spaced caps heading of a card or section.
@Composable
internal fun SectionLabel(text: String, color: Color) {
    // Letter spacing of 1.sp on labelSmall gives the spaced look, while the caller supplies the
    // capitals.
    Text(text, style = MaterialTheme.typography.labelSmall.copy(color = color, fontWeight = FontWeight.Bold, letterSpacing = 1.sp))
}

// Dashboard head: icon and title in the accent over a grey subtitle, with a framed badge on the right.
@Composable
internal fun SpecieDashboardHeader(icon: String, title: String, subtitle: String, badge: String, accent: Color) {
    // The text column sits on the left and the badge on the right, both vertically centred.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title and subtitle take the room left after the badge, so long text
        // wraps instead of pushing the badge off.
        Column(modifier = Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(text = icon, fontSize = 16.sp)
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium.copy(color = accent, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                )
            }
            Text(text = subtitle, style = MaterialTheme.typography.bodySmall.copy(color = VegaColors.textSecondary, fontSize = 11.sp))
        }
        // The badge fills with the accent at 15% alpha inside a full-strength accent border.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(4.dp))
                .background(accent.copy(alpha = 0.15f))
                .border(1.dp, accent, RoundedCornerShape(4.dp))
                .padding(horizontal = 8.dp, vertical = 3.dp)
        ) {
            // Monospace keeps the badge digits fixed-width.
            Text(text = badge, color = accent, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        }
    }
}

// Small stat tile: label, caption, monospace figure and a note line, as in the copper dashboard.
// Label, note and border take the accent; a spot tile keeps them plain and shows the figure in the
// accent instead. A null value (no rate sheet yet) shows a placeholder in place of figure and note.
@Composable
internal fun SpecieStatCard(
    label: String, caption: String, value: String?, note: String, accent: Color, modifier: Modifier,
    spot: Boolean = false, noteWeight: FontWeight? = if (spot) null else FontWeight.Bold
) {
    // Non-spot tiles draw their border in the accent at half alpha, and spot tiles use the plain
    // border colour.
    Card(
        modifier = modifier.border(1.dp, if (spot) VegaColors.border else accent.copy(alpha = 0.5f), RoundedCornerShape(8.dp)),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = VegaColors.surfaceVariant)
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            Text(label, color = if (spot) VegaColors.textSecondary else accent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
            Text(caption, color = VegaColors.textSecondary, fontSize = 8.sp)
            // The 4.dp gap separates the caption from the figure or the placeholder.
            Spacer(Modifier.height(4.dp))
            // A null value drops both figure and note, so a note the caller formats from zero
            // rates never shows.
            if (value == null) {
                Text("No rate sheet cached", color = VegaColors.textSecondary, fontSize = 10.sp)
            } else {
                // At 17.sp and black weight the value is the tile's largest text; spot tiles
                // colour it with the accent.
                Text(text = value, color = if (spot) accent else VegaColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                // noteWeight defaults from spot: null, meaning the style's own weight, for spot
                // tiles and bold otherwise; an explicit argument overrides either.
                Text(note, color = if (spot) VegaColors.textSecondary else accent, fontSize = 8.sp, fontWeight = noteWeight)
            }
        }
    }
}

// A grey label over a bold monospace figure, with an optional small grey line under it.
@Composable
internal fun SpecieFigure(
    label: String, value: String, color: Color,
    align: Alignment.Horizontal = Alignment.Start, footnote: String? = null, size: TextUnit = 13.sp
) {
    // align applies to the label, value and footnote together.
    Column(horizontalAlignment = align) {
        Text(label, color = VegaColors.textSecondary, fontSize = 10.sp)
        // The size parameter scales only this value line, and the label stays at 10.sp.
        Text(value, color = color, fontSize = size, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
        // The footnote line is composed only when one is given.
        footnote?.let { Text(it, color = VegaColors.textSecondary, fontSize = 8.sp) }
    }
}

// Shaded strip under a dashboard's tiles, its items spread across the width.
@Composable
internal fun SpecieStrip(content: @Composable RowScope.() -> Unit) {
    // content runs in RowScope, so children can take weight modifiers to share the width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(VegaColors.surfaceVariant, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
