/*
 * Lists jurisdiction statuses, each with a display label and a badge colour stored as a Long whose
 * top byte is 0xFF, as in 0xFF00E676.
 */
package com.example.lyra.core.vega.model

enum class SpecieJurisdictionStatus(val label: String, val badgeColorHex: Long) {
    ACTIVE_SERIES("Active State Series", 0xFF00E676),
    LIMITED_SERIES("Limited / Regional Release", 0xFF00E5FF),
    LEGISLATION_ENACTED("Sound Money Legal Tender Enacted", 0xFF76FF03),
    PENDING_BILLS("Active Sound Money Legislation", 0xFFFFD600),
    SALES_TAX_EXEMPT("Bullion Sales-Tax Exempt", 0xFFB0BEC5),
    RESTRICTED("Sales-Taxed / Restrictive", 0xFFFF5252)
}
