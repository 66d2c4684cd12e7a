/*
 * Checks SbxUpdateManager.isVersionNewer, which answers whether the second version string is newer
 * than the first, across a table of cases.
 */
package com.example.lyra.core.vega.update

import org.junit.Assert.assertEquals
import org.junit.Test

class SbxUpdateManagerTest {
    @Test
    fun versionsCompareNumericallyPartByPart() {
        // Keys are (installed, candidate) pairs: parts compare as numbers, so 1.5.10 beats 1.5.9,
        // and a missing part counts as zero both ways (1.5 vs 1.5.0).
        val cases = mapOf(
            ("1.5.39" to "1.6.0") to true,
            ("1.5.39" to "1.5.39") to false,
            ("1.5.39" to "1.5.4") to false,
            ("1.5.9" to "1.5.10") to true,
            ("1.5" to "1.5.1") to true,
            ("1.5.0" to "1.5") to false,
            ("2.0.0" to "1.9.9") to false,
        )
        cases.forEach { (pair, newer) -> assertEquals(pair.toString(), newer, SbxUpdateManager.isVersionNewer(pair.first, pair.second)) }
    }
}
