/*
 * Holds the state behind the Vega screen: cached rate records, the hub link, the analysis outputs
 * and the update check, each exposed as a read-only StateFlow over a private MutableStateFlow.
 * Records reach the flows by one of three paths: the local database, a hub sync that merges the
 * remote feed into that database, or a direct web fetch when the hub cannot be used. Each path
 * then passes the newest record to recalculateLateralMetrics and recalculateAdvisory. User inputs
 * (target ratio, USD amount, exit ratio) are stored even when no record exists yet, so that the
 * next recalculation picks them up.
 */
package com.example.lyra.vega.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.lyra.core.vega.api.DataSourceMode
import com.example.lyra.core.vega.api.DirectUpmaClient
import com.example.lyra.core.vega.api.VegaHubClient
import com.example.lyra.core.vega.api.VegaHubStatus
import com.example.lyra.core.vega.math.LateralAnalysisEngine
import com.example.lyra.core.vega.math.RotationSimulationResult
import com.example.lyra.core.vega.math.SpecieAdvisoryEngine
import com.example.lyra.core.vega.math.SpecieAdvisoryReport
import com.example.lyra.core.vega.math.SpecieAssetType
import com.example.lyra.core.vega.math.SpecieCrossRateDecomposition
import com.example.lyra.core.vega.math.SpecieLadderResult
import com.example.lyra.core.vega.math.TargetRatioProjection
import com.example.lyra.core.vega.model.UpmaRateRecord
import com.example.lyra.core.vega.update.AppUpdateInfo
import com.example.lyra.core.vega.update.SbxUpdateManager
import com.example.lyra.vega.data.VegaLocalDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Every coroutine runs in viewModelScope, so pending syncs, synthesis requests and update checks
 * are cancelled when the ViewModel is cleared.
 */
class VegaViewModel(application: Application) : AndroidViewModel(application) {
    private val db = VegaLocalDatabase.getInstance(application)
    private val hubClient = VegaHubClient()

    // 1. Available temporal records (chronological)
    private val _records = MutableStateFlow<List<UpmaRateRecord>>(emptyList())
    val records: StateFlow<List<UpmaRateRecord>> = _records.asStateFlow()

    // 2. Latest active point
    private val _latestRecord = MutableStateFlow<UpmaRateRecord?>(null)
    val latestRecord: StateFlow<UpmaRateRecord?> = _latestRecord.asStateFlow()

    // 3. LAN Hub connection health feed
    private val _hubStatus = MutableStateFlow(VegaHubStatus(isOnline = false))
    val hubStatus: StateFlow<VegaHubStatus> = _hubStatus.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()

    // 4. Core lateral arbitrage telemetry states
    private val _hubHost = MutableStateFlow(System.getProperty("vega.hub.host", "10.0.0.62:8443"))
    val hubHost: StateFlow<String> = _hubHost.asStateFlow()

    private val _targetGsr = MutableStateFlow(55.0)
    val targetGsr: StateFlow<Double> = _targetGsr.asStateFlow()

    private val _usdAmount = MutableStateFlow(10000.0)
    val usdAmount: StateFlow<Double> = _usdAmount.asStateFlow()

    private val _targetProjection = MutableStateFlow<TargetRatioProjection?>(null)
    val targetProjection: StateFlow<TargetRatioProjection?> = _targetProjection.asStateFlow()

    private val _crossRateDecomposition = MutableStateFlow<SpecieCrossRateDecomposition?>(null)
    val crossRateDecomposition: StateFlow<SpecieCrossRateDecomposition?> = _crossRateDecomposition.asStateFlow()

    /**
     * Backed by the same flow as crossRateDecomposition, so both always emit the same value.
     */
    val arbitrageConvergence: StateFlow<SpecieCrossRateDecomposition?> = _crossRateDecomposition.asStateFlow()

    private val _rotationExitRatio = MutableStateFlow(50.0)
    val rotationExitRatio: StateFlow<Double> = _rotationExitRatio.asStateFlow()

