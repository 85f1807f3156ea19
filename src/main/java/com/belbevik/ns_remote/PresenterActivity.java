/*
 * Runs the presenter remote screen. Slide controls and media controls each send a text command,
 * prefixed with PRESENTER's code, to the connected device, while the drawer and the bottom bar
 * move to other screens. onCreate fixes the setup order: main is set, the views are built and
 * tagged, and then the connection is opened to the device held in NSRemoteApp. With no device,
 * Util.disconnect takes over and the buttons send nothing. The connection is closed when the
 * screen finishes or is destroyed.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PresenterActivity extends AppCompatActivity {

    /**
     * Command codes kept as button tags; buttonListener joins PRESENTER, a colon and the tag, e.g.
     * PRE:NEX for the next button.
     */
    private static final String DIAPO = "DIA";
    private static final String PRESENTER = "PRE";
    private static final String PREVIOUS = "PRE";
    private static final String NEXT = "NEX";
    private static final String RES = "RES";
    /**
     * Media codes share the MED start; the play/pause control, for example, sends MEDPLAY.
     */
    private static final String MED_REWIND = "MEDREW";
    private static final String MED_FORWARD = "MEDFOR";
    private static final String MED_PREVIOUS = "MEDPRE";
    private static final String MED_NEXT = "MEDNEX";
    private static final String MED_STOP = "MEDSTOP";
    private static final String MED_PLAY = "MEDPLAY";
    private static final String MED_SOUND_PLUS = "MEDS+";
    private static final String MED_SOUND_MINUS = "MEDS-";
    private static final String MED_SOUND_OFF = "MEDSO";
    private static final String ESC = "ESC";

    /**
     * This activity, used by the anonymous listeners and by the toast in initLayouts.
     */
    private Activity main;

    /**
     * Stays null when no device was connected at onCreate; every caller checks for that.
     */
    private CommunicationService commService;

    private LinearLayout waitLayout;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout dataLayout;
    private LinearLayout bottomLayout;

    private ImageView diapoButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView escButton;
    private ImageView restartButton;
    private ImageView rewindButton;
    private ImageView forwardButton;
    /**
     * Found and tagged as a FrameLayout, so the layout's playPauseButton must be that type for the
     * cast to succeed.
     */
    private FrameLayout playButton;
    private ImageView stopButton;
    private ImageView previousMediaButton;
    private ImageView nextMediaButton;
    private ImageView soundMinusButton;
    private ImageView soundPlusButton;
    private ImageView soundOffButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presenter);
        // Assigned before initLayouts, whose catch block and listeners hand main to Util.
        main = this;

        initLayouts();

        // Read only here, so the connection keeps this device's IP address until the screen
        // closes.
        final Device device = ((NSRemoteApp)getApplication()).getConnectedDevice();
        if(device != null) {
            commService = new CommunicationService(this, device.getIPAddress());
        }
        else{
            // No connected device
            Util.disconnect(this);
        }
    }

    /**
     * Wires the toolbar, drawer, bottom bar and control buttons; any exception stops the remaining
     * steps and is shown in a toast with its text.
     */
    private void initLayouts(){
        try {
            // Init Toolbar
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            // getSupportActionBar, called next, returns the bar this call installs, so the two
            // must stay in this order.
            setSupportActionBar(toolbar);

            // Init Drawer Navigation Layout
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) findViewById(R.id.menu_list);
            // This screen's drawer row is drawn disabled; row 0 is the header.
            mDrawerList.setAdapter(new MenuItemArrayAdapter(this, getResources().getStringArray(R.array.navigation_item), Util.DRAWER_PRESENTER_POS));
            mDrawerList.setOnItemClickListener(navigationMenuItemListener);
            // Connects the toolbar icon to the drawer; each callback requests a fresh options menu
            // once the drawer finishes opening or closing.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close) {

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            // Init Layouts
            dataLayout = (LinearLayout)findViewById(R.id.dataLayout);

            bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
            // Each bottom-bar child is cast to ImageView and must carry the numeric tag that
            // bottomLayoutListener parses; a child of another type throws and ends setup in the
            // catch.
            for(int i = 0; i < bottomLayout.getChildCount(); i++){
                ImageView iv = (ImageView)bottomLayout.getChildAt(i);
                iv.setOnClickListener(bottomLayoutListener);

                // Child 4 stands for this screen, so it gets the white presenter icon and is given
                // focus within its parent.
                if(i == 4){
                    iv.setImageResource(R.mipmap.ic_presenter_white);
                    iv.getParent().requestChildFocus(iv, iv);
                }
            }

            // Slide and media buttons share one listener and differ only by their tag; e.g.
            // soundPlusButton's tag MEDS+ makes a tap send PRE:MEDS+.
            diapoButton = (ImageView)findViewById(R.id.diapoButton);
            diapoButton.setOnClickListener(buttonListener);
            diapoButton.setTag(DIAPO);
            previousButton = (ImageView)findViewById(R.id.previousButton);
            previousButton.setOnClickListener(buttonListener);
            previousButton.setTag(PREVIOUS);
            nextButton = (ImageView)findViewById(R.id.nextButton);
            nextButton.setOnClickListener(buttonListener);
            nextButton.setTag(NEXT);
            escButton = (ImageView)findViewById(R.id.escButton);
            escButton.setOnClickListener(buttonListener);
            escButton.setTag(ESC);
            restartButton = (ImageView)findViewById(R.id.restartButton);
            restartButton.setOnClickListener(buttonListener);
            restartButton.setTag(RES);
            rewindButton = (ImageView)findViewById(R.id.rewindButton);
            rewindButton.setOnClickListener(buttonListener);
            rewindButton.setTag(MED_REWIND);
            forwardButton = (ImageView)findViewById(R.id.forwardButton);
            forwardButton.setOnClickListener(buttonListener);
            forwardButton.setTag(MED_FORWARD);
            playButton = (FrameLayout)findViewById(R.id.playPauseButton);
            playButton.setOnClickListener(buttonListener);
            playButton.setTag(MED_PLAY);
            stopButton = (ImageView)findViewById(R.id.stopButton);
            stopButton.setOnClickListener(buttonListener);
            stopButton.setTag(MED_STOP);
            previousMediaButton = (ImageView)findViewById(R.id.previousMediaButton);
            previousMediaButton.setOnClickListener(buttonListener);
            previousMediaButton.setTag(MED_PREVIOUS);
            nextMediaButton = (ImageView)findViewById(R.id.nextMediaButton);
            nextMediaButton.setOnClickListener(buttonListener);
            nextMediaButton.setTag(MED_NEXT);
            soundMinusButton = (ImageView)findViewById(R.id.soundMinusButton);
            soundMinusButton.setOnClickListener(buttonListener);
            soundMinusButton.setTag(MED_SOUND_MINUS);
            soundPlusButton = (ImageView)findViewById(R.id.soundPlusButton);
            soundPlusButton.setOnClickListener(buttonListener);
            soundPlusButton.setTag(MED_SOUND_PLUS);
            soundOffButton = (ImageView)findViewById(R.id.soundOffButton);
            soundOffButton.setOnClickListener(buttonListener);
            soundOffButton.setTag(MED_SOUND_OFF);
        } catch (Exception e) {
            Util.showToast(main, "initLayout() : " + e.toString());
        }
    }

    // Buttons
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        // Instance field initializers run at construction, before onCreate, so this listener is
        // ready when initLayouts attaches it.
        @Override
        public void onClick(View v) {
            // A tap without a connection sends nothing; otherwise restartButton, for example,
            // sends PRE:RES.
            if(commService != null)
                commService.sendControlMessage(PRESENTER + ":" + v.getTag());
        }
    };

    // Drawer Navigation Menu Item Listener
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position counts the header row as 0, matching the rows built by
            // MenuItemArrayAdapter.
            Intent intent = Util.switchNavigationItem(main, position);
            // With a null intent nothing happens and this screen stays in front.
            if(intent != null){
                try {
                    // Starting the next screen first and then finishing closes this connection; an
                    // ActivityNotFoundException skips finish, so this screen remains.
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    // Bottom Layout Listener
    public View.OnClickListener bottomLayoutListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be a String holding a whole number; another type fails the cast and
            // text that is not a number fails parseInt.
            Intent intent = Util.switchNavigationItem(main, Integer.parseInt((String)v.getTag()));
            if(intent != null){
                try {
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    /**
     * Closes the connection before the activity ends, covering the navigation listeners that
     * finish right after starting the next screen.
     */
    @Override
    public void finish(){
        if(commService != null)
            commService.close();

        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so its connection is
        // closed here too.
        if(commService != null)
            commService.close();

        super.onDestroy();
    }

    /**
     * Inflates R.menu.system; invalidateOptionsMenu in the drawer callbacks leads the framework to
     * run this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.system, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toolbar navigation-icon taps go to the drawer toggle, which opens or closes the drawer and
     * consumes them; other items use the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
