/*
 * Pairs an optional summary record with a history list and a total count.
 */
package com.example.lyra.core.vega.api

import com.example.lyra.core.vega.model.UpmaRateRecord

data class VegaSoundMoneyPayload(
    val summary: UpmaRateRecord?,
    val history: List<UpmaRateRecord>,
    val totalCount: Int,
)
