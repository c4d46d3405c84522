/*
 * Builds a DictionaryEntry from the stored word and styling settings and publishes it in the
 * static amal field, where EntryPositionView draws and drags it. When Keep is clicked, the entry's
 * base coordinates are divided by the view's width and height and returned with result code 7
 * before the activity finishes. Leaving any other way keeps Android's default cancelled result,
 * which the caller ignores.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalravio.steven.amalgamationlwplite.util.FontManager;

/**
 * Lets the user drag the entry to a new place. Keeping it returns result code 7 with the place as
 * fractions of the view, which SettingsActivity stores as xPercent and yPercent.
 */
public class EntryPositionActivity extends Activity {
    /**
     * The entry that EntryPositionView draws and moves.
     */
    public static DictionaryEntry amal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the stored entry and settings with the wallpaper engine's defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Resources res = getResources();
        // Number settings are stored as Strings, so each one is parsed here, and a stored value
        // that is not a number makes the activity fail to open. The definition width is the
        // blurb_width dimension times def_width, so 300 px at "0.5" gives 150 px. The scaling
        // factor is read from the wallpaper service's static field at this moment.
        amal = new DictionaryEntry(prefs.getString("word", "SESQUIPEDALITY"),
                prefs.getString("syl", "ses\u00b7qui\u00b7pe\u00b7dal\u00b7i\u00b7ty"),
                prefs.getString("pro", "\\\u02ccse(\u02cc)skwip\u0259\u0307\u02c8dal\u0259t\u0113\\"),
                prefs.getString("def", "I don't know what to write but an example of a sesquipedalian word is sesquipedality. Double tap to load a new word."),
                prefs.getString("pos", "noun"), 0, 0, AmalgamationWallpaperService.scalingFactor,
                FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_title_font", "6")), getApplicationContext()),
                FontManager.getTypeface(Integer.parseInt(prefs.getString("fonts_body_font", "6")), getApplicationContext()),
                res.getDimensionPixelSize(R.dimen.text_size_large), res.getDimensionPixelSize(R.dimen.text_size_small),
                prefs.getInt("colors_text_color", Color.WHITE), Float.parseFloat(prefs.getString("example_text", "1.0f")),
                res.getDimensionPixelSize(R.dimen.blurb_width) * Float.parseFloat(prefs.getString("def_width", "1.0f")),
                Integer.parseInt(prefs.getString("bg_align", "1")));

        setContentView(R.layout.activity_entry_position);
        // Final so the click listener can read the view's size when Keep is pressed, after layout
        // has given it a width and height.
        final View view = findViewById(R.id.entry_position);
        findViewById(R.id.keep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Fractions make the place independent of screen size: a base x of 270 in a
                // 1080-pixel-wide view is sent as 0.25.
                data.putExtra("xPercent", amal.getBaseX() / view.getWidth());
                data.putExtra("yPercent", amal.getBaseY() / view.getHeight());
                // Code 7 is what SettingsActivity checks for, so a cancelled result leaves the
                // stored place unchanged.
                setResult(7, data);
                finish();
            }
        });
    }
}
