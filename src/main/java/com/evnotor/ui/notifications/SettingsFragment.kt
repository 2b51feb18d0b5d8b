/*
 * Builds a settings screen whose controls read and write the private preferences file
 * "com.evnotor.prefs": the dictionary under "database", a timer index under "timer", the
 * background colour under "bgcolor" and the online lookup flag under "onlinedef". onCreateView
 * inflates the layout, keeps the label views in fields, restores each control from the stored
 * values, then attaches listeners that save each change at once with commit. Picking a colour also
 * repaints MainActivity.container and switches the labels between white and black through
 * setLabelWhite and setLabelBlack, which need those fields assigned first. The help button opens
 * the app's store page and falls back to a web address.
 */
package com.evnotor.ui.notifications

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.evnotor.MainActivity
import com.evnotor.R

class SettingsFragment : Fragment() {

    private lateinit var settingsViewModel: SettingsViewModel

    /**
     * These views belong to this fragment and are set on each onCreateView; onlinedef stays
     * public for use outside this class.
     */
    lateinit var onlinedef: CheckBox
    private lateinit var wordlistselect: TextView
    private lateinit var helpus: TextView
    private lateinit var helpustxt: TextView
    private lateinit var colorselect: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        settingsViewModel =
            ViewModelProviders.of(this).get(SettingsViewModel::class.java)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_settings, container, false)
        wordlistselect = root.findViewById(R.id.wordlistselect)
        val dicospinner = root.findViewById<Spinner>(R.id.dico_spinner)
        val timerspinner = root.findViewById<Spinner>(R.id.timer_spinner)
        val helpusbtn: Button = root.findViewById(R.id.helpusbtn)
        helpus = root.findViewById(R.id.helpus)
        helpustxt = root.findViewById(R.id.helpustxt)
        val bkgcolortbn: Button = root.findViewById(R.id.bkgcolor)
        onlinedef = root.findViewById(R.id.webdef)
        colorselect = root.findViewById(R.id.colorselect)

        /*************** Activity ***************/
        val sharedPrefs = activity?.getSharedPreferences("com.evnotor.prefs",
            Context.MODE_PRIVATE)
        // Dictionnaire
        //Spinner dico
        ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.dicos_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            dicospinner.adapter = adapter
        }
        // Maps the stored dictionary name to a spinner row; a missing or unknown name, or a null
        // activity, lands on row 0, the same row as "ods8". These rows must stay in step with the
        // order of R.array.dicos_array and with the mapping in onItemSelected below.
        when (sharedPrefs?.getString("database", null)) {
            "ods8" -> {
                dicospinner.setSelection(0)
                // Sélectionne la première ligne de la liste par défaut
            }
            "ods7" -> dicospinner.setSelection(1)
            "ods6" -> dicospinner.setSelection(2)
            else -> dicospinner.setSelection(0)
        }
        //Spinner timer
        ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.timer_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            timerspinner.adapter = adapter
        }
        // The stored value is the spinner row itself, so 3 selects the fourth entry; anything
        // outside 0 to 7 falls back to row 0.
        when (val timervalue = sharedPrefs?.getInt("timer", 0) ?: 0) {
            // Sélectionne l'état du timer par défaut
            0, 1, 2, 3, 4, 5, 6, 7 -> timerspinner.setSelection(timervalue)
            else -> timerspinner.setSelection(0)
        }
        // Texte couleur
        val textcolor = sharedPrefs?.getString("bgcolor", null)
        // Only the first colour gets white labels and the roundedbutton drawable; any other value,
        // including none stored, gets black labels. For example "#ffeef6f6" gives black labels
        // here and the grey drawable just below.
        if (textcolor == "#ff054a1d") {
            setLabelWhite()
            bkgcolortbn.setBackgroundResource(R.drawable.roundedbutton)
        } else {
            setLabelBlack()
        }
        // These checks compare against distinct strings, so at most one matches; with no stored
        // colour the button keeps its layout background.
        if (textcolor == "#ffeef6f6") {
            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttongrey)
        }
        if (textcolor == "#ffa0887e") {
            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttonbeige)
        }
        if (textcolor == "#ff9e9e9e") {
            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttongrisfonce)
        }
        if (textcolor == "#ff00887a") {
            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttonvertclair)
        }
        // Preferences are read again at click time, so a colour picked earlier while this view is
        // open becomes the dialog's starting choice.
        bkgcolortbn.setOnClickListener {
            val bgcolor = sharedPrefs?.getString("bgcolor", null)
            // With no "bgcolor" stored yet, the chooser starts on the first colour.
            val initialcolor = Color.parseColor(bgcolor ?: "#ff054a1d")
            // These five values must match the strings tested above and inside the selection
            // callback, or a picked colour gets no matching button drawable.
            val colors = intArrayOf(
                Color.parseColor("#ff054a1d"),
                Color.parseColor("#ffeef6f6"),
                Color.parseColor("#ffa0887e"),
                Color.parseColor("#ff9e9e9e"),
                Color.parseColor("#ff00887a")
            )
            MaterialDialog(requireActivity()).show {
                title(text = "Couleur de fond")
                // Integer.toHexString turns an opaque ARGB int into eight lowercase digits, so
                // 0xFF054A1D becomes "ff054a1d"; the comparisons below use that form without the
                // '#', and the stored value adds the '#' back, matching the checks done on start.
                colorChooser(
                    colors = colors,
                    initialSelection = initialcolor,
                    selection = { _, color: Int ->
                        val hex = Integer.toHexString(color)
                        Log.v("mycolor", "#$hex")
                        sharedPrefs?.edit()?.putString("bgcolor", "#$hex")?.commit()
                        bkgcolortbn.setBackgroundColor(Color.parseColor("#$hex"))
                        if (hex == "ff054a1d") {
                            // Only the last of these three calls decides what shows:
                            // setBackgroundResource replaces the colours set just before with the
                            // background drawable.
                            MainActivity.container.setBackgroundColor(Color.TRANSPARENT)
                            MainActivity.container.setBackgroundColor(Color.parseColor("#$hex"))
                            MainActivity.container.setBackgroundResource(R.drawable.background)
                            // The drawable replaces the plain colour set on the button a few lines
                            // above.
                            bkgcolortbn.setBackgroundResource(R.drawable.roundedbutton)

                            setLabelWhite()
                        } else {
                            // Clears any drawable left by the first colour before the plain colour
                            // is applied.
                            MainActivity.container.setBackgroundResource(0)
                            MainActivity.container.setBackgroundColor(Color.parseColor("#$hex"))
                            setLabelBlack()
                        }
                        if (hex == "ffeef6f6") {
                            // As with the first colour, a drawable replaces the plain button
                            // colour for each known value.
                            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttongrey)
                        }
                        if (hex == "ffa0887e") {
                            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttonbeige)
                        }
                        if (hex == "ff9e9e9e") {
                            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttongrisfonce)
                        }
                        if (hex == "ff00887a") {
                            bkgcolortbn.setBackgroundResource(R.drawable.roundedbuttonvertclair)
                        }
                    }
                )

                positiveButton(text = "Sélectionner")
            }
        }

        // Android may call this once when the spinner is first laid out, which writes the restored
        // value back unchanged.
        dicospinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Rows beyond 2 write nothing, so the stored dictionary stays as it was.
                when (position) {
                    0 -> {
                        sharedPrefs?.edit()?.putString("database", "ods8")?.commit()
                    }
                    1 -> {
                        sharedPrefs?.edit()?.putString("database", "ods7")?.commit()
                    }
                    2 -> {
                        sharedPrefs?.edit()?.putString("database", "ods6")?.commit()
                    }
                }

                // The item text is only logged.
                val item = parent.getItemAtPosition(position) as String
                Log.v("item", item)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // Like the dictionary spinner, this can fire once on first layout and rewrite the same
        // index.
        timerspinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The row index is saved as is; turning it into a duration is left to whatever
                // reads "timer".
                when (position) {
                    0, 1, 2, 3, 4, 5, 6, 7 -> {
                        sharedPrefs?.edit()?.putInt("timer", position)?.commit()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        /********* Click Help us *********/
        helpusbtn.setOnClickListener() {
            // The market scheme is handled by an installed store app when one exists.
            val uri: Uri = Uri.parse("market://details?id=" + activity?.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // Open the store page in its own task
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // When no app can handle the market URI, the same page opens as a web address; this
            // second launch is not wrapped in a try.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id="
                                    + activity?.packageName
                        )
                    )
                )
            }
        }
        // Recherche en ligne
        onlinedef.isChecked = sharedPrefs?.getBoolean("onlinedef", false) == true
        // The click listener runs after the box has toggled, so isChecked already holds the new
        // state.
        onlinedef.setOnClickListener {
            when {
                // Both branches store the box's current state, so the saved flag always mirrors
                // the checkbox after a click.
                onlinedef.isChecked -> sharedPrefs?.edit()?.putBoolean("onlinedef", true)?.commit()
                else -> sharedPrefs?.edit()?.putBoolean("onlinedef", false)?.commit()
            }
        }

        // The listeners above capture sharedPrefs and the views, so they keep working for as long
        // as this view hierarchy lives.
        return root
    }

    /**
     * Both label methods touch this fragment's views, so they assume onCreateView has already
     * assigned them.
     */
    fun setLabelWhite() {
        // Called on start and after picking the first colour, where the dark drawable background
        // needs light text.
        wordlistselect.setTextColor(Color.WHITE)
        onlinedef.setTextColor(Color.WHITE)
        helpus.setTextColor(Color.WHITE)
        helpustxt.setTextColor(Color.WHITE)
        colorselect.setTextColor(Color.WHITE)
    }

    /**
     * Used for every colour except the first, including when no colour has been stored yet.
     */
    fun setLabelBlack() {
        wordlistselect.setTextColor(Color.BLACK)
        onlinedef.setTextColor(Color.BLACK)
        helpus.setTextColor(Color.BLACK)
        helpustxt.setTextColor(Color.BLACK)
        colorselect.setTextColor(Color.BLACK)
    }
}
