package com.example.lyra.core.vega.api

/**
 * Where the shown rates came from: the LAN hub, the publisher's web source directly while the hub
 * is unreachable, or only the local cache.
 */
enum class DataSourceMode {
    /**
     * Entries follow the class comment's order: hub, direct web source, then cache.
     */
    SBX_ONLINE,
    DIRECT_WEB,
    OFFLINE_CACHED
}
