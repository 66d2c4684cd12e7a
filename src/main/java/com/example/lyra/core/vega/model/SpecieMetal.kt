/*
 * Names five metals and one commodity, each with a short symbol and a display name; CRUDE_OIL uses
 * "WTI".
 */
package com.example.lyra.core.vega.model

enum class SpecieMetal(val symbol: String, val displayName: String) {
    GOLD("Au", "Gold"),
    SILVER("Ag", "Silver"),
    PLATINUM("Pt", "Platinum"),
    PALLADIUM("Pd", "Palladium"),
    COPPER("Cu", "Copper"),
    NICKEL("Ni", "Nickel"),
    CRUDE_OIL("WTI", "Crude Oil")
}
