/*
 * Shows an on-screen keyboard and turns taps on its key views into text messages that
 * CommunicationService sends to the device the app reports as connected. onCreate inflates the
 * layout, wires each key view to one of two listeners, and applies the saved layout (US, BE or
 * FR). Applying a layout writes each key's labels and stores its key code as the view tag.
 * Ordinary keys send "K:" plus that tag on click; Shift, Ctrl, Alt and AltGr latch and send PRESS
 * or RELEASE, and Caps toggles. The action-bar menu switches and persists the layout at runtime,
 * while the drawer and touchpad key open other screens through finish(), which closes the
 * connection.
 */
package com.belbevik.ns_remote;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The view tag on each key is the only link from a button to the code it sends, so a layout method
 * must run before taps mean anything. Changing a layout means changing both the labels and the tag
 * in the matching config method.
 */
public class KeyboardActivity extends AppCompatActivity {

    /**
     * Holds this activity for the anonymous listeners below, where a bare this would be the
     * listener object; both the toasts and Util.switchNavigationItem get it as their context.
     */
    private Activity main;

    // Communication with server
    private CommunicationService commService;


    // Navigation menu
    private DrawerLayout mDrawerLayout;
    /**
     * Links the drawer to the toolbar's menu icon; onOptionsItemSelected asks it first so a tap on
     * the icon opens or closes the drawer instead of being read as a layout choice.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the drawer's entries; its click listener starts another screen and closes this one.
     */
    private ListView mDrawerList;

    /**
     * Layout codes, used three ways: as the value saved in preferences, as the action-bar title,
     * and as the selector in keyboardConfig and updateActionBar. A saved value outside these three
     * matches no branch in either method.
     */
    public static final String US = "US";
    public static final String BE = "BE";
    public static final String FR = "FR";


    // XML definitions
    private LinearLayout bottomLayout;
    private LinearLayout dataLayout;
    private LinearLayout waitLayout;

    // Keyboard selector
    private Menu menu;

    // Arrow keys
    private LinearLayout leftKeyButton;
    private LinearLayout rightKeyButton;
    private LinearLayout upKeyButton;
    private LinearLayout downKeyButton;

    // Number keys
    private LinearLayout oneKeyButton;
    private LinearLayout twoKeyButton;
    private LinearLayout threeKeyButton;
    private LinearLayout fourKeyButton;
    private LinearLayout fiveKeyButton;
    private LinearLayout sixKeyButton;
    private LinearLayout sevenKeyButton;
    private LinearLayout eightKeyButton;
    private LinearLayout nineKeyButton;
    private LinearLayout zeroKeyButton;

    // Other keys
    private LinearLayout escKeyButton;
    private LinearLayout parenthesisKeyButton;
    private LinearLayout minusKeyButton;
    private LinearLayout backKeyButton;
    private LinearLayout tabKeyButton;

    /**
     * The letter-key field names follow the labels the BE and FR layouts give these buttons.
     * configUS relabels and retags the same views, so, for example, aKeyButton shows Q and sends
     * K_Q there.
     */
    private LinearLayout aKeyButton;
    private LinearLayout zKeyButton;
    private LinearLayout eKeyButton;
    private LinearLayout rKeyButton;
    private LinearLayout tKeyButton;
    private LinearLayout yKeyButton;
    private LinearLayout uKeyButton;
    private LinearLayout iKeyButton;
    private LinearLayout oKeyButton;
    private LinearLayout pKeyButton;
    private LinearLayout hatKeyButton;
    private LinearLayout dollarKeyButton;
    private LinearLayout enterKeyButton;

    /**
     * Home-row keys; in the US layout qKeyButton and aKeyButton swap codes, and mKeyButton sends
     * the semicolon code instead of M.
     */
    private LinearLayout capsKeyButton;
    private LinearLayout qKeyButton;
    private LinearLayout sKeyButton;
    private LinearLayout dKeyButton;
    private LinearLayout fKeyButton;
    private LinearLayout gKeyButton;
    private LinearLayout hKeyButton;
    private LinearLayout jKeyButton;
    private LinearLayout kKeyButton;
    private LinearLayout lKeyButton;
    private LinearLayout mKeyButton;
    private LinearLayout moduloKeyButton;
    private LinearLayout muKeyButton;

    /**
     * Bottom letter row; shiftKeyButton takes the touch listener and latches instead of sending on
     * click.
     */
    private LinearLayout shiftKeyButton;
    private LinearLayout backslashKeyButton;
    private LinearLayout wKeyButton;
    private LinearLayout xKeyButton;
    private LinearLayout cKeyButton;
    private LinearLayout vKeyButton;
    private LinearLayout bKeyButton;
    private LinearLayout nKeyButton;
    private LinearLayout virgKeyButton;
    private LinearLayout semicolonKeyButton;
    private LinearLayout colonKeyButton;
    private LinearLayout equalKeyButton;

    /**
     * printKeyButton opens the touchpad screen instead of sending a key; Ctrl, Alt and AltGr latch
     * like Shift.
     */
    private LinearLayout printKeyButton;
    private LinearLayout ctrlKeyButton;
    private LinearLayout winKeyButton;
    private LinearLayout altKeyButton;
    private LinearLayout spaceKeyButton;
    private LinearLayout altgrKeyButton;

    private LinearLayout delKeyButton;


    /**
     * Key codes stored as view tags and sent after the "K:" prefix. A code names a key on the
     * keyboard, not the glyph on its label. twoKeyButton sends K2 whether it shows "2", "é" or
     * "@".
     */
    private static final String K_ESC = "KESC";
    private static final String K_1 = "K1";
    private static final String K_2 = "K2";
    private static final String K_3 = "K3";
    private static final String K_4 = "K4";
    private static final String K_5 = "K5";
    private static final String K_6 = "K6";
    private static final String K_7 = "K7";
    private static final String K_8 = "K8";
    private static final String K_9 = "K9";
    private static final String K_0 = "K0";
    /**
     * Sent by minusKeyButton in BE but by parenthesisKeyButton in US, which shows "-" there.
     */
    private static final String K_MINUS = "K-";
    /**
     * BE gives this code to equalKeyButton; US and FR give it to minusKeyButton.
     */
    private static final String K_EQUAL = "K=";
    private static final String K_BACK = "KBACK";
    private static final String K_TAB = "KTAB";
    private static final String K_A = "KA";
    private static final String K_Z = "KZ";
    private static final String K_E = "KE";
    private static final String K_R = "KR";
    private static final String K_T = "KT";
    private static final String K_Y = "KY";
    private static final String K_U = "KU";
    private static final String K_I = "KI";
    private static final String K_O = "KO";
    private static final String K_P = "KP";
    private static final String K_OPEN_BRACKET = "K[";
    private static final String K_CLOSE_BRACKET = "K]";
    private static final String K_ENTER = "KENTER";
    private static final String K_CAPS = "KCAPS";
    private static final String K_Q = "KQ";
    private static final String K_S = "KS";
    private static final String K_D = "KD";
    private static final String K_F = "KF";
    private static final String K_G = "KG";
    private static final String K_H = "KH";
    private static final String K_J = "KJ";
    private static final String K_K = "KK";
    private static final String K_L = "KL";
    private static final String K_M = "KM";
    private static final String K_MODULO = "K%";
    /**
     * Unlike most codes this one ends in lowercase letters; the receiver has to match it exactly,
     * case included.
     */
    private static final String K_MU = "Kmu";
    private static final String K_SHIFT = "KSHIFT";
    /**
     * The Java literal holds two characters, K and one backslash. In US both muKeyButton and
     * backslashKeyButton carry this code, so the two buttons send the same message.
     */
    private static final String K_BACKSLASH = "K\\";
    private static final String K_W = "KW";
    private static final String K_X = "KX";
    private static final String K_C = "KC";
    private static final String K_V = "KV";
    private static final String K_B = "KB";
    private static final String K_N = "KN";
    private static final String K_VIRG = "K,";
    private static final String K_SEMICOLON = "K;";
    /**
     * Spelled out as a word, while the semicolon and comma codes use their glyph; whatever reads
     * these strings has to match each form as written.
     */
    private static final String K_COLON = "KCOLON";
    /**
     * Used by BE and FR for the key right of zero; US sends K_MINUS from that button.
     */
    private static final String K_PARENTHESIS = "K(";
    private static final String K_UP = "KUP";
    private static final String K_PRINT = "KPRINT";
    private static final String K_CTRL = "KCTRL";
    private static final String K_WIN = "KWIN";
    private static final String K_ALT = "KALT";
    private static final String K_SPACE = "KSPACE";
    private static final String K_ALTGR = "KALTGR";
    private static final String K_DEL = "KDEL";
    private static final String K_LEFT = "KLEFT";
    private static final String K_DOWN = "KDOWN";
    private static final String K_RIGHT = "KRIGHT";
    /**
     * K_HAT and K_DOLLAR are the BE and FR codes for the two keys right of P; US sends the bracket
     * codes from those buttons.
     */
    private static final String K_HAT = "K^";
    private static final String K_DOLLAR = "K$";

