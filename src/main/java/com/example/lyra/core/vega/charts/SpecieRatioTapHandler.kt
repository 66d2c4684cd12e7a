/*
 * On tap, maps x through the current zoom window onto totalCount points, rounds to the nearest
 * index and stores it in scrubIndex. With zoom 2, offset 0.5 and a tap at full width on 9 points,
 * the fraction is 0.5 + 1 × 0.5 = 1, giving index 8.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

internal class SpecieRatioTapHandler(
    private val totalCount: Int,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // totalCount must be at least 1, since coerceIn needs the range 0..totalCount - 1 to be
        // non-empty.
        detectTapGestures(onTap = { offset ->
            val winFrac = 1f / zoomScale.value
            val panOffset = panOffsetFraction.value
            val clickFrac = (panOffset + (offset.x / size.width).coerceIn(0f, 1f) * winFrac)
            scrubIndex.value = (clickFrac * (totalCount - 1)).roundToInt().coerceIn(0, totalCount - 1)
        })
    }
}
