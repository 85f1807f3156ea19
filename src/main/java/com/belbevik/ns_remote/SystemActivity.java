/*
 * Shows six power actions (shut down, restart, lock, log off, sleep and hibernate) for the
 * connected computer and sends each one as a short text command. onCreate builds the views first.
 * It then opens a CommunicationService to the IP address of the device held by NSRemoteApp, or
 * calls Util.disconnect when no device is held, which leaves commService null. Each action button
 * carries its command code as its view tag, and one shared click listener puts the system category
 * in front of it. The side drawer and the bottom bar both map a position through
 * Util.switchNavigationItem to another screen, start it and finish this one, and finish closes the
 * connection.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SystemActivity extends AppCompatActivity {

    /**
     * Null when no device was connected at creation; buttonListener checks it before sending, and
     * finish and onDestroy close it only when it is set.
     */
    private CommunicationService commService;

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private LinearLayout dataLayout;

    private LinearLayout bottomLayout;

    private LinearLayout shutdownButton, restartButton, lockButton, logOffButton, sleepButton, hibernateButton;

    private LinearLayout waitLayout;

    private Activity main;

    /**
     * Category prefix placed before every command this screen sends, separated by a colon.
     */
    private static final String SYSTEM = "S";

    /**
     * Command codes stored as tags on the matching buttons in initLayouts; buttonListener reads
     * them back, so a click on the shut-down button sends "S:SD".
     */
    private static final String SHUT_DOWN = "SD";

    private static final String RESTART = "RS";

    private static final String LOCK = "LK";

    private static final String LOG_OFF = "LO";

    private static final String SLEEP = "SL";

    private static final String HIBERNATE = "HI";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        this.main = this;

        // Views are wired before the connection check, so the screen is fully built even when
        // Util.disconnect is called below.
        initLayouts();

        Device connectedDevice = ((NSRemoteApp) getApplication()).getConnectedDevice();

        if(connectedDevice != null){
            this.commService = new CommunicationService(this,connectedDevice.getIPAddress());
        } else {
            Util.disconnect(this);
        }
    }

    /**
     * Finds and wires every view: toolbar and drawer toggle, navigation list, bottom bar and the
     * six action buttons. Any exception, such as a missing view or a child of the wrong type,
     * stops wiring at that point and is shown as a toast; the views after that point stay unset.
     */
    private void initLayouts(){
        try{
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            this.mDrawerList = (ListView) findViewById(R.id.menu_list);


            String[] menuItems = this.getResources().getStringArray(R.array.navigation_item);

            mDrawerList.setAdapter(new MenuItemArrayAdapter(this,menuItems,Util.DRAWER_SYSTEM_POS));

            mDrawerList.setOnItemClickListener(navigationMenuItemListener);

            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    toolbar,               /* Toolbar */
                    R.string.navigation_drawer_open,    /* "open drawer" description */
                    R.string.navigation_drawer_close    /* "close drawer" description */
            ) {

                /** Called when a drawer has settled in a completely closed state. */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Rebuilds the action bar menu, so onCreateOptionsMenu runs again whenever the
                    // drawer settles open or closed.
                    invalidateOptionsMenu();
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };

            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // Lets the toggle follow drawer slides and update its icon; onOptionsItemSelected
            // forwards toolbar clicks to it.
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            this.dataLayout = (LinearLayout) findViewById(R.id.dataLayout);

            this.bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

            // Every child of the bottom bar must be an ImageView or the cast throws into the catch
            // below. The child at index 5, the sixth, is this screen's entry: it gets the white
            // system icon and asks its parent for focus to mark it as current.
            for (int i = 0; i < bottomLayout.getChildCount(); i++) {
                ImageView button = (ImageView) bottomLayout.getChildAt(i);
                button.setOnClickListener(bottomLayoutListener);
                if(i == 5){
                    button.setImageResource(R.mipmap.ic_system_white);
                    button.getParent().requestChildFocus(button,button);
                }
            }

            this.shutdownButton = (LinearLayout) findViewById(R.id.shutdownButton);
            this.shutdownButton.setOnClickListener(buttonListener);
            this.shutdownButton.setTag(SHUT_DOWN);

            this.restartButton = (LinearLayout) findViewById(R.id.restartButton);
            this.restartButton.setOnClickListener(buttonListener);
            this.restartButton.setTag(RESTART);

            this.lockButton = (LinearLayout) findViewById(R.id.lockButton);
            this.lockButton.setOnClickListener(buttonListener);
            this.lockButton.setTag(LOCK);

            this.logOffButton = (LinearLayout) findViewById(R.id.logOffButton);
            this.logOffButton.setOnClickListener(buttonListener);
            this.logOffButton.setTag(LOG_OFF);

            this.sleepButton = (LinearLayout) findViewById(R.id.sleepButton);
            this.sleepButton.setOnClickListener(buttonListener);
            this.sleepButton.setTag(SLEEP);

            this.hibernateButton = (LinearLayout) findViewById(R.id.hibernateButton);
            this.hibernateButton.setOnClickListener(buttonListener);
            this.hibernateButton.setTag(HIBERNATE);

        }catch (Exception ex){
            Util.showToast(this.main,"initLayout() : " + ex.toString());
        }
    }

    /**
     * Shared by all six action buttons; it sends "S:" plus the clicked view's tag, for example
     * "S:HI" for hibernate. Clicks do nothing when there is no connection.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(commService != null) {
                commService.sendControlMessage(SYSTEM + ":" + v.getTag());
            }
        }
    };

    /**
     * Drawer clicks: Util.switchNavigationItem turns the list position into an Intent, and a null
     * result does nothing. The new screen starts before this one finishes; if the activity is
     * missing, only an error toast shows and this screen stays open.
     */
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = Util.switchNavigationItem(main,position);

            if(intent != null){
                try{
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e){
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    public View.OnClickListener bottomLayoutListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Expects each bottom bar child's tag to be a string of digits naming its navigation
            // position; any other tag makes the cast or parseInt throw.
            int position = Integer.parseInt((String)v.getTag());

            Intent intent = Util.switchNavigationItem(main,position);

            if(intent != null){
                try{
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e){
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    /**
     * Closes the connection before the normal finish, so every navigation path that calls finish
     * releases it.
     */
    @Override
    public void finish() {
        if(this.commService != null)
            this.commService.close();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so its connection is
        // closed here too.
        if(this.commService != null)
            this.commService.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.system, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes clicks on the toolbar navigation icon and opens or closes the
        // drawer; other items go to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
