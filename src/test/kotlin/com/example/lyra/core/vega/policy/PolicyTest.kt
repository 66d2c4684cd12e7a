/*
 * Tests the policy package. PolicyManager must hold back a numeric change of threefold or more in
 * either direction, while still logging it. DepositRewardsPolicy must split a liquidation into a
 * part covered by points at zero spread and an uncovered part that pays the spread.
 * VaultingFeePolicy must pick the rate for each asset, and AuthoritativeSourceRegistry must report
 * conflicts and an overall freshness.
 */
package com.example.lyra.core.vega.policy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class PolicyTest {

    @Test
    fun policyManagerHoldsBackAThreefoldChange() {
        val manager = PolicyManager()
        val original = manager.activeVersion
        val next = original.copy(versionId = "ALPINE-2026-V2")

        listOf("30.0", "3.3").forEach { jump ->
            val event = manager.updatePolicy(next, "standardGoldBuybackSpreadPct", "10.0", jump)
            assertEquals(ChangeClassification.CRITICAL, event.classification)
            assertEquals(listOf(AnomalyFlag.MAJOR_NUMERIC_CHANGE, AnomalyFlag.MANUAL_REVIEW_REQUIRED), event.anomalyFlags)
            assertSame(original, manager.activeVersion)
        }
        // Held-back changes still go into the change log (2 entries) but add nothing to the
        // version history.
        assertEquals(1, manager.versionHistory.size)
        assertEquals(2, manager.changeLog.size)

        // 29.9 / 10.0 = 2.99 stays under the threefold line, so the change is applied and needs
        // recalculation.
        val material = manager.updatePolicy(next, "standardGoldBuybackSpreadPct", "10.0", "29.9")
        assertEquals(ChangeClassification.MATERIAL, material.classification)
        assertTrue(material.requiresRecalculation)
        assertSame(next, manager.activeVersion)
        assertEquals(2, manager.versionHistory.size)

        // Without a positive numeric old value the check is skipped.
        assertTrue(manager.updatePolicy(next, "notes", "0", "100").anomalyFlags.isEmpty())
        // Without a field change, the new version still becomes active but is classed
        // NON_MATERIAL.
        val quiet = manager.updatePolicy(next.copy(versionId = "V3"))
        assertEquals(ChangeClassification.NON_MATERIAL, quiet.classification)
        assertFalse(quiet.requiresRecalculation)
        assertEquals("V3", manager.activeVersion.versionId)
    }

    @Test
    fun depositRewardsLiquidation() {
        val rewards = DepositRewardsPolicy(rewardPointsAvailable = 300.0)
        val q = rewards.calculateEffectiveLiquidation("silver", 1000.0)
        assertEquals(300.0, q.appliedPoints, 1e-9)
        assertEquals(300.0, q.coveredAmountUsd, 1e-9)
        assertEquals(700.0, q.uncoveredAmountUsd, 1e-9)
        // The figures fit a 20.6% silver spread: the uncovered 700 × 0.206 = 144.2 lost, and the
        // covered 300 × 0.206 = 61.8 saved. That leaves 1000 - 144.2 = 855.8 net, an effective
        // spread of 14.42%.
        assertEquals(144.2, q.standardSpreadLostUsd, 1e-9)
        assertEquals(61.8, q.zeroSpreadSavedUsd, 1e-9)
        assertEquals(855.8, q.netCashReceivedUsd, 1e-9)
        assertEquals(14.42, q.effectiveSpreadPct, 1e-9)
        assertFalse(q.isFullyCoveredAtZeroSpread)

        // Points above the gross value cover it all; the weekly limit caps explicit points.
        val full = rewards.calculateEffectiveLiquidation("GD", 200.0)
        assertTrue(full.isFullyCoveredAtZeroSpread)
        assertEquals(200.0, full.netCashReceivedUsd, 1e-9)
        assertEquals(0.0, full.effectiveSpreadPct, 1e-9)
        val capped = DepositRewardsPolicy().calculateEffectiveLiquidation("PLATINUM", 5000.0, pointsToApply = 4000.0)
        // The 4000 points asked for are cut to 2500. The other 2500 pays 250, which is 10%.
        assertEquals(2500.0, capped.appliedPoints, 1e-9)
        assertEquals(250.0, capped.standardSpreadLostUsd, 1e-9)
    }

    @Test
    fun vaultingFeesTakeEachAssetsOwnRate() {
        val fees = VaultingFeePolicy(silverDollarMonthlyPct = 0.05, silverBullionMonthlyPct = 0.03)
        // The asset names differ in case and style, yet each resolves to its own rate field.
        assertEquals(0.03, fees.getMonthlyRatePct("silver_bullion"), 1e-9)
        assertEquals(0.05, fees.getMonthlyRatePct("SD"), 1e-9)
    }

    private fun source(id: String, freshness: FreshnessStatus, hash: String = "", level: Int = AuthorityLevel.REGULATORY_OR_BENCHMARK) =
        SourceRecord(id, id, OperationalEntity.SPOT_MARKET, "", level, 0L, contentHash = hash, freshness = freshness)

    @Test
    fun sourceRegistryConflictsAndOverallFreshness() {
        val registry = AuthoritativeSourceRegistry()
        // A new registry with its default sources reports RECENTLY_VERIFIED.
        assertEquals(FreshnessStatus.RECENTLY_VERIFIED, registry.getOverallFreshness())
        val terms = registry.getSource("ALPINE_TERMS")!!
        registry.registerOrUpdate(terms.copy(contentHash = "h1"))
        registry.registerOrUpdate(terms.copy(contentHash = "h2", authorityLevel = AuthorityLevel.HISTORICAL_DOCUMENTATION))
        registry.registerOrUpdate(terms.copy(contentHash = ""))
        // h2 comes at historical authority and the next update has an empty hash, so up to this
        // point no conflict is recorded.
        assertFalse(registry.hasConflicts())
        registry.registerOrUpdate(terms.copy(contentHash = "h3"))
        registry.registerOrUpdate(terms.copy(contentHash = "h4"))
        // Only the h3-to-h4 change is reported, and the latest hash, h4, is the one stored.
        assertEquals(listOf("Conflict detected for ALPINE_TERMS: hash h3 vs h4"), registry.getConflicts())
        // A conflict on a non-critical source still marks the whole registry.
        assertEquals(FreshnessStatus.CONFLICTED, registry.getOverallFreshness())
        assertEquals("h4", registry.getSource("ALPINE_TERMS")!!.contentHash)

        fun overall(vararg s: SourceRecord) = AuthoritativeSourceRegistry(s.associateBy { it.sourceId }).getOverallFreshness()
        // A registry holding only US_MINT_AP reports UNKNOWN even though that source is LIVE.
        assertEquals(FreshnessStatus.UNKNOWN, overall(source("US_MINT_AP", FreshnessStatus.LIVE)))
        assertEquals(FreshnessStatus.LIVE, overall(source("COMEX_SPOT", FreshnessStatus.LIVE)))
        // One STALE source pulls a LIVE registry down to STALE, and SOURCE_UNAVAILABLE outranks
        // STALE.
        assertEquals(FreshnessStatus.STALE, overall(source("COMEX_SPOT", FreshnessStatus.LIVE), source("ALPINE_RATES", FreshnessStatus.STALE)))
        assertEquals(FreshnessStatus.SOURCE_UNAVAILABLE,
            overall(source("COMEX_SPOT", FreshnessStatus.SOURCE_UNAVAILABLE), source("ALPINE_RATES", FreshnessStatus.STALE)))
    }
}
