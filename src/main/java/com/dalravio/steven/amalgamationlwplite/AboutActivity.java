/*
 * Shows the about screen by inflating the activity_about layout; it has no other behaviour.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.app.Activity;
import android.os.Bundle;

/**
 * Says what the app is.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
