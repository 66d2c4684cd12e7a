/*
 * Keeps one active PolicyVersion plus an append-only history and change log, and routes every
 * update through updatePolicy. That method parses the caller's old and new value strings and flags
 * a rise to 3x or more, or a drop to 0.33x or less. It then classifies the change and records a
 * PolicyChangeEvent. The event is logged every time, but the new version becomes active and enters
 * the history only when no manual review flag was raised.
 */
package com.example.lyra.core.vega.policy

/**
 * VEGA Policy Manager implementing versioning and rate anomaly detectors.
 */
class PolicyManager(initialVersion: PolicyVersion = defaultPolicyVersion()) {
    
    companion object {
        fun defaultPolicyVersion(): PolicyVersion {
            return PolicyVersion(
                versionId = "ALPINE-2026-V1",
                effectiveDate = "2026-01-01",
                retrievedAtTimestamp = System.currentTimeMillis(),
                sourceId = "ALPINE_TERMS",
                contentHash = "hash_alpine_2026_01",
                depositRewards = DepositRewardsPolicy(),
                vaultingFees = VaultingFeePolicy(),
                leaseTerms = LeasePolicy(),
                internalExchange = InternalExchangePolicy(),
                notes = "Current official Alpine Gold Exchange schedule."
            )
        }
    }

    var activeVersion: PolicyVersion = initialVersion
        private set

    /**
     * History starts with the initial version, and both public lists return copies, so callers
     * cannot alter the internal state.
     */
    private val versionHistoryList = mutableListOf<PolicyVersion>(initialVersion)
    val versionHistory: List<PolicyVersion> get() = versionHistoryList.toList()

    private val changeLogList = mutableListOf<PolicyChangeEvent>()
    val changeLog: List<PolicyChangeEvent> get() = changeLogList.toList()

    /**
     * Updates the Policy Version. Runs anomaly checks on rate values.
     * Flags numeric shifts of >=3x or <=0.33x as anomalies.
     */
    fun updatePolicy(
        newVersion: PolicyVersion,
        parameterChanged: String = "",
        oldVal: String = "",
        newVal: String = ""
    ): PolicyChangeEvent {
        val anomalies = mutableListOf<AnomalyFlag>()
        
        // Anomaly Detector: if changes >= 3x or <= 0.33x
        val oldValNum = oldVal.toDoubleOrNull()
        val newValNum = newVal.toDoubleOrNull()
        
        // Values that do not parse, or an old value of zero or below, skip detection. Example: an
        // old value of 2.0 is flagged at a new value of 6.0 or more, or at 0.66 or less.
        if (oldValNum != null && newValNum != null && oldValNum > 0.0) {
            if (newValNum >= oldValNum * 3.0 || newValNum <= oldValNum * 0.33) {
                anomalies.add(AnomalyFlag.MAJOR_NUMERIC_CHANGE)
                anomalies.add(AnomalyFlag.MANUAL_REVIEW_REQUIRED)
            }
        }

        // Determine classification
        val classification = when {
            // Order matters here: an anomaly outranks a named parameter, and a blank parameter
            // name with no anomaly gives NON_MATERIAL.
            anomalies.contains(AnomalyFlag.MAJOR_NUMERIC_CHANGE) -> ChangeClassification.CRITICAL
            parameterChanged.isNotEmpty() -> ChangeClassification.MATERIAL
            else -> ChangeClassification.NON_MATERIAL
        }

        val event = PolicyChangeEvent(
            parameterName = parameterChanged,
            oldValue = oldVal,
            newValue = newVal,
            classification = classification,
            anomalyFlags = anomalies,
            requiresRecalculation = classification == ChangeClassification.MATERIAL || classification == ChangeClassification.CRITICAL
        )

        changeLogList.add(event)

        // Freeze change if manual validation is required
        if (!anomalies.contains(AnomalyFlag.MANUAL_REVIEW_REQUIRED)) {
            versionHistoryList.add(newVersion)
            activeVersion = newVersion
        }

        return event
    }
}
