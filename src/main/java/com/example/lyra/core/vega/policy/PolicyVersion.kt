package com.example.lyra.core.vega.policy

/**
 * VEGA Version Model representing structured pricing terms and version controls.
 */
data class PolicyVersion(
    val versionId: String,
    val effectiveDate: String,
    val retrievedAtTimestamp: Long,
    val sourceId: String,
    val contentHash: String,
    val depositRewards: DepositRewardsPolicy = DepositRewardsPolicy(),
    val vaultingFees: VaultingFeePolicy = VaultingFeePolicy(),
    val leaseTerms: LeasePolicy = LeasePolicy(),
    val internalExchange: InternalExchangePolicy = InternalExchangePolicy(),
    val notes: String = ""
)
