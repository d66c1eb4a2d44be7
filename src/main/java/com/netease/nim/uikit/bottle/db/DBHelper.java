/*
 * Stores per-user records of gift messages and whether each has been opened, in a single SQLite
 * table whose names come from DBInfo. Each public method gets the database through
 * getWritableDatabase, runs one statement or query and closes it again, so no connection is held
 * between calls. insert first calls query so that a gift already recorded for that user is not
 * added twice. query and queryAll turn cursor rows into PwdGift objects keyed by gift send id.
 */
package com.netease.nim.uikit.bottle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.nim.uikit.bottle.db.bean.PwdGift;

import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {

    private Context mContext;

    public DBHelper(Context context) {
        super(context, DBInfo.DB_NAME, null, DBInfo.VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // gift_send_id is the primary key, so a gift id can appear in only one row across all
        // users; is_open holds 1 or 0.
        db.execSQL("create table "
                + DBInfo.TABLE_NAME + " ("
                + DBInfo.C_UUID + " varchar(30) "
                + "," + DBInfo.C_ISOPEN + " INTEGER"
                + "," + DBInfo.C_SAVE_USER_ID + " varchar(30)"
                + "," + DBInfo.C_GIFT_SEND_ID + " varchar(30) "
                + "PRIMARY KEY "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so stored open states are
        // lost on upgrade, for example going from 1 to 2.
        if (oldVersion < newVersion) {
            db.execSQL("drop table " + DBInfo.TABLE_NAME);
            createTable(db);
        }
    }

    /**
     * Does nothing when this user already has a row for giftSendId; otherwise adds one. A gift id
     * already stored under another user conflicts with the primary key, and the row is not added.
     */
    public void insert(String uuid, String giftSendId, boolean isOpen, String savedUserId) {
        Map<String, PwdGift> pwdGiftList = query(giftSendId, savedUserId);
        if (pwdGiftList.size() > 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(DBInfo.C_UUID, uuid);
            values.put(DBInfo.C_GIFT_SEND_ID, giftSendId);
            // Booleans are stored as "1" or "0"; the readers compare the string to "1".
            values.put(DBInfo.C_ISOPEN, isOpen ? "1" : "0");
            values.put(DBInfo.C_SAVE_USER_ID, savedUserId);
            try {
                db.insert(DBInfo.TABLE_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    /**
     * Returns all of this user's rows keyed by gift send id; the map is empty when there are none
     * or the database is not open.
     */
    public Map<String, PwdGift> queryAll(String savedUserId) {
        SQLiteDatabase db = getWritableDatabase();
        Map<String, PwdGift> returnPwdGiftList = new HashMap<>();
        if (db.isOpen()) {
            Cursor cursor = db.query(DBInfo.TABLE_NAME,
                    new String[]{
                            DBInfo.C_UUID,
                            DBInfo.C_GIFT_SEND_ID,
                            DBInfo.C_ISOPEN,
                    }, DBInfo.C_SAVE_USER_ID + " = ?", new String[]{String.valueOf(savedUserId)}, null, null, null);
            while (cursor.moveToNext()) {
                PwdGift pwdGift = new PwdGift();
                pwdGift.setGiftSendId(cursor.getString(cursor.getColumnIndex(DBInfo.C_GIFT_SEND_ID)));
                pwdGift.setOpen(cursor.getString(cursor.getColumnIndex(DBInfo.C_ISOPEN)).equals("1"));
                pwdGift.setSaveUserId(savedUserId);
                pwdGift.setUuid(cursor.getString(cursor.getColumnIndex(DBInfo.C_UUID)));
                returnPwdGiftList.put(pwdGift.getGiftSendId(), pwdGift);
            }
            cursor.close();
            db.close();
        }
        return returnPwdGiftList;
    }

    /**
     * Sets is_open on the row matching both user and gift id; when no row matches, nothing changes
     * and no row is created.
     */
    public void update(String sendId, boolean isOpen, String savedUserId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(DBInfo.C_ISOPEN, isOpen ? "1" : "0");
            db.update(DBInfo.TABLE_NAME, values, DBInfo.C_SAVE_USER_ID + " = ? and "
                    + DBInfo.C_GIFT_SEND_ID + " = ?", new String[]{String.valueOf(savedUserId), String.valueOf(sendId)});
            db.close();
        }
    }

    /**
     * Same mapping as queryAll, but also filtered by gift id; since gift_send_id is the primary
     * key, the map holds at most one entry.
     */
    public Map<String, PwdGift> query(String sendId, String savedUserId) {
        SQLiteDatabase db = getWritableDatabase();
        Map<String, PwdGift> returnPwdGiftList = new HashMap<>();
        if (db.isOpen()) {
            Cursor cursor = db.query(DBInfo.TABLE_NAME,
                    new String[]{
                            DBInfo.C_UUID,
                            DBInfo.C_GIFT_SEND_ID,
                            DBInfo.C_ISOPEN,
                    }, DBInfo.C_SAVE_USER_ID + " = ? and "
                            + DBInfo.C_GIFT_SEND_ID + " = ?",
                    new String[]{String.valueOf(savedUserId), String.valueOf(sendId)}, null, null, null);
            while (cursor.moveToNext()) {
                PwdGift pwdGift = new PwdGift();
                pwdGift.setGiftSendId(cursor.getString(cursor.getColumnIndex(DBInfo.C_GIFT_SEND_ID)));
                pwdGift.setOpen(cursor.getString(cursor.getColumnIndex(DBInfo.C_ISOPEN)).equals("1"));
                pwdGift.setSaveUserId(savedUserId);
                pwdGift.setUuid(cursor.getString(cursor.getColumnIndex(DBInfo.C_UUID)));
                returnPwdGiftList.put(pwdGift.getGiftSendId(), pwdGift);
            }
            cursor.close();
            db.close();
        }
        return returnPwdGiftList;
    }
}
