/*
 * A multi-select list preference whose setValues passes the superclass a new HashSet holding the
 * given strings rather than the caller's set.
 */
package com.dalravio.steven.amalgamationlwp.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 *  Stores a copy of the given values instead of the passed set itself.
 */
public class MultiSelectListPreferenceV2 extends MultiSelectListPreference {
    /**
     * The four-argument form needs API 21, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiSelectListPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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

    @Override
    public void setValues(Set<String> values) {
        // Later changes to the caller's set don't reach the copy; a null argument throws
        // NullPointerException in addAll.
        Set<String> newValues = new HashSet<String>();
        newValues.addAll(values);
        super.setValues(newValues);
    }
}
