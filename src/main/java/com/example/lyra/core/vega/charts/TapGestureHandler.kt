/*
 * Maps a single tap to a data index for scrubbing, reading the zoom and pan state and writing the
 * chosen index into scrubIndex.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt

internal class TapGestureHandler(
    private val totalCount: Int,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures { offset ->
            val scale = zoomScale.value
            val visibleRange = 1f / scale
            val panOffset = panOffsetFraction.value
            // The tap's x maps into the visible window that starts at panOffset and is 1/scale
            // wide; e.g. scale 2, pan 0.25, tap at mid-width gives 0.5, index 50 of 101.
            val clickFraction = panOffset + ((offset.x / size.width).coerceIn(0f, 1f) * visibleRange)
            val index = (clickFraction * (totalCount - 1)).roundToInt().coerceIn(0, totalCount - 1)
            scrubIndex.value = index
        }
    }
}
