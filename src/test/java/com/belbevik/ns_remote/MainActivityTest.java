package com.belbevik.ns_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belbevik.ns_remote");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launchShowsConnectButtonsAndWelcomeUntilTicked() throws Exception {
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

        ShadowDialog.reset();
        MainActivity second = launch();
        assertNull(ShadowDialog.getLatestDialog());
        second.finish();
    }
}
