/*
 * Applies pinch zoom and horizontal pan to the shared zoomScale and panOffsetFraction that the
 * scrub handlers read. The offset is not moved toward the pinch centroid, so zooming in keeps the
 * window's left edge unless the clamp shifts it.
 */
package com.example.lyra.core.vega.charts

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SpecieMacroZoomPanHandler(
    private val zoomScale: MutableState<Float>,
    private val panOffsetFraction: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
            val currentZoom = zoomScale.value
            // Zoom stays between 1x and 8x.
            val newZoom = (currentZoom * zoom).coerceIn(1f, 8f)
            zoomScale.value = newZoom
            
            if (newZoom > 1f) {
                // Largest offset that keeps the window's end at the data's end; at zoom 4 it is
                // 0.75.
                val maxOffset = 1f - (1f / newZoom)
                // Panning translation: left-drag moves window right
                val dataShiftFraction = -(pan.x / (size.width * newZoom))
                val currentOffset = panOffsetFraction.value
                panOffsetFraction.value = (currentOffset + dataShiftFraction).coerceIn(0f, maxOffset)
            } else {
                // At 1x the whole range is visible, so the offset resets to 0.
                panOffsetFraction.value = 0f
            }
        }
    }
}
