/*
 * Reads and writes the Favorite table of database.db, version 3, through DatabaseHandler. open
 * must be called before any query or close, because mDb stays null until then, and every method
 * after that uses the same writable handle.
 */
package com.belbevik.ns_remote.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belbevik.ns_remote.Device;

import java.util.ArrayList;

public class DatabaseDAO
{

    private static final String NAME = "database.db";
    private static final int VERSION = 3;

    private SQLiteDatabase mDb = null;
    private DatabaseHandler mHandler = null;

    public DatabaseDAO(Context ctx)
    {
        mHandler = new DatabaseHandler(ctx, NAME, null, VERSION);
    }

    public SQLiteDatabase open()
    {
        mDb = mHandler.getWritableDatabase();
        return  mDb;
    }

    public void close()
    {
        mDb.close();
    }

    public SQLiteDatabase getDb()
    {
        return mDb;
    }

    public void addFavorite(Device dev)
    {
        ContentValues value = new ContentValues();

        value.put("name", dev.getName());
        value.put("os", dev.getOs());

        mDb.insert("Favorite", null, value);
    }

    public boolean isFavorite(String name)
    {
        Boolean res = false;
        // Any number of matching rows yields true, so a name added more than once by repeated
        // addFavorite calls still counts once.
        Cursor cursor = mDb.rawQuery("select * from Favorite where name = ?", new String[] {name});
        while (cursor.moveToNext())
            res = true;

        cursor.close();
        return res;
    }

    public void deleteFavorite(Device device)
    {
        // Removes every row with that name, including duplicates.
        mDb.delete("Favorite", "name = ?", new String[]{device.getName()});
    }

    public ArrayList<Device> getFavoritesList()
    {
        ArrayList<Device> result = new ArrayList<Device>();
        Cursor cursor = mDb.rawQuery("select * from Favorite", new String[] {});

        while (cursor.moveToNext())
        {
            // Columns are read by index, so this depends on the table's column order: column 0 is
            // read as a string and column 2 as an int, with an empty string passed as the middle
            // argument.
            Device dev = new Device(cursor.getString(0), "", cursor.getInt(2));
            dev.setFavorite(true);
            result.add(dev);
        }

        cursor.close();


        return result;
    }
}
