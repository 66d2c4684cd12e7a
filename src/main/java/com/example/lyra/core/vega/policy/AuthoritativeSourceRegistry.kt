/*
 * Keeps a mutable map of source records keyed by id, seeded from defaultSources unless another map
 * is passed in, plus a growing list of conflict messages. registerOrUpdate always stores the
 * incoming record. Before doing so, it adds a message if the record it replaces has the same
 * authority level and a different non-empty content hash. getOverallFreshness looks only at the
 * ALPINE_RATES and COMEX_SPOT entries and the conflict list to produce one status. Callers can
 * therefore change the overall status only by updating those two ids or by triggering a conflict.
 */
package com.example.lyra.core.vega.policy

/**
 * Records authoritative sources, flags content-hash conflicts between them, and derives overall freshness.
 */
class AuthoritativeSourceRegistry(
    initialSources: Map<String, SourceRecord> = defaultSources()
) {
    /**
     * The HashMap constructor copies the entries, so later updates never change the caller's
     * initial map.
     */
    private val sources: HashMap<String, SourceRecord> = HashMap(initialSources)
    /**
     * Messages are only ever added here. Once one exists, hasConflicts stays true and
     * getOverallFreshness returns CONFLICTED for the life of this registry.
     */
    private val conflicts: MutableList<String> = ArrayList()

    fun getSource(sourceId: String): SourceRecord? {
        // Returns null for an id that was never registered.
        return sources[sourceId]
    }

    fun getAllSources(): List<SourceRecord> {
        // Returns a snapshot whose order follows HashMap iteration, not the order in which records
        // were registered.
        return sources.values.toList()
    }

    /**
     * Add or update an authoritative source record. If snapshot details conflict, register conflict.
     */
    fun registerOrUpdate(record: SourceRecord) {
        // The first registration of an id has nothing to compare against, so it can never record a
        // conflict.
        val existing = sources[record.sourceId]
        // Example: the stored hash is "a" at level 3. A new record with hash "b" at level 3 logs a
        // conflict. The same record at level 2, or with an empty hash on either side, logs
        // nothing.
        if (existing != null) {
            // Same authority level but a different non-empty content hash counts as a conflict
            if (existing.contentHash.isNotEmpty() && record.contentHash.isNotEmpty() && 
                existing.contentHash != record.contentHash &&
                existing.authorityLevel == record.authorityLevel) {
                val conflictMsg = "Conflict detected for ${record.sourceId}: hash ${existing.contentHash} vs ${record.contentHash}"
                conflicts.add(conflictMsg)
            }
        }
        // The record is replaced even after a conflict, so the next update is compared against
        // this newer hash.
        sources[record.sourceId] = record
    }

    fun hasConflicts(): Boolean = conflicts.isNotEmpty()
    /**
     * Returns a copy, so callers cannot clear or alter the recorded conflicts.
     */
    fun getConflicts(): List<String> = conflicts.toList()

    /**
     * Compute overall freshness from the critical sources (ALPINE_RATES and COMEX_SPOT) and any recorded conflicts.
     */
    fun getOverallFreshness(): FreshnessStatus {
        // listOfNotNull drops whichever critical id is absent, so a single present critical source
        // decides the result on its own.
        val criticalSources = listOfNotNull(sources["ALPINE_RATES"], sources["COMEX_SPOT"])
        // UNKNOWN is returned only when both critical ids are missing, and this check runs before
        // the conflict check, so conflicts are ignored in that case.
        if (criticalSources.isEmpty()) return FreshnessStatus.UNKNOWN
        
        // The order of these checks sets the priority: CONFLICTED, then SOURCE_UNAVAILABLE, then
        // STALE, then LIVE. With the defaults, ALPINE_RATES is RECENTLY_VERIFIED and COMEX_SPOT is
        // LIVE, so the result falls through to RECENTLY_VERIFIED.
        if (conflicts.isNotEmpty()) return FreshnessStatus.CONFLICTED
        if (criticalSources.any { it.freshness == FreshnessStatus.SOURCE_UNAVAILABLE }) {
            return FreshnessStatus.SOURCE_UNAVAILABLE
        }
        if (criticalSources.any { it.freshness == FreshnessStatus.STALE }) {
            return FreshnessStatus.STALE
        }
        if (criticalSources.all { it.freshness == FreshnessStatus.LIVE }) {
            return FreshnessStatus.LIVE
        }
        // Any mix that is not all LIVE and hits none of the earlier cases, including any other
        // status value, lands here.
        return FreshnessStatus.RECENTLY_VERIFIED
    }

    companion object {
        fun defaultSources(): Map<String, SourceRecord> {
            // A single timestamp is shared by every default record, and each call to
            // defaultSources takes a new one.
            val now = System.currentTimeMillis()
            // Each map key matches the record's own sourceId. Lookups use the key, while
            // registerOrUpdate uses record.sourceId, so a mismatch would split one source across
            // two entries.
            return mapOf(
                "ALPINE_RATES" to SourceRecord(
                    sourceId = "ALPINE_RATES",
                    sourceName = "Alpine Gold Daily Fix & Rates Schedule",
                    entity = OperationalEntity.ALPINE_ACCOUNT,
                    authorityUrlNeeded = true,
                    sourceUrl = "https://alpinegold.com",
                    authorityLevel = AuthorityLevel.OFFICIAL_ALPINE_RATES_FEES,
                    retrievedAtTimestamp = now,
                    effectiveDate = "2026-09-14",
                    pulse7Eligible = true,
                    pulse30Eligible = true,
                    freshness = FreshnessStatus.RECENTLY_VERIFIED,
                    notes = "Daily fix for Gold Dollars, Silver Dollars, Goldbacks, and buybacks."
                ),
                "ALPINE_TERMS" to SourceRecord(
                    sourceId = "ALPINE_TERMS",
                    sourceName = "Alpine Gold Member Agreement & Vaulting Schedule",
                    entity = OperationalEntity.ALPINE_ACCOUNT,
                    authorityUrlNeeded = true,
                    sourceUrl = "https://alpinegold.com",
                    authorityLevel = AuthorityLevel.OFFICIAL_ALPINE_ACCOUNT_DOC,
                    retrievedAtTimestamp = now,
                    effectiveDate = "2026-01-01",
                    pulse7Eligible = false,
                    pulse30Eligible = true,
                    freshness = FreshnessStatus.RECENTLY_VERIFIED,
                    notes = "Vaulting fees: 0.05%/mo Ag & GD (0-500), 0.02%/mo GD (500+) & Au Bullion; Goldbacks 0%."
                ),
                "UPMA_GOVERNANCE" to SourceRecord(
                    sourceId = "UPMA_GOVERNANCE",
                    sourceName = "UPMA Non-Profit Association Charter",
                    entity = OperationalEntity.UPMA_ORGANIZATIONAL,
                    authorityUrlNeeded = true,
                    sourceUrl = "https://upma.org",
                    authorityLevel = AuthorityLevel.OFFICIAL_UPMA_DOC,
                    retrievedAtTimestamp = now,
                    effectiveDate = "2026-01-01",
                    pulse7Eligible = false,
                    pulse30Eligible = true,
                    freshness = FreshnessStatus.RECENTLY_VERIFIED,
                    notes = "Cooperative accreditation and legal tender advocacy framework."
                ),
                "COMEX_SPOT" to SourceRecord(
                    sourceId = "COMEX_SPOT",
                    sourceName = "COMEX / CME Precious Metals Benchmark",
                    entity = OperationalEntity.SPOT_MARKET,
                    authorityUrlNeeded = true,
                    sourceUrl = "https://cmegroup.com",
                    authorityLevel = AuthorityLevel.REGULATORY_OR_BENCHMARK,
                    retrievedAtTimestamp = now,
                    effectiveDate = "2026-09-14",
                    pulse7Eligible = false,
                    pulse30Eligible = false,
                    freshness = FreshnessStatus.LIVE,
                    notes = "Institutional spot market benchmark for unminted fine bullion."
                ),
                "US_MINT_AP" to SourceRecord(
                    sourceId = "US_MINT_AP",
                    sourceName = "United States Mint Bullion AP Schedule",
                    entity = OperationalEntity.US_MINT_REFERENCE,
                    authorityUrlNeeded = true,
                    sourceUrl = "https://usmint.gov",
                    authorityLevel = AuthorityLevel.REGULATORY_OR_BENCHMARK,
                    retrievedAtTimestamp = now,
                    effectiveDate = "2026-01-01",
                    pulse7Eligible = false,
                    pulse30Eligible = false,
                    freshness = FreshnessStatus.RECENTLY_VERIFIED,
                    notes = "Wholesale AP markups: $3.05/coin Silver Eagles, 3% Gold Eagles."
                )
            )
        }
    }
}
