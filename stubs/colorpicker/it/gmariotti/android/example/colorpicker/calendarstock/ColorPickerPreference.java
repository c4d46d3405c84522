/*
 * Stand-in: a small working replacement for the outside sample code's ColorPickerPreference,
 * which no package registry serves. Written from this app's calls alone: a preference made from
 * XML whose palette is the string array named by android:entryValues ("#rrggbb" items), which
 * stores the chosen colour as an int.
 */
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int[] mColors = new int[0];
    private int mValue;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        int palette = attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
        if (palette != 0) {
            String[] values = context.getResources().getStringArray(palette);
            mColors = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                mColors[i] = Color.parseColor(values[i]);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            mValue = getPersistedInt(mValue);
        } else {
            mValue = (Integer) defaultValue;
            persistInt(mValue);
        }
    }

    /**
     * The stored colour, or the XML default when none is stored.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Offers the palette; the chosen colour goes to the change listener as an Integer, then is
     * stored.
     */
    @Override
    protected void onClick() {
        CharSequence[] swatches = new CharSequence[mColors.length];
        for (int i = 0; i < mColors.length; i++) {
            SpannableString swatch = new SpannableString("\u2588\u2588 " + String.format("#%06x", mColors[i] & 0xffffff));
            swatch.setSpan(new ForegroundColorSpan(mColors[i]), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            swatches[i] = swatch;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(swatches, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callChangeListener(mColors[which])) {
                            mValue = mColors[which];
                            persistInt(mValue);
                        }
                    }
                })
                .show();
    }
}
