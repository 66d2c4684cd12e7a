/*
 * Pairs each commodity with a quote code, display name and price unit; copper and nickel are
 * priced per pound, crude oil per barrel.
 */
package com.example.lyra.core.vega.model

/**
 * Enum representing supported trading commodity codes.
 */
enum class CommodityType(val code: String, val displayName: String, val unit: String) {
    GOLD("GC=F", "Gold", "$/oz"),
    SILVER("SI=F", "Silver", "$/oz"),
    PLATINUM("PL=F", "Platinum", "$/oz"),
    PALLADIUM("PA=F", "Palladium", "$/oz"),
    COPPER("HG=F", "Copper", "$/lb"),
    NICKEL("NICKEL", "Nickel", "$/lb"),
    CRUDE_OIL("CL=F", "Crude Oil", "$/bbl")
}
