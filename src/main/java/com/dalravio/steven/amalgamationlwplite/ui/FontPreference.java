package com.dalravio.steven.amalgamationlwplite.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dalravio.steven.amalgamationlwplite.util.FontManager;

/**
 * Offers FontManager's fonts by name and stores the chosen font index as a String under its key.
 * The new value goes through the change listener first, so a bound summary follows it.
 */
public class FontPreference extends Preference {

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue) {
            persistString((String) defaultValue);
        }
    }

    @Override
    protected void onClick() {
        String[] names = new String[FontManager.FontEnum.values().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = FontManager.getName(i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = String.valueOf(which);
                        if (callChangeListener(value)) {
                            persistString(value);
                        }
                    }
                })
                .show();
    }
}
