/*
 * Checks VegaLocalDatabase's upsert and read methods on one Robolectric database. A later write
 * replaces the row of the same date, and a blank-dated row is never stored. A zero-gold row is
 * stored but kept out of reads, and reads come back ordered by date.
 */
package com.example.lyra.vega.data

import androidx.test.core.app.ApplicationProvider
import com.example.lyra.core.vega.model.UpmaRateRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VegaLocalDatabaseTest {
    @Test
    fun upsertReplacesByDateSkipsBlankDatesAndReadsFilterAndOrder() {
        val db = VegaLocalDatabase(ApplicationProvider.getApplicationContext())
        // The table is emptied first because the database folder is kept across tests in one run.
        db.writableDatabase.delete("upma_rates", null, null)
        db.upsertRecords(
            listOf(
                UpmaRateRecord(rateDate = "2026-12-03", goldSpot = 4000.0),
                UpmaRateRecord(rateDate = "2026-12-01", goldSpot = 3900.0),
                UpmaRateRecord(rateDate = "2026-12-02", goldSpot = 0.0),
                UpmaRateRecord(rateDate = "", goldSpot = 4100.0),
            )
        )
        // Same date as an earlier row, so it replaces that row, and both spot prices come from
        // this call.
        db.upsertRecords(listOf(UpmaRateRecord(rateDate = "2026-12-01", goldSpot = 3950.0, silverSpot = 50.0)))

        val all = db.getAllRecords()
        assertEquals(listOf("2026-12-01", "2026-12-03"), all.map { it.rateDate })
        assertEquals(3950.0, all.first().goldSpot, 1e-9)
        assertEquals(50.0, all.first().silverSpot, 1e-9)
        assertEquals(2, db.getRecordCount())
        assertEquals("2026-12-03", db.getLatestRecord()?.rateDate)
        // A raw count of 3 shows the zero-gold row is stored but hidden from reads, while the
        // blank-dated row was never written.
        assertEquals(3, db.readableDatabase.rawQuery("SELECT count(*) FROM upma_rates", null).use { it.moveToFirst(); it.getInt(0) })
    }
}
