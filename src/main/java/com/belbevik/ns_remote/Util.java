/*
 * Static helpers shared by the activities: posting toasts from any thread, one-time setup of the
 * Universal Image Loader, favorite-device operations through DatabaseDAO, mapping navigation
 * drawer positions to activity intents, and disconnecting back to MainActivity. Each favorites
 * helper opens its own DatabaseDAO, performs one operation and closes it, so no database
 * connection is held between calls.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belbevik.ns_remote.database.DatabaseDAO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class Util
{

    public static final String PREFS_NSREMOTE = "prefs_nsremote";
    public static final String SETTINGS_LAST_USED_NAME = "last_used_name";
    public static final String SETTINGS_KEYBOARD_LANG = "keyboard";

    /**
     * switchNavigationItem maps these drawer positions to activities; they run from 1 to 8, and
     * any other value yields a null intent.
     */
    public static final int DRAWER_TOUCHPAD_POS =  1;
    public static final int DRAWER_KEYBOARD_POS =  2;
    public static final int DRAWER_MEDIA_POS = 3;
    public static final int DRAWER_PHOTO_POS = 4;
    public static final int DRAWER_PRESENTER_POS = 5;
    public static final int DRAWER_SYSTEM_POS = 6;
    public static final int DRAWER_DOWNLOAD_POS = 7;
    public static final int DRAWER_UPLOAD_POS = 8;

    /**
     * Shared display options that stay null until initImageLoader builds them; every state uses
     * the same placeholder image, and images are cached in memory and on disk.
     */
    public static DisplayImageOptions dio = null;

    /**
     * The toast is posted to the UI thread, so this can be called from background threads such as
     * the upload loops; every message uses the short duration.
     */
    public static void showToast(final Activity main, final String message)
    {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(main, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void initImageLoader(Activity main)
    {
        try
        {
            // Any exception from configuration or init is shown as a toast instead of propagating.
            // Because dio is assigned before init runs, it can already be set even if the loader's
            // init throws.
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(main.getApplicationContext());
            dio = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_picture)
                    .showImageForEmptyUri(R.mipmap.ic_picture)
                    .showImageOnFail(R.mipmap.ic_picture)
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader imageloader = ImageLoader.getInstance();
            imageloader.init(config);
        }
        catch (Exception e)
        {
            Util.showToast(main, e.toString());
        }
    }

    public static ArrayList<Device> getFavoriteDevices(Activity main)
    {
        // Exceptions here reach the caller, unlike in isFavorite.
        DatabaseDAO db = new DatabaseDAO(main);
        db.open();
        ArrayList<Device> favoriteDevices = db.getFavoritesList();
        db.close();

        return favoriteDevices;
    }

    public static Boolean isFavorite (Activity main, Device device)
    {
        // Any database failure is reported as a toast and treated as not favorite, so callers
        // always get a non-null false or true.
        Boolean result = false;

        try
        {
            DatabaseDAO db = new DatabaseDAO(main);
            db.open();
            result = db.isFavorite(device.getName());
            db.close();

        }
        catch (Exception exception)
        {
            Util.showToast(main, "isFavorite() : " + exception.toString());
            result = false;
        }

        return result;
    }

    public static void addFavorite (Activity main, Device device)
    {
        DatabaseDAO db = new DatabaseDAO(main);
        db.open();
        db.addFavorite(device);
        db.close();
    }

    public static void deleteFavorite (Activity main, Device device)
    {
        DatabaseDAO db = new DatabaseDAO(main);
        db.open();
        db.deleteFavorite(device);
        db.close();
    }

    /**
     * Unknown positions, e.g. 0 or 9, return null, so callers need to check the result before
     * starting an activity with it.
     */
    public static Intent switchNavigationItem(Activity activity, int pos)
    {
        Intent intent = null;

        switch (pos)
        {
            case Util.DRAWER_TOUCHPAD_POS:
                intent = new Intent(activity, TouchpadActivity.class);
                break;

            case Util.DRAWER_KEYBOARD_POS:
                intent = new Intent(activity, KeyboardActivity.class);
                break;

            case Util.DRAWER_MEDIA_POS:
                intent = new Intent(activity, MediaActivity.class);
                break;

            case Util.DRAWER_PHOTO_POS:
                intent = new Intent(activity, PhotoActivity.class);
                break;

            case Util.DRAWER_PRESENTER_POS:
                intent = new Intent(activity, PresenterActivity.class);
                break;

            case Util.DRAWER_SYSTEM_POS:
                intent = new Intent(activity, SystemActivity.class);
                break;

            case Util.DRAWER_DOWNLOAD_POS:
                intent = new Intent(activity, DownloadActivity.class);
                break;

            case Util.DRAWER_UPLOAD_POS:
                intent = new Intent(activity, UploadActivity.class);
                break;

            default:
                break;
        }

        return intent;
    }

    public static void disconnect(Activity main)
    {
        ((NSRemoteApp) main.getApplication()).disconnect();
        Intent intent = new Intent(main, MainActivity.class);
        // NEW_TASK combined with CLEAR_TASK empties the existing task, so MainActivity becomes its
        // only activity and Back cannot return to the earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main.startActivity(intent);
    }
}
