/*
 * Shows a list of rate records as a filterable ledger in two modes: one for specie prices and
 * ratio spreads, one for Goldback prices. Four pieces of local state drive everything: the
 * selected mode, the year filter, the search text and the record whose detail dialog is open.
 * Changing any of these re-runs the remembered filter and redraws the header text, the column set
 * and the rows. The screen stacks, top to bottom, a summary header, the mode switch, the year
 * chips, a column header and the scrolling rows. Tapping a row opens a dialog that lists every
 * metric of that record, using the shared DetailRow helper.
 */
package com.example.lyra.vega.ui.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

/**
 * Keeps UI state with remember, so it lasts across recompositions at this call site. Every
 * filtered view is derived from the records parameter and is recomputed when that list changes.
 */
@Composable
fun VegaArchiveTab(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier
) {
    // Starts in the specie mode. This value picks the header title, the count shown, the column
    // layout of each row and whether the Goldback-only rule applies in the filter.
    var selectedMode by remember { mutableStateOf(ArchiveLedgerMode.SPECIE_GSR_SPREADS) }
    // "ALL" means no year filter. Otherwise it holds a four-character prefix taken from rateDate,
    // and it matches the chip text built in availableYears.
    var filterYear by remember { mutableStateOf("ALL") }
    // A blank query lets every record through. Otherwise the query is trimmed and matched as a
    // substring of rateDate.
    var searchQuery by remember { mutableStateOf("") }
    // Null means no dialog is open. When it holds a record, that record's row is also highlighted
    // in the list, because the rows compare themselves to it with ==.
    var showDetailDialogFor by remember { mutableStateOf<UpmaRateRecord?>(null) }

    // Extract all unique years from records list for filter chips
    val availableYears = remember(records) {
        // Takes the first four characters of each rateDate as the year, for example "2021-03-15"
        // gives "2021". Dates shorter than four characters give no chip, but those records still
        // appear under "ALL". Sorting the strings in descending order puts newer four-digit years
        // first.
        val years = records.mapNotNull { record ->
            record.rateDate.takeIf { it.length >= 4 }?.substring(0, 4)
        }.distinct().sortedDescending()
        // "ALL" is put at the front so that it is always the first chip, whatever years the data
        // holds.
        listOf("ALL") + years
    }

    // Counts records that have either a positive official price or a positive member rate. It is
    // the total shown in the Goldback header, and it always covers all years, whatever year is
    // selected.
    val goldbackRecordCount = remember(records) { records.count { it.goldbackOfficialPrice > 0.0 || it.goldbackRate > 0.0 } }

    // The keys cover every input the lambda reads, so the list is rebuilt only when the records,
    // the year, the query or the mode changes.
    val filteredRecords = remember(records, filterYear, searchQuery, selectedMode) {
        // Reversing first means the last element of records is drawn at the top of the list. The
        // filter keeps that reversed order.
        records.reversed().filter { record ->
            val matchesYear = (filterYear == "ALL") || record.rateDate.startsWith(filterYear)
            // For example, the query " 03-1" becomes "03-1" and matches "2021-03-15" but not
            // "2021-04-01".
            val matchesSearch = searchQuery.isBlank() || record.rateDate.contains(searchQuery.trim())
            // In Goldback mode with "ALL" selected, a record passes only if it has a positive
            // Goldback price. Once a specific year is picked, every record of that year passes and
            // missing prices show as dashes in the row.
            val matchesGoldback = if (selectedMode == ArchiveLedgerMode.GOLDBACK_LEDGER) {
                // In Goldback mode across all years, keep only records carrying Goldback prices
                (filterYear != "ALL") || (record.goldbackOfficialPrice > 0.0 || record.goldbackRate > 0.0)
            } else {
                // Specie mode applies no Goldback condition.
                true
            }
            // A record is kept only if all three tests pass.
            matchesYear && matchesSearch && matchesGoldback
        }
    }

    // Filling the size with spacing of 10 dp gives the lazy list at the bottom the height left
    // over after the fixed header rows.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Header Summary Info
        Column {
            // The title text follows selectedMode, so it switches as soon as the mode box is
            // tapped.
            Text(
                text = if (selectedMode == ArchiveLedgerMode.SPECIE_GSR_SPREADS) "⭐ 7-YEAR SPECIE ARCHIVE" else "💵 7-YEAR GOLDBACK® HISTORICAL LEDGER",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = VegaColors.primaryGold,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            )
            // The "X OF Y" text pairs the filtered size with a total that depends on the mode.
            // Specie mode uses the full record count and Goldback mode uses goldbackRecordCount.
            // For example, 40 filtered rows out of 120 Goldback-bearing records reads "40 OF 120".
            Text(
                text = if (selectedMode == ArchiveLedgerMode.SPECIE_GSR_SPREADS) {
                    "CONTINUOUS HISTORICAL RECORD (${filteredRecords.size} OF ${records.size} ENTRIES)"
                } else {
                    "24K VOLUNTARY MICRO-SPECIE ARCHIVE (${filteredRecords.size} OF ${goldbackRecordCount} ENTRIES)"
                },
                style = MaterialTheme.typography.bodySmall.copy(
                    color = VegaColors.textSecondary,
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace
                )
            )
        }

        // --- Ledger Mode Selection Switchboard (Specie vs Goldback) ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Builds one box per enum constant, in declaration order. Tapping a box sets
            // selectedMode, which refreshes the filter, the header and the row columns all at
            // once.
            ArchiveLedgerMode.values().forEach { mode ->
                val isSelected = selectedMode == mode
                // Giving each box weight(1f) splits the row width evenly between the modes. The
                // border and background switch to gold and surfaceVariant only for the selected
                // one.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (isSelected) VegaColors.surfaceVariant else VegaColors.surface)
                        .border(
                            width = 1.dp,
                            color = if (isSelected) VegaColors.primaryGold else VegaColors.border,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable { selectedMode = mode }
                        .padding(vertical = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the constant's badge and label side by side. Only the label colour
                    // shows selection; the badge text keeps its own style.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = mode.badge, fontSize = 12.sp)
                        Text(
                            text = mode.label,
                            color = if (isSelected) VegaColors.primaryGold else VegaColors.textSecondary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }

        // --- Year Selection Filter Ribbon ---
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // One chip per entry of availableYears. Tapping a chip sets filterYear, and the chip
            // whose text equals filterYear is tinted gold and drawn in black weight.
            items(availableYears) { year ->
                val isSelected = year == filterYear
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isSelected) VegaColors.primaryGold.copy(alpha = 0.15f) else VegaColors.surface)
                        .border(
                            width = 1.dp,
                            color = if (isSelected) VegaColors.primaryGold else VegaColors.border,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .clickable { filterYear = year }
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = year,
                        color = if (isSelected) VegaColors.primaryGold else VegaColors.textSecondary,
                        fontSize = 10.sp,
                        fontWeight = if (isSelected) FontWeight.Black else FontWeight.Normal,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }

        // Data grid header
        if (selectedMode == ArchiveLedgerMode.SPECIE_GSR_SPREADS) {
            // These header weights (1.1, 1.1, 1.0, 0.9, 0.9, 1.0) match the weights of the specie
            // row cells below, so each title sits over its column. Changing one side means
            // changing the other.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(VegaColors.surfaceVariant, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("DATE", modifier = Modifier.weight(1.1f), color = VegaColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("UPMA AU (go)", modifier = Modifier.weight(1.1f), color = VegaColors.primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("UPMA AG (sd)", modifier = Modifier.weight(1.0f), color = VegaColors.secondaryCyan, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("COMEX GSR", modifier = Modifier.weight(0.9f), color = VegaColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("UPMA GeSeR", modifier = Modifier.weight(0.9f), color = VegaColors.primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("SPREAD Δ", modifier = Modifier.weight(1.0f), color = VegaColors.tertiaryGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            // These Goldback header weights (1.1, 1.0, 1.0, 0.9, 1.0, 1.0) match the Goldback row
            // cells, in the same order.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(VegaColors.surfaceVariant, RoundedCornerShape(4.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text("DATE", modifier = Modifier.weight(1.1f), color = VegaColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("AER ($)", modifier = Modifier.weight(1.0f), color = VegaColors.goldbackAER, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("UPMA ($)", modifier = Modifier.weight(1.0f), color = VegaColors.secondaryCyan, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("MELT ($)", modifier = Modifier.weight(0.9f), color = VegaColors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("PREM %", modifier = Modifier.weight(1.0f), color = VegaColors.tertiaryGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text("DISC %", modifier = Modifier.weight(1.0f), color = VegaColors.primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Scrollable record list
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Each row is a clickable card. Its background and border turn gold while the dialog
            // shows this record, which is decided by comparing with == against
            // showDetailDialogFor.
            items(filteredRecords) { record ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (showDetailDialogFor == record) VegaColors.surfaceVariant else VegaColors.surface)
                        .border(
                            width = 1.dp,
                            color = if (showDetailDialogFor == record) VegaColors.primaryGold else VegaColors.border,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .clickable {
                            /**
                             * Opening the dialog also highlights this row. Both go away when the
                             * dialog sets the value back to null.
                             */
                            showDetailDialogFor = record
                        }
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The row's cells follow selectedMode, matching whichever header was drawn
                    // above.
                    if (selectedMode == ArchiveLedgerMode.SPECIE_GSR_SPREADS) {
                        // In specie mode dayOfRate is shown as it is, even when blank. The
                        // Goldback branch and the dialog title fall back to rateDate instead.
                        Text(record.dayOfRate, modifier = Modifier.weight(1.1f), color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                        // String.format uses the default locale. One decimal place turns 2345.67
                        // into "$2345.7", with no thousands separator in this compact column.
                        Text(String.format("$%.1f", record.goldOunceRate), modifier = Modifier.weight(1.1f), color = VegaColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Text(String.format("$%.1f", record.silverDollarRate), modifier = Modifier.weight(1.0f), color = VegaColors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        // Ratios are shown as "x:1" with two decimals, for example 82.456 becomes
                        // "82.46:1".
                        Text(String.format("%.2f:1", record.wmGsr), modifier = Modifier.weight(0.9f), color = VegaColors.textSecondary, fontSize = 11.sp, fontFamily = FontFamily.Monospace)
                        Text(String.format("%.2f:1", record.upmaGeser), modifier = Modifier.weight(0.9f), color = VegaColors.primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        Column(modifier = Modifier.weight(1.0f)) {
                            // The spread decides both the colour and the label under the number.
                            val spreadVal = record.spread
                            // Zero counts as non-negative, so a spread of exactly 0.0 is drawn
                            // green and labelled "Undervalued".
                            val spreadColor = if (spreadVal >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed
                            // The + flag always prints a sign, so 1.5 shows as "+1.50" and -0.3 as
                            // "-0.30".
                            Text(String.format("%+.2f", spreadVal), color = spreadColor, fontSize = 11.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Monospace)
                            // The secondary label uses the same colour at 70% alpha, so it reads
                            // as lighter than the number above it.
                            Text(if (spreadVal >= 0) "Undervalued" else "Swing", color = spreadColor.copy(alpha = 0.7f), fontSize = 9.sp, fontWeight = FontWeight.SemiBold)
                        }
                    } else {
                        // GOLDBACK COLUMNS RENDERER
                        Text(record.dayOfRate.takeIf { it.isNotBlank() } ?: record.rateDate, modifier = Modifier.weight(1.1f), color = VegaColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        
                        // Zero or negative prices count as missing and show an em dash instead of
                        // "$0.00". The other four Goldback cells follow the same rule.
                        val aerStr = if (record.goldbackOfficialPrice > 0) String.format("$%.2f", record.goldbackOfficialPrice) else "—"
                        Text(aerStr, modifier = Modifier.weight(1.0f), color = VegaColors.goldbackAER, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        
                        // The member rate uses the same positive-only rule and two-decimal dollar
                        // format as the cell before it.
                        val upmaStr = if (record.goldbackRate > 0) String.format("$%.2f", record.goldbackRate) else "—"
                        Text(upmaStr, modifier = Modifier.weight(1.0f), color = VegaColors.secondaryCyan, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        
                        // Melt value is drawn in the secondary text colour without bold, which
                        // sets it apart from the price columns.
                        val meltStr = if (record.goldbackPureGoldMelt > 0) String.format("$%.2f", record.goldbackPureGoldMelt) else "—"
                        Text(meltStr, modifier = Modifier.weight(0.9f), color = VegaColors.textSecondary, fontSize = 10.sp, fontFamily = FontFamily.Monospace)
                        
                        // "%%" prints a literal percent sign. A premium of 12.34 becomes "+12.3%",
                        // with one decimal place.
                        val premStr = if (record.goldbackCraftsmanshipPremiumPercent > 0) String.format("+%.1f%%", record.goldbackCraftsmanshipPremiumPercent) else "—"
                        Text(premStr, modifier = Modifier.weight(1.0f), color = VegaColors.tertiaryGreen, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        
                        // The minus sign is literal text, so a stored 3.5 shows as "-3.50%". The
                        // value is expected to be positive, because anything at or below zero
                        // shows a dash.
                        val discStr = if (record.goldbackMemberDiscountPercent > 0) String.format("-%.2f%%", record.goldbackMemberDiscountPercent) else "—"
                        Text(discStr, modifier = Modifier.weight(1.0f), color = VegaColors.primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                    }
                }
            }
        }

        // --- Detailed Record Dialog ---
        if (showDetailDialogFor != null) {
            // The delegated state variable can't be smart-cast after the null check, so it is read
            // once into r for the whole dialog body.
            val r = showDetailDialogFor!!
            // Dismissing the dialog and pressing CLOSE both set the state back to null. That hides
            // the dialog and clears the row highlight.
            AlertDialog(
                onDismissRequest = { showDetailDialogFor = null },
                title = {
                    Column {
                        Text(
                            "HISTORICAL FIX FORENSICS",
                            style = MaterialTheme.typography.labelSmall.copy(color = VegaColors.primaryGold, fontWeight = FontWeight.Black, letterSpacing = 1.sp)
                        )
                        // Uses dayOfRate when it has text, otherwise rateDate, so the title is
                        // never blank while either field is set.
                        Text(
                            text = r.dayOfRate.takeIf { it.isNotBlank() } ?: r.rateDate,
                            style = MaterialTheme.typography.titleMedium.copy(color = VegaColors.textPrimary, fontWeight = FontWeight.Bold)
                        )
                    }
                },
                text = {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The dialog shows the Goldback section first and then the specie section,
                        // whatever mode is selected.
                        HorizontalDivider(color = VegaColors.border)
                        
                        // --- Goldback Forensic Details ---
                        Text("GOLDBACK® METRICS (1/1000 oz 24k Au)", color = VegaColors.goldbackAER, fontSize = 10.sp, fontWeight = FontWeight.Black)
                        // Each Goldback figure uses the same positive-only rule as the list cells.
                        // Values at or below zero print as an em dash.
                        DetailRow(
                            label = "Official AER (Spend Rate)",
                            value = if (r.goldbackOfficialPrice > 0) String.format("$%.2f", r.goldbackOfficialPrice) else "—",
                            valueColor = VegaColors.goldbackAER
                        )
                        DetailRow(
                            label = "UPMA Member Rate (Acquisition)",
                            value = if (r.goldbackRate > 0) String.format("$%.2f", r.goldbackRate) else "—",
                            valueColor = VegaColors.secondaryCyan
                        )
                        DetailRow(
                            label = "Pure Gold Spot Melt Value",
                            value = if (r.goldbackPureGoldMelt > 0) String.format("$%.2f", r.goldbackPureGoldMelt) else "—",
                            valueColor = VegaColors.textPrimary
                        )
                        DetailRow(
                            label = "Craftsmanship Premium",
                            value = if (r.goldbackCraftsmanshipPremiumPercent > 0) String.format("+%.1f%%", r.goldbackCraftsmanshipPremiumPercent) else "—",
                            valueColor = VegaColors.tertiaryGreen
                        )
                        // Shows the percentage and the dollar discount together. For example 4.25
                        // and 0.17 give "4.25% (-$0.17)". The dollar amount is shown only when the
                        // percentage is positive.
                        DetailRow(
                            label = "Member Discount vs AER",
                            value = if (r.goldbackMemberDiscountPercent > 0) String.format("%.2f%% (-$%.2f)", r.goldbackMemberDiscountPercent, r.goldbackMemberDiscount) else "—",
                            valueColor = VegaColors.primaryGold
                        )
                        // The boost uses two decimals with a forced plus, so 1.2 reads "+1.20%".
                        DetailRow(
                            label = "Spend Arbitrage Boost",
                            value = if (r.goldbackSpendArbitrageBoost > 0) String.format("+%.2f%%", r.goldbackSpendArbitrageBoost) else "—",
                            valueColor = VegaColors.tertiaryGreen
                        )
                        // Unlike the rows above, the buyback line is left out entirely when its
                        // value is not positive, instead of showing a dash.
                        if (r.goldbackBuyBack > 0) {
                            DetailRow(
                                label = "UPMA Member Buyback",
                                value = String.format("$%.2f", r.goldbackBuyBack),
                                valueColor = VegaColors.textSecondary
                            )
                        }

                        HorizontalDivider(color = VegaColors.border)

                        // --- Specie/Spot Forensic Details ---
                        Text("SPECIE & METAL SPOT TELEMETRY", color = VegaColors.primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Black)
                        // The "," flag adds locale grouping separators, so 2345.6 reads
                        // "$2,345.60" in a US locale. The list row showed this figure with one
                        // decimal and no grouping.
                        DetailRow(
                            label = "UPMA Gold Ounce Rate",
                            value = String.format("$%,.2f", r.goldOunceRate),
                            valueColor = VegaColors.primaryGold
                        )
                        DetailRow(
                            label = "UPMA Silver Dollar Rate",
                            value = String.format("$%,.2f", r.silverDollarRate),
                            valueColor = VegaColors.secondaryCyan
                        )
                        // The specie ratios and the spread print without any missing-value check,
                        // so a zero shows as "0.00:1" rather than a dash.
                        DetailRow(
                            label = "COMEX Spot GSR",
                            value = String.format("%.2f:1", r.wmGsr),
                            valueColor = VegaColors.textSecondary
                        )
                        DetailRow(
                            label = "UPMA GeSeR",
                            value = String.format("%.2f:1", r.upmaGeser),
                            valueColor = VegaColors.primaryGold
                        )
                        // Uses the same sign rule as the list: zero or more is green, below zero
                        // is red, and the sign is always printed.
                        DetailRow(
                            label = "Cross-Rate Spread Δ",
                            value = String.format("%+.2f", r.spread),
                            valueColor = if (r.spread >= 0) VegaColors.tertiaryGreen else VegaColors.alertRed
                        )
                        // Spot prices carry a "/oz" suffix and grouping separators. The same
                        // format is used for silver below.
                        DetailRow(
                            label = "COMEX Gold Spot",
                            value = String.format("$%,.2f/oz", r.goldSpot),
                            valueColor = VegaColors.primaryGold
                        )
                        DetailRow(
                            label = "COMEX Silver Spot",
                            value = String.format("$%,.2f/oz", r.silverSpot),
                            valueColor = VegaColors.secondaryCyan
                        )

                        // --- Penny & Nickel Details (if available) ---
                        if (r.copperSpot > 0.0) {
                            // Shown only when copperSpot is positive, even though the row prints
                            // copperCentMelt and copperCentMultiple. Four decimals keep small
                            // per-cent values readable, for example 0.02345 gives "$0.0235".
                            DetailRow(
                                label = "Pre-1982 Penny Melt",
                                value = String.format("$%,.4f (%.2fx)", r.copperCentMelt, r.copperCentMultiple),
                                valueColor = VegaColors.textPrimary
                            )
                        }
                        // This row is gated on the melt value it prints. The multiple follows in
                        // parentheses with two decimals, for example "(1.85x)".
                        if (r.warNickelMelt > 0.0) {
                            DetailRow(
                                label = "War Nickel Melt",
                                value = String.format("$%,.2f (%.2fx)", r.warNickelMelt, r.warNickelMultiple),
                                valueColor = VegaColors.textPrimary
                            )
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = { showDetailDialogFor = null }) { Text("CLOSE") }
                },
                shape = RoundedCornerShape(12.dp),
                containerColor = VegaColors.surface
            )
        }
    }
}

/**
 * Draws one label and value pair across the full width, with the label on the left and the value
 * pushed right by SpaceBetween. Only the value takes the caller's colour, in bold monospace, so
 * numbers line up down the dialog.
 */
@Composable
private fun DetailRow(label: String, value: String, valueColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = VegaColors.textSecondary, fontSize = 11.sp)
        Text(value, color = valueColor, fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
    }
}
