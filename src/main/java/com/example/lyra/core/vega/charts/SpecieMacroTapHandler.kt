/*
 * On a single tap, maps the tap's x position through the current zoom window to a record index and
 * writes it to scrubIndex, using the same formula as the drag handler. Here the product is
 * rounded: with 5 records at zoom 1, a tap at 65% width gives 4 × 0.65 = 2.6, so index 3, where
 * truncation would give 2.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.example.lyra.core.vega.model.UpmaRateRecord
import kotlin.math.roundToInt

internal class SpecieMacroTapHandler(
    private val filteredRecords: List<UpmaRateRecord>,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // An empty record list returns without touching scrubIndex.
        detectTapGestures(onTap = { offset ->
            if (filteredRecords.isEmpty()) return@detectTapGestures
            val n = filteredRecords.size
            val zoom = zoomScale.value
            val windowFraction = 1f / zoom
            val offsetFraction = panOffsetFraction.value
            
            val xFraction = (offset.x / size.width).coerceIn(0f, 1f)
            val dataFraction = offsetFraction + (xFraction * windowFraction)
            
            val index = ((n - 1) * dataFraction).roundToInt().coerceIn(0, n - 1)
            scrubIndex.value = index
        })
    }
}
