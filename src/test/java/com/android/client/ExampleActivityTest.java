/*
 * Starts ExampleActivity with Robolectric's log copied to standard output, then checks two startup
 * effects: the ad module logging loads of full-1 and video-1 under its own tag, and a request for
 * the phone-state permission. The @After step stops the copying, so later tests don't print.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the example activity and prints the library's log: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    @After
    public void stopPrinting() {
        ShadowLog.stream = null;
    }

    @Test
    public void startInitialisesServicesAndPreloadsAds() {
        ShadowLog.stream = System.out;
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MimoSdk")) {
            loads.add(item.msg);
        }
        assertTrue(loads.contains("load full-1"));
        assertTrue(loads.contains("load video-1"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
