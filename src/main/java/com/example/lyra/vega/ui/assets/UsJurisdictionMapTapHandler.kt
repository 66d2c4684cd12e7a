package com.example.lyra.vega.ui.assets

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Listens for taps on the US jurisdiction map; taps are currently ignored.
 */
internal object UsJurisdictionMapTapHandler : PointerInputEventHandler {
    /**
     * Runs as a pointer-input handler; detectTapGestures suspends until the pointer scope is
     * cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        // Taps are consumed here but produce no action.
        detectTapGestures(onTap = { _ ->
            // Tap hit testing is not implemented.
        })
    }
}
