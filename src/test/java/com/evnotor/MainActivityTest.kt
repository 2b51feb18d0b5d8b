/*
 * Robolectric tests that launch MainActivity through setup() and check its first appearance and
 * the word check. They read the same "com.evnotor.prefs" file the activity writes. They also read
 * the static MainActivity.container, which each launch reassigns.
 */
package com.evnotor

import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.evnotor.prefs", Context.MODE_PRIVATE)

    @Test
    fun startShowsSettingsInTheStoredFirstColour() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // No colour is stored before this start, so the activity seeds the default. The test then
        // expects the drawable background, white labels and the roundedbutton background to go
        // with it.
        assertEquals("#ff054a1d", prefs.getString("bgcolor", null))
        assertEquals(R.drawable.background, shadowOf(MainActivity.container.background).createdFromResId)
        assertEquals(Color.WHITE, activity.findViewById<TextView>(R.id.wordlistselect).currentTextColor)
        assertEquals(R.drawable.roundedbutton,
            shadowOf(activity.findViewById<Button>(R.id.bkgcolor).background).createdFromResId)
    }

    @Test
    fun checkWordShowsDefinitionOrRefusal() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val word = activity.findViewById<EditText>(R.id.word)
        val result = activity.findViewById<TextView>(R.id.result)

        word.setText("chat")
        activity.findViewById<Button>(R.id.check).performClick()
        // Lower-case input comes back upper-cased, with the definition on the next line.
        assertEquals("CHAT est valide.\nPetit félin domestique.", result.text.toString())

        word.setText("chatx")
        activity.findViewById<Button>(R.id.check).performClick()
        // A word missing from the list gives the refusal, built from the typed text after
        // upper-casing.
        assertEquals("CHATX n'est pas un mot valide.", result.text.toString())
    }
}
