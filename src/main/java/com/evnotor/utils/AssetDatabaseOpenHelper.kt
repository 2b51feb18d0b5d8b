/*
 * Copies a bundled SQLite word database from the app assets into the app's database folder on
 * first use, then opens it read-write once, when the helper is constructed. Each lookup builds a
 * query from the word. The word's length picks the table, and an ODS setting in shared preferences
 * may add a column filter. checkword runs that query and returns a Word, with empty strings when
 * nothing matches. close releases the connection opened in the constructor.
 */
package com.evnotor.utils

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.evnotor.model.Word
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

public class AssetDatabaseOpenHelper(private val context: Context) {

    val database: SQLiteDatabase

    init {
        database = openDatabase()
    }

    fun openDatabase(): SQLiteDatabase {
        val dbFile = context.getDatabasePath(DB_NAME)
        if (!dbFile.exists()) {
            try {
                // Opening by name creates the database file and its folder, so the
                // FileOutputStream in copyDatabase has a directory to write into; copyDatabase
                // then overwrites that empty file.
                val checkDB = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null)
                checkDB?.close()
                copyDatabase(dbFile)
            } catch (e: IOException) {
                // A partial copy is removed, so the next start copies the asset again
                dbFile.delete()
                throw RuntimeException("Error creating source database", e)
            }

        }
        return SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    private fun copyDatabase(dbFile: File) {
        context.assets.open(DB_NAME).use { input: InputStream ->
            FileOutputStream(dbFile).use { output: OutputStream ->
                val buffer = ByteArray(1024)
                var length: Int = input.read(buffer)
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset stream.
                while (length>0)
                {
                    output.write(buffer, 0, length)
                    Log.d("#DB", "writing>>")
                    length = input.read(buffer)
                }

                output.flush()
            }
        }
        Log.d("#DB", "completed..")
    }

    fun close()
    {
        database.close()
    }

    fun checkword(word : String) : Word
    {

        var w = Word("", "")
        val cursor: Cursor = database.rawQuery(getthequery(word), null)
        // When several rows match, each pass overwrites w, so the last row read is the one
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Log.d("TAG", "je suis dedans plein")

                val foundword = cursor.getString(cursor.getColumnIndex("word"))

                var definition = cursor.getString(cursor.getColumnIndex("definition"))
                // A null or blank definition is stored as an empty string, so the returned Word
                // never carries a null definition.
                if(definition == null || definition.isBlank())
                {
                    definition = ""
                }

                w = Word(foundword, definition)
            } while (cursor.moveToNext())
        }
        cursor.close()

        return w
    }

    fun getthequery (word : String) : String
    {
        val pref = context.getSharedPreferences("com.evnotor.prefs", Context.MODE_PRIVATE)
        val ods = pref.getString("database", null)

        // A missing or unrecognised setting adds no filter; for example "ods7" appends " AND ODS7
        // = 1".
        val odsRef = if (ods == "ods6") " AND ODS6 = 1"
        else if (ods == "ods7") " AND ODS7 = 1"
        else if (ods == "ods8") " AND ODS8 = 1"
        else ""

        // Quotes are doubled so the word stays a single SQL string literal
        val safeWord = word.replace("'", "''")

        return when (word.length) {

            2 -> "SELECT * FROM 'two_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            3 -> "SELECT * FROM 'three_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            4 -> "SELECT * FROM 'four_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            5 -> "SELECT * FROM 'five_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            6 -> "SELECT * FROM 'six_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            7 -> "SELECT * FROM 'seven_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            8 -> "SELECT * FROM 'eight_letter'" + " WHERE word = '" + safeWord + "'" + odsRef

            else ->
            {
                // A 12-letter word queries 'long', while a 1-letter or 80-letter word falls back
                // to 'two_letter'.
                if (9 <= word.length && word.length <= 70) "SELECT * FROM 'long'" +  " WHERE word = '" + safeWord + "'" + odsRef
                else "SELECT * FROM 'two_letter'" + " WHERE word = '" + safeWord + "'" + odsRef
            }
        }
    }


    companion object
    {
        // The same name is used for the asset file and the on-device database file.
        private val DB_NAME = "ODS8m.db"
    }
}
