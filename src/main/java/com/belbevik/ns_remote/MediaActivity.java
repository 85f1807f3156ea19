/*
 * Remote-control screen that sends media commands to the connected device. On creation it takes
 * the connected device from the application object and opens a communication service to its IP, or
 * calls Util.disconnect when there is none. Each control button carries a short command code as
 * its view tag, and one shared listener sends the current player prefix, a colon and that code;
 * the toolbar menu switches the prefix between three players. The navigation drawer and the bottom
 * bar both map a position to another screen through Util.switchNavigationItem, and the connection
 * is closed on finish and on destroy.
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

public class MediaActivity extends AppCompatActivity {
    /**
     * Outer activity reference used by the anonymous listeners for toasts and Util navigation
     * calls.
     */
    private Activity main;
    /**
     * Stays null when no device was connected; every use in this class checks for null first.
     */
    private CommunicationService commService;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Saved in onCreateOptionsMenu so the player icon can be swapped when a player is chosen.
     */
    private Menu menu;
    private LinearLayout waitLayout;
    private LinearLayout dataLayout;
    private LinearLayout bottomLayout;
    private ImageView rewindButton;
    private ImageView forwardButton;
    private FrameLayout playButton;
    private ImageView stopButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView soundMinusButton;
    private ImageView soundPlusButton;
    private ImageView soundOffButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView screenButton;
    private ImageView screenExitButton;
    private ImageView mediaButton;

    /**
     * Player prefixes; the selected one becomes the part before the colon in every control
     * message.
     */
    private static final String WMP = "WMP";
    private static final String VLC = "VLC";
    private static final String ITU = "ITU";
    /**
     * Command codes stored as button tags; buttonListener appends the tag of the pressed view, so
     * in the default mode the play button sends "WMP:PLAY".
     */
    private static final String REWIND = "REW";
    private static final String FORWARD = "FOR";
    private static final String PLAY = "PLAY";
    private static final String STOP = "STOP";
    private static final String PREVIOUS = "PRE";
    private static final String NEXT = "NEX";
    private static final String SOUND_MINUS = "S-";
    private static final String SOUND_PLUS = "S+";
    private static final String SOUND_OFF = "SO";
    private static final String SHUFFLE = "SHU";
    private static final String REPEAT = "REP";
    private static final String SCREEN = "SCR";
    private static final String SCREEN_EXIT = "ESC";
    /**
     * Defaults to WMP until another player is picked from the menu; it is not saved, so a new
     * instance starts at WMP again.
     */
    private String mode = WMP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);

        main = this;

        initLayouts();

        // Get connected device
        NSRemoteApp app = (NSRemoteApp)getApplication();
        Device dev = app.getConnectedDevice();
        // Without a connected device no service is created and Util.disconnect is called instead;
        // buttons then send nothing because commService stays null.
        if (dev != null) {
            commService = new CommunicationService(this, dev.getIPAddress());
        }
        else{
            Util.disconnect(this);
        }
     }

    private void initLayouts(){
        // Any failure in the lookups or wiring, such as a missing view or a view of another type
        // than the cast, is caught and shown as a toast; views after the failing step are left
        // unwired.
        try{
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            mDrawerList = (ListView)findViewById(R.id.menu_list);
            mDrawerList.setAdapter(new MenuItemArrayAdapter(this, getResources().getStringArray(R.array.navigation_item), Util.DRAWER_MEDIA_POS));
            mDrawerList.setOnItemClickListener(navigationMenuItemListener);

            mDrawerToggle = new ActionBarDrawerToggle(
                    this,                  /* host Activity */
                    mDrawerLayout,         /* DrawerLayout object */
                    toolbar,
                    R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                    R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
            ) {
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                }
            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(mDrawerToggle);

            dataLayout = (LinearLayout)findViewById(R.id.dataLayout);

            // Bottom Layout
            bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
            // Every child of the bottom bar must be an ImageView whose tag is a numeric string,
            // since bottomLayoutListener parses that tag as a navigation position.
            for(int w = 0; w < bottomLayout.getChildCount(); w++){
                ImageView childImage = (ImageView)bottomLayout.getChildAt(w);
                childImage.setOnClickListener(bottomLayoutListener);

                // The third child, index 2, gets the white media icon and requests focus within
                // its parent.
                if (w ==2){
                    childImage.setImageResource(R.mipmap.ic_media_white);
                    childImage.getParent().requestChildFocus(childImage,childImage);
                }
            }

            // Media buttons
            rewindButton = (ImageView)findViewById(R.id.rewindButton);
            rewindButton.setOnClickListener(buttonListener);
            rewindButton.setTag(REWIND);

            forwardButton = (ImageView)findViewById(R.id.forwardButton);
            forwardButton.setOnClickListener(buttonListener);
            forwardButton.setTag(FORWARD);

            // Play is a FrameLayout rather than an ImageView, but it uses the same listener and
            // tag scheme.
            playButton = (FrameLayout)findViewById(R.id.playPauseButton);
            playButton.setOnClickListener(buttonListener);
            playButton.setTag(PLAY);

            stopButton = (ImageView)findViewById(R.id.stopButton);
            stopButton.setOnClickListener(buttonListener);
            stopButton.setTag(STOP);

            previousButton = (ImageView)findViewById(R.id.previousButton);
            previousButton.setOnClickListener(buttonListener);
            previousButton.setTag(PREVIOUS);

            nextButton = (ImageView)findViewById(R.id.nextButton);
            nextButton.setOnClickListener(buttonListener);
            nextButton.setTag(NEXT);

            soundMinusButton = (ImageView)findViewById(R.id.soundMinusButton);
            soundMinusButton.setOnClickListener(buttonListener);
            soundMinusButton.setTag(SOUND_MINUS);

            soundPlusButton = (ImageView)findViewById(R.id.soundPlusButton);
            soundPlusButton.setOnClickListener(buttonListener);
            soundPlusButton.setTag(SOUND_PLUS);

            soundOffButton = (ImageView)findViewById(R.id.soundOffButton);
            soundOffButton.setOnClickListener(buttonListener);
            soundOffButton.setTag(SOUND_OFF);

            shuffleButton = (ImageView)findViewById(R.id.shuffleButton);
            shuffleButton.setOnClickListener(buttonListener);
            shuffleButton.setTag(SHUFFLE);

            repeatButton = (ImageView)findViewById(R.id.repeatButton);
            repeatButton.setOnClickListener(buttonListener);
            repeatButton.setTag(REPEAT);

            screenButton = (ImageView)findViewById(R.id.fullScreenButton);
            screenButton.setOnClickListener(buttonListener);
            screenButton.setTag(SCREEN);

            screenExitButton = (ImageView)findViewById(R.id.fullScreenExitButton);
            screenExitButton.setOnClickListener(buttonListener);
            screenExitButton.setTag(SCREEN_EXIT);
        }
        catch(Exception ex){
            Util.showToast(main, "initLayout() : " + ex.toString());
        }
    }

    /**
     * Builds the message from the current mode and the view's tag; with mode VLC the rewind button
     * sends "VLC:REW". Clicks are ignored when no service exists.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Send communication here
            if (commService != null) {
                commService.sendControlMessage(mode + ":" + v.getTag());
            }
        }
    };

    /**
     * A null Intent from Util.switchNavigationItem leaves this screen as it is; otherwise the
     * target is started and this screen finished, which closes its connection.
     */
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent activity = Util.switchNavigationItem(main, position);
            if (activity != null){
                try {
                    startActivity(activity);
                    finish();
                }
                catch (ActivityNotFoundException ex) {
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    /**
     * Works like the drawer listener, but the position comes from the tapped view's tag parsed as
     * an int, so a tag "0" gives position 0.
     */
    public View.OnClickListener bottomLayoutListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent activity = Util.switchNavigationItem(main, Integer.parseInt((String)v.getTag()));
            if (activity != null){
                try {
                    startActivity(activity);
                    finish();
                }
                catch (ActivityNotFoundException ex) {
                    Util.showToast(main, "Error");
                }
            }
        }
    };

    /**
     * Closes the connection before leaving; both navigation listeners call this after starting the
     * next screen.
     */
    @Override
    public void finish(){
        if (commService != null) {
            commService.close();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so its connection is
        // closed here too.
        if (commService != null) {
            commService.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        // The drawer toggle consumes presses on the navigation icon; in that case nothing else
        // happens and true is returned.
        if (mDrawerToggle.onOptionsItemSelected(item)) {

        }
        else {
            switch (item.getItemId()) {
                // Choosing a player changes the prefix for all later commands and swaps the icon
                // of the action_player item in the saved menu.
                case R.id.action_wmp:
                    mode = WMP;
                    menu.findItem(R.id.action_player).setIcon(R.mipmap.ic_wmp);
                    break;
                case R.id.action_vlc:
                    menu.findItem(R.id.action_player).setIcon(R.mipmap.ic_vlc);
                    mode = VLC;
                    break;
                case R.id.action_itunes:
                    menu.findItem(R.id.action_player).setIcon(R.mipmap.ic_itunes);
                    mode = ITU;
                    break;
                default:
                    retVal = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return retVal;
    }
}
