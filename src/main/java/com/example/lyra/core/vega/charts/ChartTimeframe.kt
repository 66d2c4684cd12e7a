package com.example.lyra.core.vega.charts

/** Toggleable lookback windows for historical chart continuums. */
enum class ChartTimeframe(val label: String, val recordCount: Int) {
    ONE_WEEK("7D", 7),
    ONE_MONTH("30D", 30),
    THREE_MONTHS("90D", 90),
    ONE_YEAR("1Y", 365),
    /**
     * Int.MAX_VALUE means no limit, so any record count is covered by this window.
     */
    ALL("ALL", Int.MAX_VALUE),
}
