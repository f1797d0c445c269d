package com.zalvevel.ownergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final SharedPreferences prefs = activity.getPreferences(0);

    @Test
    public void opensWebAppAndSavesToken() {
        WebView viewer = activity.viewer;
        assertEquals("https://zalvevel.com/horizon/", shadowOf(viewer).getLastLoadedUrl());
        assertTrue(viewer.getSettings().getJavaScriptEnabled());
        assertEquals("ownergo", viewer.getSettings().getUserAgentString());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), prefs.getString("token", null));
    }
}
