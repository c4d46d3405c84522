/*
 * Opens SettingsActivity and checks its preference screen: the category titles, summaries built
 * from stored values and the pattern list's enabled state. It also checks the what's-new dialog,
 * the screens each action starts and how EntryPositionActivity's result is stored. The remaining
 * tests cover what the font and colour pickers write, the defaults stored on the first open and
 * the text of AboutActivity. Each test starts from freshApp. click drives a preference as a tap
 * would, through performClick with the preference screen.
 */
package com.dalravio.steven.amalgamationlwplite;

import static com.dalravio.steven.amalgamationlwplite.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPreference;

/** Jobs S1 to S5 of the settings screen, and A1. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static void click(SettingsActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
    }

    @Test
    public void opensWithEveryCategoryAndSummariesOfTheStoredValues() {
        // Values are stored before opening, so the summaries must come from them rather than from
        // defaults.
        prefs().edit().putInt("colors_bg_color", 0xff1abc9c).putString("fonts_title_font", "6")
                .putStringSet("parts", new HashSet<>(Arrays.asList("noun", "verb")))
                .putString("bg_style", "1").putString("example_list", "-1").commit();
        SettingsActivity activity = open();

        PreferenceScreen screen = activity.getPreferenceScreen();
        List<CharSequence> categories = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i) instanceof PreferenceCategory) {
                categories.add(screen.getPreference(i).getTitle());
            }
        }
        assertEquals(Arrays.asList("General", "Style", "Colours", "Text sizes", "Fonts", "About"), categories);

        // The summary names the colour rather than showing its number.
        assertEquals("Turquoise", activity.findPreference("colors_bg_color").getSummary());
        assertEquals("Theano Didot", activity.findPreference("fonts_title_font").getSummary());
        // fonts_background_word_font was not stored, so its summary comes from its default index
        // of 1.
        assertEquals("M+ 2p Light", activity.findPreference("fonts_background_word_font").getSummary());
        assertEquals("Never", activity.findPreference("example_list").getSummary());
        // A string set has no order, so either wording of the two parts is accepted.
        assertTrue(activity.findPreference("parts").getSummary().toString()
                .matches("Nouns and verbs|Verbs and nouns"));

        // The pattern list is enabled for the pattern style only.
        Preference pattern = activity.findPreference("pattern");
        assertTrue(pattern.isEnabled());
        ListPreference style = (ListPreference) activity.findPreference("bg_style");
        // Calling the listener directly, without the dialog, shows that the listener alone
        // disables pattern and sets the summary for style 0.
        style.getOnPreferenceChangeListener().onPreferenceChange(style, "0");
        assertFalse(pattern.isEnabled());
        assertEquals("Flat", style.getSummary());
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The first open shows one dialog and records 17 in last_version; the second open finds 17
        // stored and shows nothing.
        assertEquals(17, prefs().getInt("last_version", 0));
        open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void actionsStartTheirScreensAndStoreThePosition() {
        SettingsActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, "action_setwp");
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadow.getNextStartedActivity().getAction());
        click(activity, "action_saved");
        assertEquals(SavedEntryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity, "action_rate");
        // action_rate opens the store page of the lite package and action_upgrade that of the full
        // package.
        assertEquals("market://details?id=com.example.amalgamationlwplite", shadow.getNextStartedActivity().getDataString());
        click(activity, "action_upgrade");
        assertEquals("market://details?id=com.example.amalgamationlwp", shadow.getNextStartedActivity().getDataString());
        click(activity, "action_share");
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.example.amalgamationlwplite"));
        click(activity, "pref_about");
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(activity, "blurb_pos");
        // blurb_pos starts EntryPositionActivity for a result, and receiveResult feeds that result
        // back to the settings screen.
        Intent position = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EntryPositionActivity.class.getName(), position.getComponent().getClassName());
        // Result code 7 stores both fractions as floats.
        shadow.receiveResult(position, 7, new Intent().putExtra("xPercent", 0.4f).putExtra("yPercent", 0.6f));
        assertEquals(0.4f, prefs().getFloat("xPercent", 0f), 0f);
        assertEquals(0.6f, prefs().getFloat("yPercent", 0f), 0f);
        // A cancelled result carrying a different xPercent must leave 0.4 stored.
        shadow.receiveResult(position, Activity.RESULT_CANCELED, new Intent().putExtra("xPercent", 0.9f));
        assertEquals(0.4f, prefs().getFloat("xPercent", 0f), 0f);
    }

    @Test
    public void choosingAFontAndAColourStoresWhatTheEnginesRead() {
        SettingsActivity activity = open();

        click(activity, "fonts_body_font");
        // Item 3 of the font list stores "3", and the summary follows with that font's name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("3", prefs().getString("fonts_body_font", null));
        assertEquals("American Typewriter", activity.findPreference("fonts_body_font").getSummary());

        click(activity, "colors_text_color");
        // Colour item 1 is Emerald, 0xff2ecc71, stored as an int and also held as the preference's
        // value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0xff2ecc71, prefs().getInt("colors_text_color", 0));
        assertEquals(0xff2ecc71, ((ColorPickerPreference) activity.findPreference("colors_text_color")).getValue());
        assertEquals("Emerald", activity.findPreference("colors_text_color").getSummary());
    }

    @Test
    public void everyEngineSettingGetsTheCodesDefault() {
        open();
        Map<String, ?> stored = prefs().getAll();
        // These settings are stored as Strings, some as integers and some as floats such as
        // "1.0f", which Float.parseFloat accepts, so both sides are compared as floats.
        String[][] numbers = {{"example_list", "1"}, {"num_defs", "4"}, {"fps", "30"}, {"bg_style", "0"},
                {"bg_align", "1"}, {"bg_word_count", "3"}, {"color_interval", "-1"}, {"def_width", "1.0f"},
                {"example_text", "1.0f"}, {"bg_text", "1.0f"}, {"fonts_title_font", "6"},
                {"fonts_body_font", "6"}, {"fonts_background_word_font", "1"}};
        for (String[] n : numbers) {
            assertEquals(n[0], Float.parseFloat(n[1]), Float.parseFloat((String) stored.get(n[0])), 0f);
        }
        assertEquals("restaurant_icons", stored.get("pattern"));
        for (String key : new String[] {"enable_dc", "enable_save", "enable_sat", "enable_bg", "enable_parallax"}) {
            assertEquals(key, true, stored.get(key));
        }
        assertEquals(-8418163, stored.get("colors_bg_color"));
        // Colours are stored as ARGB ints, and -1 is 0xffffffff, opaque white.
        assertEquals(-1, stored.get("colors_text_color"));
        assertEquals(new HashSet<>(Arrays.asList("noun", "verb", "adjective", "adverb", "conjunction", "interjection")),
                stored.get("parts"));
    }

    @Test
    public void aboutSaysWhatTheAppIs() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // The first child of the layout's root view group is taken to be the about text.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("live wallpaper"));
    }
}
