/*
 * Turns pinch and drag gestures into changes of the zoom, pan and scrub state it is given. Zoom is
 * clamped to 1–8x, and the pan offset is kept within [0, 1 − 1/scale] so the visible window stays
 * inside the data. When the chart is effectively unzoomed, a horizontal drag scrubs instead of
 * panning.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TransformGestureHandler(
    private val totalCount: Int,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, _ ->
            if (zoom == 1f && pan.x == 0f) return@detectTransformGestures

            val oldScale = zoomScale.value
            val newScale = (oldScale * zoom).coerceIn(1f, 8f)
            val newVisibleRange = 1f / newScale
            val maxPan = (1f - newVisibleRange).coerceAtLeast(0f)

            if (zoom != 1f) {
                // Pinch Zoom: Anchor the chart coordinate exactly under the midpoint fingers.
                val fingerFraction = (centroid.x / size.width).coerceIn(0f, 1f)
                val oldVisibleRange = 1f / oldScale
                val chartMiddleFraction = panOffsetFraction.value + (fingerFraction * oldVisibleRange)

                // Solves for the offset that keeps the data point under the centroid fixed; e.g.
                // pan 0, scale 1→2, finger at 0.5 gives offset 0.25.
                val newOffset = (chartMiddleFraction - (fingerFraction * newVisibleRange))
                    .coerceIn(0f, maxPan)

                panOffsetFraction.value = newOffset
                zoomScale.value = newScale
            } else {
                if (newScale > 1.01f) {
                    // Zoomed-in Pan
                    val panDeltaFraction = -(pan.x / size.width) * newVisibleRange
                    panOffsetFraction.value = (panOffsetFraction.value + panDeltaFraction).coerceIn(0f, maxPan)
                } else {
                    // Single-finger scrubbing
                    val clickX = centroid.x
                    val fraction = clickX / size.width
                    // Truncates rather than rounds, and ignores the pan offset, which at this
                    // scale is below 0.01.
                    val index = (fraction * (totalCount - 1)).toInt().coerceIn(0, totalCount - 1)
                    scrubIndex.value = index
                }
            }
        }
    }
}
