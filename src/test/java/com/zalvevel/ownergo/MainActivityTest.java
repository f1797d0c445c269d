/*
 * Drives MainActivity through Robolectric shadows. It checks the start page and WebView settings,
 * and that login links holding "ownergoappstring" fields are stored in preferences and change the
 * URL a freshly started activity loads. It also covers logout, back navigation, and token
 * registration against the local stub server when the email changes.
 */
package com.zalvevel.ownergo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvevel.horizon.IndexUtilsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * getPreferences(0) opens the activity's private preferences; any other MainActivity reads the
     * same store, which is what lets startedUrl see logins saved here.
     */
    private final SharedPreferences prefs = activity.getPreferences(0);

    private void click(String url) {
        // Simulates a tap by handing the URL to the WebViewClient, then requires that the WebView
        // actually loaded it.
        shadowOf(activity.viewer).getWebViewClient().shouldOverrideUrlLoading(activity.viewer, url);
        assertEquals(url, shadowOf(activity.viewer).getLastLoadedUrl());
    }

    private String startedUrl() {
        // A second activity reads the preferences written so far, so the first URL it loads shows
        // what the saved login produces.
        return shadowOf(Robolectric.setupActivity(MainActivity.class).viewer).getLastLoadedUrl();
    }

    @Test
    public void opensWebAppAndSavesToken() {
        WebView viewer = activity.viewer;
        assertEquals("https://zalvevel.com/horizon/", shadowOf(viewer).getLastLoadedUrl());
        assertTrue(viewer.getSettings().getJavaScriptEnabled());
        assertEquals("ownergo", viewer.getSettings().getUserAgentString());
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), prefs.getString("token", null));
    }

    @Test
    public void logInSavesLoginAndOpensLoggedIn() {
        String token = prefs.getString("token", "");
        // After the marker come pipe-separated fields in this order: passhash, email, owner, type,
        // community, matching the order of the assertion below.
        click("https://zalvevel.com/horizon/?x=ownergoappstring|ph|t+1@x.com|7|tenant|c1");
        assertEquals("ph t+1@x.com 7 tenant c1", String.join(" ", prefs.getString("passhash", ""),
                prefs.getString("email", ""), prefs.getString("owner", ""), prefs.getString("type", ""), prefs.getString("community", "")));
        // For a tenant the email is URL-encoded ('+' becomes %2B, '@' becomes %40) and sent twice,
        // the second time as femail.
        assertEquals("https://zalvevel.com/horizon/?action=mobile2&lc=3RJHU8hphC92902&owner=7&email=t%2B1%40x.com&token=" + token
                + "&granted=1&type=android&femail=t%2B1%40x.com", startedUrl());

        click("https://zalvevel.com/horizon/?x=ownergoappstring|ph|o@x.com|7|owner|c1");
        // With type owner the URL ends at type=android, with no femail.
        assertTrue(startedUrl().endsWith("&email=o%40x.com&token=" + token + "&granted=1&type=android"));

        activity.viewer.loadUrl("https://other.example/");
        click("https://other.example/?x=ownergoappstring|ph|e@x.com|9|owner|c9");
        assertEquals("o@x.com", prefs.getString("email", ""));
    }

    @Test
    public void logOutClearsLoginAndKeepsToken() {
        click("https://zalvevel.com/horizon/?x=ownergoappstring|ph|t@x.com|7|tenant|c1");
        click("https://zalvevel.com/horizon/?action=logout");
        // Logout removes every key except the push token.
        assertEquals("[token]", prefs.getAll().keySet().toString());
    }

    @Test
    public void backGoesBackWhenItCan() {
        // With no history, back must not call goBack.
        activity.onBackPressed();
        assertEquals(0, shadowOf(activity.viewer).getGoBackInvocations());
        shadowOf(activity.viewer).pushEntryToHistory("https://zalvevel.com/horizon/");
        shadowOf(activity.viewer).pushEntryToHistory("https://zalvevel.com/horizon/?page=2");
        activity.onBackPressed();
        // With two history entries, back returns to the first one.
        assertEquals("https://zalvevel.com/horizon/", activity.viewer.getUrl());
    }

    @Test
    public void logInWithNewEmailRegistersToken() throws Exception {
        IndexUtilsServer server = IndexUtilsServer.start();
        // commit writes synchronously, so the activity sees the seeded email and token before the
        // clicks.
        prefs.edit().putString("email", "same@x.com").putString("token", "tok").commit();
        click("https://zalvevel.com/horizon/?x=ownergoappstring|ph|same@x.com|7|owner|c1");
        click("https://zalvevel.com/horizon/?x=ownergoappstring|ph|new@x.com|8|owner|c2");
        // Registration arrives on another thread, so the test polls up to 100 times at 100 ms,
        // about ten seconds.
        for (int i = 0; i < 100 && !server.registered.containsKey("new@x.com"); i++) {
            Thread.sleep(100);
        }
        JSONObject post = server.registered.get("new@x.com");
        // The post must carry the stored token "tok", not a Firebase one, together with the new
        // owner 8, community c2 and type "11".
        assertEquals("updatenewtoken new@x.com tok 8 c2 11", String.join(" ", post.getString("appnewtoken"),
                post.getString("email"), post.getString("token"), post.getString("owner"), post.getString("community"), post.getString("type")));
        assertFalse(server.registered.containsKey("same@x.com"));
    }
}