    private val _rotationSimulation = MutableStateFlow<RotationSimulationResult?>(null)
    val rotationSimulation: StateFlow<RotationSimulationResult?> = _rotationSimulation.asStateFlow()

    private val _specieLadder = MutableStateFlow<SpecieLadderResult?>(null)
    val specieLadder: StateFlow<SpecieLadderResult?> = _specieLadder.asStateFlow()

    // 5. Advisory trade validation engine report caches (on-device deterministic analysis)
    private val _advisoryReport = MutableStateFlow<SpecieAdvisoryReport?>(null)
    val advisoryReport: StateFlow<SpecieAdvisoryReport?> = _advisoryReport.asStateFlow()

    private val _aiNarrative = MutableStateFlow<String?>(null)
    val aiNarrative: StateFlow<String?> = _aiNarrative.asStateFlow()

    private val _isGeneratingAi = MutableStateFlow(false)
    val isGeneratingAi: StateFlow<Boolean> = _isGeneratingAi.asStateFlow()

    private val _aiTimestamp = MutableStateFlow<String?>(null)
    val aiTimestamp: StateFlow<String?> = _aiTimestamp.asStateFlow()

    
    // Auto-update controls states
    private val _updateInfo = MutableStateFlow<AppUpdateInfo?>(null)
    val updateInfo: StateFlow<AppUpdateInfo?> = _updateInfo.asStateFlow()

    private val _isCheckingUpdates = MutableStateFlow(false)
    val isCheckingUpdates: StateFlow<Boolean> = _isCheckingUpdates.asStateFlow()

    private val _selectedAssetType = MutableStateFlow(SpecieAssetType.GOLDBACK)
    val selectedAssetType: StateFlow<SpecieAssetType> = _selectedAssetType.asStateFlow()

    companion object {
        // Sent as the installed version to the update check, and reused as both installed and
        // latest version when that check throws.
        const val VERSION_NAME = "1.5.39"
    }

    /**
     * Both calls launch coroutines without waiting. The cache load runs on IO while the sync
     * starts on the main dispatcher, so either one may write _records and _latestRecord last.
     */
    init {
        loadLocalCache()
        syncWithHub()
    }

    fun selectAssetType(asset: SpecieAssetType) {
        _selectedAssetType.value = asset
    }


    /**
     * Drops records with a blank date or a non-positive gold spot. It takes the last survivor as
     * the latest, so it relies on getAllRecords returning them in date order. If nothing survives,
     * it asks the database for its latest record, which the filter never checked; a null result
     * leaves the analysis flows unchanged.
     */
    fun loadLocalCache() {
        viewModelScope.launch(Dispatchers.IO) {
            db.ensureSeeded()
            val all = db.getAllRecords()
                .filter { it.rateDate.isNotBlank() && it.goldSpot > 0 }
            val latest = all.lastOrNull() ?: db.getLatestRecord()
            _records.value = all
            _latestRecord.value = latest
            
            recalculateLateralMetrics(latest)
            recalculateAdvisory(latest, all)
        }
    }

    fun setHubHost(host: String) {
        // Trimmed before it is stored or sent, so stray spaces from text input never reach the
        // client. The sync that follows uses the new host at once.
        val sanitized = host.trim()
        _hubHost.value = sanitized
        hubClient.setHubHost(sanitized)
        syncWithHub()
    }

    /**
     * With no latest record, the ratio is only stored. recalculateLateralMetrics reads it later
     * from _targetGsr.
     */
    fun setTargetGsr(ratio: Double) {
        _targetGsr.value = ratio
        _latestRecord.value?.let { latest ->
            _targetProjection.value = LateralAnalysisEngine.projectRatioShift(latest, ratio)
        }
    }

    /**
     * Same pattern as setTargetGsr: the ladder is rebuilt now if a record exists, and otherwise on
     * the next recalculation.
     */
    fun setUsdAmount(amount: Double) {
        _usdAmount.value = amount
        _latestRecord.value?.let { latest ->
            _specieLadder.value = LateralAnalysisEngine.buildSpecieLadder(amount, latest)
        }
    }

