/*
 * Fetches one rate sheet over HTTP on the IO dispatcher, parses it with VegaHubClient's record
 * parser and restamps its provenance fields as a public retail price from the direct web source.
 * Every error path, whether a non-200 status, a network timeout or malformed JSON, comes back as
 * Result.failure instead of being thrown.
 */
package com.example.lyra.core.vega.api

import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.policy.FreshnessStatus
import com.example.lyra.core.vega.policy.OperationalEntity
import com.example.lyra.core.vega.policy.PriceType
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fallback used while the hub is unreachable: reads the day's published rates straight from the
 * publisher's web source (the UPMA site named in AuthoritativeSourceRegistry). The address is the
 * system property `vega.direct.url`.
 */
object DirectUpmaClient {
    /**
     * Read again on each access, so a changed property applies from the next fetch onward.
     */
    private val sourceUrl: String
        get() = System.getProperty("vega.direct.url", "https://upma.org/rates/latest.json")

    suspend fun fetchLiveRate(): Result<UpmaRateRecord> = withContext(Dispatchers.IO) {
        try {
            val conn = URL(sourceUrl).openConnection() as HttpURLConnection
            // Both are in milliseconds; hitting either one throws, which lands in the catch below.
            conn.connectTimeout = 3000
            conn.readTimeout = 5000
            conn.setRequestProperty("Accept", "application/json")
            // Reading responseCode sends the request; any other status, other 2xx codes included,
            // is treated as a failure.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                return@withContext Result.failure(Exception("Direct source returned HTTP ${conn.responseCode}"))
            }
            val obj = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            // copy overwrites whatever parseRecord set for these four fields.
            Result.success(
                VegaHubClient().parseRecord(obj).copy(
                    priceType = PriceType.PUBLIC_RETAIL_PRICE,
                    operationalEntityScope = OperationalEntity.UPMA_ORGANIZATIONAL,
                    priceSourceName = "UPMA_DIRECT_WEB",
                    freshnessStatus = FreshnessStatus.RECENTLY_VERIFIED
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
