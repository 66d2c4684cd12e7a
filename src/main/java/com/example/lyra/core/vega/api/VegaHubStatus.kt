/*
 * Snapshot of hub connectivity: mode defaults from isOnline, so an offline status reports
 * OFFLINE_CACHED unless it is passed explicitly.
 */
package com.example.lyra.core.vega.api

data class VegaHubStatus(
    val isOnline: Boolean,
    val serverTime: String = "",
    val latestFixDate: String = "",
    val hubHost: String = "",
    val errorMessage: String? = null,
    val mode: DataSourceMode = if (isOnline) {
        DataSourceMode.SBX_ONLINE
    } else {
        DataSourceMode.OFFLINE_CACHED
    },
)
