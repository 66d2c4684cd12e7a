/*
 * Talks to a hub server over HTTP using HttpURLConnection and org.json. It can check the hub's
 * status, read the latest rate record with its history, request an advisory text, and post rate
 * records. Every request method runs on Dispatchers.IO and walks the list from getCandidateHosts,
 * stopping at the first host that answers HTTP 200. checkStatus, fetchSoundMoney and
 * fetchAdvisorySynthesis then store that host in hubHost, so the next call tries it first. The
 * mutable hubHost is the only state the methods share, and setHubHost can replace it between
 * calls; all incoming records pass through parseRecord.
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
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the current hub host as host:port with no scheme, because each request adds its own scheme
 * prefix; the starting value comes from the vega.hub.host system property when it is set. Both
 * timeouts are in milliseconds and apply to every request, except that the advisory call uses its
 * own longer read timeout.
 */
class VegaHubClient(
    private var hubHost: String = System.getProperty("vega.hub.host", "10.0.0.62:8443"),
    private val connectTimeoutMs: Int = 3000,
    private val readTimeoutMs: Int = 5000
) {

    fun setHubHost(host: String) {
        hubHost = host.trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .removeSuffix("/")
    }

    /**
     * Builds the try order: the current host first, then a fixed partner host when the current one
     * matches one of two known hosts, otherwise the current host alone. The list therefore always
     * holds at least one entry, and distinct() keeps each host once.
     */
    private fun getCandidateHosts(): List<String> {
        val hosts = mutableListOf(hubHost)
        if (hubHost.contains("10.0.0.62")) {
            hosts.add("10.0.0.236:8443")
        } else if (hubHost.contains("10.0.0.236")) {
            hosts.add("10.0.0.62:8443")
        }
        return hosts.distinct()
    }

    /**
     * Returns an offline status instead of throwing. Each failed host overwrites the recorded
     * error, with "HTTP <code>" for a non-200 reply or the exception message otherwise, so only
     * the last host's error reaches errorMessage.
     */
    suspend fun checkStatus(): VegaHubStatus = withContext(Dispatchers.IO) {
        var lastErrorMsg = "Connection timeout"
        for (host in getCandidateHosts()) {
            try {
                val url = URL("http://$host/api/status")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = connectTimeoutMs
                conn.readTimeout = readTimeoutMs
                conn.setRequestProperty("Accept", "application/json")

                // Reading responseCode is what opens the connection, so connect failures and
                // timeouts surface here and fall to the catch block, which moves on to the next
                // host.
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val responseText = conn.inputStream.bufferedReader().use { it.readText() }
                    // A 200 reply whose body is not a JSON object throws here, and that host is
                    // also treated as failed.
                    val obj = JSONObject(responseText)
                    
                    // Remembering the host that answered puts it first in getCandidateHosts on the
                    // next call.
                    hubHost = host
                    // isOnline is true only for the exact string ONLINE, and a missing database
                    // object gives an empty latestFixDate.
                    return@withContext VegaHubStatus(
                        isOnline = obj.optString("status") == "ONLINE",
                        serverTime = obj.optString("serverTime"),
                        latestFixDate = obj.optJSONObject("database")?.optString("latestDate") ?: ""
                    )
                } else {
                    lastErrorMsg = "HTTP $responseCode"
                }
            } catch (e: Exception) {
                lastErrorMsg = e.message ?: "Connection timeout"
            }
        }
        return@withContext VegaHubStatus(
            isOnline = false,
            errorMessage = lastErrorMsg
        )
    }

    /**
     * limit is passed unchanged in the query string. The result holds the parsed latest record
     * (null when the reply has no latest object), the history in reply order, and totalRecords,
     * which falls back to the history size when the hub omits it.
     */
    suspend fun fetchSoundMoney(limit: Int = 90): Result<VegaSoundMoneyPayload> = withContext(Dispatchers.IO) {
        var lastException: Exception? = null
        for (host in getCandidateHosts()) {
            try {
                val url = URL("http://$host/api/soundmoney?limit=$limit")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = connectTimeoutMs
                conn.readTimeout = readTimeoutMs
                conn.setRequestProperty("Accept", "application/json")

                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val responseText = conn.inputStream.bufferedReader().use { it.readText() }
                    val root = JSONObject(responseText)
                    
                    val latestObj = root.optJSONObject("latest")
                    val latestRecord = latestObj?.let { parseRecord(it) }
                    
                    val historyArray = root.optJSONArray("history")
                    val historyList = mutableListOf<UpmaRateRecord>()
                    if (historyArray != null) {
                        for (i in 0 until historyArray.length()) {
                            // getJSONObject throws on a non-object entry, which drops the whole
                            // reply and moves to the next host rather than skipping just that
                            // entry.
                            val item = historyArray.getJSONObject(i)
                            historyList.add(parseRecord(item))
                        }
                    }

                    hubHost = host
                    return@withContext Result.success(VegaSoundMoneyPayload(latestRecord, historyList, root.optInt("totalRecords", historyList.size)))
                } else {
                    // Kept so that the failure Result reports the last host's problem; success on
                    // a later host discards it.
                    lastException = Exception("Hub returned HTTP $responseCode")
                }
            } catch (e: Exception) {
                lastException = e
            }
        }
        return@withContext Result.failure(lastException ?: Exception("Could not connect to SBX Hub at $hubHost"))
    }

    /**
     * Posts a JSON body that always includes forceRefresh, and includes aiProvider and apiKey only
     * when they are non-null. Without a key the same host:port is called over plain http. Missing
     * reply fields default to status SUCCESS, an empty timestamp and narrative, and aiGenerated
     * false.
     */
    suspend fun fetchAdvisorySynthesis(
        forceRefresh: Boolean = false,
        aiProvider: String? = null,
        apiKey: String? = null
    ): Result<VegaAdvisorySynthesisResult> = withContext(Dispatchers.IO) {
        var lastException: Exception? = null
        for (host in getCandidateHosts()) {
            try {
                // A provider key travels only over TLS, never in plain HTTP.
                val url = URL("${if (apiKey != null) "https" else "http"}://$host/api/soundmoney/advisory")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = connectTimeoutMs
                // A fixed 15-second read timeout replaces readTimeoutMs for this call only.
                conn.readTimeout = 15000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")

                val bodyObj = JSONObject()
                bodyObj.put("forceRefresh", forceRefresh)
                if (aiProvider != null) bodyObj.put("aiProvider", aiProvider)
                if (apiKey != null) bodyObj.put("apiKey", apiKey)

                // The body must be written before responseCode is read, because reading the code
                // sends the request.
                conn.outputStream.bufferedWriter().use { writer ->
                    writer.write(bodyObj.toString())
                }

                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val responseText = conn.inputStream.bufferedReader().use { it.readText() }
                    val root = JSONObject(responseText)
                    
                    hubHost = host
                    return@withContext Result.success(VegaAdvisorySynthesisResult(
                        status = root.optString("status", "SUCCESS"),
                        timestamp = root.optString("timestamp", ""),
                        aiGenerated = root.optBoolean("aiGenerated", false),
                        aiNarrative = root.optString("aiNarrative", "")
                    ))
                } else {
                    lastException = Exception("Hub advisory returned HTTP $responseCode")
                }
            } catch (e: Exception) {
                lastException = e
            }
        }
        return@withContext Result.failure(lastException ?: Exception("Could not fetch advisory from SBX Hub at $hubHost"))
    }

    /**
     * An empty list returns success without contacting any host. Each record is sent under the
     * hub's short keys and again under the model's own field names, so several values appear
     * twice; for example, goldOunceRate goes out as both gold1Oz and goldOunceRate. Unlike the
     * read calls, a successful push leaves hubHost unchanged.
     */
    suspend fun pushUpmaRates(rates: List<UpmaRateRecord>): Result<Boolean> = withContext(Dispatchers.IO) {
        if (rates.isEmpty()) return@withContext Result.success(true)
        var lastException: Exception? = null
        for (host in getCandidateHosts()) {
            try {
                val url = URL("http://$host/api/push")
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = connectTimeoutMs
                conn.readTimeout = readTimeoutMs
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")

                val ratesArray = JSONArray()
                for (r in rates) {
                    val obj = JSONObject()
                    obj.put("rateDate", r.rateDate)
                    obj.put("gold1Oz", r.goldOunceRate)
                    obj.put("silver1Oz", r.silverDollarRate)
                    obj.put("goldbackAer", r.goldbackOfficialPrice)
                    obj.put("goldback1", r.goldbackRate)
                    obj.put("comexGold", r.goldSpot)
                    obj.put("comexSilver", r.silverSpot)
                    obj.put("comexRatio", r.wmGsr)
                    obj.put("upmaRatio", r.upmaGeser)
                    obj.put("ratioSpread", r.spread)
                    obj.put("gold1OzSell", r.goldBuyBack)
                    obj.put("silver1OzSell", r.silverBuyBack)
                    obj.put("goldSpot", r.goldSpot)
                    obj.put("silverSpot", r.silverSpot)
                    obj.put("goldDollarRate", r.goldDollarRate)
                    obj.put("goldOunceRate", r.goldOunceRate)
                    obj.put("silverDollarRate", r.silverDollarRate)
                    obj.put("goldbackRate", r.goldbackRate)
                    obj.put("goldbackOfficialPrice", r.goldbackOfficialPrice)
                    obj.put("goldBuyBack", r.goldBuyBack)
                    obj.put("silverBuyBack", r.silverBuyBack)
                    obj.put("goldbackBuyBack", r.goldbackBuyBack)
                    obj.put("goldRateChange", r.goldRateChange)
                    obj.put("silverRateChange", r.silverRateChange)
                    obj.put("goldbackRateChange", r.goldbackRateChange)
                    obj.put("fetchedAtTimestamp", r.fetchedAtTimestamp)
                    obj.put("fetchedAtFormatted", r.fetchedAtFormatted)
                    ratesArray.put(obj)
                }

                val payload = JSONObject()
                payload.put("upmaRates", ratesArray)

                conn.outputStream.bufferedWriter().use { writer ->
                    writer.write(payload.toString())
                }

                val responseCode = conn.responseCode
                // Only 200 counts as success. Any other code is recorded, and the loop continues
                // to the next host instead of returning.
                return@withContext if (responseCode == HttpURLConnection.HTTP_OK) {
                    Result.success(true)
                } else {
                    lastException = Exception("Hub push returned HTTP $responseCode")
                    continue
                }
            } catch (e: Exception) {
                lastException = e
            }
        }
        return@withContext Result.failure(lastException ?: Exception("Could not push rates to SBX Hub at $hubHost"))
    }

    /**
     * Looks up each field by its snake_case key first, then its camelCase key, then a default, so
     * objects in either key style parse. For the Goldback and buy-back fields, values at or below
     * zero count as missing. The price type, entity scope and source name are fixed, and
     * freshnessStatus is LIVE whatever the record's age.
     */
    internal fun parseRecord(obj: JSONObject): UpmaRateRecord {
        val rateDate = obj.optString("rate_date", obj.optString("rateDate", ""))
        val goldSpot = obj.optDouble("gold_spot", obj.optDouble("goldSpot", 0.0))
        val silverSpot = obj.optDouble("silver_spot", obj.optDouble("silverSpot", 0.0))
        val goldDollarRate = obj.optDouble("gold_dollar_rate", obj.optDouble("goldDollarRate", 0.0))
        // Without an ounce rate, this is derived as fifty times the dollar rate, so a
        // goldDollarRate of 2.0 gives 100.0.
        val goldOunceRate = obj.optDouble("gold_1oz", obj.optDouble("gold1Oz", goldDollarRate * 50.0))
        // Tries silver_1oz, then silver1Oz, then silver_dollar_rate, and defaults to 0.0.
        val silverDollarRate = obj.optDouble("silver_1oz", obj.optDouble("silver1Oz", obj.optDouble("silver_dollar_rate", 0.0)))
        
        // Accept several field names for the same value, falling back to defaults when none is set
        var goldbackAer = obj.optDouble("goldback_aer", 0.0)
        if (goldbackAer <= 0.0) goldbackAer = obj.optDouble("goldbackAer", 0.0)
        if (goldbackAer <= 0.0) goldbackAer = obj.optDouble("goldback_official_price", 0.0)
        if (goldbackAer <= 0.0) goldbackAer = 8.74

        var goldbackRate = obj.optDouble("goldback_1", 0.0)
        if (goldbackRate <= 0.0) goldbackRate = obj.optDouble("goldback_rate", 0.0)
        if (goldbackRate <= 0.0) goldbackRate = obj.optDouble("goldback1", 0.0)
        // Derived as 96% of the official price, rounded to cents: with the 8.74 default, 0.96 *
        // 8.74 = 8.3904, which gives 8.39.
        if (goldbackRate <= 0.0) goldbackRate = Math.round(0.96 * goldbackAer * 100.0) / 100.0

        // Missing buy-back prices fall back to fixed margins: spot * 0.991, Goldback * 0.90
        var goldBuyBack = obj.optDouble("gold_buy_back", 0.0)
        if (goldBuyBack <= 0.0) goldBuyBack = obj.optDouble("goldBuyBack", 0.0)
        if (goldBuyBack <= 0.0) goldBuyBack = obj.optDouble("gold_1oz_sell", 0.0)
        // Derived only when the spot is positive, so with no spot the value stays 0.0; a spot of
        // 2000.0 gives 1982.0.
        if (goldBuyBack <= 0.0 && goldSpot > 0) goldBuyBack = Math.round(goldSpot * 0.991 * 100.0) / 100.0

        var silverBuyBack = obj.optDouble("silver_buy_back", 0.0)
        if (silverBuyBack <= 0.0) silverBuyBack = obj.optDouble("silverBuyBack", 0.0)
        if (silverBuyBack <= 0.0) silverBuyBack = obj.optDouble("silver_1oz_sell", 0.0)
        // A silver spot of 30.0 gives 29.73.
        if (silverBuyBack <= 0.0 && silverSpot > 0) silverBuyBack = Math.round(silverSpot * 0.991 * 100.0) / 100.0

        var goldbackBuyBack = obj.optDouble("goldback_buy_back", 0.0)
        if (goldbackBuyBack <= 0.0) goldbackBuyBack = obj.optDouble("goldbackBuyBack", 0.0)
        // Uses the possibly derived goldbackRate, so with no Goldback fields at all this becomes
        // 0.9 * 8.39 = 7.551, rounded to 7.55.
        if (goldbackBuyBack <= 0.0 && goldbackRate > 0) goldbackBuyBack = Math.round(0.9 * goldbackRate * 100.0) / 100.0

        val id = obj.optLong("id", 0L)
        val dayOfRate = obj.optString("day_of_rate", obj.optString("dayOfRate", ""))
        // When no dollar rate was given, it is recovered from the ounce rate, so 4000.0 / 50 gives
        // 80.0. If both are missing it stays 0.0.
        val effectiveGoldDollarRate = if (goldDollarRate > 0) goldDollarRate else goldOunceRate / 50.0
        // A missing timestamp becomes the time of parsing, so repeated parses of the same row get
        // different values. fetchedAtFormatted is read only from its snake_case key and defaults
        // to empty.
        val fetchedAtTimestamp = obj.optLong("fetched_at_timestamp", System.currentTimeMillis())
        val fetchedAtFormatted = obj.optString("fetched_at_formatted", "")

        return UpmaRateRecord(
            id = id,
            rateDate = rateDate,
            dayOfRate = dayOfRate,
            goldSpot = goldSpot,
            silverSpot = silverSpot,
            goldDollarRate = effectiveGoldDollarRate,
            goldOunceRate = goldOunceRate,
            silverDollarRate = silverDollarRate,
            goldbackRate = goldbackRate,
            goldbackOfficialPrice = goldbackAer,
            goldBuyBack = goldBuyBack,
            silverBuyBack = silverBuyBack,
            goldbackBuyBack = goldbackBuyBack,
            fetchedAtTimestamp = fetchedAtTimestamp,
            fetchedAtFormatted = fetchedAtFormatted,
            priceType = PriceType.OFFICIAL_ALPINE_RATE,
            operationalEntityScope = OperationalEntity.ALPINE_ACCOUNT,
            priceSourceName = "SBX_HUB_MASTER",
            freshnessStatus = FreshnessStatus.LIVE
        )
    }
}
