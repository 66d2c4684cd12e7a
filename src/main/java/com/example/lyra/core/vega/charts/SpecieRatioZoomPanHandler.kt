/*
 * Handles pinch zoom, panning and scrubbing from one transform detector. A pinch changes zoomScale
 * and moves panOffsetFraction so the data under the fingers stays put; a move without scale change
 * pans once zoom exceeds 1.01x and otherwise sets scrubIndex from the centroid. Events with
 * neither a scale change nor horizontal pan return early.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SpecieRatioZoomPanHandler(
    private val totalCount: Int,
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>,
    private val scrubIndex: MutableState<Int?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
            if (zoom == 1f && pan.x == 0f) return@detectTransformGestures

            val oldZoom = zoomScale.value
            val newZoom = (zoomScale.value * zoom).coerceIn(1f, 8f)
            val newWindowFrac = 1f / newZoom
            val maxOffset = (1f - newWindowFrac).coerceAtLeast(0f)

            if (zoom != 1f) {
                val focusX = (centroid.x / size.width).coerceIn(0f, 1f)
                val oldWindowFrac = 1f / oldZoom
                
                // Keep relative focus fixed (zoom towards fingers)
                val targetPanOffset = panOffsetFraction.value + (focusX * oldWindowFrac) - (focusX * newWindowFrac)
                // Example: offset 0, zoom going from 1 to 2, fingers at mid-width gives 0 + 0.5 ×
                // 1 − 0.5 × 0.5 = 0.25, so data fraction 0.5 stays under the fingers.
                panOffsetFraction.value = targetPanOffset.coerceIn(0f, maxOffset)
                
                zoomScale.value = newZoom
            } else {
                if (newZoom > 1.01f) {
                    // Dragging one full width moves the offset by one window width; a leftward
                    // drag, with negative pan.x, raises the offset.
                    val offsetDelta = -(pan.x / size.width) * newWindowFrac
                    panOffsetFraction.value = (panOffsetFraction.value + offsetDelta).coerceIn(0f, maxOffset)
                } else {
                    // Near 1x the scrub maps against the whole data range, ignoring the pan
                    // offset, and truncates the index.
                    val tapFraction = centroid.x / size.width
                    scrubIndex.value = (tapFraction * (totalCount - 1)).toInt().coerceIn(0, totalCount - 1)
                }
            }
        }
    }
}
