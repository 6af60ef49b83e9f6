/*
 * Stores and reads saved connection records (network ssid and bssid plus a host and port, with a
 * last-connected timestamp) in the SQLite table Conn. The nested ConnTable is registered with
 * TableRegistry, so DbHelper creates the table through it when the database file is first made.
 * The query methods each build a ConnectionRecord per row by reading columns by position in the
 * same projection order, and insert and update map a record back to columns. Every public data
 * method is synchronized on the DAO instance and catches and logs exceptions instead of throwing,
 * so failures show up only as null, an empty list or no change.
 */
package com.cyrevo.dailyvr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cyrevo.dailyvr.connectionrecord.ConnectionRecord;

import java.util.ArrayList;
import java.util.List;

public class ConnInfoDao {
    private static final String TAG = ConnInfoDao.class.getSimpleName();

    /**
     * Shared process-wide helper; all DAO instances open the same database through it, although
     * each DAO instance has its own synchronized lock.
     */
    private final DbHelper mDbHelper;

    public ConnInfoDao(Context context) {
        mDbHelper = DbHelper.getInstance(context);
    }

    /**
     * Schema for Conn; id is AUTOINCREMENT, so the first inserted row gets id 1, which
     * updateConnInfo relies on when it ignores ids below 1. Port is stored as TEXT, so lookups
     * must pass it as the same string that was saved.
     */
    public static class ConnTable implements DbHelper.DbTable{
        @Override
        public void createTable(SQLiteDatabase db) {
            final String createTable = "CREATE TABLE IF NOT EXISTS Conn (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ssid TEXT NOT NULL, " +
                    "bssid TEXT NOT NULL, " +
                    "host TEXT NOT NULL, " +
                    "port TEXT NOT NULL, " +
                    "last_connected_time INTEGER DEFAULT 0" +
                    ");";
            db.execSQL(createTable);
        }

        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Maps the five data columns but never id, so insert lets SQLite assign it. A null record
     * yields an empty ContentValues instead of throwing.
     */
    private ContentValues toContentValues(ConnectionRecord connectionRecord) {
        final ContentValues contentValues = new ContentValues();

        if (connectionRecord != null) {
            contentValues.put("ssid", connectionRecord.getSsid());
            contentValues.put("bssid", connectionRecord.getBssid());
            contentValues.put("host", connectionRecord.getHost());
            contentValues.put("port", connectionRecord.getPort());
            contentValues.put("last_connected_time", connectionRecord.getLastConnectedTime());
        }
        return contentValues;
    }

    /**
     * Returns the first row matching all four values exactly, or null. The ip argument is compared
     * against the host column. Any null argument returns null before the database is opened; a
     * query error is logged and also yields null, so callers cannot tell "not found" from
     * "failed".
     */
    public synchronized ConnectionRecord findConnInfo(String ssid, String bssid, String ip, String port) {
        if (ssid == null || bssid == null || ip == null || port == null) {
            return null;
        }
        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        ConnectionRecord connectionRecord = null;
        try {
            // Column order here fixes the cursor indexes 0 to 5 read below; reorder one and the
            // other must change with it.
            String[] projection = {"id", "ssid", "bssid", "host", "port", "last_connected_time"};
            String selection = "ssid=? AND bssid=? AND host=? AND port=?";
            String[] selectionArgs = {ssid, bssid, ip, port};

            String sortOrder = null;
            // No sort order, so if several rows match, which one is returned depends on SQLite's
            // scan order.
            cursor = database.query("Conn", projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                connectionRecord = new ConnectionRecord();
                connectionRecord.setId(cursor.getInt(0));
                connectionRecord.setSsid(cursor.getString(1));
                connectionRecord.setBssid(cursor.getString(2));
                connectionRecord.setHost(cursor.getString(3));
                connectionRecord.setPort(cursor.getString(4));
                connectionRecord.setLastConnectedTime(cursor.getLong(5));
            }
        } catch (Exception ex) {
            Log.e(TAG, "queryConnInfoByCurrentWifiInfo fail. ssid = " + ssid +
                    ", bssid = " + bssid + ", ip = " + ip + ", port = " + port + " ex = " + ex.toString());
        } finally {
            // Closing in finally releases the cursor even when a getter throws partway through a
            // row.
            if (cursor != null) {
                cursor.close();
            }
        }
        return connectionRecord;
    }

