/*
 * Creates the Favorite table the first time SQLiteOpenHelper opens a database file that has no
 * schema yet. The constructor passes the name, cursor factory and version straight through, and an
 * upgrade leaves existing rows untouched.
 */
package com.belbevik.ns_remote.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the Favorite table. DatabaseDAO reads its rows by position,
 * so the columns keep the order Device holds them in: name, ip, os.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{

    private static final String CREATE_FAVORITE = "create table Favorite (name text, ip text, os integer)";

    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // SQLiteOpenHelper calls onCreate only when the database file is new, so this statement
        // never runs against a table that already exists.
        db.execSQL(CREATE_FAVORITE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // This schema is the only one the app has known, so there is nothing to migrate.
    }
}
