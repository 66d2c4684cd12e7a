package com.example.lyra.core.vega.charts

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.theme.VegaColors

@Composable
fun SpecieMacroMarketChart(
    records: List<UpmaRateRecord>,
    modifier: Modifier = Modifier,
    initialTimeframe: ChartTimeframe = ChartTimeframe.ONE_YEAR,
) {
    // scrubIndex is never written here, so it stays null and activeRecord is always the newest
    // record in range.
    var selectedTimeframe by remember { mutableStateOf(initialTimeframe) }
    var metricMode by remember { mutableStateOf(SpecieMetricMode.RELATIVE_PERCENT) }
    var scrubIndex by remember { mutableStateOf<Int?>(null) }
    // Keyed on selectedTimeframe, so zoom and pan fall back to 1x and no offset whenever the range
    // changes, on top of the explicit reset in the chip handler.
    var zoomScale by remember(selectedTimeframe) { mutableStateOf(1f) }
    var panOffsetFraction by remember(selectedTimeframe) { mutableStateOf(0f) }
    // Starts with the assets whose isDefaultActive() is true; not keyed on anything, so the
    // selection persists across timeframe changes.
    var activeAssets by remember {
        mutableStateOf(MacroAssetId.values().filter { it.isDefaultActive() }.toSet())
    }

    // ALL keeps every record; other timeframes keep the newest recordCount entries, or the whole
    // list when it is shorter than that.
    val filteredRecords = remember(records, selectedTimeframe) {
        when {
            records.isEmpty() -> emptyList()
            selectedTimeframe == ChartTimeframe.ALL -> records
            else -> records.takeLast(selectedTimeframe.recordCount)
        }
    }

    // The header and the plot both read this record: the scrubbed point when there is one,
    // otherwise the newest one; null only when the range is empty.
    val activeRecord = remember(scrubIndex, filteredRecords) {
        when {
            filteredRecords.isEmpty() -> null
            // An index that no longer fits the current range (for example after switching to a
            // shorter timeframe) falls back to the latest record instead of showing nothing.
            scrubIndex != null -> filteredRecords.getOrNull(scrubIndex!!) ?: filteredRecords.lastOrNull()
            else -> filteredRecords.lastOrNull()
        }
    }

    Card(
        modifier = modifier
            .fillMaxWidth()
            .border(
                width = 1.dp,
                color = VegaColors.primaryGold.copy(alpha = 0.5f),
                shape = RoundedCornerShape(10.dp),
            ),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = VegaColors.surface),
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ChartTimeframe.values().forEach { timeframe ->
                    FilterChip(
                        selected = selectedTimeframe == timeframe,
                        onClick = {
                            selectedTimeframe = timeframe
                            zoomScale = 1f
                            panOffsetFraction = 0f
                        },
                        label = { Text(timeframe.label, style = MaterialTheme.typography.labelMedium) },
                    )
                }
            }

            // Encabezado: muestra spread en vivo cuando está disponible
            val liveRate = activeRecord?.sell?.takeIf { it.isFinite() && it > 0.0 }
            // A rate is shown only when sell is finite and positive; without both rate and spread
            // the header falls back to the static subtitle.
            val liveSpreadPct = computeSpreadPct(activeRecord?.buy, activeRecord?.sell)
            // The code defaults to "USD" only when there is no active record at all.
            val headerCurrencyCode = activeRecord?.currencyCode ?: "USD"
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    "Evolución de tasas y mercado macro",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = VegaColors.onSurface,
                )
                when {
                    liveRate != null && liveSpreadPct != null -> {
                        // Spread bands: up to 2.0% is green and "competitive", above 2.0 up to 4.0
                        // is amber, above 4.0 is red. For example, 3.1 lands in amber.
                        val spreadColor = when {
                            liveSpreadPct <= 2.0  -> VegaColors.positiveGreen
                            liveSpreadPct <= 4.0  -> VegaColors.amberWarning
                            else                  -> VegaColors.negativeRed
                        }
                        // Uses the same thresholds as the colour so label and colour always agree;
                        // change both together.
                        val spreadLabel = when {
                            liveSpreadPct <= 2.0  -> "tasa competitiva"
                            liveSpreadPct <= 4.0  -> "spread promedio"
                            else                  -> "spread alto"
                        }
                        Text(
                            "Tasa $headerCurrencyCode: ${"%.2f".format(liveRate)}  ·  Spread: ${"%.1f".format(liveSpreadPct)}% ($spreadLabel)",
                            style = MaterialTheme.typography.bodySmall,
                            color = spreadColor,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    else -> Text(
                        "Especie UPMA ponderada + 4 activos macro locales",
                        style = MaterialTheme.typography.bodySmall,
                        color = VegaColors.onSurfaceVariant,
                    )
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "Métrica de tab activa",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = VegaColors.onSurface,
                )
                // Scrolls horizontally so the metric chips stay reachable on narrow screens.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FilterChip(
                        selected = metricMode == SpecieMetricMode.RELATIVE_PERCENT,
                        onClick = { metricMode = SpecieMetricMode.RELATIVE_PERCENT },
                        label = {
                            Text(
                                text = "Variación",
                                style = MaterialTheme.typography.labelMedium,
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = VegaColors.surfaceVariant,
                            labelColor = VegaColors.onSurfaceVariant,
                            selectedContainerColor = VegaColors.primaryGold.copy(alpha = 0.18f),
                            selectedLabelColor = VegaColors.primaryGold,
                        ),
                    )
                    FilterChip(
                        selected = metricMode == SpecieMetricMode.ABSOLUTE_VALUE,
                        onClick = { metricMode = SpecieMetricMode.ABSOLUTE_VALUE },
                        label = {
                            Text(
                                text = "Valor absoluto",
                                style = MaterialTheme.typography.labelMedium,
                            )
                        },
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = VegaColors.surfaceVariant,
                            labelColor = VegaColors.onSurfaceVariant,
                            selectedContainerColor = VegaColors.primaryGold.copy(alpha = 0.18f),
                            selectedLabelColor = VegaColors.primaryGold,
                        ),
                    )
                }
                // In relative mode each series is rebased so the first point of the visible range
                // reads 0%.
                Text(
                    if (metricMode == SpecieMetricMode.RELATIVE_PERCENT)
                        "Comparativo 0% al inicio del rango."
                    else "Niveles absolutos actuales de cada activo.",
                    style = MaterialTheme.typography.bodySmall,
                    color = VegaColors.onSurfaceVariant,
                )
            }

            // The plot gets the raw zoom and pan state together with the already trimmed records
            // and the chosen metric and assets.
            SpecieMacroChartPlot(
                filteredRecords = filteredRecords,
                zoomScale = zoomScale,
                panOffsetFraction = panOffsetFraction,
                activeRecord = activeRecord,
                selectedTimeframe = selectedTimeframe,
                scrubIndex = scrubIndex,
                metricMode = metricMode,
                activeAssets = activeAssets,
            )
        }
    }
}
