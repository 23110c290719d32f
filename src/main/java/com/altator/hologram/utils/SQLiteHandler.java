/*
 * Keeps two sets of theme ids for each user id in a local SQLite file: purchased ones and liked
 * ones. Both public add methods go through add, and both readers go through ids, which returns
 * every theme id stored for one user. Removal applies only to likes.
 */
package com.altator.hologram.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local store of each user's purchased and liked themes. Adding a theme twice keeps one row.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    public SQLiteHandler(Context context) {
        // Schema version 1. onCreate runs only when hologram.db does not exist yet.
        super(context, "hologram.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE applies to the pair, so one theme can still appear for many users while repeats
        // for the same user are refused.
        db.execSQL("CREATE TABLE purchases (user_id TEXT, theme_id INTEGER, UNIQUE(user_id, theme_id))");
        db.execSQL("CREATE TABLE likes (user_id TEXT, theme_id INTEGER, UNIQUE(user_id, theme_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void add(String table, String userId, int themeId) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("theme_id", themeId);
        // With CONFLICT_IGNORE, adding an existing pair leaves the old row in place and inserts
        // nothing, rather than throwing.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private ArrayList<Integer> ids(String table, String userId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The user id is passed as a bound argument, not placed in the SQL text. No ORDER BY is
        // given, so the ids come back in no set order.
        Cursor c = getReadableDatabase().query(table, new String[]{"theme_id"}, "user_id = ?", new String[]{userId},
                null, null, null);
        while (c.moveToNext()) ids.add(c.getInt(0));
        c.close();
        return ids;
    }

    public void addPurchase(String userId, int themeId) {
        add("purchases", userId, themeId);
    }

    /** Keys are the purchased theme ids; never null. */
    public HashMap<Integer, Integer> getPurchasedThemes(String userId) {
        HashMap<Integer, Integer> purchases = new HashMap<>();
        // Each id maps to itself, so callers test ownership by key. The UNIQUE pair means no id is
        // read twice.
        for (int id : ids("purchases", userId)) purchases.put(id, id);
        return purchases;
    }

    public void addLikedTheme(String userId, int themeId) {
        add("likes", userId, themeId);
    }

    public void removeLikedTheme(String userId, int themeId) {
        // themeId is bound as text. SQLite applies theme_id's INTEGER affinity in the comparison,
        // so "5" still matches 5. Removing a theme that is not liked deletes nothing.
        getWritableDatabase().delete("likes", "user_id = ? AND theme_id = ?", new String[]{userId, String.valueOf(themeId)});
    }

    /** Never null. */
    public ArrayList<Integer> getLikedThemes(String userId) {
        return ids("likes", userId);
    }
}
