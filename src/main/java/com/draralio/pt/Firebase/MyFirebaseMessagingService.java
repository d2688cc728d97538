/*
 * Handles Firebase Cloud Messaging callbacks for new registration tokens and incoming messages. A
 * fresh token is saved in Preference and posted to the backend's sendFCM call with the app's auth
 * code and the stored user id, and the outcome is only logged. Each incoming message is reduced to
 * a title, a body and two optional routing fields. The high-importance channel from Constent is
 * registered on Android O and later, and MyNotificationManager then shows the notification.
 */
package com.draralio.pt.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String refreshedToken) {
        Log.e("tokens", "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String token) {
        // Kept for login, profile update and the location report, and sent for this user now.
        Preference.setStringFirebaseToken(this, token);
        // Builds a new Retrofit client for each token against the url string resource, with Gson
        // converting the JsonObject body and reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        object.addProperty("user_id", Preference.getUserid(this));
        object.addProperty("firebase_token", token);
        // Neither success nor failure is retried. Any HTTP reply, including an error status,
        // arrives in onResponse and only its code is logged.
        api.sendFCM(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("tokens", "Token sent: " + response.code());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("tokens", "" + t);
            }
        });
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title, message;
        Log.e("remoteMessage", "From: " + remoteMessage.getFrom());

        // Starts as empty strings, so messages without a data payload pass empty routing fields to
        // displayNotification.
        String message_types = "", listing_id = "";
        // A data payload takes precedence: the title, body and routing fields come from its keys,
        // and the notification part is then only logged.
        if (remoteMessage.getData().size() > 0) {
            Log.e("remoteMessagesss", "Message data payload: " + remoteMessage.getData());
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            message_types = remoteMessage.getData().get("message_types");
            listing_id = remoteMessage.getData().get("listing_id");
        } else {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }
        if (remoteMessage.getNotification() != null) {
            Log.e("macro", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Notification channels exist only from API 26, and on those versions the channel must be
        // registered before a notification can be posted to it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(Constent.CHANNEL_ID, Constent.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(Constent.CHANNEL_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Runs for every message, whether it arrived with data, with a notification part, or with
        // both.
        MyNotificationManager.getInstance(this).displayNotification(title, message,message_types,listing_id);
    }
}
