/*
 * Fixes the set of parties a role can be attributed to, each pairing a display label with role
 * text; the entries carry no behavior beyond these two strings.
 */
package com.example.lyra.core.vega.policy

/**
 * Entities involved in account operation, custody and pricing, each with a description of its role.
 */
enum class OperationalEntity(val label: String, val roleDescription: String) {
    UPMA_ORGANIZATIONAL(
        label = "United Precious Metals Association (UPMA)",
        roleDescription = "Accreditation, sound-money advocacy, cooperative association governance, and educational framework."
    ),
    /**
     * Account operation and custody are split across two entries, so ledger duties and vault
     * duties map to different constants.
     */
    ALPINE_ACCOUNT(
        label = "Alpine Gold Exchange (Account Operator)",
        roleDescription = "Operational management, member ledger, web dashboard, deposits, internal specie conversions, statements, and member terms."
    ),
    LEGAL_TENDER_SERVICES(
        label = "Legal Tender Services LLC (Custody / Escrow)",
        roleDescription = "Depository oversight, commercial vault management, insured physical bullion safeguarding, and physical fulfillment."
    ),
    ALPINE_RETAIL(
        label = "Alpine Gold Retail Store",
        roleDescription = "Public non-member retail bullion pricing, spot quotes, and retail coin catalog."
    ),
    /**
     * This entry covers raw unminted metal prices, unlike the retail and statutory entries that
     * price coins.
     */
    SPOT_MARKET(
        label = "CME / COMEX / LBMA Benchmark",
        roleDescription = "Institutional paper futures and global over-the-counter physical spot benchmark prices (raw unminted metal)."
    ),
    /**
     * Its role text embeds per-coin and percentage figures, so a change to those schedules means
     * editing this string.
     */
    US_MINT_REFERENCE(
        label = "United States Mint (Statutory / AP Reference)",
        roleDescription = "Authorized Purchaser pricing schedules ($3.05/coin Ag, 3% Au) and Title 31 U.S.C. legal tender specifications."
    )
}
