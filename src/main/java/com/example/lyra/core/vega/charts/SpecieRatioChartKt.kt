package com.example.lyra.core.vega.charts

// Maps a ratio value to a y coordinate in the ratio subplot, with higher values nearer the top
private fun ratioToY(minRatioVal: Float, ratioRange: Float, ratioSubplotHeight: Float, v: Double): Float {
    // Clamping keeps out-of-range ratios on the subplot edges; e.g. min 0, range 2, v 1 gives norm
    // 0.5.
    val norm = ((v.toFloat() - minRatioVal) / ratioRange).coerceIn(0f, 1f)
    return (1f - norm) * ratioSubplotHeight
}

// X coordinate of the point at this index, relative to the visible window and scaled to width w
private fun Int.indexToX(totalCount: Int, visibleStart: Float, windowSize: Float, w: Float): Float {
    // Divides by totalCount - 1 so index 0 maps to 0 and the last index to 1, e.g. index 2 of 5
    // gives 0.5.
    val frac = this.toFloat() / (totalCount - 1)
    return ((frac - visibleStart) / windowSize) * w
}