    /**
     * Order on success: mark the hub online, fetch the feed, upsert history and then the summary,
     * re-read the filtered table, push back local records dated after the feed's latest, publish
     * the results, and finally request AI synthesis. If the hub is offline, or anything here
     * throws, the direct web fallback runs. If the feed result is a failure, nothing else happens:
     * the status stays online and no fallback runs.
     */
    fun syncWithHub() {
        viewModelScope.launch {
            _isSyncing.value = true
            try {
                val statusResult = hubClient.checkStatus()
                if (statusResult.isOnline) {
                    // Pull unified SBX live + history
                    _hubStatus.value = statusResult.copy(mode = DataSourceMode.SBX_ONLINE)
                    val feedResult = hubClient.fetchSoundMoney(180)
                    if (feedResult.isSuccess) {
                        val feed = feedResult.getOrThrow()
                        if (feed.history.isNotEmpty()) {
                            db.upsertRecords(feed.history)
                        }
                        feed.summary?.let { db.upsertRecords(listOf(it)) }

                        val all = db.getAllRecords()
                            .filter { it.rateDate.isNotBlank() && it.goldSpot > 0 }
                        val remoteLatestDate = (feed.summary?.rateDate ?: feed.history.lastOrNull()?.rateDate).orEmpty()

                        // Dates are compared as strings, so this matches chronological order only
                        // for fixed-width, year-first date formats.
                        val newer = all.filter { it.rateDate > remoteLatestDate }
                        if (newer.isNotEmpty()) {
                            try {
                                hubClient.pushUpmaRates(newer)
                            } catch (e: Exception) {
                                // Pushing local records back to the hub is best-effort
                            }
                        }

                        // Same rule as loadLocalCache: the last filtered record wins, and the
                        // database is asked only when the filtered list is empty.
                        val latest = all.lastOrNull() ?: db.getLatestRecord()

                        _records.value = all
                        _latestRecord.value = latest
                        recalculateLateralMetrics(latest)
                        recalculateAdvisory(latest, all)
                        requestAiSynthesis(false)
                    }
                } else {
                    attemptDirectWebFallback(statusResult.errorMessage)
                }
            } catch (e: Exception) {
                attemptDirectWebFallback(e.message)
            } finally {
                // Runs on every exit path, including after the fallback, so the syncing flag
                // cannot stay stuck on.
                _isSyncing.value = false
            }
        }
    }

    /**
     * On success, the fetched record is merged into the database and the table is re-read. The
     * status is marked DIRECT_WEB, carrying that record's date as the latest fix. On failure, only
     * the status changes to OFFLINE_CACHED, and the records already loaded from the cache stay on
     * screen. The error shown prefers the hub's message, then the fetch error, then a fixed text.
     */
    private suspend fun attemptDirectWebFallback(hubError: String?) {
        val fallbackResult = DirectUpmaClient.fetchLiveRate()
        fallbackResult.onSuccess { directRecord ->
            db.upsertRecords(listOf(directRecord))
            val all = db.getAllRecords()
                .filter { it.rateDate.isNotBlank() && it.goldSpot > 0 }
            // Falls back to the fetched record itself if the filter removed everything, including
            // that record.
            val latest = all.lastOrNull() ?: directRecord
            
            _records.value = all
            _latestRecord.value = latest
            _hubStatus.value = VegaHubStatus(
                isOnline = false, 
                hubHost = "",
                latestFixDate = directRecord.rateDate,
                errorMessage = null,
                mode = DataSourceMode.DIRECT_WEB
            )
            recalculateLateralMetrics(latest)
            recalculateAdvisory(latest, all)
        }.onFailure {
            _hubStatus.value = VegaHubStatus(
                isOnline = false, 
                errorMessage = hubError ?: it.message ?: "Offline Cached",
                mode = DataSourceMode.OFFLINE_CACHED
            )
        }
    }

