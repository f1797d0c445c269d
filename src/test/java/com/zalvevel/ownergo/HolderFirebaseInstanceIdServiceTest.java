/*
 * Checks that the push service's callbacks reach the app: a new token ends up in the activity's
 * preferences, and a push carrying a "url" loads that page in the activity's WebView.
 */
package com.zalvevel.ownergo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HolderFirebaseInstanceIdServiceTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final HolderFirebaseInstanceIdService service = Robolectric.setupService(HolderFirebaseInstanceIdService.class);

    @Test
    public void newTokenIsSaved() {
        service.onNewToken("new-token");
        // Runs any work waiting on the main looper before the check, so work that the service
        // posts to the main thread is done by the time the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new-token", activity.getPreferences(0).getString("token", ""));
    }

    @Test
    public void pushOpensItsPage() {
        service.onMessageReceived(new RemoteMessage(Map.of("url", "https://zalvevel.com/horizon/?page=9")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://zalvevel.com/horizon/?page=9", shadowOf(activity.viewer).getLastLoadedUrl());

        // A push whose data has no "url" key must leave the page alone, so the previous URL is
        // expected again.
        service.onMessageReceived(new RemoteMessage(Map.of()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://zalvevel.com/horizon/?page=9", shadowOf(activity.viewer).getLastLoadedUrl());
    }
}
