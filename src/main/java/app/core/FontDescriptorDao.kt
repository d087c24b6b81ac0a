/*
 * Stores the three text scales of each downloaded remote font in a SQLite table keyed by name and
 * id, and reads them back as FontScales. Both calls switch to the IO dispatcher, so coroutines on
 * any dispatcher can call them.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The scales computed for one downloaded remote font. */
data class FontDescriptor(val name: String, val id: String, val main: Float, val upper: Float, val clock: Float)

/** Keeps the scales of downloaded remote fonts in SQLite, so that cached fonts load without the server. */
class FontDescriptorDao(context: Context) : SQLiteOpenHelper(context, "fonts.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The composite key allows one row per name and id pair.
        db.execSQL(
            "CREATE TABLE font_descriptor (name TEXT NOT NULL, id TEXT NOT NULL, main REAL NOT NULL, " +
                "upper REAL NOT NULL, clock REAL NOT NULL, PRIMARY KEY (name, id))"
        )
    }

    /**
     * The helper is created at version 1, so this runs only if that version number is raised.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    suspend fun insert(descriptor: FontDescriptor) = withContext(Dispatchers.IO) {
        val values = ContentValues().apply {
            put("name", descriptor.name)
            put("id", descriptor.id)
            put("main", descriptor.main)
            put("upper", descriptor.upper)
            put("clock", descriptor.clock)
        }
        // CONFLICT_REPLACE makes a second insert for the same name and id replace the stored row
        // instead of failing on the key.
        writableDatabase.insertWithOnConflict("font_descriptor", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * The key allows at most one matching row; with none, moveToFirst is false and the result is
     * null. Columns are read in the order main, upper, clock, matching FontScales.
     */
    suspend fun getScales(name: String, id: String): FontScales? = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery(
            "SELECT main, upper, clock FROM font_descriptor WHERE name = ? AND id = ?",
            arrayOf(name, id)
        ).use { if (it.moveToFirst()) FontScales(it.getFloat(0), it.getFloat(1), it.getFloat(2)) else null }
    }
}
