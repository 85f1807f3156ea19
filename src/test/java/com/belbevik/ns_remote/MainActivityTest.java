package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MainActivityTest extends DesktopTestBase {

    @Test
    public void launchShowsConnectButtonsAndWelcomeUntilTicked() {
        // With no device used before, discovery is enabled and the last-used button is disabled.
        MainActivity first = launch();
        assertEquals(View.VISIBLE, first.findViewById(R.id.mainContainer).getVisibility());
        assertTrue(first.findViewById(R.id.connectDiscovery).isEnabled());
        assertFalse(first.findViewById(R.id.connectLastUsed).isEnabled());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        ((CheckBox) welcome.findViewById(R.id.showAgainCheckBox)).setChecked(true);
        welcome.findViewById(R.id.okButton).performClick();
        assertFalse(welcome.isShowing());
        first.finish();

        // reset clears the latest dialog, so a null result afterwards proves the second launch
        // showed no dialog at all.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void directAddressConnectsOnKeyboardActionAndIsStoredAsLastUsed() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.connectDirectIP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText ip = dialog.findViewById(R.id.ipEditText);
        // Accepting while the field is empty keeps the dialog open and starts no connection.
        dialog.findViewById(R.id.acceptButton).performClick();
        assertTrue("an empty field does nothing", dialog.isShowing());
        assertFalse(main.isFinishing());

        ip.setText("127.0.0.1");
        // The keyboard's Go action connects just as the accept button does.
        ip.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(main::isFinishing);
        next(main, HomeActivity.class);
        Device device = app().getConnectedDevice();
        assertEquals("127.0.0.1", device.getIPAddress());
        assertEquals(Device.LIN, device.getOs());
        // The name saved in shared preferences is the one the last-used button shows on a later
        // launch.
        assertEquals(device.getName(), main.getSharedPreferences(Util.PREFS_NSREMOTE, Context.MODE_PRIVATE)
                .getString(Util.SETTINGS_LAST_USED_NAME, ""));
    }

    @Test
    public void addressThatDoesNotAnswerBringsTheButtonsBack() throws Exception {
        // Once the Desktop is closed, nothing answers at 127.0.0.1.
        desktop.close();
        MainActivity main = launch();
        acceptAddress(main);
        // The wait container shows right after accepting; the main container comes back only after
        // the attempt fails, along with the failure toast.
        assertEquals(View.VISIBLE, main.findViewById(R.id.waitContainer).getVisibility());
        waitFor(() -> main.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
        assertEquals("Unable to connect !", ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves no device connected and keeps MainActivity open.
        assertNull(app().getConnectedDevice());
        assertFalse(main.isFinishing());
    }

    @Test
    public void discoveryListsTheComputerAndATapConnects() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.connectDiscovery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.devicesListView);
        // The list becomes visible once discovery has results, and the Desktop must be its only
        // row.
        waitFor(() -> devices.getVisibility() == View.VISIBLE);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.deviceIPTextView)).getText().toString());
        // An enabled row with the green ping icon marks a computer that answered; the Linux icon
        // comes from the OS it reported.
        assertTrue(row.isEnabled());
        assertEquals(R.mipmap.ic_lin, shadowOf(((ImageView) row.findViewById(R.id.deviceOSImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_ping_green, shadowOf(((ImageView) row.findViewById(R.id.deviceAvailabilityImageView)).getDrawable()).getCreatedFromResId());

        // Tapping the row connects the same way the typed address does.
        devices.performItemClick(row, 0, 0);
        waitFor(main::isFinishing);
        next(main, HomeActivity.class);
        assertEquals(Device.LIN, app().getConnectedDevice().getOs());
    }

    @Test
    public void discoveryWithNobodyAnsweringSaysNoDevices() throws Exception {
        desktop.close();
        MainActivity main = launch();
        main.findViewById(R.id.connectDiscovery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When nobody answers, the dialog shows its no-devices text and hides the list.
        waitFor(() -> dialog.findViewById(R.id.noDevicesFoundTextView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.devicesListView).getVisibility());
    }

    @Test
    public void favoriteStarredInTheDrawerIsListedAvailableAndConnects() throws Exception {
        MainActivity main = launch();
        main.findViewById(R.id.connectFavorite).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        // With no favorites saved, the favorite dialog shows the no-devices text; it is dismissed
        // before connecting.
        waitFor(() -> empty.findViewById(R.id.noDevicesFoundTextView).getVisibility() == View.VISIBLE);
        empty.dismiss();

        HomeActivity home = connect(main);
        ListView drawer = home.findViewById(R.id.menu_list);
        // Row 0 of the drawer is the device header, and its star button saves the connected device
        // as a favorite.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.favoriteButton).performClick();
        assertEquals(1, Util.getFavoriteDevices(home).size());
        // The header's disconnect button starts MainActivity again, which next() then opens.
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.disconnectButton).performClick();

        MainActivity again = next(home, MainActivity.class);
        again.findViewById(R.id.connectFavorite).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.devicesListView);
        waitFor(() -> devices.getVisibility() == View.VISIBLE);
        // The favorite is listed with its address and marked available because the Desktop
        // answered; performItemClick with a null view still connects.
        Device favorite = (Device) devices.getAdapter().getItem(0);
        assertTrue(favorite.isAvailable());
        assertEquals("127.0.0.1", favorite.getIPAddress());
        devices.performItemClick(null, 0, 0);
        waitFor(again::isFinishing);

        HomeActivity connected = next(again, HomeActivity.class);
        // The connected device is flagged as a favorite, so pressing the star again removes it and
        // leaves no favorites.
        assertTrue(app().getConnectedDevice().isFavorite());
        ListView menu = connected.findViewById(R.id.menu_list);
        menu.getAdapter().getView(0, null, menu).findViewById(R.id.favoriteButton).performClick();
        assertTrue(Util.getFavoriteDevices(connected).isEmpty());
    }

    @Test
    public void favoritesMarkEveryComputerThatAnswers() throws Exception {
        MainActivity main = launch();
        // Both favorites are saved with empty addresses; the dialog is expected to list each one
        // with the address of the computer that answered under its name.
        Util.addFavorite(main, new Device("localhost", "", Device.LIN));
        Util.addFavorite(main, new Device("second", "", Device.WIN));
        // A second computer, "second" at 127.0.0.2 in the tests' hosts file, answers first.
        try (DatagramSocket second = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            byte[] answer = "DISCOVERY:windows".getBytes();
            second.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.1"),
                    DiscoveryService.ANDROID_DISCOVERY_UDP_PORT));
        }
        main.findViewById(R.id.connectFavorite).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.devicesListView);
        waitFor(() -> devices.getVisibility() == View.VISIBLE);
        // The rows keep the order the favorites were added in, and both are marked available.
        assertEquals("127.0.0.1", ((Device) devices.getAdapter().getItem(0)).getIPAddress());
        assertEquals("127.0.0.2", ((Device) devices.getAdapter().getItem(1)).getIPAddress());
        assertTrue(((Device) devices.getAdapter().getItem(0)).isAvailable());
        assertTrue(((Device) devices.getAdapter().getItem(1)).isAvailable());
    }

    @Test
    public void lastUsedButtonShowsTheNameAndConnects() throws Exception {
        HomeActivity home = connect(launch());
        String name = app().getConnectedDevice().getName();
        ListView drawer = home.findViewById(R.id.menu_list);
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.disconnectButton).performClick();

        MainActivity main = next(home, MainActivity.class);
        // After a disconnect, the last-used button is enabled and labelled with the previous
        // device's name, and clicking it reconnects without a dialog.
        assertTrue(main.findViewById(R.id.connectLastUsed).isEnabled());
        assertEquals(name, ((TextView) main.findViewById(R.id.lastUsedTextView)).getText().toString());
        main.findViewById(R.id.connectLastUsed).performClick();
        waitFor(main::isFinishing);
        next(main, HomeActivity.class);
        assertEquals("127.0.0.1", app().getConnectedDevice().getIPAddress());
    }
}
