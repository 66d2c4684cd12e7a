/*
 * Holds the metadata for one retrieved source of an OperationalEntity: where it lives, its
 * authority level, its timestamps, its content hashes and its eligibility flags.
 */
package com.example.lyra.core.vega.policy

/**
 * The lastVerified and lastChanged timestamps default to retrievedAtTimestamp, so a record built
 * from only the required fields reads as both verified and changed at retrieval time.
 */
data class SourceRecord(
    val sourceId: String,
    val sourceName: String,
    val entity: OperationalEntity,
    val sourceUrl: String,
    val authorityLevel: Int,
    val retrievedAtTimestamp: Long,
    val publishedAt: String = "",
    val effectiveDate: String = "",
    val lastVerifiedAtTimestamp: Long = retrievedAtTimestamp,
    val lastChangedAtTimestamp: Long = retrievedAtTimestamp,
    val contentHash: String = "",
    val previousHash: String = "",
    val version: String = "1.0",
    val isExecutable: Boolean = false,
    val isMemberRate: Boolean = false,
    val isOfficial: Boolean = true,
    val freshness: FreshnessStatus = FreshnessStatus.RECENTLY_VERIFIED,
    val parserConfidence: Double = 1.0,
    val notes: String = "",
    val authorityUrlNeeded: Boolean = false,
    val pulse7Eligible: Boolean = false,
    val pulse30Eligible: Boolean = false
)
