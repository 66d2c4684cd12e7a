/*
 * Turns a horizontal drag into a record index and keeps writing it to scrubIndex while the drag
 * lasts. Each event reads zoomScale and panOffsetFraction, so the visible window spans data
 * fractions from the offset to offset plus 1/zoom. onDragStart maps the touch-down point, onDrag
 * repeats the mapping for every move, and onDragEnd leaves the last index set.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.example.lyra.core.vega.model.UpmaRateRecord

internal class SpecieMacroDragHandler(
    private val filteredRecords: List<UpmaRateRecord>,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Index is truncated, not rounded: with 11 records, zoom 2, offset 0.25 and a touch at
        // half width, dataFraction is 0.25 + 0.5 × 0.5 = 0.5, giving index 10 × 0.5 = 5. An empty
        // record list leaves scrubIndex unchanged.
        detectDragGestures(
            onDragStart = {
                if (filteredRecords.isEmpty()) return@detectDragGestures
                val n = filteredRecords.size
                val zoom = zoomScale.value
                val windowFraction = 1f / zoom
                val offsetFraction = panOffsetFraction.value
                val xFraction = (it.x / size.width).coerceIn(0f, 1f)
                val dataFraction = offsetFraction + (xFraction * windowFraction)
                val index = ((n - 1) * dataFraction).toInt().coerceIn(0, n - 1)
                scrubIndex.value = index
            },
            onDragEnd = {},
            onDrag = { change, _ ->
                change.consume()
                if (filteredRecords.isEmpty()) return@detectDragGestures
                val n = filteredRecords.size
                val zoom = zoomScale.value
                val windowFraction = 1f / zoom
                val offsetFraction = panOffsetFraction.value
                val xFraction = (change.position.x / size.width).coerceIn(0f, 1f)
                val dataFraction = offsetFraction + (xFraction * windowFraction)
                val index = ((n - 1) * dataFraction).toInt().coerceIn(0, n - 1)
                scrubIndex.value = index
            }
        )
    }
}
