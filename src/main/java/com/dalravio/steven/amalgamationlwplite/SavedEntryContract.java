/*
 * Defines the SQLite schema for saved entries: table and column names in SavedEntry, CREATE and
 * DROP statements built from them, and a SQLiteOpenHelper that creates the table when the database
 * is first made. On any version change, up or down, the helper drops the table and creates it
 * again, losing every saved row.
 */
package com.dalravio.steven.amalgamationlwplite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public final class SavedEntryContract {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * Builds "CREATE TABLE entry (_id INTEGER PRIMARY KEY,entryid TEXT,word TEXT,pos
     * TEXT,phonosyllabic TEXT,definition TEXT,date TEXT )".
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + SavedEntry.TABLE_NAME + " (" +
                    SavedEntry._ID + " INTEGER PRIMARY KEY," +
                    SavedEntry.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    SavedEntry.COLUMN_NAME_WORD + TEXT_TYPE + COMMA_SEP +
                    SavedEntry.COLUMN_NAME_POS + TEXT_TYPE + COMMA_SEP +
                    SavedEntry.COLUMN_NAME_PHONOSYLLABIC + TEXT_TYPE + COMMA_SEP +
                    SavedEntry.COLUMN_NAME_DEFINITION + TEXT_TYPE + COMMA_SEP +
                    SavedEntry.COLUMN_NAME_DATE + TEXT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + SavedEntry.TABLE_NAME;

    /* Inner class that defines the table contents */
    public static abstract class SavedEntry implements BaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_ENTRY_ID = "entryid";
        public static final String COLUMN_NAME_WORD = "word";
        public static final String COLUMN_NAME_POS = "pos";
        public static final String COLUMN_NAME_PHONOSYLLABIC = "phonosyllabic";
        public static final String COLUMN_NAME_DEFINITION = "definition";
        /**
         * Stored as TEXT, so sorting by date compares text, not numbers.
         */
        public static final String COLUMN_NAME_DATE = "date";
    }

    public static class SavedEntriesDbHelper extends SQLiteOpenHelper {
        /**
         * Changing this value makes the helper run onUpgrade or onDowngrade on the next open.
         */
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "SavedEntries.db";

        public SavedEntriesDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Discard the data and start over
            db.execSQL(SQL_DELETE_ENTRIES);
            // Recreates the empty table straight after the drop.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade takes the same drop-and-recreate path as an upgrade.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
