/*
 * Robolectric tests that call checkword directly on a helper built over the test application. The
 * helper is closed after each test. The word list comes from the "database" preference, which
 * useList changes between calls.
 */
package com.evnotor.utils

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetDatabaseOpenHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val helper = AssetDatabaseOpenHelper(app)

    @After
    fun close() = helper.close()

    /**
     * commit writes at once, and the test expects the next checkword to use the list just stored.
     */
    private fun useList(ods: String) {
        app.getSharedPreferences("com.evnotor.prefs", Context.MODE_PRIVATE)
            .edit().putString("database", ods).commit()
    }

    @Test
    fun eachLengthReachesItsTable() {
        // Words of 2, 8, 10 and 25 letters are all found.
        assertEquals("Lave volcanique à surface rugueuse.", helper.checkword("AA").definition)
        assertEquals("ELEPHANT", helper.checkword("ELEPHANT").word)
        assertEquals("ORDINATEUR", helper.checkword("ORDINATEUR").word)
        assertEquals("ANTICONSTITUTIONNELLEMENT", helper.checkword("ANTICONSTITUTIONNELLEMENT").word)
    }

    @Test
    fun chosenListDecidesWhatIsValid() {
        useList("ods8")
        assertEquals("EMOJI", helper.checkword("EMOJI").word)
        useList("ods6")
        assertEquals("", helper.checkword("EMOJI").word)
        assertEquals("ZEN", helper.checkword("ZEN").word)
    }

    @Test
    fun missingWordsAndDefinitionsGiveEmptyStrings() {
        assertEquals("", helper.checkword("ZZZ").word)
        assertEquals("", helper.checkword("ZZZ").definition)
        // An apostrophe in the input gives an empty result rather than an error.
        assertEquals("", helper.checkword("L'EAU").word)
        assertEquals("OUF", helper.checkword("OUF").word)
        // A word found without a definition gives "" for its definition.
        assertEquals("", helper.checkword("OUF").definition)
    }
}
