/*
 * Shows the home screen and sends the user to each remote-control mode. onCreate inflates the
 * layout, stores the activity in main for toasts and listeners, and wires the toolbar, navigation
 * drawer and eight mode tiles in initLayouts. It then calls AppRater.app_launched. Every tile
 * shares the modeClick listener, which picks the target activity by comparing the clicked view
 * with the stored tile fields, while drawer rows go through Util.switchNavigationItem. The drawer
 * toggle rebuilds the options menu whenever the drawer settles open or closed.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HomeActivity extends AppCompatActivity  {
    /**
     * The tile containers are kept as fields because modeClick identifies the tapped tile by
     * comparing the clicked view against them.
     */
    private LinearLayout touchpadButton, keyboardButton, photoButton, mediaButton, presenterButton, systemButton, downloadButton, uploadButton;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * main lets the anonymous listeners and the toast calls refer to this activity without
     * qualifying this.
     */
    private Activity main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        main = this;

        initLayouts();

        AppRater.app_launched(this);
    }

    /**
     * Init buttons and menu drawer
     */
    private void initLayouts() {
        // Any failure while wiring views, such as a missing view id, is caught and shown as a
        // toast with the exception text, so onCreate does not crash; steps after the failing one
        // are not run.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            // The menu icon replaces the default up arrow that setDisplayHomeAsUpEnabled would
            // show, and taps on it reach onOptionsItemSelected.
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.menu_list);
            // The drawer rows come from the navigation_item string array; the last argument is
            // passed to MenuItemArrayAdapter as it stands.
            mDrawerList.setAdapter(new MenuItemArrayAdapter(this, getResources().getStringArray(R.array.navigation_item), 0));
            mDrawerList.setOnItemClickListener(navigationMenuItemListener);
            mDrawerToggle = new ActionBarDrawerToggle(
                    this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // invalidateOptionsMenu makes the system call onCreateOptionsMenu again, so
                    // the action bar matches the drawer state.
                    invalidateOptionsMenu();
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };

            // The indicator shows the drawer icon on the toolbar; the toggle reacts to drawer
            // slides only once it is added as a listener below.
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // Get LinearLayout
            touchpadButton = (LinearLayout) findViewById(R.id.touchpadContainer);
            touchpadButton.setOnClickListener(modeClick);

            keyboardButton = (LinearLayout) findViewById(R.id.keyboardContainer);
            keyboardButton.setOnClickListener(modeClick);

            mediaButton = (LinearLayout) findViewById(R.id.mediaContainer);
            mediaButton.setOnClickListener(modeClick);

            photoButton = (LinearLayout) findViewById(R.id.photoContainer);
            photoButton.setOnClickListener(modeClick);

            presenterButton = (LinearLayout) findViewById(R.id.presenterContainer);
            presenterButton.setOnClickListener(modeClick);

            systemButton = (LinearLayout) findViewById(R.id.systemContainer);
            systemButton.setOnClickListener(modeClick);

            downloadButton = (LinearLayout) findViewById(R.id.downloadContainer);
            downloadButton.setOnClickListener(modeClick);

            uploadButton = (LinearLayout) findViewById(R.id.uploadContainer);
            uploadButton.setOnClickListener(modeClick);

        }
        catch (Exception e) {
            Util.showToast(main, "initLayout() : " + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    // Event Listener

    /**
     * Start selected mode activity
     */
    private View.OnClickListener modeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;

            // Touchpad
            if(v.equals(touchpadButton)) {
                intent = new Intent(HomeActivity.this, TouchpadActivity.class);
            }
            // Keyboard
            else if(v.equals(keyboardButton)) {
                intent = new Intent(HomeActivity.this, KeyboardActivity.class);
            }
            // Media
            else if(v.equals(mediaButton)) {
                intent = new Intent(HomeActivity.this, MediaActivity.class);
            }
            // Photo
            else if(v.equals(photoButton)) {
                intent = new Intent(HomeActivity.this, PhotoActivity.class);
            }
            // Presenter
            else if(v.equals(presenterButton)) {
                intent = new Intent(HomeActivity.this, PresenterActivity.class);
            }
            // Communication
            else if(v.equals(uploadButton)) {
                intent = new Intent(HomeActivity.this, UploadActivity.class);
            }
            else if(v.equals(downloadButton)) {
                intent = new Intent(HomeActivity.this, DownloadActivity.class);
            }
            // System
            else if(v.equals(systemButton)) {
                intent = new Intent(HomeActivity.this, SystemActivity.class);
            }

            startActivity(intent);
        }
    };

    /**
     * Manage navigation menu listener
     */
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Util maps the row position to an Intent, and a null result means that row starts
            // nothing.
            Intent intent = Util.switchNavigationItem(main, position);
            if(intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Util.showToast(main, "Error");
                }
            }
        }
    };
}
