/*
 * Lazily opens a single writable saved-entry database and hands the same instance to every caller.
 * Only the context of the first call is used.
 */
package com.dalravio.steven.amalgamationlwplite.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalravio.steven.amalgamationlwplite.SavedEntryContract;

public class DbUtils {
    private static SavedEntryContract.SavedEntriesDbHelper sDbHelper;
    private static void init(Context context) {
        sDbHelper= new SavedEntryContract.SavedEntriesDbHelper(context);
        db=sDbHelper.getWritableDatabase();
    }
    private static SQLiteDatabase db;
    /**
     * The helper and database are created only while db is null; later calls ignore their context.
     */
    public static SQLiteDatabase getSavedEntryDb(Context context){
        if(db==null)
            init(context);
        return db;
    }

}