    /**
     * Returns every stored record, newest last_connected_time first; an empty table or a query
     * error both give an empty list, never null.
     */
    public synchronized List<ConnectionRecord> queryAllConnInfo() {
        final List<ConnectionRecord> connectionRecordList = new ArrayList<>();

        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] projection = {"id", "ssid", "bssid", "host", "port", "last_connected_time"};
            String sortOrder = "last_connected_time DESC";
            cursor = db.query("Conn", projection, null, null, null, null, sortOrder);
            // moveToFirst is false on an empty cursor, which skips the do-while so it never reads
            // a row that isn't there.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final ConnectionRecord info = new ConnectionRecord();
                    info.setId(cursor.getInt(0));
                    info.setSsid(cursor.getString(1));
                    info.setBssid(cursor.getString(2));
                    info.setHost(cursor.getString(3));
                    info.setPort(cursor.getString(4));
                    info.setLastConnectedTime(cursor.getLong(5));

                    connectionRecordList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "queryAllConnInfoByDateOrder fail, ex = " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return connectionRecordList;
    }

    /**
     * Returns all records for one network, newest first, whatever their host or port; for example
     * two rows with the same ssid and bssid but ports "80" and "8080" both come back. Null ssid or
     * bssid is not checked here.
     */
    public synchronized List<ConnectionRecord> queryConnInfoBySsidAndBssid(String ssid, String bssid) {
        final List<ConnectionRecord> connectionRecordList = new ArrayList<>();

        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] projection = {"id", "ssid", "bssid", "host", "port", "last_connected_time"};
            String selection = "ssid=? AND bssid=?";
            String[] selectionArgs = {ssid, bssid};
            String sortOrder = "last_connected_time DESC";
            cursor = db.query("Conn", projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    final ConnectionRecord info = new ConnectionRecord();
                    info.setId(cursor.getInt(0));
                    info.setSsid(cursor.getString(1));
                    info.setBssid(cursor.getString(2));
                    info.setHost(cursor.getString(3));
                    info.setPort(cursor.getString(4));
                    info.setLastConnectedTime(cursor.getLong(5));

                    connectionRecordList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "queryConnInfoBySSIDAndBSSID fail. ssid = " + ssid + ", bssid = " + bssid + ", ex = " + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return connectionRecordList;
    }

    /**
     * Adds a new row; the record's own id is ignored and the id SQLite assigns is not returned, so
     * a caller needing it must read the row back, for example with findConnInfo.
     */
    public synchronized void insertConnInfo(ConnectionRecord connectionRecord) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            ContentValues values = toContentValues(connectionRecord);
            db.insert("Conn", null, values);
        } catch (Exception ex) {
            Log.e(TAG, "addConnInfo fail. ConnInfo = " + connectionRecord.toString() + ", ex = " + ex.toString());
        }
    }

    /**
     * Overwrites all five data columns of the row whose id matches the record. Null records and
     * ids below 1, which no stored row can have, return without touching the database; an id with
     * no row updates nothing.
     */
    public synchronized void updateConnInfo(ConnectionRecord connectionRecord) {
        if (connectionRecord == null) {
            return;
        }

        if (connectionRecord.getId() < 1) {
            return;
        }

        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("ssid", connectionRecord.getSsid());
            values.put("bssid", connectionRecord.getBssid());
            values.put("host", connectionRecord.getHost());
            values.put("port", connectionRecord.getPort());
            values.put("last_connected_time", connectionRecord.getLastConnectedTime());

            // The id is bound as a string argument; SQLite's type affinity still matches it
            // against the INTEGER column.
            db.update("Conn", values, "id=?", new String[] {String.valueOf(connectionRecord.getId())});
        } catch (Exception ex) {
            Log.e(TAG, "updateConnInfoByItem fail. ex = " + ex.toString());
        }
    }
}