    /**
     * Passes the same third argument, 1.0, as recalculateLateralMetrics, so a manual change and a
     * full recalculation produce the same simulation for the same inputs.
     */
    fun setRotationExitRatio(exitRatio: Double) {
        _rotationExitRatio.value = exitRatio
        _latestRecord.value?.let { latest ->
            _rotationSimulation.value = LateralAnalysisEngine.simulateGoldToSilverRotation(latest, exitRatio, 1.0)
        }
    }

    /**
     * Recomputes all four lateral outputs from one record and the currently stored inputs. A null
     * record leaves the earlier outputs in place.
     */
    private fun recalculateLateralMetrics(record: UpmaRateRecord?) {
        record ?: return
        _targetProjection.value = LateralAnalysisEngine.projectRatioShift(record, _targetGsr.value)
        _crossRateDecomposition.value = LateralAnalysisEngine.decomposeCrossRate(record)
        _specieLadder.value = LateralAnalysisEngine.buildSpecieLadder(_usdAmount.value, record)
        _rotationSimulation.value = LateralAnalysisEngine.simulateGoldToSilverRotation(record, _rotationExitRatio.value, 1.0)
    }

    /**
     * The report is replaced on every call, but the narrative is filled in only while it is null.
     * So the first on-device narrative, or an AI narrative, stays until requestAiSynthesis
     * overwrites it.
     */
    private fun recalculateAdvisory(latest: UpmaRateRecord?, allRecords: List<UpmaRateRecord>) {
        latest ?: return
        val report = SpecieAdvisoryEngine.generateReport(latest, allRecords)
        _advisoryReport.value = report
        if (_aiNarrative.value == null) {
            _aiNarrative.value = report.analyticalNarrative
        }
    }

    /**
     * Replaces the narrative and timestamp together, and only when the hub returns a non-blank
     * narrative. A failed result or an exception leaves both as they were, while isGeneratingAi is
     * always cleared.
     */
    fun requestAiSynthesis(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            _isGeneratingAi.value = true
            try {
                val result = hubClient.fetchAdvisorySynthesis(forceRefresh)
                if (result.isSuccess) {
                    val ai = result.getOrThrow()
                    if (ai.aiNarrative.isNotBlank()) {
                        _aiNarrative.value = ai.aiNarrative
                        _aiTimestamp.value = ai.timestamp
                    }
                }
            } catch (e: Exception) {
                // Keep the on-device narrative when synthesis fails
            } finally {
                _isGeneratingAi.value = false
            }
        }
    }
    fun checkForUpdates() {
        viewModelScope.launch {
            _isCheckingUpdates.value = true
            try {
                val host = _hubHost.value
                // A host without a colon gets the default port appended, so "hub" becomes
                // "hub:8443". A host that already contains a colon is passed on unchanged.
                val cleanHost = if (host.contains(":")) host else "$host:8443"
                val result = SbxUpdateManager.checkForUpdates(
                    hubHost = cleanHost,
                    isVega = true,
                    installedVersion = VERSION_NAME
                )
                _updateInfo.value = result
            } catch (e: Exception) {
                // Because latest equals installed and isUpdateAvailable is false, this offline
                // result never offers an update. Its hubHost is the raw host, not the host with
                // the port added.
                _updateInfo.value = AppUpdateInfo(
                    appName = "VEGA",
                    isVega = true,
                    installedVersion = VERSION_NAME,
                    latestVersion = VERSION_NAME,
                    isUpdateAvailable = false,
                    apkFilename = "",
                    downloadPath = "",
                    hubHost = _hubHost.value,
                    isOffline = true,
                    errorMessage = e.message
                )
            } finally {
                _isCheckingUpdates.value = false
            }
        }
    }

    /**
     * Setting null clears any result, including the offline one built after an exception.
     */
    fun dismissUpdateDialog() {
        _updateInfo.value = null
    }
}
