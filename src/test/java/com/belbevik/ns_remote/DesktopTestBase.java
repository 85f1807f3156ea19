/*
 * Base class for Robolectric tests that drive the app's activities against a Desktop server bound
 * on loopback. startDesktop gives every test a new temporary folder and Desktop, and each line the
 * Desktop prints is diverted into a queue that nextControl reads. Activities are opened through
 * open, which records them so stopDesktop can finish them before it closes the Desktop. launch,
 * acceptAddress and connect build on open and next to reach HomeActivity the way a user would.
 * waitFor pumps the main looper while polling, so work posted back from other threads reaches the
 * UI during the wait.
 */
package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.Desktop;

/**
 * Runs the app under Robolectric against the desktop stand-in on loopback, serving a fresh folder.
 * Control messages that reach the stand-in's UDP 8002 are queued for nextControl().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DesktopTestBase {
    /**
     * A blocking queue lets nextControl wait for a line that arrives after the action that caused
     * it.
     */
    private final LinkedBlockingQueue<String> controls = new LinkedBlockingQueue<>();
    /**
     * Every activity created through open, kept so stopDesktop can finish the ones still running.
     */
    private final List<Activity> opened = new ArrayList<>();
    protected File served;
    protected Desktop desktop;

    @Before
    public void startDesktop() throws IOException {
        served = Files.createTempDirectory("served").toFile();
        // Only println(String) is overridden, so each line passed to it is queued rather than
        // printed, and anything written another way goes to the null stream.
        desktop = new Desktop(served, new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                controls.add(line);
            }
        });
    }

    @After
    public void stopDesktop() throws IOException {
        // Finishing closes the sockets that the activities bound.
        for (Activity activity : opened) {
            if (!activity.isFinishing()) activity.finish();
        }
        // This runs after every test, failed ones included, so no Desktop from an earlier test is
        // left open.
        desktop.close();
    }

    protected NSRemoteApp app() {
        return (NSRemoteApp) RuntimeEnvironment.getApplication();
    }

    protected String nextControl() throws InterruptedException {
        // Returns null if nothing arrives within five seconds, so comparing it with an expected
        // message fails instead of blocking.
        return controls.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Checks the condition every 20 ms for up to 15 seconds, idling the main looper before each
     * check; once the time is up the assertion fails with "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Creates, starts and resumes the activity; a view it misses would show an initLayout() toast. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // The toast count is compared before and after setup, so any toast shown while the
        // activity starts fails the test and reports that toast's text.
        int toasts = ShadowToast.shownToastCount();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the lifecycle callbacks posted before the toast count is checked.
        ShadowLooper.idleMainLooper();
        opened.add(activity);
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
        return activity;
    }

    /** Opens the activity that the given one started last, which must be of the given type. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The launcher activity, with the Wi-Fi DHCP info at 127.0.0.1/255.0.0.0. */
    protected MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = open(MainActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        DhcpInfo dhcp = new DhcpInfo();
        // These values are set after setup, so only code that reads the DHCP info later on sees
        // them.
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0x000000FF;
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        return main;
    }

    /** Types the stand-in's address into the direct-IP dialog and accepts it. */
    protected static void acceptAddress(MainActivity main) {
        main.findViewById(R.id.connectDirectIP).performClick();
        // The dialog opened by the click is the most recent one ShadowDialog recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ipEditText)).setText("127.0.0.1");
        dialog.findViewById(R.id.acceptButton).performClick();
    }

    /** Connects to the stand-in through the direct-IP dialog and opens Home. */
    protected HomeActivity connect(MainActivity main) throws InterruptedException {
        acceptAddress(main);
        // A successful connection finishes MainActivity, and HomeActivity must then be the next
        // activity it started.
        waitFor(main::isFinishing);
        return next(main, HomeActivity.class);
    }
}
