/*
 * Opens the app's single SQLite database file and delegates schema work to the tables listed in
 * TableRegistry. onCreate and onUpgrade, called by SQLiteOpenHelper when the file is new or
 * DATABASE_VERSION rises, loop over that list so each DbTable builds or migrates its own table.
 */
package com.cyrevo.dailyvr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper mInstance = null;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on next
     * open.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dailyvr.db";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazy singleton; the application context is kept so the helper never holds on to a
     * shorter-lived Activity context.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DbTable table : TableRegistry.getTables()) {
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbTable table : TableRegistry.getTables()) {
            table.upgradeTable(db, oldVersion, newVersion);
        }
    }


    /**
     * Contract each table class fulfils so the helper can create and migrate it without knowing
     * its schema.
     */
    public interface DbTable {
        void createTable(SQLiteDatabase db);
        void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
