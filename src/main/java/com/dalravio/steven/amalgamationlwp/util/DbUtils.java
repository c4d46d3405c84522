/*
 * Opens the saved-entry database once through its helper and hands the same SQLiteDatabase to
 * every later caller; the context is used only on the first call.
 */
package com.dalravio.steven.amalgamationlwp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalravio.steven.amalgamationlwplite.SavedEntryContract;

/**
 * Simple class to store and retrieve the database for use throughout application
 */
public class DbUtils {
    private static SavedEntryContract.SavedEntriesDbHelper sDbHelper;
    private static SQLiteDatabase db;

    /**
     * getWritableDatabase creates or opens the database file through the helper.
     */
    private static void init(Context c){
        sDbHelper = new SavedEntryContract.SavedEntriesDbHelper(c);
        db = sDbHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getSavedEntryDb(Context c){
        if(db == null){
            init(c);
        }
        return db;
    }
}
