/*
 * Turns the screen into a touchpad with mouse buttons for the connected computer, sending each
 * gesture as a colon-separated text command through a CommunicationService. onCreate builds the
 * views, then opens the connection to the device held by NSRemoteApp or calls Util.disconnect,
 * which leaves commService null. Finger movement on the touch area is sent as the change in
 * position since the last touch event, scaled by sensibility. The four buttons send press and
 * release or single wheel steps. The drawer and the keyboard button start another screen and
 * finish this one; finish and onDestroy close the connection, and onDestroy also recycles the
 * VelocityTracker obtained in initLayouts.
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
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class TouchpadActivity extends AppCompatActivity {

    /**
     * Null when no device was connected; mouseClickListener checks it before sending anything.
     */
    private CommunicationService commService;

    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;

    private ActionBarDrawerToggle mDrawerToggle;

    private LinearLayout dataLayout;

    private View touchView;

    private LinearLayout bottomLayout;

    private ImageView keyboardButton;

    private ImageView leftClickButton, rightClickButton;

    private ImageView upClickButton, downClickButton;

    private LinearLayout waitLayout;

    private Activity main;

    /**
     * Last seen touch position on touchView in view coordinates; each move is sent as the offset
     * from it, and every handled event resets it to that event's position.
     */
    private float mouseX, mouseY;

    /**
     * Multiplier applied to both offsets before they are sent; at 1 the pointer moves by the raw
     * pixel change.
     */
    private int sensibility = 1;

    /**
     * Obtained in initLayouts and recycled in onDestroy; it stays null if initLayouts fails before
     * that step, hence the null check there.
     */
    private VelocityTracker vTracker;

    /**
     * Category prefix for every mouse command; the constants below are the sub-command and state
     * parts, joined after it with colons.
     */
    private static final String MOUSE = "M";

    private static final String M_LEFT = "ML";

    private static final String M_RIGHT = "MR";

    private static final String M_MOVE = "MM";

    private static final String M_WHEEL_UP = "MWU";

    private static final String M_WHEEL_DOWN = "MWD";

    private static final String PRESS = "PRESS";

    private static final String RELEASE = "RELEASE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchpad);

        this.main = this;

        initLayouts();

        Device connectedDevice = ((NSRemoteApp) getApplication()).getConnectedDevice();

        if(connectedDevice != null){
            this.commService = new CommunicationService(this, connectedDevice.getIPAddress());
        } else {
            Util.disconnect(this);
        }
    }

    /**
     * Wires the toolbar, drawer, touch area and buttons. Any exception stops wiring at that point
     * and is shown as a toast; the views and the tracker after that point stay unset.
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

            mDrawerList.setAdapter(new MenuItemArrayAdapter(this,menuItems,Util.DRAWER_TOUCHPAD_POS));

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
                    // Rebuilding the menu makes onCreateOptionsMenu run again whenever the drawer
                    // settles open or closed.
                    invalidateOptionsMenu();
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }
            };

            mDrawerToggle.setDrawerIndicatorEnabled(true);

            mDrawerLayout.addDrawerListener(mDrawerToggle);

            this.dataLayout = (LinearLayout) findViewById(R.id.dataLayout);

            this.touchView = findViewById(R.id.touchView);

            touchView.setOnTouchListener(touchListener);

            this.keyboardButton = (ImageView)findViewById(R.id.keyboardButton);

            // Switches to KeyboardActivity; finishing here also closes this screen's connection
            // through the finish override.
            this.keyboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), KeyboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            this.leftClickButton = (ImageView) findViewById(R.id.leftClickButton);
            // Touch listeners instead of click listeners let press and release be sent separately,
            // so a held left button can drag on the computer.
            this.leftClickButton.setOnTouchListener(mouseClickListener);

            this.rightClickButton = (ImageView) findViewById(R.id.rightClickButton);
            this.rightClickButton.setOnTouchListener(mouseClickListener);

            this.upClickButton = (ImageView) findViewById(R.id.upButton);
            this.upClickButton.setOnTouchListener(mouseClickListener);

            this.downClickButton = (ImageView) findViewById(R.id.downButton);
            this.downClickButton.setOnTouchListener(mouseClickListener);

            this.vTracker = VelocityTracker.obtain();

        }catch (Exception ex){
            Util.showToast(this.main,"initLayout() : " + ex.toString());
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture after
     * ACTION_DOWN. Because the event is consumed, the view's own pressed state is not set, so each
     * branch sets it by hand. Left and right send PRESS on down and RELEASE on up, for example
     * "M:ML:PRESS". Up and down send one wheel step, "M:MWU" or "M:MWD", on down only.
     */
    private View.OnTouchListener mouseClickListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            // Without a connected device commService is null and the screen is on its way out,
            // so a press sends nothing.
            if(commService == null) return true;

            if(v.equals(leftClickButton)){
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        leftClickButton.setPressed(true);
                        commService.sendControlMessage(MOUSE + ":" + M_LEFT + ":" + PRESS);
                        break;
                    case MotionEvent.ACTION_UP:
                        leftClickButton.setPressed(false);
                        commService.sendControlMessage(MOUSE + ":" + M_LEFT + ":" + RELEASE);
                        break;
                }
            } else if(v.equals(rightClickButton)){
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        rightClickButton.setPressed(true);
                        commService.sendControlMessage(MOUSE + ":" + M_RIGHT + ":" + PRESS);
                        break;
                    case MotionEvent.ACTION_UP:
                        rightClickButton.setPressed(false);
                        commService.sendControlMessage(MOUSE + ":" + M_RIGHT + ":" + RELEASE);
                        break;
                }

            } else if(v.equals(upClickButton)){
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        upClickButton.setPressed(true);
                        commService.sendControlMessage(MOUSE + ":" + M_WHEEL_UP);
                        break;
                    case MotionEvent.ACTION_UP:
                        upClickButton.setPressed(false);
                        break;
                }

            } else if(v.equals(downClickButton)){
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downClickButton.setPressed(true);
                        commService.sendControlMessage(MOUSE + ":" + M_WHEEL_DOWN);
                        break;
                    case MotionEvent.ACTION_UP:
                        downClickButton.setPressed(false);
                        break;
                }

            }

            return true;
        }
    };

    /**
     * Sends relative pointer moves. DOWN only records the start point, so a new touch never makes
     * the pointer jump. On MOVE the offset from the last point is scaled and sent: with the last
     * point at (100, 200), the finger at (104, 197) and sensibility 1, it sends "M:MM:4.0:-3.0".
     * Any exception, including one from a null commService, is dropped and the event still counts
     * as consumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            try{
                if(v.equals(touchView)){
                    switch(e.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            mouseX = e.getX();
                            mouseY = e.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:

                            vTracker.addMovement(e);
                            vTracker.computeCurrentVelocity(1);

                            float x = (e.getX() - mouseX) * sensibility;
                            float y = (e.getY() - mouseY) * sensibility;

                            commService.sendControlMessage(MOUSE + ":" + M_MOVE + ":" + Float.toString(x) + ":" + Float.toString(y));

                            break;
                        case MotionEvent.ACTION_UP:
                            mouseX = 0;
                            mouseY = 0;
                            break;
                        default: break;
                    }

                    // Runs for every action after the switch, so the next MOVE measures its offset
                    // from this event's position.
                    mouseX = e.getX();
                    mouseY = e.getY();
                }
            }catch (Exception ex){

            }

            return true;
        }
    };

    /**
     * Drawer clicks: the position maps through Util.switchNavigationItem to an Intent, and a null
     * result does nothing; if the activity is missing, an error toast shows and this screen stays
     * open.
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
                    Util.showToast(main,"Error");
                }
            }
        }
    };

    public View.OnClickListener bottomLayoutListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Expects the clicked view's tag to be an Integer navigation position; a null tag or a
            // tag of another type makes this line throw.
            int position = (Integer)v.getTag();

            Intent intent = Util.switchNavigationItem(main,position);

            if(intent != null){
                try{
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e){
                    Util.showToast(main,"Error");
                }
            }
        }
    };

    /**
     * Closes the connection before the normal finish, so each path that leaves through finish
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
        // Returns the tracker to the system pool; it must not be used after this.
        if(this.vTracker != null)
            this.vTracker.recycle();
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
        // Clicks on the toolbar navigation icon open or close the drawer; other items fall through
        // to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
