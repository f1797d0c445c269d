package com.zalvevel.ownergo;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app under Robolectric (mvn -q test -Dtest=Start): prints the URL its WebView loaded and the push token saved.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        System.out.println(shadowOf(activity.viewer).getLastLoadedUrl());
        System.out.println(activity.getPreferences(0).getString("token", ""));
    }
}