    /**
     * Each of these codes appears in only some layouts: K_QUOTE, K_POINT and K_SLASH in configUS,
     * K_SMALLER in configBE and configFR, and K_EXCLAM in configFR.
     */
    private static final String K_QUOTE = "K'";
    private static final String K_SMALLER = "K<";
    private static final String K_POINT = "K.";
    private static final String K_SLASH = "K/";
    private static final String K_EXCLAM = "K!";


    /**
     * Prefix on every outgoing key message, joined to the tag by a colon: tapping aKeyButton under
     * BE sends "K:KA".
     */
    private static final String KEYBOARD = "K";



    /**
     * Suffixes for latching modifiers only: a first Shift touch sends "K:KSHIFT:PRESS" and the
     * next one sends "K:KSHIFT:RELEASE".
     */
    private static final String PRESS = "PRESS";
    private static final String RELEASE = "RELEASE";


    /**
     * Click handler shared by every ordinary key. It reads the code from the tapped view's tag at
     * event time, so a layout switch takes effect on the next tap without re-registering. If a
     * view had no tag, string concatenation would write "null" after the colon.
     */
    private View.OnClickListener keyPressedListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Without a connected device commService is null, and the key sends nothing.
            if (commService != null)
                commService.sendControlMessage(KEYBOARD + ":" + v.getTag());
        }
    };

    /**
     * Touch handler for Caps, Shift, Ctrl, Alt and AltGr. It keeps each key's latched state in the
     * view's own pressed flag, so the key stays visibly held between touches. Only ACTION_DOWN
     * acts. Move, up and cancel events are consumed without effect.
     */
    private View.OnTouchListener specialKeyListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Without a connected device commService is null, and the key sends nothing.
            if (commService == null) return true;
            // Caps toggles only its drawn state and sends the same message both times; any caps
            // state held remotely follows from the count of messages, not from a PRESS or RELEASE
            // suffix.
            if(v.equals(capsKeyButton)){
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // isPressed is the only record of the latch; anything else that changes
                        // this view's pressed state changes what the next touch sends.
                        if(!capsKeyButton.isPressed()){
                            capsKeyButton.setPressed(true);
                        }
                        else {
                            capsKeyButton.setPressed(false);
                        }
                        // Sent on every down, so two touches send "K:KCAPS" twice.
                        commService.sendControlMessage(KEYBOARD + ":" + v.getTag());
                        break;
                }
            }
            // Latching modifier: the first down marks the view pressed and sends PRESS, and the
            // next down clears it and sends RELEASE. In between, ordinary keys are sent on their
            // own, so the receiver must hold the modifier between messages.
            if(v.equals(shiftKeyButton)){
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!shiftKeyButton.isPressed()){
                            shiftKeyButton.setPressed(true);
                            // Example: Shift down sends "K:KSHIFT:PRESS"; tapping aKeyButton under
                            // FR then sends "K:KA" while the flag stays set.
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + PRESS);
                        }
                        else {
                            shiftKeyButton.setPressed(false);
                            // The second touch ends the latch; with no second touch the modifier
                            // stays held until this screen leaves.
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + RELEASE);
                        }
                        break;
                }
            }
            // Same latch as Shift, with the Ctrl tag, so Ctrl then a letter then Ctrl again gives
            // PRESS, the letter, RELEASE.
            if(v.equals(ctrlKeyButton)){
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!ctrlKeyButton.isPressed()){
                            ctrlKeyButton.setPressed(true);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + PRESS);
                        }
                        else {
                            ctrlKeyButton.setPressed(false);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + RELEASE);
                        }
                        break;
                }
            }
            // Same latch for Alt, sending "K:KALT:PRESS" or "K:KALT:RELEASE".
            if(v.equals(altKeyButton)){
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!altKeyButton.isPressed()){
                            altKeyButton.setPressed(true);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + PRESS);
                        }
                        else {
                            altKeyButton.setPressed(false);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + RELEASE);
                        }
                        break;
                }
            }
            // Same latch for AltGr; its tag is KALTGR in all three layouts.
            if(v.equals(altgrKeyButton)){
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!altgrKeyButton.isPressed()){
                            altgrKeyButton.setPressed(true);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + PRESS);
                        }
                        else {
                            altgrKeyButton.setPressed(false);
                            commService.sendControlMessage(KEYBOARD + ":" + v.getTag() + ":" + RELEASE);
                        }
                        break;
                }
            }
            // Returning true consumes the event, so the view's own touch handling never runs. That
            // handling would clear the pressed flag on ACTION_UP and undo the latch. It also means
            // no click listener on these views would fire.
            return true;
        }
    };


    /**
     * Sets up the screen in a fixed order: layout, views and labels, then the connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initLayouts, whose findViewById calls would return null before the layout
        // is inflated and fail on the first listener call.
        setContentView(R.layout.activity_keyboard);

        // Set before initLayouts so the catch block there can show its toast through main.
        main = this;

        // Runs before commService exists, which is why both key listeners check for null when an
        // event arrives rather than when they are attached.
        initLayouts();

        // The connected device comes from the application object; its IP address is the only value
        // the connection is built from here.
        Device connectedDevice = ((NSRemoteApp)getApplication()).getConnectedDevice();
        if (connectedDevice != null) {
            // Initialize the communication service
            commService = new CommunicationService(this, connectedDevice.getIPAddress());
        } else {
            // With no device the screen is still fully built, but commService stays null, so keys
            // send nothing.
            Util.disconnect(this);
        }
    }

    /**
     * Finds every key view, attaches the right listener, then applies the saved layout. Everything
     * runs in one try block, so the first failure skips all later steps, including the label
     * setup. The screen then shows a toast with the exception text.
     */
    private void initLayouts(){
        try {
            // ActionBar with navigation drawer
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The empty title leaves the action bar to show only the drawer icon and the layout
            // item.
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.mipmap.ic_menu);
            // Must come before getSupportActionBar, which returns null until a toolbar has been
            // installed.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Menu drawer
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The navigation entries come from the navigation_item string array; the adapter's
            // last argument is this screen's row, which is drawn disabled.
            mDrawerList = (ListView) findViewById(R.id.menu_list);
            // Set the adapter
            mDrawerList.setAdapter(new MenuItemArrayAdapter(this, getResources().getStringArray(
                    R.array.navigation_item), Util.DRAWER_KEYBOARD_POS));
            // Add listener
            mDrawerList.setOnItemClickListener(navigationMenuItemListener);

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the sliding drawer and the action bar app icon
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                // Rebuilds the options menu when the drawer closes so its items match the drawer
                // state.
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }

                // Same menu rebuild when the drawer opens.
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };
            // Shows the drawer icon on the toolbar; addDrawerListener then lets the toggle follow
            // open and close events.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(mDrawerToggle);




            // The arrow, digit and letter keys all share keyPressedListener; their codes come
            // later from the config method.
            leftKeyButton = (LinearLayout) findViewById(R.id.leftKeyButton);
            leftKeyButton.setOnClickListener(keyPressedListener);
            rightKeyButton = (LinearLayout) findViewById(R.id.rightKeyButton);
            rightKeyButton.setOnClickListener(keyPressedListener);
            upKeyButton = (LinearLayout) findViewById(R.id.upKeyButton);
            upKeyButton.setOnClickListener(keyPressedListener);
            downKeyButton = (LinearLayout) findViewById(R.id.downKeyButton);
            downKeyButton.setOnClickListener(keyPressedListener);

            oneKeyButton = (LinearLayout) findViewById(R.id.oneKeyButton);
            oneKeyButton.setOnClickListener(keyPressedListener);
            twoKeyButton = (LinearLayout) findViewById(R.id.twoKeyButton);
            twoKeyButton.setOnClickListener(keyPressedListener);
            threeKeyButton = (LinearLayout) findViewById(R.id.threeKeyButton);
            threeKeyButton.setOnClickListener(keyPressedListener);
            fourKeyButton = (LinearLayout) findViewById(R.id.fourKeyButton);
            fourKeyButton.setOnClickListener(keyPressedListener);
            fiveKeyButton = (LinearLayout) findViewById(R.id.fiveKeyButton);
            fiveKeyButton.setOnClickListener(keyPressedListener);
            sixKeyButton = (LinearLayout) findViewById(R.id.sixKeyButton);
            sixKeyButton.setOnClickListener(keyPressedListener);
            sevenKeyButton = (LinearLayout) findViewById(R.id.sevenKeyButton);
            sevenKeyButton.setOnClickListener(keyPressedListener);
            eightKeyButton = (LinearLayout) findViewById(R.id.eightKeyButton);
            eightKeyButton.setOnClickListener(keyPressedListener);
            nineKeyButton = (LinearLayout) findViewById(R.id.nineKeyButton);
            nineKeyButton.setOnClickListener(keyPressedListener);
            zeroKeyButton = (LinearLayout) findViewById(R.id.zeroKeyButton);
            zeroKeyButton.setOnClickListener(keyPressedListener);

            aKeyButton = (LinearLayout) findViewById(R.id.aKeyButton);
            aKeyButton.setOnClickListener(keyPressedListener);
            bKeyButton = (LinearLayout) findViewById(R.id.bKeyButton);
            bKeyButton.setOnClickListener(keyPressedListener);
            cKeyButton = (LinearLayout) findViewById(R.id.cKeyButton);
            cKeyButton.setOnClickListener(keyPressedListener);
            dKeyButton = (LinearLayout) findViewById(R.id.dKeyButton);
            dKeyButton.setOnClickListener(keyPressedListener);
            eKeyButton = (LinearLayout) findViewById(R.id.eKeyButton);
            eKeyButton.setOnClickListener(keyPressedListener);
            fKeyButton = (LinearLayout) findViewById(R.id.fKeyButton);
            fKeyButton.setOnClickListener(keyPressedListener);
            gKeyButton = (LinearLayout) findViewById(R.id.gKeyButton);
            gKeyButton.setOnClickListener(keyPressedListener);
            hKeyButton = (LinearLayout) findViewById(R.id.hKeyButton);
            hKeyButton.setOnClickListener(keyPressedListener);
            iKeyButton = (LinearLayout) findViewById(R.id.iKeyButton);
            iKeyButton.setOnClickListener(keyPressedListener);
            jKeyButton = (LinearLayout) findViewById(R.id.jKeyButton);
            jKeyButton.setOnClickListener(keyPressedListener);
            kKeyButton = (LinearLayout) findViewById(R.id.kKeyButton);
            kKeyButton.setOnClickListener(keyPressedListener);
            lKeyButton = (LinearLayout) findViewById(R.id.lKeyButton);
            lKeyButton.setOnClickListener(keyPressedListener);
            mKeyButton = (LinearLayout) findViewById(R.id.mKeyButton);
            mKeyButton.setOnClickListener(keyPressedListener);
            nKeyButton = (LinearLayout) findViewById(R.id.nKeyButton);
            nKeyButton.setOnClickListener(keyPressedListener);
            oKeyButton = (LinearLayout) findViewById(R.id.oKeyButton);
            oKeyButton.setOnClickListener(keyPressedListener);
            pKeyButton = (LinearLayout) findViewById(R.id.pKeyButton);
            pKeyButton.setOnClickListener(keyPressedListener);
            qKeyButton = (LinearLayout) findViewById(R.id.qKeyButton);
            qKeyButton.setOnClickListener(keyPressedListener);
            rKeyButton = (LinearLayout) findViewById(R.id.rKeyButton);
            rKeyButton.setOnClickListener(keyPressedListener);
            sKeyButton = (LinearLayout) findViewById(R.id.sKeyButton);
            sKeyButton.setOnClickListener(keyPressedListener);
            tKeyButton = (LinearLayout) findViewById(R.id.tKeyButton);
            tKeyButton.setOnClickListener(keyPressedListener);
            uKeyButton = (LinearLayout) findViewById(R.id.uKeyButton);
            uKeyButton.setOnClickListener(keyPressedListener);
            vKeyButton = (LinearLayout) findViewById(R.id.vKeyButton);
            vKeyButton.setOnClickListener(keyPressedListener);
            wKeyButton = (LinearLayout) findViewById(R.id.wKeyButton);
            wKeyButton.setOnClickListener(keyPressedListener);
            xKeyButton = (LinearLayout) findViewById(R.id.xKeyButton);
            xKeyButton.setOnClickListener(keyPressedListener);
            yKeyButton = (LinearLayout) findViewById(R.id.yKeyButton);
            yKeyButton.setOnClickListener(keyPressedListener);
            zKeyButton = (LinearLayout) findViewById(R.id.zKeyButton);
            zKeyButton.setOnClickListener(keyPressedListener);

            // Esc, Tab, Win, Space, Back and Enter also send through keyPressedListener; Space
            // gets only a tag and no label.
            escKeyButton = (LinearLayout) findViewById(R.id.escKeyButton);
            escKeyButton.setOnClickListener(keyPressedListener);
            tabKeyButton = (LinearLayout) findViewById(R.id.tabKeyButton);
            tabKeyButton.setOnClickListener(keyPressedListener);
            winKeyButton = (LinearLayout) findViewById(R.id.winKeyButton);
            winKeyButton.setOnClickListener(keyPressedListener);
            spaceKeyButton = (LinearLayout) findViewById(R.id.spaceKeyButton);
            spaceKeyButton.setOnClickListener(keyPressedListener);
            backKeyButton = (LinearLayout) findViewById(R.id.backKeyButton);
            backKeyButton.setOnClickListener(keyPressedListener);
            enterKeyButton = (LinearLayout) findViewById(R.id.enterKeyButton);
            enterKeyButton.setOnClickListener(keyPressedListener);
            printKeyButton = (LinearLayout) findViewById(R.id.printKeyButton);
            // This key leaves for the touchpad screen and never sends its K_PRINT tag. The tag is
            // still set by each layout method.
            printKeyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), TouchpadActivity.class);
                    startActivity(intent);
                    // finish() here also closes the connection through the override below, so the
                    // touchpad screen must open its own connection.
                    finish();
                }
            });
            delKeyButton = (LinearLayout) findViewById(R.id.delKeyButton);
            delKeyButton.setOnClickListener(keyPressedListener);
            capsKeyButton = (LinearLayout) findViewById(R.id.capsKeyButton);
            // The modifier keys take a touch listener, not a click listener, because their state
            // must latch across separate touches.
            capsKeyButton.setOnTouchListener(specialKeyListener);
            shiftKeyButton = (LinearLayout) findViewById(R.id.shiftKeyButton);
            shiftKeyButton.setOnTouchListener(specialKeyListener);
            ctrlKeyButton = (LinearLayout) findViewById(R.id.ctrlKeyButton);
            ctrlKeyButton.setOnTouchListener(specialKeyListener);
            altKeyButton = (LinearLayout) findViewById(R.id.altKeyButton);
            altKeyButton.setOnTouchListener(specialKeyListener);
            altgrKeyButton = (LinearLayout) findViewById(R.id.altgrKeyButton);
            altgrKeyButton.setOnTouchListener(specialKeyListener);


            // These keys' labels and codes differ the most between layouts; see the three config
            // methods.
            parenthesisKeyButton = (LinearLayout) findViewById(R.id.parenthesisKeyButton);
            parenthesisKeyButton.setOnClickListener(keyPressedListener);
            minusKeyButton = (LinearLayout) findViewById(R.id.minusKeyButton);
            minusKeyButton.setOnClickListener(keyPressedListener);
            hatKeyButton = (LinearLayout) findViewById(R.id.hatKeyButton);
            hatKeyButton.setOnClickListener(keyPressedListener);
            dollarKeyButton = (LinearLayout) findViewById(R.id.dollarKeyButton);
            dollarKeyButton.setOnClickListener(keyPressedListener);

            moduloKeyButton = (LinearLayout) findViewById(R.id.moduloKeyButton);
            moduloKeyButton.setOnClickListener(keyPressedListener);
            muKeyButton = (LinearLayout) findViewById(R.id.muKeyButton);
            muKeyButton.setOnClickListener(keyPressedListener);


            backslashKeyButton = (LinearLayout) findViewById(R.id.backslashKeyButton);
            backslashKeyButton.setOnClickListener(keyPressedListener);
            // These four fields are bound to views whose ids name different glyphs,
            // questionKeyButton, pointKeyButton, slashKeyButton and plusKeyButton. The names on
            // both sides stand as written; the config methods decide what each shows and sends.
            virgKeyButton = (LinearLayout) findViewById(R.id.questionKeyButton);
            virgKeyButton.setOnClickListener(keyPressedListener);
            semicolonKeyButton = (LinearLayout) findViewById(R.id.pointKeyButton);
            semicolonKeyButton.setOnClickListener(keyPressedListener);
            colonKeyButton = (LinearLayout) findViewById(R.id.slashKeyButton);
            colonKeyButton.setOnClickListener(keyPressedListener);
            equalKeyButton = (LinearLayout) findViewById(R.id.plusKeyButton);
            equalKeyButton.setOnClickListener(keyPressedListener);

            // Reads the stored layout, US if none is saved, and labels every key before the user
            // can tap one.
            String lang = getKeyboardLang();
            keyboardConfig(lang);
        }
        catch (Exception e){
            // Any exception in setup ends here, so later views may have no listener or tag.
            Util.showToast(main, "initLayout() : " + e.toString());
        }
    }

    /**
     * Picks the layout method by exact, case-sensitive match. Any other string leaves labels and
     * tags as the inflated layout has them.
     */
    private void keyboardConfig(String lang){
        if(lang.equals(US)){
            configUS();
        }
        else if(lang.equals(BE)){
            configBE();
        }
        else if(lang.equals(FR)){
            configFR();
        }
    }


    /**
     * Belgian layout. tl, bl and br are the top-left, bottom-left and bottom-right text views
     * inside each key, and cc is the icon view. Layouts switch at runtime on the same views
     * without re-inflating. So any label another layout writes must also be written here, often as
     * "", or the old glyph stays after a switch.
     */
    private void configBE(){
        ((TextView)escKeyButton.findViewById(R.id.tl)).setText("Esc");
        escKeyButton.setTag(K_ESC);

        ((TextView)oneKeyButton.findViewById(R.id.tl)).setText("1");
        ((TextView)oneKeyButton.findViewById(R.id.bl)).setText("&");
        ((TextView)oneKeyButton.findViewById(R.id.br)).setText("|");
        // The digit keys send K1 to K0 in every layout; only their labels change.
        oneKeyButton.setTag(K_1);

        ((TextView)twoKeyButton.findViewById(R.id.tl)).setText("2");
        ((TextView)twoKeyButton.findViewById(R.id.bl)).setText("é");
        ((TextView)twoKeyButton.findViewById(R.id.br)).setText("@");
        twoKeyButton.setTag(K_2);

        ((TextView)threeKeyButton.findViewById(R.id.tl)).setText("3");
        ((TextView)threeKeyButton.findViewById(R.id.bl)).setText("\"");
        ((TextView)threeKeyButton.findViewById(R.id.br)).setText("#");
        threeKeyButton.setTag(K_3);

        ((TextView)fourKeyButton.findViewById(R.id.tl)).setText("4");
        ((TextView)fourKeyButton.findViewById(R.id.bl)).setText("'");
        ((TextView)fourKeyButton.findViewById(R.id.br)).setText("");
        // Cleared so that a bottom-right glyph left by configFR ("{" on this key) disappears when
        // switching to BE.
        fourKeyButton.setTag(K_4);

        ((TextView)fiveKeyButton.findViewById(R.id.tl)).setText("5");
        ((TextView)fiveKeyButton.findViewById(R.id.bl)).setText("(");
        ((TextView)fiveKeyButton.findViewById(R.id.br)).setText("");
        fiveKeyButton.setTag(K_5);

        ((TextView) sixKeyButton.findViewById(R.id.tl)).setText("6");
        ((TextView) sixKeyButton.findViewById(R.id.bl)).setText("§");
        ((TextView) sixKeyButton.findViewById(R.id.br)).setText("^");
        sixKeyButton.setTag(K_6);

        ((TextView)sevenKeyButton.findViewById(R.id.tl)).setText("7");
        ((TextView)sevenKeyButton.findViewById(R.id.bl)).setText("\ufffd");
        ((TextView)sevenKeyButton.findViewById(R.id.br)).setText("");
        sevenKeyButton.setTag(K_7);

        ((TextView)eightKeyButton.findViewById(R.id.tl)).setText("8");
        ((TextView)eightKeyButton.findViewById(R.id.bl)).setText("!");
        ((TextView)eightKeyButton.findViewById(R.id.br)).setText("");
        eightKeyButton.setTag(K_8);

        ((TextView)nineKeyButton.findViewById(R.id.tl)).setText("9");
        ((TextView)nineKeyButton.findViewById(R.id.bl)).setText("ç");
        ((TextView)nineKeyButton.findViewById(R.id.br)).setText("{");
        nineKeyButton.setTag(K_9);

        ((TextView)zeroKeyButton.findViewById(R.id.tl)).setText("0");
        ((TextView)zeroKeyButton.findViewById(R.id.bl)).setText("à");
        ((TextView)zeroKeyButton.findViewById(R.id.br)).setText("}");
        zeroKeyButton.setTag(K_0);

        ((TextView)parenthesisKeyButton.findViewById(R.id.tl)).setText("°");
        ((TextView)parenthesisKeyButton.findViewById(R.id.bl)).setText(")");
        ((TextView)parenthesisKeyButton.findViewById(R.id.br)).setText("");
        parenthesisKeyButton.setTag(K_PARENTHESIS);

        ((TextView)minusKeyButton.findViewById(R.id.tl)).setText("_");
        ((TextView)minusKeyButton.findViewById(R.id.bl)).setText("-");
        ((TextView)minusKeyButton.findViewById(R.id.br)).setText("");
        minusKeyButton.setTag(K_MINUS);

        ((ImageView)backKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_back);
        backKeyButton.setTag(K_BACK);
        ((ImageView)tabKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_tab);
        tabKeyButton.setTag(K_TAB);

        ((TextView)aKeyButton.findViewById(R.id.tl)).setText("A");
        // Letter keys here show the letter named by the field and send the matching code; configUS
        // is where they diverge.
        aKeyButton.setTag(K_A);
        ((TextView)zKeyButton.findViewById(R.id.tl)).setText("Z");
        zKeyButton.setTag(K_Z);
        ((TextView)eKeyButton.findViewById(R.id.tl)).setText("E");
        ((TextView)eKeyButton.findViewById(R.id.br)).setText("€");
        eKeyButton.setTag(K_E);
        ((TextView)rKeyButton.findViewById(R.id.tl)).setText("R");
        rKeyButton.setTag(K_R);
        ((TextView)tKeyButton.findViewById(R.id.tl)).setText("T");
        tKeyButton.setTag(K_T);
        ((TextView)yKeyButton.findViewById(R.id.tl)).setText("Y");
        yKeyButton.setTag(K_Y);
        ((TextView)uKeyButton.findViewById(R.id.tl)).setText("U");
        uKeyButton.setTag(K_U);
        ((TextView)iKeyButton.findViewById(R.id.tl)).setText("I");
        iKeyButton.setTag(K_I);
        ((TextView)oKeyButton.findViewById(R.id.tl)).setText("O");
        oKeyButton.setTag(K_O);
        ((TextView)pKeyButton.findViewById(R.id.tl)).setText("P");
        pKeyButton.setTag(K_P);
        ((TextView)hatKeyButton.findViewById(R.id.tl)).setText("¨");
        ((TextView)hatKeyButton.findViewById(R.id.bl)).setText("^");
        ((TextView)hatKeyButton.findViewById(R.id.br)).setText("[");
        // BE tags this button K_HAT; US sends K_OPEN_BRACKET from the same view.
        hatKeyButton.setTag(K_HAT);
        ((TextView)dollarKeyButton.findViewById(R.id.tl)).setText("*");
        ((TextView)dollarKeyButton.findViewById(R.id.bl)).setText("$");
        ((TextView)dollarKeyButton.findViewById(R.id.br)).setText("]");
        dollarKeyButton.setTag(K_DOLLAR);

        ((ImageView)enterKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_enter);
        enterKeyButton.setTag(K_ENTER);

        ((ImageView)capsKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_caps);
        capsKeyButton.setTag(K_CAPS);
        ((TextView)qKeyButton.findViewById(R.id.tl)).setText("Q");
        qKeyButton.setTag(K_Q);
        ((TextView)sKeyButton.findViewById(R.id.tl)).setText("S");
        sKeyButton.setTag(K_S);
        ((TextView)dKeyButton.findViewById(R.id.tl)).setText("D");
        dKeyButton.setTag(K_D);
        ((TextView)fKeyButton.findViewById(R.id.tl)).setText("F");
        fKeyButton.setTag(K_F);
        ((TextView)gKeyButton.findViewById(R.id.tl)).setText("G");
        gKeyButton.setTag(K_G);
        ((TextView)hKeyButton.findViewById(R.id.tl)).setText("H");
        hKeyButton.setTag(K_H);
        ((TextView)jKeyButton.findViewById(R.id.tl)).setText("J");
        jKeyButton.setTag(K_J);
        ((TextView)kKeyButton.findViewById(R.id.tl)).setText("K");
        kKeyButton.setTag(K_K);
        ((TextView)lKeyButton.findViewById(R.id.tl)).setText("L");
        lKeyButton.setTag(K_L);
        ((TextView)mKeyButton.findViewById(R.id.tl)).setText("M");
        ((TextView)mKeyButton.findViewById(R.id.bl)).setText("");
        mKeyButton.setTag(K_M);
        ((TextView)moduloKeyButton.findViewById(R.id.tl)).setText("%");
        ((TextView)moduloKeyButton.findViewById(R.id.bl)).setText("ù");
        ((TextView)moduloKeyButton.findViewById(R.id.br)).setText("´");
        moduloKeyButton.setTag(K_MODULO);
        ((TextView)muKeyButton.findViewById(R.id.tl)).setText("£");
        ((TextView)muKeyButton.findViewById(R.id.bl)).setText("µ");
        ((TextView)muKeyButton.findViewById(R.id.br)).setText("`");
        muKeyButton.setTag(K_MU);

        ((TextView)shiftKeyButton.findViewById(R.id.tl)).setText("Shift");
        shiftKeyButton.setTag(K_SHIFT);

        ((TextView)backslashKeyButton.findViewById(R.id.tl)).setText(">");
        ((TextView)backslashKeyButton.findViewById(R.id.bl)).setText("<");
        ((TextView)backslashKeyButton.findViewById(R.id.br)).setText("\\") ;
        // The backslash button sends K_SMALLER in BE and FR but K_BACKSLASH in US.
        backslashKeyButton.setTag(K_SMALLER);
        ((TextView)wKeyButton.findViewById(R.id.tl)).setText("W");
        wKeyButton.setTag(K_W);
        ((TextView)xKeyButton.findViewById(R.id.tl)).setText("X");
        xKeyButton.setTag(K_X);
        ((TextView)cKeyButton.findViewById(R.id.tl)).setText("C");
        cKeyButton.setTag(K_C);
        ((TextView)vKeyButton.findViewById(R.id.tl)).setText("V");
        vKeyButton.setTag(K_V);
        ((TextView)bKeyButton.findViewById(R.id.tl)).setText("B");
        bKeyButton.setTag(K_B);
        ((TextView)nKeyButton.findViewById(R.id.tl)).setText("N");
        nKeyButton.setTag(K_N);
        ((TextView)virgKeyButton.findViewById(R.id.tl)).setText("?");
        ((TextView)virgKeyButton.findViewById(R.id.bl)).setText(",");
        // BE and FR send K_VIRG from this view; US sends K_M from it.
        virgKeyButton.setTag(K_VIRG);
        ((TextView)semicolonKeyButton.findViewById(R.id.tl)).setText(".");
        ((TextView)semicolonKeyButton.findViewById(R.id.bl)).setText(";");
        semicolonKeyButton.setTag(K_SEMICOLON);
        ((TextView)colonKeyButton.findViewById(R.id.tl)).setText("/");
        ((TextView)colonKeyButton.findViewById(R.id.bl)).setText(":");
        // This view sends K_COLON here, while configUS sends K_POINT from it.
        colonKeyButton.setTag(K_COLON);
        ((TextView)equalKeyButton.findViewById(R.id.tl)).setText("+");
        ((TextView)equalKeyButton.findViewById(R.id.bl)).setText("=");
        ((TextView)equalKeyButton.findViewById(R.id.br)).setText("~");
        // Under BE the "+"/"=" key sends K_EQUAL from equalKeyButton; FR sends K_EQUAL from
        // minusKeyButton instead.
        equalKeyButton.setTag(K_EQUAL);

        ((ImageView)upKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_up);
        upKeyButton.setTag(K_UP);

        ((ImageView)printKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_touchpad_white);
        printKeyButton.setTag(K_PRINT);

        ((TextView)ctrlKeyButton.findViewById(R.id.tl)).setText("Ctrl");
        ctrlKeyButton.setTag(K_CTRL);

        ((ImageView)winKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_desktop);
        winKeyButton.setTag(K_WIN);

        ((TextView)altKeyButton.findViewById(R.id.tl)).setText("Alt");
        altKeyButton.setTag(K_ALT);
        // Space has no label set by any layout; it only gets its code.
        spaceKeyButton.setTag(K_SPACE);

        ((TextView)altgrKeyButton.findViewById(R.id.tl)).setText("Alt");
        ((TextView)altgrKeyButton.findViewById(R.id.bl)).setText("Gr");
        altgrKeyButton.setTag(K_ALTGR);

        ((TextView)delKeyButton.findViewById(R.id.tl)).setText("Del");
        delKeyButton.setTag(K_DEL);

        ((ImageView)leftKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_left);
        leftKeyButton.setTag(K_LEFT);
        ((ImageView)downKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_down);
        downKeyButton.setTag(K_DOWN);
        ((ImageView)rightKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_right);
        rightKeyButton.setTag(K_RIGHT);
    }

    /**
     * US layout on the same views. Several buttons get the QWERTY key at their place instead of
     * the letter the field name suggests. For example aKeyButton shows Q and sends KQ, and
     * wKeyButton shows Z and sends KZ. Bottom-right labels used by BE or FR are cleared to "".
     */
    private void configUS(){
        ((TextView)escKeyButton.findViewById(R.id.tl)).setText("Esc");
        escKeyButton.setTag(K_ESC);

        ((TextView)oneKeyButton.findViewById(R.id.tl)).setText("!");
        ((TextView)oneKeyButton.findViewById(R.id.bl)).setText("1");
        ((TextView)oneKeyButton.findViewById(R.id.br)).setText("");
        oneKeyButton.setTag(K_1);

        ((TextView)twoKeyButton.findViewById(R.id.tl)).setText("@");
        ((TextView)twoKeyButton.findViewById(R.id.bl)).setText("2");
        ((TextView)twoKeyButton.findViewById(R.id.br)).setText("");
        twoKeyButton.setTag(K_2);

        ((TextView)threeKeyButton.findViewById(R.id.tl)).setText("#");
        ((TextView)threeKeyButton.findViewById(R.id.bl)).setText("3");
        ((TextView)threeKeyButton.findViewById(R.id.br)).setText("");
        threeKeyButton.setTag(K_3);

        ((TextView)fourKeyButton.findViewById(R.id.tl)).setText("$");
        ((TextView)fourKeyButton.findViewById(R.id.bl)).setText("4");
        ((TextView)fourKeyButton.findViewById(R.id.br)).setText("");
        fourKeyButton.setTag(K_4);

        ((TextView)fiveKeyButton.findViewById(R.id.tl)).setText("%");
        ((TextView)fiveKeyButton.findViewById(R.id.bl)).setText("5");
        ((TextView)fiveKeyButton.findViewById(R.id.br)).setText("");
        fiveKeyButton.setTag(K_5);

        ((TextView) sixKeyButton.findViewById(R.id.tl)).setText("^");
        ((TextView) sixKeyButton.findViewById(R.id.bl)).setText("6");
        ((TextView) sixKeyButton.findViewById(R.id.br)).setText("");
        sixKeyButton.setTag(K_6);

        ((TextView)sevenKeyButton.findViewById(R.id.tl)).setText("&");
        ((TextView)sevenKeyButton.findViewById(R.id.bl)).setText("7");
        ((TextView)sevenKeyButton.findViewById(R.id.br)).setText("");
        sevenKeyButton.setTag(K_7);

        ((TextView)eightKeyButton.findViewById(R.id.tl)).setText("*");
        ((TextView)eightKeyButton.findViewById(R.id.bl)).setText("8");
        ((TextView)eightKeyButton.findViewById(R.id.br)).setText("");
        eightKeyButton.setTag(K_8);

        ((TextView)nineKeyButton.findViewById(R.id.tl)).setText("(");
        ((TextView)nineKeyButton.findViewById(R.id.bl)).setText("9");
        ((TextView)nineKeyButton.findViewById(R.id.br)).setText("");
        nineKeyButton.setTag(K_9);

        ((TextView)zeroKeyButton.findViewById(R.id.tl)).setText(")");
        ((TextView)zeroKeyButton.findViewById(R.id.bl)).setText("0");
        ((TextView)zeroKeyButton.findViewById(R.id.br)).setText("");
        zeroKeyButton.setTag(K_0);

        ((TextView)parenthesisKeyButton.findViewById(R.id.tl)).setText("_");
        ((TextView)parenthesisKeyButton.findViewById(R.id.bl)).setText("-");
        ((TextView)parenthesisKeyButton.findViewById(R.id.br)).setText("");
        // The key right of zero sends K- in US, where BE and FR send K(.
        parenthesisKeyButton.setTag(K_MINUS);

        ((TextView)minusKeyButton.findViewById(R.id.tl)).setText("+");
        ((TextView)minusKeyButton.findViewById(R.id.bl)).setText("=");
        ((TextView)minusKeyButton.findViewById(R.id.br)).setText("");
        // The next key sends K= in US and FR; BE sends K- from it.
        minusKeyButton.setTag(K_EQUAL);

        ((ImageView)backKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_back);
        backKeyButton.setTag(K_BACK);
        ((ImageView)tabKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_tab);
        tabKeyButton.setTag(K_TAB);

        ((TextView)aKeyButton.findViewById(R.id.tl)).setText("Q");
        // Swapped with qKeyButton: this view sends KQ and qKeyButton sends KA.
        aKeyButton.setTag(K_Q);
        ((TextView)zKeyButton.findViewById(R.id.tl)).setText("W");
        // Likewise swapped with wKeyButton, which sends KZ under US.
        zKeyButton.setTag(K_W);
        ((TextView)eKeyButton.findViewById(R.id.tl)).setText("E");
        ((TextView)eKeyButton.findViewById(R.id.br)).setText("€");
        eKeyButton.setTag(K_E);
        ((TextView)rKeyButton.findViewById(R.id.tl)).setText("R");
        rKeyButton.setTag(K_R);
        ((TextView)tKeyButton.findViewById(R.id.tl)).setText("T");
        tKeyButton.setTag(K_T);
        ((TextView)yKeyButton.findViewById(R.id.tl)).setText("Y");
        yKeyButton.setTag(K_Y);
        ((TextView)uKeyButton.findViewById(R.id.tl)).setText("U");
        uKeyButton.setTag(K_U);
        ((TextView)iKeyButton.findViewById(R.id.tl)).setText("I");
        iKeyButton.setTag(K_I);
        ((TextView)oKeyButton.findViewById(R.id.tl)).setText("O");
        oKeyButton.setTag(K_O);
        ((TextView)pKeyButton.findViewById(R.id.tl)).setText("P");
        pKeyButton.setTag(K_P);
        ((TextView)hatKeyButton.findViewById(R.id.tl)).setText("{");
        ((TextView)hatKeyButton.findViewById(R.id.bl)).setText("[");
        ((TextView)hatKeyButton.findViewById(R.id.br)).setText("");
        // Both bracket codes are set only by this method.
        hatKeyButton.setTag(K_OPEN_BRACKET);
        ((TextView)dollarKeyButton.findViewById(R.id.tl)).setText("}");
        ((TextView)dollarKeyButton.findViewById(R.id.bl)).setText("]");
        ((TextView)dollarKeyButton.findViewById(R.id.br)).setText("");
        dollarKeyButton.setTag(K_CLOSE_BRACKET);

        ((ImageView)enterKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_enter);
        enterKeyButton.setTag(K_ENTER);

        ((ImageView)capsKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_caps);
        capsKeyButton.setTag(K_CAPS);
        ((TextView)qKeyButton.findViewById(R.id.tl)).setText("A");
        // The home-row start sends KA here, so tapping the view at that place sends "K:KA" in
        // every layout.
        qKeyButton.setTag(K_A);
        ((TextView)sKeyButton.findViewById(R.id.tl)).setText("S");
        sKeyButton.setTag(K_S);
        ((TextView)dKeyButton.findViewById(R.id.tl)).setText("D");
        dKeyButton.setTag(K_D);
        ((TextView)fKeyButton.findViewById(R.id.tl)).setText("F");
        fKeyButton.setTag(K_F);
        ((TextView)gKeyButton.findViewById(R.id.tl)).setText("G");
        gKeyButton.setTag(K_G);
        ((TextView)hKeyButton.findViewById(R.id.tl)).setText("H");
        hKeyButton.setTag(K_H);
        ((TextView)jKeyButton.findViewById(R.id.tl)).setText("J");
        jKeyButton.setTag(K_J);
        ((TextView)kKeyButton.findViewById(R.id.tl)).setText("K");
        kKeyButton.setTag(K_K);
        ((TextView)lKeyButton.findViewById(R.id.tl)).setText("L");
        lKeyButton.setTag(K_L);
        ((TextView)mKeyButton.findViewById(R.id.tl)).setText(":");
        ((TextView)mKeyButton.findViewById(R.id.bl)).setText(";");
        // mKeyButton sends K; in US, and M moves to virgKeyButton.
        mKeyButton.setTag(K_SEMICOLON);
        ((TextView)moduloKeyButton.findViewById(R.id.tl)).setText("\"");
        ((TextView)moduloKeyButton.findViewById(R.id.bl)).setText("'");
        ((TextView)moduloKeyButton.findViewById(R.id.br)).setText("");
        // K_QUOTE is set only here; BE and FR send K_MODULO from this view.
        moduloKeyButton.setTag(K_QUOTE);
        ((TextView)muKeyButton.findViewById(R.id.tl)).setText("|");
        ((TextView)muKeyButton.findViewById(R.id.bl)).setText("\\");
        ((TextView)muKeyButton.findViewById(R.id.br)).setText("");
        // Both this view and backslashKeyButton carry K\ under US, so the two send the same
        // message.
        muKeyButton.setTag(K_BACKSLASH);

        ((TextView)shiftKeyButton.findViewById(R.id.tl)).setText("Shift");
        shiftKeyButton.setTag(K_SHIFT);

        ((TextView)backslashKeyButton.findViewById(R.id.tl)).setText("|");
        ((TextView)backslashKeyButton.findViewById(R.id.bl)).setText("\\");
        ((TextView)backslashKeyButton.findViewById(R.id.br)).setText("") ;
        // The second view sending K_BACKSLASH; both views' labels show "|" over "\".
        backslashKeyButton.setTag(K_BACKSLASH);
        ((TextView)wKeyButton.findViewById(R.id.tl)).setText("Z");
        wKeyButton.setTag(K_Z);
        ((TextView)xKeyButton.findViewById(R.id.tl)).setText("X");
        xKeyButton.setTag(K_X);
        ((TextView)cKeyButton.findViewById(R.id.tl)).setText("C");
        cKeyButton.setTag(K_C);
        ((TextView)vKeyButton.findViewById(R.id.tl)).setText("V");
        vKeyButton.setTag(K_V);
        ((TextView)bKeyButton.findViewById(R.id.tl)).setText("B");
        bKeyButton.setTag(K_B);
        ((TextView)nKeyButton.findViewById(R.id.tl)).setText("N");
        nKeyButton.setTag(K_N);
        ((TextView)virgKeyButton.findViewById(R.id.tl)).setText("M");
        ((TextView)virgKeyButton.findViewById(R.id.bl)).setText("");
        // The bottom row shifts one place left compared with BE and FR: this view shows and sends
        // M.
        virgKeyButton.setTag(K_M);
        ((TextView)semicolonKeyButton.findViewById(R.id.tl)).setText("<");
        ((TextView)semicolonKeyButton.findViewById(R.id.bl)).setText(",");
        // This view shows "<" and "," and sends K, while BE and FR send K; from it.
        semicolonKeyButton.setTag(K_VIRG);
        ((TextView)colonKeyButton.findViewById(R.id.tl)).setText(">");
        ((TextView)colonKeyButton.findViewById(R.id.bl)).setText(".");
        // K_POINT is set only here; BE and FR send KCOLON from this view.
        colonKeyButton.setTag(K_POINT);
        ((TextView)equalKeyButton.findViewById(R.id.tl)).setText("?");
        ((TextView)equalKeyButton.findViewById(R.id.bl)).setText("/");
        ((TextView)equalKeyButton.findViewById(R.id.br)).setText("");
        // K_SLASH is set only here; BE sends K= and FR sends K! from this view.
        equalKeyButton.setTag(K_SLASH);

        ((ImageView)upKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_up);
        upKeyButton.setTag(K_UP);

        ((ImageView)printKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_touchpad_white);
        printKeyButton.setTag(K_PRINT);

        ((TextView)ctrlKeyButton.findViewById(R.id.tl)).setText("Ctrl");
        ctrlKeyButton.setTag(K_CTRL);

        ((ImageView)winKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_desktop);
        winKeyButton.setTag(K_WIN);

        ((TextView)altKeyButton.findViewById(R.id.tl)).setText("Alt");
        altKeyButton.setTag(K_ALT);
        spaceKeyButton.setTag(K_SPACE);

        ((TextView)altgrKeyButton.findViewById(R.id.tl)).setText("Alt");
        ((TextView)altgrKeyButton.findViewById(R.id.bl)).setText("Gr");
        altgrKeyButton.setTag(K_ALTGR);

        ((TextView)delKeyButton.findViewById(R.id.tl)).setText("Del");
        delKeyButton.setTag(K_DEL);

        ((ImageView)leftKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_left);
        leftKeyButton.setTag(K_LEFT);
        ((ImageView)downKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_down);
        downKeyButton.setTag(K_DOWN);
        ((ImageView)rightKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_right);
        rightKeyButton.setTag(K_RIGHT);
    }

    /**
     * French layout. It keeps the BE letter tags but differs in the digit-row glyphs, several key
     * codes and the extra glyphs. Like the other two, it must overwrite any label view another
     * layout writes.
     */
    private void configFR(){
        ((TextView)escKeyButton.findViewById(R.id.tl)).setText("Esc");
        escKeyButton.setTag(K_ESC);

        ((TextView)oneKeyButton.findViewById(R.id.tl)).setText("1");
        ((TextView)oneKeyButton.findViewById(R.id.bl)).setText("&");
        ((TextView)oneKeyButton.findViewById(R.id.br)).setText("");
        oneKeyButton.setTag(K_1);

        ((TextView)twoKeyButton.findViewById(R.id.tl)).setText("2");
        ((TextView)twoKeyButton.findViewById(R.id.bl)).setText("é");
        ((TextView)twoKeyButton.findViewById(R.id.br)).setText("~");
        twoKeyButton.setTag(K_2);

        ((TextView)threeKeyButton.findViewById(R.id.tl)).setText("3");
        ((TextView)threeKeyButton.findViewById(R.id.bl)).setText("\"");
        ((TextView)threeKeyButton.findViewById(R.id.br)).setText("#");
        threeKeyButton.setTag(K_3);

        ((TextView)fourKeyButton.findViewById(R.id.tl)).setText("4");
        ((TextView)fourKeyButton.findViewById(R.id.bl)).setText("'");
        ((TextView)fourKeyButton.findViewById(R.id.br)).setText("{");
        fourKeyButton.setTag(K_4);

        ((TextView)fiveKeyButton.findViewById(R.id.tl)).setText("5");
        ((TextView)fiveKeyButton.findViewById(R.id.bl)).setText("(");
        ((TextView)fiveKeyButton.findViewById(R.id.br)).setText("[");
        fiveKeyButton.setTag(K_5);

        ((TextView) sixKeyButton.findViewById(R.id.tl)).setText("6");
        ((TextView) sixKeyButton.findViewById(R.id.bl)).setText("-");
        ((TextView) sixKeyButton.findViewById(R.id.br)).setText("|");
        sixKeyButton.setTag(K_6);

        ((TextView)sevenKeyButton.findViewById(R.id.tl)).setText("7");
        ((TextView)sevenKeyButton.findViewById(R.id.bl)).setText("è");
        ((TextView)sevenKeyButton.findViewById(R.id.br)).setText("`");
        sevenKeyButton.setTag(K_7);

        ((TextView)eightKeyButton.findViewById(R.id.tl)).setText("8");
        ((TextView)eightKeyButton.findViewById(R.id.bl)).setText("_");
        ((TextView)eightKeyButton.findViewById(R.id.br)).setText("\\");
        eightKeyButton.setTag(K_8);

        ((TextView)nineKeyButton.findViewById(R.id.tl)).setText("9");
        ((TextView)nineKeyButton.findViewById(R.id.bl)).setText("ç");
        ((TextView)nineKeyButton.findViewById(R.id.br)).setText("^");
        nineKeyButton.setTag(K_9);

        ((TextView)zeroKeyButton.findViewById(R.id.tl)).setText("0");
        ((TextView)zeroKeyButton.findViewById(R.id.bl)).setText("à");
        ((TextView)zeroKeyButton.findViewById(R.id.br)).setText("@");
        zeroKeyButton.setTag(K_0);

        ((TextView)parenthesisKeyButton.findViewById(R.id.tl)).setText("°");
        ((TextView)parenthesisKeyButton.findViewById(R.id.bl)).setText(")");
        ((TextView)parenthesisKeyButton.findViewById(R.id.br)).setText("]");
        // Same code as BE, K(, with a "]" added bottom-right.
        parenthesisKeyButton.setTag(K_PARENTHESIS);

        ((TextView)minusKeyButton.findViewById(R.id.tl)).setText("+");
        ((TextView)minusKeyButton.findViewById(R.id.bl)).setText("=");
        ((TextView)minusKeyButton.findViewById(R.id.br)).setText("}");
        // FR sends K= from minusKeyButton, where BE sends K- from it.
        minusKeyButton.setTag(K_EQUAL);

        ((ImageView)backKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_back);
        backKeyButton.setTag(K_BACK);
        ((ImageView)tabKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_tab);
        tabKeyButton.setTag(K_TAB);

        ((TextView)aKeyButton.findViewById(R.id.tl)).setText("A");
        aKeyButton.setTag(K_A);
        ((TextView)zKeyButton.findViewById(R.id.tl)).setText("Z");
        zKeyButton.setTag(K_Z);
        ((TextView)eKeyButton.findViewById(R.id.tl)).setText("E");
        ((TextView)eKeyButton.findViewById(R.id.br)).setText("€");
        eKeyButton.setTag(K_E);
        ((TextView)rKeyButton.findViewById(R.id.tl)).setText("R");
        rKeyButton.setTag(K_R);
        ((TextView)tKeyButton.findViewById(R.id.tl)).setText("T");
        tKeyButton.setTag(K_T);
        ((TextView)yKeyButton.findViewById(R.id.tl)).setText("Y");
        yKeyButton.setTag(K_Y);
        ((TextView)uKeyButton.findViewById(R.id.tl)).setText("U");
        uKeyButton.setTag(K_U);
        ((TextView)iKeyButton.findViewById(R.id.tl)).setText("I");
        iKeyButton.setTag(K_I);
        ((TextView)oKeyButton.findViewById(R.id.tl)).setText("O");
        oKeyButton.setTag(K_O);
        ((TextView)pKeyButton.findViewById(R.id.tl)).setText("P");
        pKeyButton.setTag(K_P);
        ((TextView)hatKeyButton.findViewById(R.id.tl)).setText("~");
        ((TextView)hatKeyButton.findViewById(R.id.bl)).setText("^");
        ((TextView)hatKeyButton.findViewById(R.id.br)).setText("");
        // Same K^ code as BE; only the labels differ.
        hatKeyButton.setTag(K_HAT);
        ((TextView)dollarKeyButton.findViewById(R.id.tl)).setText("£");
        ((TextView)dollarKeyButton.findViewById(R.id.bl)).setText("$");
        ((TextView)dollarKeyButton.findViewById(R.id.br)).setText("");
        dollarKeyButton.setTag(K_DOLLAR);

        ((ImageView)enterKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_enter);
        enterKeyButton.setTag(K_ENTER);

        ((ImageView)capsKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_caps);
        capsKeyButton.setTag(K_CAPS);
        ((TextView)qKeyButton.findViewById(R.id.tl)).setText("Q");
        qKeyButton.setTag(K_Q);
        ((TextView)sKeyButton.findViewById(R.id.tl)).setText("S");
        sKeyButton.setTag(K_S);
        ((TextView)dKeyButton.findViewById(R.id.tl)).setText("D");
        dKeyButton.setTag(K_D);
        ((TextView)fKeyButton.findViewById(R.id.tl)).setText("F");
        fKeyButton.setTag(K_F);
        ((TextView)gKeyButton.findViewById(R.id.tl)).setText("G");
        gKeyButton.setTag(K_G);
        ((TextView)hKeyButton.findViewById(R.id.tl)).setText("H");
        hKeyButton.setTag(K_H);
        ((TextView)jKeyButton.findViewById(R.id.tl)).setText("J");
        jKeyButton.setTag(K_J);
        ((TextView)kKeyButton.findViewById(R.id.tl)).setText("K");
        kKeyButton.setTag(K_K);
        ((TextView)lKeyButton.findViewById(R.id.tl)).setText("L");
        lKeyButton.setTag(K_L);
        ((TextView)mKeyButton.findViewById(R.id.tl)).setText("M");
        ((TextView)mKeyButton.findViewById(R.id.bl)).setText("");
        mKeyButton.setTag(K_M);
        ((TextView)moduloKeyButton.findViewById(R.id.tl)).setText("%");
        ((TextView)moduloKeyButton.findViewById(R.id.bl)).setText("ù");
        ((TextView)moduloKeyButton.findViewById(R.id.br)).setText("");
        // Bottom-right is cleared because BE shows "´" on this key.
        moduloKeyButton.setTag(K_MODULO);
        ((TextView)muKeyButton.findViewById(R.id.tl)).setText("µ");
        ((TextView)muKeyButton.findViewById(R.id.bl)).setText("*");
        ((TextView)muKeyButton.findViewById(R.id.br)).setText("");
        muKeyButton.setTag(K_MU);

        ((TextView)shiftKeyButton.findViewById(R.id.tl)).setText("Shift");
        shiftKeyButton.setTag(K_SHIFT);

        ((TextView)backslashKeyButton.findViewById(R.id.tl)).setText(">");
        ((TextView)backslashKeyButton.findViewById(R.id.bl)).setText("<");
        ((TextView)backslashKeyButton.findViewById(R.id.br)).setText("") ;
        // Same K< code as BE; the bottom-right "\" shown by BE is cleared.
        backslashKeyButton.setTag(K_SMALLER);
        ((TextView)wKeyButton.findViewById(R.id.tl)).setText("W");
        wKeyButton.setTag(K_W);
        ((TextView)xKeyButton.findViewById(R.id.tl)).setText("X");
        xKeyButton.setTag(K_X);
        ((TextView)cKeyButton.findViewById(R.id.tl)).setText("C");
        cKeyButton.setTag(K_C);
        ((TextView)vKeyButton.findViewById(R.id.tl)).setText("V");
        vKeyButton.setTag(K_V);
        ((TextView)bKeyButton.findViewById(R.id.tl)).setText("B");
        bKeyButton.setTag(K_B);
        ((TextView)nKeyButton.findViewById(R.id.tl)).setText("N");
        nKeyButton.setTag(K_N);
        ((TextView)virgKeyButton.findViewById(R.id.tl)).setText("?");
        ((TextView)virgKeyButton.findViewById(R.id.bl)).setText(",");
        virgKeyButton.setTag(K_VIRG);
        ((TextView)semicolonKeyButton.findViewById(R.id.tl)).setText(".");
        ((TextView)semicolonKeyButton.findViewById(R.id.bl)).setText(";");
        semicolonKeyButton.setTag(K_SEMICOLON);
        ((TextView)colonKeyButton.findViewById(R.id.tl)).setText("/");
        ((TextView)colonKeyButton.findViewById(R.id.bl)).setText(":");
        colonKeyButton.setTag(K_COLON);
        ((TextView)equalKeyButton.findViewById(R.id.tl)).setText("§");
        ((TextView)equalKeyButton.findViewById(R.id.bl)).setText("!");
        ((TextView)equalKeyButton.findViewById(R.id.br)).setText("");
        // K! is sent only under FR; BE sends K= and US sends K/ from this view.
        equalKeyButton.setTag(K_EXCLAM);

        ((ImageView)upKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_up);
        upKeyButton.setTag(K_UP);

        ((ImageView)printKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_touchpad_white);
        printKeyButton.setTag(K_PRINT);

        ((TextView)ctrlKeyButton.findViewById(R.id.tl)).setText("Ctrl");
        ctrlKeyButton.setTag(K_CTRL);

        ((ImageView)winKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_desktop);
        winKeyButton.setTag(K_WIN);

        ((TextView)altKeyButton.findViewById(R.id.tl)).setText("Alt");
        altKeyButton.setTag(K_ALT);
        spaceKeyButton.setTag(K_SPACE);

        ((TextView)altgrKeyButton.findViewById(R.id.tl)).setText("Alt");
        ((TextView)altgrKeyButton.findViewById(R.id.bl)).setText("Gr");
        altgrKeyButton.setTag(K_ALTGR);

        ((TextView)delKeyButton.findViewById(R.id.tl)).setText("Del");
        delKeyButton.setTag(K_DEL);

        ((ImageView)leftKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_left);
        leftKeyButton.setTag(K_LEFT);
        ((ImageView)downKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_down);
        downKeyButton.setTag(K_DOWN);
        ((ImageView)rightKeyButton.findViewById(R.id.cc)).setImageResource(R.mipmap.ic_right);
        rightKeyButton.setTag(K_RIGHT);
    }


    /**
     * Reads the saved layout code from the private preferences file. It returns US when nothing
     * has been saved yet.
     */
    private String getKeyboardLang(){
        // MODE_PRIVATE keeps the file to this app; Util.PREFS_NSREMOTE names the shared file, so
        // other screens reading the same key see the same layout.
        SharedPreferences preferences = getSharedPreferences(Util.PREFS_NSREMOTE, MODE_PRIVATE);
        return preferences.getString(Util.SETTINGS_KEYBOARD_LANG, US);
    }

    /**
     * Saves the chosen layout code so the next launch of this screen, and onCreateOptionsMenu,
     * start from it.
     */
    private void updateKeyboardLang(String lang){
        SharedPreferences prefs = getSharedPreferences(Util.PREFS_NSREMOTE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Util.SETTINGS_KEYBOARD_LANG, lang);
        // commit writes synchronously on the calling UI thread and returns a success flag that is
        // not checked here.
        editor.commit();
    }

    /**
     * Shows the layout code as the title of the action-bar item and picks the flag icon for it.
     * menu must already be set by onCreateOptionsMenu, and an unknown code changes only the title.
     */
    private void updateActionBar(String lang){
        menu.findItem(R.id.action_lang).setTitle(lang);
        if(lang.equals(US)){
            menu.findItem(R.id.action_lang).setIcon(R.mipmap.ic_us);
        }
        else if(lang.equals(BE)){
            menu.findItem(R.id.action_lang).setIcon(R.mipmap.ic_be);
        }
        else if(lang.equals(FR)){
            menu.findItem(R.id.action_lang).setIcon(R.mipmap.ic_fr);
        }
    }

    /**
     * Closes the connection before the activity finishes, so every route out through finish(),
     * whether the touchpad key or the drawer, releases it.
     */
    @Override
    public void finish() {
        // onDestroy closes again after this, so close is reached twice when the screen ends
        // through finish().
        if (commService != null) commService.close();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A recreation, as on rotation, destroys this screen without finish(), so its connection is
        // closed here too.
        if (commService != null) commService.close();
        // The connection is closed before the superclass teardown.
        super.onDestroy();
    }

    /**
     * Stores the inflated menu for updateActionBar and shows the saved layout on the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.keyboard, menu);
        // Keeping this reference is what lets later layout choices change the item's title and
        // icon without rebuilding the menu.
        this.menu = menu;
        // Reads preferences again instead of tracking the current layout in a field; preferences
        // are the only record of it.
        updateActionBar(getKeyboardLang());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the drawer icon first, then the three layout choices. Each choice updates the action
     * bar, saves the code and relabels every key, in that order. The method returns true for
     * anything it handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // The toggle claims the home icon tap to open or close the drawer; without this check that
        // tap would fall to the switch and reach the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            switch (item.getItemId()) {
                // Example: choosing the BE entry sets the title "BE" and the BE flag, stores "BE",
                // then calls configBE. Taps after that send BE codes, so aKeyButton sends "K:KA"
                // again after the US layout had it send "K:KQ".
                case R.id.action_fr_be:
                    updateActionBar(BE);
                    updateKeyboardLang(BE);
                    configBE();
                    break;
                case R.id.action_fr_fr:
                    updateActionBar(FR);
                    updateKeyboardLang(FR);
                    configFR();
                    break;
                case R.id.action_en_us:
                    updateActionBar(US);
                    updateKeyboardLang(US);
                    configUS();
                    break;
                // Any other item is left to the superclass, which decides the return value.
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }


    // Listener for "Navigation menu" items
    public AdapterView.OnItemClickListener navigationMenuItemListener = new AdapterView.OnItemClickListener() {
        // Asks Util for the screen at the tapped drawer position. A null result does nothing, so
        // this screen stays open.
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            Intent intent = Util.switchNavigationItem(main, position);
            if (intent != null) {
                try {
                    // startActivity runs before finish(); if it throws, finish() is skipped and
                    // this screen and its connection stay open.
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is caught, and it is reported with a plain
                    // "Error" toast.
                    Util.showToast(main, "Error");
                }
            }
        }
    };
}
