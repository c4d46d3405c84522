/*
 * Multi-select list preference that stores a fresh copy of each set it is given instead of the
 * caller's own instance.
 */
package com.dalravio.steven.amalgamationlwplite.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

public class MultiSelectListPreferenceV2 extends MultiSelectListPreference {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiSelectListPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setValues(Set<String> values) {
        // Copy contents into a new HashSet before storing value
        Set<String> newValues = new HashSet<>();
        newValues.addAll(values);
        super.setValues(newValues);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiSelectListPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiSelectListPreferenceV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreferenceV2(Context context) {
        super(context);
    }
}
