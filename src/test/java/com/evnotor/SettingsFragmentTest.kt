/*
 * Robolectric tests of the settings controls inside MainActivity: the word-list and timer
 * spinners, the colour chooser, the online-definitions checkbox and the help button. Each test
 * changes a control, reads the preference it writes, then calls start() again to check that a
 * fresh activity restores it. start() tears down the previous activity before building the next
 * one. select() and choose() idle the main looper so posted callbacks run before the assertions.
 * All tests share the app's preferences file.
 */
package com.evnotor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("com.evnotor.prefs", Context.MODE_PRIVATE)
    /**
     * Holds the running activity so the next start() can tear it down. It is null before the first
     * start.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** Starts MainActivity, closing the one before as a restart would. */
    private fun start(): MainActivity {
        // Pausing, stopping and destroying in lifecycle order lets the old activity close its
        // helper before a new one opens.
        controller?.pause()?.stop()?.destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs work posted during setup, such as the spinner restore, before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        return controller!!.get()
    }

    private fun select(activity: MainActivity, spinner: Int, position: Int) {
        // Robolectric's spinner selection, as a restore can, reports no selected view
        activity.findViewById<Spinner>(spinner).setSelection(position)
        // Lets the posted selection callback run, so the preference is written before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks a colour in the open chooser, as a finger would, and confirms it. */
    private fun choose(position: Int) {
        // The chooser is the last dialog shown. The cast throws if any other dialog was opened
        // after it.
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        shadowOf(Looper.getMainLooper()).idle()
        val grid = dialog.findViewById<RecyclerView>(com.afollestad.materialdialogs.color.R.id.colorPresetGrid)
        // Five preset colours, at positions 0 to 4.
        assertEquals(5, grid.adapter!!.itemCount)
        // findViewHolderForAdapterPosition returns null for items not yet laid out. The idle above
        // lets the grid lay them out.
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun wordListIsStoredRestoredAndUsed() {
        var activity = start()
        // The first start stores "ods8" as the default. Spinner position 2 stores "ods6".
        assertEquals("ods8", prefs.getString("database", null))
        select(activity, R.id.dico_spinner, 2)
        assertEquals("ods6", prefs.getString("database", null))

        activity = start()
        assertEquals(2, activity.findViewById<Spinner>(R.id.dico_spinner).selectedItemPosition)
        activity.findViewById<EditText>(R.id.word).setText("emoji")
        activity.findViewById<Button>(R.id.check).performClick()
        // "EMOJI" is in ods8 but not in ods6, so the refusal shows the restored list is the one
        // the check uses.
        assertEquals("EMOJI n'est pas un mot valide.",
            activity.findViewById<TextView>(R.id.result).text.toString())
    }

    @Test
    fun timerIsStoredAndRestored() {
        select(start(), R.id.timer_spinner, 5)
        // The timer is stored as the spinner position itself: position 5 stores 5.
        assertEquals(5, prefs.getInt("timer", 0))

        assertEquals(5, start().findViewById<Spinner>(R.id.timer_spinner).selectedItemPosition)
    }

    @Test
    fun colourChooserStoresAndAppliesTheColour() {
        var activity = start()
        // The seeded key is removed so the assertion below passes only if picking a colour writes
        // it.
        prefs.edit().remove("bgcolor").commit()
        activity.findViewById<Button>(R.id.bkgcolor).performClick()
        // Preset 4 is expected to store "#ff00887a", paint the container flat, and turn labels
        // black at once.
        choose(4)

        assertEquals("#ff00887a", prefs.getString("bgcolor", null))
        assertEquals(Color.parseColor("#ff00887a"), (MainActivity.container.background as ColorDrawable).color)
        assertEquals(Color.BLACK, activity.findViewById<CheckBox>(R.id.webdef).currentTextColor)

        activity = start()
        assertEquals(Color.parseColor("#ff00887a"), (MainActivity.container.background as ColorDrawable).color)
        assertEquals(Color.BLACK, activity.findViewById<TextView>(R.id.colorselect).currentTextColor)
        // After a restart with that colour, the button uses the roundedbuttonvertclair drawable.
        assertEquals(R.drawable.roundedbuttonvertclair,
            shadowOf(activity.findViewById<Button>(R.id.bkgcolor).background).createdFromResId)

        activity.findViewById<Button>(R.id.bkgcolor).performClick()
        // Picking preset 0 brings back the drawable background and white labels.
        choose(0)
        assertEquals(R.drawable.background, shadowOf(MainActivity.container.background).createdFromResId)
        assertEquals(Color.WHITE, activity.findViewById<TextView>(R.id.helpus).currentTextColor)
    }

    @Test
    fun otherStoredColourKeepsTheButtonAndBlackLabels() {
        // A colour matching no preset is still applied. The labels turn black, the button gets no
        // bitmap background, and the chooser still opens.
        prefs.edit().putString("bgcolor", "#ff123456").commit()
        val activity = start()

        assertEquals(Color.parseColor("#ff123456"), (MainActivity.container.background as ColorDrawable).color)
        assertEquals(Color.BLACK, activity.findViewById<TextView>(R.id.wordlistselect).currentTextColor)
        assertFalse(activity.findViewById<Button>(R.id.bkgcolor).background is BitmapDrawable)
        activity.findViewById<Button>(R.id.bkgcolor).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun onlineDefinitionsAreStoredAndRestored() {
        start().findViewById<CheckBox>(R.id.webdef).performClick()
        // One click checks the box and stores true under "onlinedef".
        assertTrue(prefs.getBoolean("onlinedef", false))

        assertTrue(start().findViewById<CheckBox>(R.id.webdef).isChecked)
    }

    @Test
    fun helpUsOpensTheStorePage() {
        start().findViewById<Button>(R.id.helpusbtn).performClick()

        // By default Robolectric records started activities without resolving them, so the market
        // URI is the first one recorded.
        assertEquals("market://details?id=com.evnotor",
            shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun helpUsFallsBackToTheWebPageWithoutAStoreApp() {
        // With checks on, starting an intent nothing can handle throws ActivityNotFoundException.
        // Only an http viewer is registered here, so the test expects the web URL instead.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.browser", "org.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http")
            })

        start().findViewById<Button>(R.id.helpusbtn).performClick()

        assertEquals("http://play.google.com/store/apps/details?id=com.evnotor",
            shadowOf(app).nextStartedActivity.data.toString())
    }
}
