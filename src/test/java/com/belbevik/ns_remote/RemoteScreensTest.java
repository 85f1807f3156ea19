package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** Each remote screen sends its commands to the stand-in's UDP 8002. */
public class RemoteScreensTest extends DesktopTestBase {

    @Before
    public void connectDevice() {
        // Without a connected device, the screens would redirect to MainActivity instead.
        app().connect(new Device("localhost", "127.0.0.1", Device.LIN));
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are both now, and the last argument is a meta state of 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Clicks buttons[i] and expects messages[i] as the next control line, pairing the two arrays
     * by index.
     */
    private void assertSends(Activity screen, int[] buttons, String... messages) throws InterruptedException {
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(messages[i], nextControl());
        }
    }

    /**
     * The layout or player chosen in the menu shows in the Toolbar's menu item title or icon.
     */
    private static MenuItem menuItem(Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void touchpadSendsMovesClicksAndWheel() throws Exception {
        TouchpadActivity pad = open(TouchpadActivity.class, new Intent());
        View touch = pad.findViewById(R.id.touchView);
        touch(touch, MotionEvent.ACTION_DOWN, 100f, 200f);
        // The down sends nothing and only sets the start point; each move sends the difference
        // from the previous point: (100, 200) to (112.5, 195) gives 12.5 and -5.0, then to (110,
        // 195) gives -2.5 and 0.0.
        touch(touch, MotionEvent.ACTION_MOVE, 112.5f, 195f);
        assertEquals("M:MM:12.5:-5.0", nextControl());
        touch(touch, MotionEvent.ACTION_MOVE, 110f, 195f);
        assertEquals("M:MM:-2.5:0.0", nextControl());

        View left = pad.findViewById(R.id.leftClickButton);
        // The left button sends PRESS on down and RELEASE on up, and shows as pressed while held.
        touch(left, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(left.isPressed());
        assertEquals("M:ML:PRESS", nextControl());
        touch(left, MotionEvent.ACTION_UP, 1, 1);
        assertEquals("M:ML:RELEASE", nextControl());
        touch(pad.findViewById(R.id.rightClickButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("M:MR:PRESS", nextControl());
        // Each wheel button sends one message on down alone.
        touch(pad.findViewById(R.id.upButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("M:MWU", nextControl());
        touch(pad.findViewById(R.id.downButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("M:MWD", nextControl());

        // The keyboard button finishes the touchpad and starts KeyboardActivity.
        pad.findViewById(R.id.keyboardButton).performClick();
        assertTrue(pad.isFinishing());
        next(pad, KeyboardActivity.class);
    }

    @Test
    public void keyboardSendsKeysLatchesModifiersAndSwitchesLayout() throws Exception {
        KeyboardActivity keyboard = open(KeyboardActivity.class, new Intent());
        // In the default layout the key with id aKeyButton sends K:KQ; after switching to BE it
        // sends K:KA.
        assertSends(keyboard, new int[]{R.id.aKeyButton, R.id.spaceKeyButton}, "K:KQ", "K:KSPACE");
        View shift = keyboard.findViewById(R.id.shiftKeyButton);
        // Shift latches: a down and up leaves it pressed with a single PRESS, and the next down
        // releases it with RELEASE.
        touch(shift, MotionEvent.ACTION_DOWN, 1, 1);
        touch(shift, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(shift.isPressed());
        assertEquals("K:KSHIFT:PRESS", nextControl());
        touch(shift, MotionEvent.ACTION_DOWN, 1, 1);
        assertFalse(shift.isPressed());
        assertEquals("K:KSHIFT:RELEASE", nextControl());
        View caps = keyboard.findViewById(R.id.capsKeyButton);
        // Caps sends a single K:KCAPS and stays pressed.
        touch(caps, MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(caps.isPressed());
        assertEquals("K:KCAPS", nextControl());

        // Choosing fr_be sets the menu title to BE and relabels that key's tl text to A.
        assertTrue(shadowOf(keyboard).clickMenuItem(R.id.action_fr_be));
        assertEquals("BE", menuItem(keyboard, R.id.action_lang).getTitle().toString());
        assertEquals("A", ((TextView) keyboard.findViewById(R.id.aKeyButton).findViewById(R.id.tl)).getText().toString());
        assertSends(keyboard, new int[]{R.id.aKeyButton}, "K:KA");
        // The print key finishes the keyboard and opens the touchpad.
        keyboard.findViewById(R.id.printKeyButton).performClick();
        assertTrue(keyboard.isFinishing());
        next(keyboard, TouchpadActivity.class).finish();

        // The BE layout is still chosen after the keyboard is closed and reopened.
        KeyboardActivity reopened = open(KeyboardActivity.class, new Intent());
        assertEquals("BE", menuItem(reopened, R.id.action_lang).getTitle().toString());
        assertSends(reopened, new int[]{R.id.aKeyButton}, "K:KA");
    }

    @Test
    public void keyboardDrawerDisablesItsOwnRowAndOpensSystem() {
        KeyboardActivity keyboard = open(KeyboardActivity.class, new Intent());
        ListView drawer = keyboard.findViewById(R.id.menu_list);
        // A clickable row view takes the tap itself, so the keyboard's own row is the clickable
        // one, and the system row is left for the ListView's item click.
        assertTrue(drawer.getAdapter().getView(Util.DRAWER_KEYBOARD_POS, null, drawer).isClickable());
        assertFalse(drawer.getAdapter().getView(Util.DRAWER_SYSTEM_POS, null, drawer).isClickable());
        // The item click opens SystemActivity and finishes the keyboard.
        drawer.performItemClick(null, Util.DRAWER_SYSTEM_POS, 0);
        assertTrue(keyboard.isFinishing());
        next(keyboard, SystemActivity.class);
    }

    @Test
    public void mediaSendsToTheChosenPlayer() throws Exception {
        MediaActivity media = open(MediaActivity.class, new Intent());
        // Media starts with the WMP prefix, and each button adds its own suffix.
        assertSends(media, new int[]{R.id.rewindButton, R.id.forwardButton, R.id.playPauseButton, R.id.stopButton,
                        R.id.previousButton, R.id.nextButton, R.id.soundMinusButton, R.id.soundPlusButton, R.id.soundOffButton,
                        R.id.shuffleButton, R.id.repeatButton, R.id.fullScreenButton, R.id.fullScreenExitButton},
                "WMP:REW", "WMP:FOR", "WMP:PLAY", "WMP:STOP", "WMP:PRE", "WMP:NEX", "WMP:S-", "WMP:S+", "WMP:SO",
                "WMP:SHU", "WMP:REP", "WMP:SCR", "WMP:ESC");
        // Choosing VLC changes the prefix to VLC and the player icon; choosing iTunes changes the
        // prefix to ITU.
        assertTrue(shadowOf(media).clickMenuItem(R.id.action_vlc));
        assertSends(media, new int[]{R.id.playPauseButton}, "VLC:PLAY");
        assertEquals(R.mipmap.ic_vlc, shadowOf(menuItem(media, R.id.action_player).getIcon()).getCreatedFromResId());
        assertTrue(shadowOf(media).clickMenuItem(R.id.action_itunes));
        assertSends(media, new int[]{R.id.stopButton}, "ITU:STOP");
    }

    @Test
    public void photoSendsItsCommands() throws Exception {
        // Each photo button sends P: plus its own code, in the listed order.
        assertSends(open(PhotoActivity.class, new Intent()), new int[]{R.id.diapoButton, R.id.previousButton, R.id.nextButton,
                        R.id.rotateLeftButton, R.id.rotateRightButton, R.id.zoomPlusButton, R.id.zoomMinusButton, R.id.escButton,
                        R.id.propertiesButton, R.id.deleteButton},
                "P:DIA", "P:PRE", "P:NEX", "P:ROL", "P:ROR", "P:Z+", "P:Z-", "P:ESC", "P:PRP", "P:DEL");
    }

    @Test
    public void presenterSendsItsCommands() throws Exception {
        // The slide buttons use the PRE: prefix and the media buttons use PRE:MED.
        assertSends(open(PresenterActivity.class, new Intent()), new int[]{R.id.diapoButton, R.id.previousButton,
                        R.id.nextButton, R.id.escButton, R.id.restartButton, R.id.rewindButton, R.id.forwardButton,
                        R.id.playPauseButton, R.id.stopButton, R.id.previousMediaButton, R.id.nextMediaButton,
                        R.id.soundMinusButton, R.id.soundPlusButton, R.id.soundOffButton},
                "PRE:DIA", "PRE:PRE", "PRE:NEX", "PRE:ESC", "PRE:RES", "PRE:MEDREW", "PRE:MEDFOR", "PRE:MEDPLAY",
                "PRE:MEDSTOP", "PRE:MEDPRE", "PRE:MEDNEX", "PRE:MEDS-", "PRE:MEDS+", "PRE:MEDSO");
    }

    @Test
    public void systemSendsPowerAndSessionCommands() throws Exception {
        // Each power or session button sends one S: code, in array order.
        assertSends(open(SystemActivity.class, new Intent()), new int[]{R.id.shutdownButton, R.id.restartButton,
                        R.id.lockButton, R.id.logOffButton, R.id.sleepButton, R.id.hibernateButton},
                "S:SD", "S:RS", "S:LK", "S:LO", "S:SL", "S:HI");
    }
}
