/*
 * Keeps a local SQLite cache of dated rate records and fills it from a JSON asset bundled with the
 * app. A single shared instance comes from getInstance, and Android's open helper calls onCreate,
 * onUpgrade and onOpen, each of which can lead to seedInitialHistory. On every open,
 * checkAndSeedIfEmpty re-runs the seed while fewer than 2800 rows have a date and positive gold
 * and platinum values. Callers write through upsertRecords and read through getAllRecords,
 * getLatestRecord and getRecordCount, which all hide rows with an empty date or a non-positive
 * gold_spot. Both write paths replace any row that shares a rate_date, so seeding and fresh data
 * overwrite by date instead of adding duplicates.
 */
package com.example.lyra.vega.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.lyra.core.vega.model.UpmaRateRecord
import org.json.JSONArray
import org.json.JSONObject

/**
 * VegaLocalDatabase — SQLiteOpenHelper database for locally cached historical UPMA rates.
 *
 * Manages the `upma_rates` table, seeded from the bundled `upma_history_seed.json` asset.
 */
class VegaLocalDatabase(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "vega_companion.db"
        /**
         * Raising this number makes the helper call onUpgrade with the stored version, which
         * handles only versions below 2 and below 3.
         */
        private const val DATABASE_VERSION = 3

        private const val TABLE_UPMA_RATES = "upma_rates"

        /**
         * The volatile field lets getInstance read it without a lock, and the second null check
         * inside synchronized ensures that threads racing on first use construct at most one
         * helper.
         */
        @Volatile
        private var INSTANCE: VegaLocalDatabase? = null

        fun getInstance(context: Context): VegaLocalDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context is stored, so the long-lived singleton holds no
                // Activity, yet it can still open the seed asset.
                INSTANCE ?: VegaLocalDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint on rate_date is what turns CONFLICT_REPLACE into an upsert keyed
        // by date. SQLite's REPLACE deletes the old row and inserts a new one, so a replaced date
        // gets a fresh id.
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS $TABLE_UPMA_RATES (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                rate_date TEXT NOT NULL UNIQUE,
                day_of_rate TEXT,
                previous_day_of_rate TEXT,
                gold_spot REAL,
                silver_spot REAL,
                gold_dollar_rate REAL,
                gold_ounce_rate REAL,
                silver_dollar_rate REAL,
                goldback_rate REAL,
                goldback_official_price REAL,
                gold_buy_back REAL,
                silver_buy_back REAL,
                goldback_buy_back REAL,
                platinum_spot REAL DEFAULT 0.0,
                copper_spot REAL DEFAULT 0.0,
                nickel_spot REAL DEFAULT 0.0,
                gold_rate_change TEXT,
                silver_rate_change TEXT,
                goldback_rate_change TEXT,
                fetched_at_timestamp INTEGER,
                fetched_at_formatted TEXT
            );
        """
        )
        // The descending index on rate_date serves the ORDER BY rate_date queries in the read
        // methods.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_vega_rate_date ON $TABLE_UPMA_RATES (rate_date DESC);")

        // Seed initial historical database from assets/upma_history_seed.json
        seedInitialHistory(db)
    }

    /**
     * Databases older than version 2 lose all their rows and are rebuilt. Databases at version 2
     * keep their rows and only gain the three metal columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 2) {
            // The drop must come first, because onCreate uses CREATE TABLE IF NOT EXISTS and would
            // otherwise leave the old table shape in place.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_UPMA_RATES")
            onCreate(db)
        } else if (oldVersion < 3) {
            // Safely add the missing metals columns without dropping our historical data!
            try {
                // Each ALTER has its own try, so an error on one column, such as a column that
                // already exists, does not stop the other two from being added.
                db.execSQL("ALTER TABLE $TABLE_UPMA_RATES ADD COLUMN platinum_spot REAL DEFAULT 0.0")
            } catch (e: Exception) { }
            try {
                db.execSQL("ALTER TABLE $TABLE_UPMA_RATES ADD COLUMN copper_spot REAL DEFAULT 0.0")
            } catch (e: Exception) { }
            try {
                db.execSQL("ALTER TABLE $TABLE_UPMA_RATES ADD COLUMN nickel_spot REAL DEFAULT 0.0")
            } catch (e: Exception) { }
            
            // Trigger a fresh seed run to backfill the newly added metals into all historical records
            seedInitialHistory(db)
        }
    }

    /**
     * onOpen runs on every open, after any onCreate or onUpgrade. The seed check therefore repeats
     * each time the helper opens the database, and it also runs right after onCreate has already
     * seeded.
     */
    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        // Check if database has enough valid rows, and seed if necessary
        checkAndSeedIfEmpty(db)
    }

    /**
     * Re-seeds when too few complete rows exist. Any failure is swallowed so the open that
     * triggered it still succeeds.
     */
    private fun checkAndSeedIfEmpty(db: SQLiteDatabase) {
        try {
            var validCount = 0
            // Only rows with positive gold and platinum are counted. Rows kept from version 2 have
            // platinum_spot at its 0.0 default, so they count only once the seed has backfilled
            // them.
            db.rawQuery(
                "SELECT count(*) FROM $TABLE_UPMA_RATES WHERE rate_date != '' AND gold_spot > 0 AND platinum_spot > 0",
                null
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    validCount = cursor.getInt(0)
                }
            }

            // For example, with 2799 qualifying rows the seed runs again. Because it replaces by
            // date, any stored row whose date is also in the asset is overwritten with the asset's
            // values, including rows written earlier by upsertRecords.
            if (validCount < 2800) {
                // Seed the initial historical dataset from JSON asset file!
                seedInitialHistory(db)
            }
        } catch (e: Exception) {
            // Ignore failures so opening the database still succeeds
        }
    }

    /**
     * Reading writableDatabase can itself open the database and trigger onOpen's check, so on
     * first use the count may be checked twice.
     */
    fun ensureSeeded() {
        val db = writableDatabase
        checkAndSeedIfEmpty(db)
    }

    /**
     * The ascending order compares rate_date as text, so the list is chronological only when the
     * stored dates sort lexically, as "2023-01-05" before "2023-10-01" does.
     */
    fun getAllRecords(): List<UpmaRateRecord> {
        val db = readableDatabase
        val list = mutableListOf<UpmaRateRecord>()
        val cursor = db.rawQuery(
            "SELECT * FROM $TABLE_UPMA_RATES WHERE rate_date != '' AND gold_spot > 0 ORDER BY rate_date ASC",
            null
        )
        cursor.use {
            while (it.moveToNext()) {
                list.add(mapCursorToRecord(it))
            }
        }
        return list
    }

    /**
     * Returns the row with the greatest rate_date text among the visible rows, or null when no row
     * has a date and a positive gold_spot.
     */
    fun getLatestRecord(): UpmaRateRecord? {
        val db = readableDatabase
        val cursor = db.rawQuery(
            "SELECT * FROM $TABLE_UPMA_RATES WHERE rate_date != '' AND gold_spot > 0 ORDER BY rate_date DESC LIMIT 1",
            null
        )
        cursor.use {
            if (it.moveToFirst()) {
                // Returning inside use still closes the cursor before the value leaves the method.
                return mapCursorToRecord(it)
            }
        }
        return null
    }

    /**
     * Unlike checkAndSeedIfEmpty, this count ignores platinum. With 3000 dated rows of which 500
     * have platinum_spot at 0, it returns 3000, while the seed check sees 2500 and re-seeds.
     */
    fun getRecordCount(): Int {
        val db = readableDatabase
        val cursor = db.rawQuery(
            "SELECT count(*) FROM $TABLE_UPMA_RATES WHERE rate_date != '' AND gold_spot > 0",
            null
        )
        var count = 0
        cursor.use {
            if (it.moveToFirst()) {
                count = it.getInt(0)
            }
        }
        return count
    }

    /**
     * Writes the whole batch in one transaction and skips records with a blank date. Field values
     * are stored as given, so a record with gold_spot 0 is saved but hidden by the read methods.
     */
    fun upsertRecords(records: List<UpmaRateRecord>) {
        if (records.isEmpty()) return
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (record in records) {
                if (record.rateDate.isBlank()) continue
                val values = ContentValues().apply {
                    put("rate_date", record.rateDate)
                    put("day_of_rate", record.dayOfRate)
                    put("previous_day_of_rate", record.previousDayOfRate)
                    put("gold_spot", record.goldSpot)
                    put("silver_spot", record.silverSpot)
                    put("gold_dollar_rate", record.goldDollarRate)
                    put("gold_ounce_rate", record.goldOunceRate)
                    put("silver_dollar_rate", record.silverDollarRate)
                    put("goldback_rate", record.goldbackRate)
                    put("goldback_official_price", record.goldbackOfficialPrice)
                    put("gold_buy_back", record.goldBuyBack)
                    put("silver_buy_back", record.silverBuyBack)
                    put("goldback_buy_back", record.goldbackBuyBack)
                    put("platinum_spot", record.platinumSpot)
                    put("copper_spot", record.copperSpot)
                    put("nickel_spot", record.nickelSpot)
                    put("gold_rate_change", record.goldRateChange)
                    put("silver_rate_change", record.silverRateChange)
                    put("goldback_rate_change", record.goldbackRateChange)
                    put("fetched_at_timestamp", record.fetchedAtTimestamp)
                    put("fetched_at_formatted", record.fetchedAtFormatted)
                }
                // A record whose rate_date already exists replaces the stored row completely.
                db.insertWithOnConflict(TABLE_UPMA_RATES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            // If any insert throws, this line is never reached, so endTransaction rolls back the
            // whole batch and the exception goes on to the caller.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns quietly when the asset is missing or is not a JSON array, leaving the table as it
     * was.
     */
    private fun seedInitialHistory(db: SQLiteDatabase) {
        val jsonArray: JSONArray = try {
            val rawJson = context.assets.open("upma_history_seed.json").bufferedReader().use { it.readText() }
            JSONArray(rawJson)
        } catch (e: Exception) {
            return
        }

        // An exception partway through the loop skips setTransactionSuccessful, so the finally
        // block rolls back every seed row written in this run, and the outer catch swallows the
        // error.
        try {
            db.beginTransaction()
            try {
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    
                    // Support both camelCase and snake_case key mappings!
                    val rateDate = if (obj.has("rateDate")) obj.optString("rateDate") else obj.optString("rate_date", "")
                    // Entries without a date are skipped, so they can never collide on the UNIQUE
                    // rate_date column.
                    if (rateDate.isBlank()) continue

                    val dayOfRate = if (obj.has("dayOfRate")) obj.optString("dayOfRate") else obj.optString("day_of_rate", "")
                    val previousDayOfRate = if (obj.has("previousDayOfRate")) obj.optString("previousDayOfRate") else obj.optString("previous_day_of_rate", "")
                    
                    // optDouble yields the 0.0 default for a missing or non-numeric value. An
                    // entry left with gold_spot 0 is still stored, but the read methods hide it.
                    val goldSpot = if (obj.has("goldSpot")) obj.optDouble("goldSpot", 0.0) else obj.optDouble("gold_spot", 0.0)
                    val silverSpot = if (obj.has("silverSpot")) obj.optDouble("silverSpot", 0.0) else obj.optDouble("silver_spot", 0.0)
                    val goldDollarRate = if (obj.has("goldDollarRate")) obj.optDouble("goldDollarRate", 0.0) else obj.optDouble("gold_dollar_rate", 0.0)
                    
                    val rawGoldOunce = if (obj.has("goldOunceRate")) obj.optDouble("goldOunceRate", 0.0) else obj.optDouble("gold_ounce_rate", 0.0)
                    // When no positive ounce rate is given, it is derived from the dollar rate.
                    // For example, goldDollarRate 2.1 with no goldOunceRate gives 2.1 × 50.0 =
                    // 105.0, and if both are 0 the result stays 0.0.
                    val goldOunceRate = if (rawGoldOunce > 0.0) rawGoldOunce else (goldDollarRate * 50.0)
                    
                    val silverDollarRate = if (obj.has("silverDollarRate")) obj.optDouble("silverDollarRate", 0.0) else obj.optDouble("silver_dollar_rate", 0.0)
                    val goldbackRate = if (obj.has("goldbackRate")) obj.optDouble("goldbackRate", 0.0) else obj.optDouble("goldback_rate", 0.0)
                    val goldbackOfficialPrice = if (obj.has("goldbackOfficialPrice")) obj.optDouble("goldbackOfficialPrice", 0.0) else obj.optDouble("goldback_official_price", 0.0)
                    
                    val goldBuyBack = if (obj.has("goldBuyBack")) obj.optDouble("goldBuyBack", 0.0) else obj.optDouble("gold_buy_back", 0.0)
                    val silverBuyBack = if (obj.has("silverBuyBack")) obj.optDouble("silverBuyBack", 0.0) else obj.optDouble("silver_buy_back", 0.0)
                    val goldbackBuyBack = if (obj.has("goldbackBuyBack")) obj.optDouble("goldbackBuyBack", 0.0) else obj.optDouble("goldback_buy_back", 0.0)
                    
                    val platinumSpot = if (obj.has("platinumSpot")) obj.optDouble("platinumSpot", 0.0) else obj.optDouble("platinum_spot", 0.0)
                    val copperSpot = if (obj.has("copperSpot")) obj.optDouble("copperSpot", 0.0) else obj.optDouble("copper_spot", 0.0)
                    val nickelSpot = if (obj.has("nickelSpot")) obj.optDouble("nickelSpot", 0.0) else obj.optDouble("nickel_spot", 0.0)
                    
                    // Missing change values default to "0.0%", the same default mapCursorToRecord
                    // applies to NULL columns.
                    val goldRateChange = if (obj.has("goldRateChange")) obj.optString("goldRateChange", "0.0%") else obj.optString("gold_rate_change", "0.0%")
                    val silverRateChange = if (obj.has("silverRateChange")) obj.optString("silverRateChange", "0.0%") else obj.optString("silver_rate_change", "0.0%")
                    val goldbackRateChange = if (obj.has("goldbackRateChange")) obj.optString("goldbackRateChange", "0.0%") else obj.optString("goldback_rate_change", "0.0%")
                    
                    // A missing timestamp is stored as 0, which reads back as 0 through getLong.
                    val fetchedAtTimestamp = if (obj.has("fetchedAtTimestamp")) obj.optLong("fetchedAtTimestamp", 0L) else obj.optLong("fetched_at_timestamp", 0L)
                    val fetchedAtFormatted = if (obj.has("fetchedAtFormatted")) obj.optString("fetchedAtFormatted", "") else obj.optString("fetched_at_formatted", "")

                    val values = ContentValues().apply {
                        put("rate_date", rateDate)
                        put("day_of_rate", dayOfRate)
                        put("previous_day_of_rate", previousDayOfRate)
                        put("gold_spot", goldSpot)
                        put("silver_spot", silverSpot)
                        put("gold_dollar_rate", goldDollarRate)
                        put("gold_ounce_rate", goldOunceRate)
                        put("silver_dollar_rate", silverDollarRate)
                        put("goldback_rate", goldbackRate)
                        put("goldback_official_price", goldbackOfficialPrice)
                        put("gold_buy_back", goldBuyBack)
                        put("silver_buy_back", silverBuyBack)
                        put("goldback_buy_back", goldbackBuyBack)
                        put("platinum_spot", platinumSpot)
                        put("copper_spot", copperSpot)
                        put("nickel_spot", nickelSpot)
                        put("gold_rate_change", goldRateChange)
                        put("silver_rate_change", silverRateChange)
                        put("goldback_rate_change", goldbackRateChange)
                        put("fetched_at_timestamp", fetchedAtTimestamp)
                        put("fetched_at_formatted", fetchedAtFormatted)
                    }
                    db.insertWithOnConflict(TABLE_UPMA_RATES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            // A malformed seed must not break database setup
        }
    }

    /**
     * Required columns are fetched with getColumnIndexOrThrow, so a query lacking one of them
     * fails. NULL text columns read back as empty strings or "0.0%".
     */
    private fun mapCursorToRecord(cursor: Cursor): UpmaRateRecord {
        // The three metal columns are looked up leniently, so a result set without them or with
        // NULL values maps them to 0.0.
        val platinumColIndex = cursor.getColumnIndex("platinum_spot")
        val copperColIndex = cursor.getColumnIndex("copper_spot")
        val nickelColIndex = cursor.getColumnIndex("nickel_spot")

        return UpmaRateRecord(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            rateDate = cursor.getString(cursor.getColumnIndexOrThrow("rate_date")),
            dayOfRate = cursor.getString(cursor.getColumnIndexOrThrow("day_of_rate")) ?: "",
            previousDayOfRate = cursor.getString(cursor.getColumnIndexOrThrow("previous_day_of_rate")) ?: "",
            goldSpot = cursor.getDouble(cursor.getColumnIndexOrThrow("gold_spot")),
            silverSpot = cursor.getDouble(cursor.getColumnIndexOrThrow("silver_spot")),
            goldDollarRate = cursor.getDouble(cursor.getColumnIndexOrThrow("gold_dollar_rate")),
            goldOunceRate = cursor.getDouble(cursor.getColumnIndexOrThrow("gold_ounce_rate")),
            silverDollarRate = cursor.getDouble(cursor.getColumnIndexOrThrow("silver_dollar_rate")),
            goldbackRate = cursor.getDouble(cursor.getColumnIndexOrThrow("goldback_rate")),
            goldbackOfficialPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("goldback_official_price")),
            goldBuyBack = cursor.getDouble(cursor.getColumnIndexOrThrow("gold_buy_back")),
            silverBuyBack = cursor.getDouble(cursor.getColumnIndexOrThrow("silver_buy_back")),
            goldbackBuyBack = cursor.getDouble(cursor.getColumnIndexOrThrow("goldback_buy_back")),
            platinumSpot = if (platinumColIndex != -1 && !cursor.isNull(platinumColIndex)) cursor.getDouble(platinumColIndex) else 0.0,
            copperSpot = if (copperColIndex != -1 && !cursor.isNull(copperColIndex)) cursor.getDouble(copperColIndex) else 0.0,
            nickelSpot = if (nickelColIndex != -1 && !cursor.isNull(nickelColIndex)) cursor.getDouble(nickelColIndex) else 0.0,
            goldRateChange = cursor.getString(cursor.getColumnIndexOrThrow("gold_rate_change")) ?: "0.0%",
            silverRateChange = cursor.getString(cursor.getColumnIndexOrThrow("silver_rate_change")) ?: "0.0%",
            goldbackRateChange = cursor.getString(cursor.getColumnIndexOrThrow("goldback_rate_change")) ?: "0.0%",
            fetchedAtTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("fetched_at_timestamp")),
            fetchedAtFormatted = cursor.getString(cursor.getColumnIndexOrThrow("fetched_at_formatted")) ?: ""
        )
    }
}
