/*
 * Calls MyFirebaseMessagingService directly. A RemoteMessage built from a Bundle goes to
 * onMessageReceived, and the test reads the posted notification from the shadow
 * NotificationManager. The notification must sit on the app's channel and open MainActivity when
 * tapped. A separate test checks that onNewToken stores the token and sends it with the user id.
 */
package com.draralio.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Firebase.Constent;
import com.draralio.pt.Firebase.MyFirebaseMessagingService;
import com.draralio.pt.Preference.Preference;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages become notifications; a new token is kept and sent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final Backend backend = new Backend();
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Built once per test object, and JUnit makes a new object for each test.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Checks that the channel exists after the message is handled, then returns the notification
     * at index 0 of those posted, after checking its channel.
     */
    private Notification receive(Bundle message) {
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(Constent.CHANNEL_ID));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Constent.CHANNEL_ID, notification.getChannelId());
        return notification;
    }

    @Test
    public void dataAndNotificationMessagesBecomeNotifications() {
        Bundle data = new Bundle();
        // A data message: title, message and the two listing keys are plain data fields.
        data.putString("google.message_id", "1");
        data.putString("title", "Nova planta");
        data.putString("message", "O medronheiro está em flor.");
        data.putString("message_types", "listing");
        data.putString("listing_id", "105");
        Notification notification = receive(data);
        assertEquals("Nova planta", shadowOf(notification).getContentTitle().toString());
        assertEquals("O medronheiro está em flor.", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent shows the tap opens MainActivity carrying
        // message_types and listing_id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("listing", tap.getStringExtra("message_types"));
        assertEquals("105", tap.getStringExtra("listing_id"));

        Bundle only = new Bundle();
        only.putString("google.message_id", "2");
        // Keys with the gcm.n. prefix make the RemoteMessage carry a notification payload, so this
        // message has a title and body but no data fields.
        only.putString("gcm.n.e", "1");
        only.putString("gcm.n.title", "Primavera");
        only.putString("gcm.n.body", "O rosmaninho está em flor.");
        notification = receive(only);
        assertEquals("Primavera", shadowOf(notification).getContentTitle().toString());
        assertEquals("O rosmaninho está em flor.", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsKeptAndSent() {
        // The user id is stored before the token arrives because it goes into the request.
        Preference.setUserid(context, "7");
        service.onNewToken("token-2");
        assertEquals("token-2", Preference.getStringFirebaseToken(context));
        JsonObject sent = backend.request("send/fcm");
        assertEquals(context.getString(R.string.auth_code), sent.get("auth_code").getAsString());
        assertEquals("7", sent.get("user_id").getAsString());
        assertEquals("token-2", sent.get("firebase_token").getAsString());
    }
}
