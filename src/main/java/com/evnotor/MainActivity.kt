/*
 * Shows the word-check screen. On start it reads the stored background colour, or stores the
 * default on a fresh install, and applies it to the root view. It then connects the check button
 * to lookups through AssetDatabaseOpenHelper. The helper opened in onCreate is closed in
 * onDestroy.
 */
package com.evnotor

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evnotor.utils.AssetDatabaseOpenHelper
import java.util.Locale

class MainActivity : AppCompatActivity() {

    companion object {
        /** The screen's root view; the settings change its background. */
        lateinit var container: View
    }

    private lateinit var dbHelper: AssetDatabaseOpenHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first colour is stored on a fresh install, so the settings always find a "bgcolor"
        val sharedPrefs = getSharedPreferences("com.evnotor.prefs", Context.MODE_PRIVATE)
        val bgcolor = sharedPrefs.getString("bgcolor", null)
            ?: "#ff054a1d".also { sharedPrefs.edit().putString("bgcolor", it).commit() }
        setContentView(R.layout.activity_main)
        container = findViewById(R.id.container)
        // The default colour shows the drawable instead of a flat colour. Any other stored string
        // goes to Color.parseColor, which throws IllegalArgumentException if it cannot parse it.
        if (bgcolor == "#ff054a1d") {
            container.setBackgroundResource(R.drawable.background)
        } else {
            container.setBackgroundColor(Color.parseColor(bgcolor))
        }

        dbHelper = AssetDatabaseOpenHelper(this)
        val word = findViewById<EditText>(R.id.word)
        val result = findViewById<TextView>(R.id.result)
        findViewById<Button>(R.id.check).setOnClickListener {
            // Input is trimmed and upper-cased with French locale rules, so " chat " is looked up
            // as "CHAT".
            val typed = word.text.toString().trim().uppercase(Locale.FRENCH)
            val found = dbHelper.checkword(typed)
            // An empty word means it was not found. The trim drops the trailing newline when the
            // definition is "", so "OUF" gives "OUF est valide.".
            result.text = if (found.word.isEmpty()) "$typed n'est pas un mot valide."
            else "${found.word} est valide.\n${found.definition}".trim()
        }
    }

    override fun onDestroy() {
        dbHelper.close()
        super.onDestroy()
    }
}
