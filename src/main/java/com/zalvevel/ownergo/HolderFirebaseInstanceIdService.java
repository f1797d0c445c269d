/*
 * Relays Firebase Cloud Messaging callbacks to in-process listeners through LocalBroadcastManager.
 * Each relayed intent uses the INTENT_FILTER action and carries an "ACTION" extra, either "TOKEN"
 * or "URL", plus the matching payload extra. A new registration token and a data message's "url"
 * value both end up in the registered receiver.
 */
package com.zalvevel.ownergo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HolderFirebaseInstanceIdService extends FirebaseMessagingService {
    /**
     * The action string is shared with MainActivity's IntentFilter, so both sides must use this
     * same constant for broadcasts to be delivered.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER";
    SharedPreferences sharedPreferences;
    @Override
    public void onNewToken(String sNewToken) {
        super.onNewToken(sNewToken);



        String sSavedToken;
        // When no preferences object is set, the saved token counts as "" before the comparison
        // below.
        if(sharedPreferences != null) {
            sSavedToken = sharedPreferences.getString("token", "");
        } else {
            sSavedToken = "";
        }

        // Broadcast the new token
        if(sSavedToken != sNewToken) {
            Intent broadcastIntent = new Intent(INTENT_FILTER);
            broadcastIntent.putExtra("TOKEN", sNewToken);
            broadcastIntent.putExtra("ACTION", "TOKEN");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }


    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String sUrl = remoteMessage.getData().get("url");
        // Only data messages with a "url" key are relayed. Anything else is dropped without a
        // broadcast.
        if(sUrl == null) {
            return;
        }

        // Go to url
        Intent broadcastIntent = new Intent(INTENT_FILTER);
        broadcastIntent.putExtra("ACTION", "URL");
        broadcastIntent.putExtra("URL", sUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
