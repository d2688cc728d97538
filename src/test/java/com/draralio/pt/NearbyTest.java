/*
 * Tests the nearby-places flow. MainActivity asks the backend for locations and starts
 * SearchNearByLocationsIntentService with them; the service reads the location, reports it with
 * the user, token and chosen categories, and speaks each returned text on its own engine. Two
 * shadows make this run without a device: one returns a location client that answers every call
 * with a fixed fix, the other records each speech engine so the test can signal readiness and read
 * what was spoken. Setup grants location permissions, stores user, token and categories, and
 * empties the static engine list.
 */
package com.draralio.pt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.speech.tts.TextToSpeech;

import androidx.test.core.app.ApplicationProvider;

import com.draralio.pt.Activities.MainActivity;
import com.draralio.pt.Model.LocationMode;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.Services.SearchNearByLocationsIntentService;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Nearby places: the location is reported with the chosen categories and the reply is spoken. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NearbyTest.ShadowLocationServices.class, NearbyTest.ShadowEngines.class}, instrumentedPackages = "com.google.android.gms.location")
public class NearbyTest {
    // Server locations with single quotes; the service intent's extra is compared with this after
    // swapping them for double quotes.
    static final String LOCATIONS = "[{'id':'1','title':'Jardim da Estrela','coordinnates':{'latitude':'38.7139','longitude':'-9.1597'},"
            + "'radius':'300','text':'Jardim','due_date':5,'category':['jardins'],'tag':'jardim'}]";

    /** Stands in for Play services' fused location provider, which needs a device: it knows one fix. */
    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            Location fix = new Location("fused");
            fix.setLatitude(38.714);
            fix.setLongitude(-9.1598);
            // The proxy answers any method with a completed task holding the fix, so the app gets
            // 38.714, -9.1598 whichever location call it makes.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> Tasks.forResult(fix));
        }
    }

    /** Keeps every speech engine made, in order. */
    @Implements(TextToSpeech.class)
    public static class ShadowEngines extends ShadowTextToSpeech {
        /**
         * Static, because the framework creates engines on its own; cleared before each test so
         * counts start at zero.
         */
        static final List<ShadowTextToSpeech> made = new ArrayList<>();

        @Override
        @Implementation
        protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
            // The super call keeps the shadow's own bookkeeping, such as the init listener that
            // the test later triggers.
            super.__constructor__(context, listener, engine, packageName, useFallback);
            made.add(this);
        }
    }

    @Rule
    public final Backend backend = new Backend();
    private final Application context = ApplicationProvider.getApplicationContext();

    @Before
    public void user() {
        // Granted on the application so the service may read the location.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Preference.setUserid(context, "7");
        Preference.setStringFirebaseToken(context, "token-1");
        Preference.setLocationCategories(context, new JSONArray().put("jardins"));
        ShadowEngines.made.clear();
    }

    private void run(Intent intent) {
        // Runs the service in the test thread through create and startCommand.
        Robolectric.buildService(SearchNearByLocationsIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theReportedPlacesAreSpoken() {
        Preference.setLoginFlag(context, true);
        backend.reply("nearby/locations", "{'status':'1','data':{'locations':" + LOCATIONS + "}}");
        backend.reply("location/fcm", "{'status':'1','data':{'filterd_locations':[{'content':'Está perto do Jardim da Estrela.'},"
                + "{'content':'A Basílica fica a 200 metros.'}]}}");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("7", backend.request("nearby/locations").get("user_id").getAsString());
        // Waits for MainActivity to start the service; its LOCATIONS extra must carry the list as
        // received.
        Backend.await(() -> shadowOf(context).peekNextStartedService() != null);
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(JsonParser.parseString(LOCATIONS.replace('\'', '"')), JsonParser.parseString(intent.getStringExtra("LOCATIONS")));

        run(intent);
        JsonObject sent = backend.request("location/fcm");
        assertEquals(context.getString(R.string.auth_code), sent.get("auth_code").getAsString());
        assertEquals("7", sent.get("user_id").getAsString());
        assertEquals("token-1", sent.get("firebase_token").getAsString());
        // The sent coordinates are the shadow client's fix, under the keys lattitude and
        // longitude.
        assertEquals("38.714", sent.get("lattitude").getAsString());
        assertEquals("-9.1598", sent.get("longitude").getAsString());
        // category_id carries the stored selection as JSON array text.
        assertEquals("[\"jardins\"]", sent.get("category_id").getAsString());

        // The reply holds two texts, so two engines are made; each speaks only after its init
        // listener reports success.
        Backend.await(() -> ShadowEngines.made.size() == 2);
        for (ShadowTextToSpeech engine : ShadowEngines.made) {
            engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device's speech engine is ready
        }
        assertEquals("[Está perto do Jardim da Estrela.]", ShadowEngines.made.get(0).getSpokenTextList().toString());
        assertEquals("[A Basílica fica a 200 metros.]", ShadowEngines.made.get(1).getSpokenTextList().toString());
        // After speaking, every engine must end up shut down.
        Backend.await(() -> ShadowEngines.made.stream().allMatch(ShadowTextToSpeech::isShutdown));
    }

    @Test
    public void eachPlaceWaitsItsOwnTimeBeforeItIsToldAgain() {
        // Both places use a wait of 5. The first check for each place allows it, a repeat check
        // for the same place right away does not, and the second place is tracked apart from the
        // first.
        LocationMode estrela = new LocationMode("1", "Jardim da Estrela", "38.7139", "-9.1597", "300", "Jardim", 5, new JSONArray(), "jardim");
        LocationMode basilica = new LocationMode("2", "Basílica da Estrela", "38.7131", "-9.1602", "200", "Basílica", 5, new JSONArray(), "igreja");
        assertTrue(Preference.checkDurationNotification(estrela, context));
        assertTrue(Preference.checkDurationNotification(basilica, context));
        assertFalse(Preference.checkDurationNotification(estrela, context));
    }

    @Test
    public void withTheExplorerOffNothingIsSent() throws Exception {
        // With the explorer flag off, the service still reads and stores the location but sends no
        // request.
        Preference.setExplorerFlag(context, false);
        SearchNearByLocationsIntentService.startActionCheckLocation(context, LOCATIONS.replace('\'', '"'));
        run(shadowOf(context).getNextStartedService());
        // The stored latitude shows the location step has run before the test checks that the
        // server got nothing.
        Backend.await(() -> Preference.getlatitude(context) == 38.714);
        // takeRequest returns null if no request arrives within 500 ms.
        assertNull(backend.server.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
