/*
 * Hosts the web app in a WebView and keeps the login and push-token state for it in
 * activity-private SharedPreferences. onCreate registers a local receiver for the messaging
 * service's broadcasts and fetches the Firebase token into the "token" key. If an email is stored,
 * it builds a query string that logs the user in on load. The kylewebview client watches
 * navigations: marker URLs store login fields and may re-register the token for a new email, and
 * login/logout URLs clear those fields. The receiver either stores pushed tokens or navigates the
 * WebView to pushed URLs.
 */
package com.zalvevel.ownergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Appended to the base path of every server URL. When empty, the plain base path is used.
     */
    String teststring = "";
    SharedPreferences sharedPreferences;
    WebView viewer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any read below. getPreferences gives a file private to this activity,
        // which the receiver, savetoken and kylewebview all share.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        setContentView(R.layout.activity_main);

        // Registered before the token fetch and removed in onDestroy, so TOKEN and URL broadcasts
        // reach this activity only while it exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, new IntentFilter(HolderFirebaseInstanceIdService.INTENT_FILTER));

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String sNewToken = instanceIdResult.getToken();
                // The token is only stored here. The server receives it in the query string on a
                // later launch, or through updatetoken.
                savetoken("token", sNewToken);
            }
        });

        String sEmail = sharedPreferences.getString("email", "");
        String sUrl = "";

        if (sEmail != "") {
            // Get vars from app and create URL
            String sPass = sharedPreferences.getString("passhash", "");
            // Defaults apply when a key is absent: owner "0" and granted "1".
            String sOwner = sharedPreferences.getString("owner", "0");
            String sGranted = sharedPreferences.getString("enabled", "1");
            String sToken = sharedPreferences.getString("token", "");
            String sType = sharedPreferences.getString("type", "");

            sUrl = "?action=mobile2";
            sUrl += "&lc=3RJHU8h" + sPass + "C92902";
            sUrl += "&owner=" + sOwner;
            sUrl += "&email=" + Uri.encode(sEmail);
            sUrl += "&token=" + sToken;
            sUrl += "&granted=" + sGranted;
            sUrl += "&type=android";
            // Tenants get the same email repeated as femail.
            if ("tenant".equals(sType)) {
                sUrl += "&femail=" + Uri.encode(sEmail);
            }
        }
        // Configure which Class is used for the viewer
        viewer = findViewById(R.id.WebView1);
        // Set before loadUrl so that links on the first page already go through kylewebview
        // instead of leaving the app.
        viewer.setWebViewClient(new kylewebview());

        // Load the URL
        viewer.loadUrl("https://zalvevel.com/horizon" + teststring + "/" + sUrl);

        // Configure the viewer
        WebSettings webSettings = viewer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Replaces the whole default user agent with this fixed value.
        webSettings.setUserAgentString("ownergo");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast calls loadurl on a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
        super.onDestroy();

    }


    /**
     * Called from the receiver. LocalBroadcastManager delivers on the main thread, which WebView
     * calls require.
     */
    public void loadurl(String url) {
        viewer.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // With no history the press is ignored and the activity stays open, because super is not
        // called.
        if (viewer.canGoBack()) {
            viewer.goBack();
        }
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unknown ACTION matches neither branch, and the equals calls on the
            // literals cope with null.
            String sAction = intent.getStringExtra("ACTION");
            if ("URL".equals(sAction)) {
                // Go to URL
                String sGoto = intent.getStringExtra("URL");
                loadurl(sGoto);
            } else if ("TOKEN".equals(sAction)) {
                // Update token
                String sNewToken = intent.getStringExtra("TOKEN");
                savetoken("token", sNewToken);
            }
        }
    };

    // Save or Update shared preferences
    private void savetoken(String param, String value) {
        // commit writes synchronously on the calling thread. It is used only for the "token" key.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(param, value);
        editor.commit();
    }

    /**
     * Sends JSON such as
     * {"appnewtoken":"updatenewtoken","email":…,"token":…,"owner":…,"community":…,"type":"11"} to
     * the indexutils endpoint without blocking the UI thread.
     */
    private void updatetoken(String sToken, String sEmail, String sOwner, String sCommunity) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("appnewtoken", "updatenewtoken");
            jsonParam.put("email", sEmail);
            jsonParam.put("token", sToken);
            jsonParam.put("owner", sOwner);
            jsonParam.put("community", sCommunity);
            jsonParam.put("type","11");

            // Post the token registration in the background
             new SendDetails().execute("https://zalvevel.com/horizon" + teststring + "/indexutils?appnewtoken=ANDROID", jsonParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the target URL as argument 0 and the JSON text as argument 1.
     */
    private class SendDetails extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urlAndData) {
            String response = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlAndData[0]);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);


                // The JSON is sent as one form field. For example, {"a":"b"} becomes
                // PostData=%7B%22a%22%3A%22b%22%7D.
                String data = "PostData=" + URLEncoder.encode(urlAndData[1], "UTF-8");
                DataOutputStream outPut = new DataOutputStream(urlConnection.getOutputStream());
                outPut.write(data.getBytes("UTF-8"));
                outPut.flush();
                outPut.close();

                // An HTTP error status makes this throw, so the catch returns whatever response
                // text has been read so far, usually "".
                InputStream in = urlConnection.getInputStream();

                InputStreamReader isw = new InputStreamReader(in);

                // Reads one char at a time until -1, using the reader's default charset.
                int data2 = isw.read();
                while (data2 != -1) {
                    response += (char) data2;
                    data2 = isw.read();
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects whether the exchange succeeded or failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;
        }


    }
    /**
     * Takes over every navigation in the WebView and reloads the URL itself. This lets it update
     * stored login data first.
     */
    private class kylewebview extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only pages of the web app may change the saved login
            boolean fromWebApp = String.valueOf(view.getUrl()).startsWith("https://zalvevel.com/");
            if(fromWebApp && url.indexOf("ownergoappstring")>0) {
                // Get current values
                String sEmail = sharedPreferences.getString("email", "");
                String sToken = sharedPreferences.getString("token", "");

                // Get new values from app
                String[] arrVal = url.split("\\|",6);

                // Save new values
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("email", arrVal[2]);
                editor.putString("passhash", arrVal[1]);
                editor.putString("owner", arrVal[3]);
                editor.putString("type", arrVal[4]);
                editor.putString("community", arrVal[5]);
                editor.commit();

                // Only an email change with a known token re-registers that same token for the new
                // user.
                if(!arrVal[2].equals(sEmail) && !"".equals(sToken)) {
                    // Call updatetoken to register new user for push notifications with old token
                    updatetoken(sToken, arrVal[2], arrVal[3], arrVal[5]);
                }

            }

            // Runs after the block above. A URL matching both ends with the fields removed. The
            // token is kept, so it survives a change of user.
            if(fromWebApp && (url.indexOf("action=logout")>0 || url.indexOf("action=login")>0)) {
                // Remove values
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.remove("email");
                editor.remove("community");
                editor.remove("passhash");
                editor.remove("owner");
                editor.remove("type");
                editor.commit();

            }

            //Load new page
            view.loadUrl(url);

            // Returning true means the WebView does not load the URL itself, so only the loadUrl
            // above loads it, in this same view.
            return true;
        }
    }
}
