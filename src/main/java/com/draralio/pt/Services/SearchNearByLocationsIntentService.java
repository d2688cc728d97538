/*
 * Uses the device's last known position, or the stored one, to read a JSON list of places passed
 * in the intent, then, when the explorer setting is on, posts the stored coordinates, user id,
 * token and categories to the server and speaks each message the server returns. The intent is
 * built by startActionCheckLocation and handled on the worker thread, but the location and network
 * callbacks run later on the main thread. The static fields are shared by every instance, and
 * Preference carries the coordinates from the location callback to the request body.
 */
package com.draralio.pt.Services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Model.LocationMode;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchNearByLocationsIntentService extends IntentService {
    TextToSpeech ttobj;
    static String nearestMessage="";
    static String title = "";
    static LocationMode mode = null;
    static LocationMode modetmp = null;
    static Preference prefs = new Preference();
    static double lattitude = 0.0;
    static double longitute = 0.0;
    private FusedLocationProviderClient fusedLocationClient;
    private static final String CHECK_NEARBY_LOCATIONS = "com.draralio.pt.Services.action.CHECK_NEARBY_LOCATIONS";
    boolean isNot = false;

    public SearchNearByLocationsIntentService() {
        super("SearchNearByLocationsIntentService");
    }

    /**
     * Starts the check of the nearby places, given as the JSON text of the server's locations.
     */
    public static void startActionCheckLocation(Context context, String locations) {
        // The whole JSON text of the locations travels as the LOCATIONS string extra and is read
        // back under the same key in onHandleIntent.
        Intent intent = new Intent(context, SearchNearByLocationsIntentService.class);
        intent.setAction(CHECK_NEARBY_LOCATIONS);
        intent.putExtra("LOCATIONS", locations);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped, and so is any action other than CHECK_NEARBY_LOCATIONS.
        if (intent != null) {
            Log.e("Macro", "service started");
            final String action = intent.getAction();
            if (CHECK_NEARBY_LOCATIONS.equals(action)) {
                final String locations = intent.getStringExtra("LOCATIONS");
                try {
                    handleActionCheckLocation(locations);
                } catch (Exception e) {
                    // Any error from the check is only logged, so a failed run ends quietly.
                    Log.e("Macro", "" + e);
                }
            }
        }
    }
    /**
     * Handles the CHECK_NEARBY_LOCATIONS action: takes the last known location (or the stored
     * one when none is available) and processes the given locations with it.
     */
    private void handleActionCheckLocation(String locations) {
        try {
            // Both fine and coarse permission must be granted. If either is missing, nothing is
            // looked up or sent and nothing is logged.
            if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient = LocationServices.getFusedLocationProviderClient(getBaseContext());
                // The success listener runs on the main thread after the request completes, so
                // processData and the server request start from the main thread, not the worker
                // thread.
                fusedLocationClient.getLastLocation().addOnSuccessListener(ContextCompat.getMainExecutor(getBaseContext()), location -> {
                    if (location != null) {
                        lattitude = location.getLatitude();
                        longitute = location.getLongitude();
                        // Stored so a later run without a fix can fall back to it. sendLocation
                        // also reads the coordinates from Preference rather than from
                        // processData's arguments.
                        Preference.setLatitude(getBaseContext(), lattitude);
                        Preference.setLongitude(getBaseContext(), longitute);
                        processData(lattitude, longitute, locations);
                    } else {
                        // These locals shadow the static coordinates, so the fallback path leaves
                        // the static fields and the stored values unchanged.
                        double lattitude = Preference.getlatitude(getBaseContext());
                        double longitute = Preference.getlongitude(getBaseContext());
                        processData(lattitude, longitute, locations);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Macro", ""+e);
        }
    }

    void processData(double lattitude, double longitute, String locations){
        ArrayList<LocationMode> locationList = new ArrayList<>();
        // distance is never reassigned below, so the %dist% text is always built from this value.
        double distance = 10000000;
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(locations);
            Log.e("nearby",""+jsonArray.length());
            Log.e("neabys",""+jsonArray);
            for (int loc = 0; loc < jsonArray.length(); loc++) {
                // Each element needs id, title, a coordinnates object with latitude and longitude,
                // radius, text, an integer due_date, a category array and tag. A missing key
                // throws, is logged at the catch, and parsing stops with the entries read so far.
                locationList.add(new LocationMode(jsonArray.getJSONObject(loc).getString("id"), jsonArray.getJSONObject(loc).getString("title"), jsonArray.getJSONObject(loc).getJSONObject("coordinnates").getString("latitude"), jsonArray.getJSONObject(loc).getJSONObject("coordinnates").getString("longitude"), jsonArray.getJSONObject(loc).getString("radius"), jsonArray.getJSONObject(loc).getString("text"),jsonArray.getJSONObject(loc).getInt("due_date"), jsonArray.getJSONObject(loc).getJSONArray("category"), jsonArray.getJSONObject(loc).getString("tag")));
                // modetmp ends up holding the last entry parsed.
                modetmp = locationList.get(loc);
            }
        } catch (Exception e){
            Log.e("Error", ""+e);
        }
        // The server is contacted only when the explorer setting is on, whatever the parsing above
        // produced.
        if (Preference.getExplorerFlag(getBaseContext())) {
            if (nearestMessage.contains("%dist%")) {
                // Distance is in kilometres: 0.35 rounds to 350 and reads "350 metros", while 2.5
                // gives 2500, so it reads "2.50 kilometros" with two decimals in the default
                // locale's format.
                if (Math.round(distance * 1000) < 1000) {
                    nearestMessage = nearestMessage.replace("%dist%", Math.round(distance * 1000) + " metros");
                } else {
                    nearestMessage = nearestMessage.replace("%dist%", String.format("%.2f", distance) + " kilometros");
                }
            }
            sendLocation(getBaseContext());
        }
    }

    private void sendLocation(Context con) {
        // A new Retrofit client is built for every request, with its base URL taken from a string
        // resource.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(con.getResources().getString(R.string.url)).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", con.getResources().getString(R.string.auth_code));
        object.addProperty("user_id", Preference.getUserid(con));
        object.addProperty("firebase_token", Preference.getStringFirebaseToken(con));
        // Coordinates are sent as strings read back from Preference, so they are the last stored
        // fix, not the parameters processData received.
        object.addProperty("lattitude", ""+Preference.getlatitude(con));
        object.addProperty("longitude", ""+Preference.getlongitude(con));
        object.addProperty("category_id", ""+Preference.getLocationCategories(con));
        Call<JsonObject> call = api.sendLocation(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("responseBody", ""+response.body());
                // A response that is not successful is only logged above and produces no speech.
                if (response.isSuccessful()) {
                    // The body must hold data.filterd_locations as an array. Otherwise the lookup
                    // throws inside the callback.
                    JsonArray nearby = response.body().get("data").getAsJsonObject().get("filterd_locations").getAsJsonArray();
                    if (nearby.size() > 0) {
                        for (int j = 0; j < nearby.size(); j++) {
                            final String notification_message = nearby.get(j).getAsJsonObject().get("content").getAsString();
                            // Each message gets its own engine and is spoken only after that
                            // engine reports SUCCESS. QUEUE_FLUSH clears only that engine's queue.
                            // The service has usually stopped by now, so each engine shuts itself
                            // down once its message is spoken, or when it fails to start.
                            final TextToSpeech[] engine = new TextToSpeech[1];
                            // ttobj is also pointed at each new engine, so it ends up referring
                            // only to the last one created.
                            engine[0] = ttobj = new TextToSpeech(getBaseContext(), status -> {
                                if(status == TextToSpeech.SUCCESS){
                                    engine[0].setLanguage(new Locale("pt", "PT"));
                                    engine[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                        @Override
                                        public void onStart(String utteranceId) {
                                        }

                                        @Override
                                        public void onDone(String utteranceId) {
                                            engine[0].shutdown();
                                        }

                                        @Override
                                        public void onError(String utteranceId) {
                                            engine[0].shutdown();
                                        }
                                    });
                                    // The message text doubles as the utterance id, which the
                                    // progress listener needs before it will report onDone or
                                    // onError.
                                    engine[0].speak(notification_message,TextToSpeech.QUEUE_FLUSH, null, notification_message);
                                    Log.e("nearestMessage", ""+notification_message);
                                } else {
                                    engine[0].shutdown();
                                }
                            });
                        }
                    }else{
                        Log.e("NoNotification", "No Notification");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures are only logged, and nothing is retried.
                Log.e("macro", ""+t);
            }
        });
    }

    public static void callService(Context context, String title, String subtitle, String body, String tag){
    }

    /**
     * Returns true when every string in the second array occurs somewhere in the first array's
     * JSON text. It compares substrings, so "1" matches inside ["12"]. An empty second array gives
     * true, and an element that cannot be read is logged and counted as present.
     */
    private boolean Contains(JSONArray jsonArray, JSONArray jsonArray1) {
        boolean bol = true;
        for (int j = 0; j < jsonArray1.length(); j++) {
            try {
                if(!jsonArray.toString().contains(jsonArray1.getString(j))){
                    bol = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bol;
    }

    /**
     * Uses the spherical law of cosines. The central angle in degrees is multiplied by 60 and
     * 1.1515, which gives statute miles. Two points one degree apart on the equator give acos(cos
     * 1°) = 1°, so 60 × 1.1515 ≈ 69.09.
     */
    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }
    private double deg2rad(double deg){
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad){
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void onDestroy() {
        // Only the engine held in ttobj is stopped here. Earlier engines rely on their own
        // listeners to shut down.
        if (ttobj != null) {
            ttobj.stop();
            ttobj.shutdown();
        }
        super.onDestroy();
    }
}
