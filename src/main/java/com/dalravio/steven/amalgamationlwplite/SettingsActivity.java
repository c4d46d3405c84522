/*
 * Builds the wallpaper's settings as one single-pane screen by stacking several preference XML
 * resources under category headers, then wires summaries and click actions onto the resulting
 * preferences. Summaries follow values through a shared static listener (list entries, font names
 * or raw strings), a color-name lookup table, and a part-of-speech phrase builder. Action items
 * open the live wallpaper chooser, store pages, a share sheet and other activities, and the
 * position activity's result is saved as xPercent and yPercent. onPostCreate must fill colorTable
 * before screen setup reads it, and a what's-new dialog appears once whenever the stored version
 * differs from CURRENT_VERSION.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalravio.steven.amalgamationlwplite.ui.FontPreference;
import com.dalravio.steven.amalgamationlwplite.ui.MultiSelectListPreferenceV2;
import com.dalravio.steven.amalgamationlwplite.util.FontManager;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Compared against the stored "last_version" in setupSimplePreferencesScreen; raising it makes
     * the what's-new dialog show once more on the next open.
     */
    private static final int CURRENT_VERSION = 17;
    /**
     * Static so the activity and the nested fragments share one instance; it returns true so every
     * change is still saved after the summary is updated.
     */
    private static OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {

//              For list preferences, look up the correct display value in
//              the preference's 'entries' list.

                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue gives -1 when the stored value matches no entry value,
                // including the "" default from bindPreferenceSummaryToValue, and in that case the
                // summary is cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else if (preference instanceof FontPreference) {
                // An empty value is skipped because Integer.parseInt("") would throw; any
                // non-empty value must parse as an int that FontManager.getName accepts.
                if (!stringValue.equals("")) {
                    //If font preference is not blank
                    preference.setSummary(FontManager.getName(Integer.parseInt(stringValue)));
                } //Else summary is left unchanged
            }
            else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Maps a 24-bit RGB value with no alpha to the display name used as a color preference's
     * summary; colors not in the table give a null summary.
     */
    Hashtable<Integer, String> colorTable = new Hashtable<Integer, String>();

    /**
     * Installs the shared listener, then calls it once by hand with the stored value so the
     * summary is right before any change. The value is read with getString and a "" default, so
     * the key must be stored as a string.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The table is filled before setupSimplePreferencesScreen because that method looks up the
        // current colors' names at once to set the first summaries.
        super.onPostCreate(savedInstanceState);

        //Names shown as summaries of the color preferences, keyed by RGB value
        colorTable.put(0x1abc9c, "Turquoise");
        colorTable.put(0x2ecc71, "Emerald");
        colorTable.put(0x3498db, "Peter River");
        colorTable.put(0x9b59b6, "Amethyst");
        colorTable.put(0x34495e, "Wet Asphalt");
        colorTable.put(0x16a085, "Green Sea");
        colorTable.put(0x27ae60, "Nephritis");
        colorTable.put(0x2980b9, "Belize Hole");
        colorTable.put(0x8e44ad, "Wisteria");
        colorTable.put(0x2c3e50, "Midnight Blue");
        colorTable.put(0xf1c40f, "Sun Flower");
        colorTable.put(0xe67e22, "Carrot");
        colorTable.put(0xe74c3c, "Alizarin");
        colorTable.put(0xecf0f1, "Clouds");
        colorTable.put(0x95a5a6, "Concrete");
        colorTable.put(0x000000, "Black");
        colorTable.put(0xBE90D4, "Light Wisteria");
        colorTable.put(0xE26A6A, "Sunglow");
        colorTable.put(0x6F4E37, "Coffee");
        colorTable.put(0xEBD5B3, "Parchment");
        colorTable.put(0xF39C12, "Orange");
        colorTable.put(0xD35400, "Pumpkin");
        colorTable.put(0xc0392b, "Pomegranate");
        colorTable.put(0xbdc3c7, "Silver");
        colorTable.put(0x7f8c8d, "Asbestos");

        // Every listener below closes over views from this screen, so setup runs once per activity
        // instance after the superclass has finished its post-create work.
        setupSimplePreferencesScreen();
    }

    /* **************************
       * Builds the single-pane settings screen from the preference resources.
       */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen()
    {

 /*** In the simplified UI, fragments are not used at all and we instead
         * use the older PreferenceActivity APIs.
         */

//         Add action preferences.
        addPreferencesFromResource(R.xml.pref_actions);


//        Adds header for the general preferences eg. category label
        PreferenceCategory fakeHeader = new PreferenceCategory(this);
        // Each header is added to the screen before its resource is loaded, because
        // addPreferencesFromResource appends to the existing screen and the header must come
        // before the items it labels.
        fakeHeader.setTitle(R.string.pref_header_general);
        getPreferenceScreen().addPreference(fakeHeader);
        addPreferencesFromResource(R.xml.pref_general);

        //Adds header for style
        PreferenceCategory fakeHeader1 = new PreferenceCategory(this);
        fakeHeader1.setTitle(R.string.pref_header_style);
        getPreferenceScreen().addPreference(fakeHeader1);
        addPreferencesFromResource(R.xml.pref_style);

        //Adds header for colors
        PreferenceCategory fakeHeader2 = new PreferenceCategory(this);
        fakeHeader2.setTitle(R.string.pref_header_colors);
        getPreferenceScreen().addPreference(fakeHeader2);
        addPreferencesFromResource(R.xml.pref_colors);

        //Adds header for sizes
        PreferenceCategory fakeHeader3 = new PreferenceCategory(this);
        fakeHeader3.setTitle(R.string.pref_header_text);
        getPreferenceScreen().addPreference(fakeHeader3);
        addPreferencesFromResource(R.xml.pref_sizes);

        //Adds header for fonts
        PreferenceCategory fakeHeader4 = new PreferenceCategory(this);
        fakeHeader4.setTitle(R.string.pref_header_fonts);
        getPreferenceScreen().addPreference(fakeHeader4);
        addPreferencesFromResource(R.xml.pref_fonts);

        //Adds about section
        PreferenceCategory fakeHeader5 = new PreferenceCategory(this);
        fakeHeader5.setTitle(R.string.pref_header_about);
        getPreferenceScreen().addPreference(fakeHeader5);
        addPreferencesFromResource(R.xml.pref_about);

        //Set color preferences to show their color name, and change name when changed
        final ColorPickerPreference bg = (ColorPickerPreference) findPreference("colors_bg_color");
        final ColorPickerPreference text = (ColorPickerPreference) findPreference("colors_text_color");
        final Preference pos = findPreference("blurb_pos");

        // Masking with 0xffffff drops the alpha byte so a stored ARGB color matches the table's
        // RGB keys; for example 0xFF2ECC71 becomes 0x2ECC71, which gives "Emerald".
        String val = colorTable.get((bg.getValue() & 0xffffff));
        bg.setSummary(val);
        String val1 = colorTable.get((text.getValue() & 0xffffff));
        text.setSummary(val1);

        // The new value arrives as an Object and is cast to int, so it must be a boxed Integer;
        // the same mask as the first summary is used so both paths agree.
        bg.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                String val = colorTable.get(((int) newValue & 0xffffff));
                bg.setSummary(val);
                return true;
            }
        });

        text.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                String val = colorTable.get(((int) newValue & 0xffffff));
                text.setSummary(val);
                return true;
            }
        });

        //Set live wallpaper preference to bring up live wallpaper picker
        Preference wp = findPreference("action_setwp");
        wp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                // Opens the system live wallpaper picker rather than setting the wallpaper
                // directly, leaving the choice to the user.
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivity(intent);

                return true;
            }
        });

        //Bring up activity for blurb position
        pos.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Request code 0; onActivityResult handles the reply and checks only the result
                // code, not this request code.
                Intent intent = new Intent(getApplicationContext(), EntryPositionActivity.class);
                startActivityForResult(intent, 0);

                return false;
            }
        });

        //Opens store page to rate
        Preference rate = findPreference("action_rate");
        rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for this app through a market URI, which needs an app
                // that handles that scheme.
                intent.setData(Uri.parse("market://details?id=com.example.amalgamationlwplite"));
                startActivity(intent);
                return true;
            }
        });
        
        //Opens upgrade page (full version)
        Preference upgrade = findPreference("action_upgrade");
        upgrade.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Same as the rate action but for the full app's store listing.
                intent.setData(Uri.parse("market://details?id=com.example.amalgamationlwp"));
                startActivity(intent);
                return true;
            }
        });

        //Lets user share link to play store
        Preference share = findPreference("action_share");
        share.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Plain-text share; the system lets the user choose the receiving app.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this wallpaper at: https://play.google.com/store/apps/details?id=com.example.amalgamationlwplite");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            }
        });

        //Launches list of saved blurbs
        Preference saved = findPreference("action_saved");
        saved.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), SavedEntryActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //About
        Preference about = findPreference("pref_about");
        about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                return true;
            }
        });

        //filter preference
        MultiSelectListPreferenceV2 filter = (MultiSelectListPreferenceV2) findPreference("parts");
        // The summary is set from the current values first, because the change listener below
        // fires only on later changes.
        filter.setSummary(createSummary(filter.getValues()));
        filter.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is cast to Set<String>, so the preference must deliver a set of
                // strings; the summary is built twice, once for the view and once for the debug
                // log.
                Set<String> vals = (Set<String>) newValue;
                MultiSelectListPreferenceV2 m = (MultiSelectListPreferenceV2) preference;
                m.setSummary(createSummary(vals));
                Log.d("changed", createSummary(vals));
                return true;
            }
        });

        // Bind the summaries of EditText/List/Dialog/Ringtone preferences
        // to their values. When their values change, their summaries are
        // updated to reflect the new value.
        bindPreferenceSummaryToValue(findPreference("example_text"));
        // Each of these keys must exist in one of the loaded resources and hold a string value,
        // since bindPreferenceSummaryToValue reads it with getString.
        bindPreferenceSummaryToValue(findPreference("bg_text"));
        bindPreferenceSummaryToValue(findPreference("bg_word_count"));
        bindPreferenceSummaryToValue(findPreference("example_list"));

        // These three keys go through the FontPreference branch of the shared listener, which
        // turns the stored number into a font name.
        bindPreferenceSummaryToValue(findPreference("fonts_title_font"));
        bindPreferenceSummaryToValue(findPreference("fonts_body_font"));
        bindPreferenceSummaryToValue(findPreference("fonts_background_word_font"));

        bindPreferenceSummaryToValue(findPreference("num_defs"));
        bindPreferenceSummaryToValue(findPreference("bg_style"));
        bindPreferenceSummaryToValue(findPreference("pattern"));
        bindPreferenceSummaryToValue(findPreference("fps"));
        bindPreferenceSummaryToValue(findPreference("color_interval"));
        bindPreferenceSummaryToValue(findPreference("def_width"));

        //Pattern preference is only enabled for the second background style.
        final ListPreference patternPref = (ListPreference) findPreference("pattern");
        // stylePref already got the shared summary listener above; the
        // setOnPreferenceChangeListener call below replaces it, so this listener must set the
        // summary itself.
        final ListPreference stylePref = (ListPreference) findPreference("bg_style");

        int index = stylePref.findIndexOfValue(stylePref.getValue());
        // Only the entry at index 1 in the style list enables the pattern choice; any other index,
        // or -1 for an unknown value, disables it.
        if (index == 1) {
            patternPref.setEnabled(true);
        }
        else {
            patternPref.setEnabled(false);
        }

        stylePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String val = newValue.toString();
                int index = stylePref.findIndexOfValue(val);
                if (index == 1) {
                    patternPref.setEnabled(true);
                }
                else {
                    patternPref.setEnabled(false);
                }
                // The summary index is taken by parsing the new value as an integer, which assumes
                // the style values are the entry positions written as strings ("0", "1", and so
                // on).
                stylePref.setSummary(stylePref.getEntries()[Integer.parseInt((String) newValue)]);
                return true;
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to 0 when the key has never been written, so a first install also differs from
        // CURRENT_VERSION and shows the dialog.
        int version = prefs.getInt("last_version", 0);


        if (version != CURRENT_VERSION) {
            WhatsNewDialogFragment f = new WhatsNewDialogFragment();
            // The dialog is shown before the version is written; apply saves in the background, so
            // the write does not wait on disk.
            f.show(getFragmentManager(), "");

            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            e.putInt("last_version", CURRENT_VERSION);
            e.apply();
        }
    }

    /**
     * Turns the selected parts of speech into a phrase by adding "s" to each item, capitalizing
     * the first and putting "and" before the last, in the set's iteration order. For example
     * {noun, verb} gives "Nouns and verbs", and {noun, verb, adverb} gives "Nouns, verbs, and
     * adverbs".
     */
    public String createSummary(Set<?> set) {

        Object[] selected = set.toArray();
        String summary = "";

        // An empty selection and a full selection of six both show the complete list, so selecting
        // nothing reads the same as selecting everything.
        if (selected.length == 0 || selected.length == 6) {
            summary = "Nouns, verbs, adjectives, adverbs, conjunctions, and interjections";
        }
        else {
            for (int i = 0; i < selected.length; i++) {
                if (i == 0) {
                    // With one or two items the first word takes a trailing space instead of a
                    // comma; a lone item gives "Nouns " with that space, because the "and" branch
                    // needs i > 0.
                    if (selected.length < 3) {
                        summary += Character.toUpperCase(selected[i].toString().charAt(0)) + selected[i].toString().substring(1) + "s ";
                    }
                    else {
                        summary += Character.toUpperCase(selected[i].toString().charAt(0)) + selected[i].toString().substring(1) + "s, ";
                    }
                }
                else if (i == selected.length - 1 && i > 0) {
                    // Only this last item has no trailing separator; middle items get "s, " from
                    // the branch below.
                    summary += "and " + selected[i] + "s";
                }
                else {
                    summary += selected[i] + "s, ";
                }
            }
        }
        return summary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always false, so the activity never uses the two-pane header layout and the flat screen
        // built in setupSimplePreferencesScreen is used.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
    }

    /**
     * Has an empty body, so a shared-preference change passed to it has no effect here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 7 is handled; any other result, such as a cancel, leaves the saved
        // position unchanged. The defaults of 0.15 and 0.5 apply when the returned intent lacks an
        // extra.
        if (resultCode == 7) {
            SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            e.putFloat("xPercent", data.getFloatExtra("xPercent", 0.15f));
            e.putFloat("yPercent", data.getFloatExtra("yPercent", 0.5f));
            e.apply();
        }
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads only the general resource and binds only "example_list", unlike the full
            // screen, which binds more keys from the same resource.
            addPreferencesFromResource(R.xml.pref_general);

            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value.
            bindPreferenceSummaryToValue(findPreference("example_list"));
        }
    }

    /**
     * This fragment shows text size preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class TextSizePreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Binds "example_text" and "bg_text", the same two size keys that the full screen
            // binds first.
            addPreferencesFromResource(R.xml.pref_sizes);

//          Bind the summaries of EditText/List/Dialog/Ringtone preferences
//          to their values. When their values change, their summaries are
//          updated to reflect the new value.

            bindPreferenceSummaryToValue(findPreference("example_text"));
            bindPreferenceSummaryToValue(findPreference("bg_text"));
        }

    }

    /**
     * This fragment shows font preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class FontPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the font resource without binding summaries, so font summaries are not filled
            // in here.
            addPreferencesFromResource(R.xml.pref_fonts);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ColorPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads only the color resource; the color-name summaries from colorTable are set only
            // in the activity's own setup.
            addPreferencesFromResource(R.xml.pref_colors);
        }
    }

    public static class WhatsNewDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message comes from a string resource, while the title and button text are fixed
            // strings in the code.
            builder.setMessage(R.string.whats_new)
                .setTitle("What's new")
                .setPositiveButton("Cool!", new DialogInterface.OnClickListener() {
                        // Does nothing, so pressing the button only closes the dialog, which
                        // AlertDialog does on any button click.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
    //                    Nothing here
                }
            });

            return builder.create();
        }
    }
}
