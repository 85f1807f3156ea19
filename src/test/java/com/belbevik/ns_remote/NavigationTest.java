/*
 * Tests moving between screens: Home's tiles, the rate dialog, the drawer, each screen's bottom
 * bar, and what happens with no connected device or after a rotation. Most tests connect by
 * calling app().connect directly instead of going through MainActivity. assertStarted takes the
 * next started intent, so each check uses up one intent. SCREENS and TILES are parallel arrays in
 * the same order as the drawer rows and the bottom bar's children.
 */
package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramSocket;

public class NavigationTest extends DesktopTestBase {
    /**
     * SCREENS[i] is opened by TILES[i], by drawer row i + 1 and by bottom bar child i; for
     * example, Media is index 2, drawer row 3 and bar child 2.
     */
    private static final Class<?>[] SCREENS = {TouchpadActivity.class, KeyboardActivity.class, MediaActivity.class,
            PhotoActivity.class, PresenterActivity.class, SystemActivity.class, DownloadActivity.class, UploadActivity.class};
    private static final int[] TILES = {R.id.touchpadContainer, R.id.keyboardContainer, R.id.mediaContainer,
            R.id.photoContainer, R.id.presenterContainer, R.id.systemContainer, R.id.downloadContainer, R.id.uploadContainer};

    private void assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private HomeActivity home() {
        // Each call counts as one more HomeActivity launch, which is what the rate dialog tests
        // count.
        app().connect(new Device("localhost", "127.0.0.1", Device.LIN));
        return open(HomeActivity.class, new Intent());
    }

    @Test
    public void homeTilesOpenTheirScreens() throws Exception {
        HomeActivity home = connect(launch());
        for (int i = 0; i < TILES.length; i++) {
            home.findViewById(TILES[i]).performClick();
            assertStarted(home, SCREENS[i]);
        }
    }

    @Test
    public void rateDialogComesEveryThirdLaunchUntilRatedOrDeclined() {
        // The first two launches show no dialog, and the third shows the rate dialog.
        home();
        home();
        assertNull(ShadowDialog.getLatestDialog());
        HomeActivity third = home();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Later hides the dialog but keeps counting, so the sixth launch shows a new dialog.
        rate.findViewById(R.id.laterButton).performClick();
        assertFalse(rate.isShowing());

        home();
        home();
        HomeActivity sixth = home();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != rate && again.isShowing());
        // Rate now opens the store page for the app's package.
        again.findViewById(R.id.rateNowButton).performClick();
        Intent store = shadowOf(sixth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.belbevik.ns_remote"), store.getData());

        // After rating, launches seven to nine show no new dialog, so the latest dialog is still
        // the same object.
        home();
        home();
        home();
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void rateDialogNoThanksStopsIt() {
        home();
        home();
        home();
        // No thanks also stops the dialog: three more launches leave the declined dialog as the
        // latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.noThanksButton).performClick();
        Dialog declined = ShadowDialog.getLatestDialog();
        home();
        home();
        home();
        assertTrue(ShadowDialog.getLatestDialog() == declined);
    }

    @Test
    public void drawerShowsTheDeviceOpensEachRowAndDisconnects() {
        HomeActivity home = home();
        ListView drawer = home.findViewById(R.id.menu_list);
        // Row 0 is the header with the connected device's name, address and OS icon.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("localhost", ((TextView) header.findViewById(R.id.deviceName)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) header.findViewById(R.id.deviceIPAddress)).getText().toString());
        assertEquals(R.mipmap.ic_lin, shadowOf(((ImageView) header.findViewById(R.id.deviceOS)).getDrawable()).getCreatedFromResId());
        for (int row = 1; row <= 8; row++) {
            // Row r opens SCREENS[r - 1], so row 3 opens MediaActivity.
            drawer.performItemClick(null, row, row);
            assertStarted(home, SCREENS[row - 1]);
        }

        header.findViewById(R.id.disconnectButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Disconnect starts MainActivity in a new, cleared task so Back cannot return to Home, and
        // it clears the connected device.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull(app().getConnectedDevice());
    }

    @Test
    public void bottomBarHighlightsItsScreenAndOpensTheOthers() {
        int[] icons = {R.mipmap.ic_media_white, R.mipmap.ic_photo_white, R.mipmap.ic_presenter_white,
                R.mipmap.ic_system_white, R.mipmap.ic_download_white, R.mipmap.ic_upload_white};
        home();
        // Screens 2 to 7, Media to Upload, each show their own white icon at their own bar index;
        // for Media, icons[0] sits at child 2.
        for (int screen = 2; screen < 8; screen++) {
            Activity activity = open(SCREENS[screen].asSubclass(Activity.class), new Intent());
            ViewGroup bar = activity.findViewById(R.id.bottomLayout);
            ImageView own = (ImageView) bar.getChildAt(screen);
            assertEquals(icons[screen - 2], shadowOf(own.getDrawable()).getCreatedFromResId());
            // The next screen, wrapping from 7 to 0: Upload clicks child 0, whose tag is "1", and
            // opens Touchpad, because each child's tag is its index plus one.
            int other = (screen + 1) % 8;
            assertEquals(String.valueOf(other + 1), bar.getChildAt(other).getTag());
            bar.getChildAt(other).performClick();
            assertStarted(activity, SCREENS[other]);
            // Switching screens this way finishes the current one.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void remoteScreenWithNoDeviceReturnsToTheConnectionScreen() {
        // With no connected device, every remote screen starts MainActivity right away.
        for (Class<?> screen : SCREENS) {
            Activity activity = open(screen.asSubclass(Activity.class), new Intent());
            assertStarted(activity, MainActivity.class);
        }
        // A button pressed before the screen is gone sends nothing.
        open(TouchpadActivity.class, new Intent()).findViewById(R.id.leftClickButton)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Nothing is asserted about these steps; they only have to run without throwing while no
        // device is connected.
        KeyboardActivity keyboard = open(KeyboardActivity.class, new Intent());
        keyboard.findViewById(R.id.aKeyButton).performClick();
        keyboard.findViewById(R.id.shiftKeyButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void screenRecreatedOnRotationLeavesNoSocketOpen() throws Exception {
        // Binding the screen's port after recreate and finish works only if no socket from either
        // activity instance still holds it, and closing it frees the port for the next screen.
        app().connect(new Device("localhost", "127.0.0.1", Device.LIN));
        for (Class<?> screen : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent()).setup();
            controller.recreate();
            controller.get().finish();
            new DatagramSocket(CommunicationService.ANDROID_UDP_PORT).close();
        }
        // The same check for MainActivity and the discovery port.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.recreate();
        main.get().finish();
        new DatagramSocket(DiscoveryService.ANDROID_DISCOVERY_UDP_PORT).close();
    }
}
