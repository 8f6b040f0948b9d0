/*
 * Builds the app's local SQLite schema through SQLiteOpenHelper. When the database is first
 * created, onCreate makes two tables, storing and brand, whose column names come from the public
 * constants here, so renaming a constant changes both the schema and any query built from it.
 * Every non-key column, counts included, is varchar text.
 */
package com.android.shangjieba.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_STORING = "storing";
    public static final String ID = "id";
    public static final String IMAGE_MEDIUM = "image_medium";
    public static final String NAME = "name";
    public static final String STREET = "street";
    public static final String ADDRESS = "address";
    public static final String COMMENTS_COUNT = "comments_count";
    public static final String LIKES_COUNT = "likes_count";
    public static final String DB_NAME = "shangjieba";
    public static final String TABLE_BRAND = "brand";
    public static final String BRAND_ID = "brand_id";
    public static final String URL = "url";
    public static final String NEW_SKUS_COUNT = "new_skus_count";
    public static final String SKUS_COUNT = "skus_count";
    public static final String DISCOUNT_TITLE = "discount_title";
    public static final String WIDE_AVATAR_URL = "wide_avatar_url";

    /**
     * The file name and version come from the caller; DB_NAME is not applied here.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The integer primary key id also serves as SQLite's rowid, so inserting a row with an id
        // that already exists fails unless the insert replaces the row.
        db.execSQL("create table if not exists " + TABLE_STORING + " (" + ID
                + " integer primary key," + IMAGE_MEDIUM + " varchar," + NAME
                + " varchar," + STREET + " varchar," + ADDRESS + " varchar,"
                + COMMENTS_COUNT + " varchar," + LIKES_COUNT + " varchar)");
        // NAME and LIKES_COUNT are shared with the storing table, so both tables get name and
        // likes_count columns.
        db.execSQL("create table if not exists " + TABLE_BRAND + " ("
                + BRAND_ID + " integer primary key," + URL + " varchar," + NAME
                + " varchar," + NEW_SKUS_COUNT + " varchar," + SKUS_COUNT
                + " varchar," + LIKES_COUNT + " varchar," + DISCOUNT_TITLE
                + " varchar," + WIDE_AVATAR_URL + " varchar)");

    }

    /**
     * A version increase runs this method, which changes nothing, so tables made earlier keep
     * their columns; onCreate runs only when the database is first created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
