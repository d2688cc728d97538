/*
 * Opens the explore tab and, on each bottom-bar tap, replaces the fragment in frame_container with
 * a new one built on the support FragmentManager. It then asks for fine and coarse location
 * permission and posts the auth code and stored user id to the nearby-locations endpoint. A
 * successful reply's data.locations array is passed as JSON text to
 * SearchNearByLocationsIntentService. The permission prompt and the network call do not wait on
 * each other, so the service can start before the user answers.
 */
package com.draralio.pt.Activities;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draralio.pt.API.Api;
import com.draralio.pt.Fragments.ExplorarFragment;
import com.draralio.pt.Fragments.MessagesHistoryFragment;
import com.draralio.pt.Fragments.PontosFragment;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;
import com.draralio.pt.Services.SearchNearByLocationsIntentService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts the fragments in frame_container under a bottom bar of tabs, and starts the nearby-places
 * check with the places the server lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager manager = getSupportFragmentManager();
        // Explore is shown on every onCreate, including after a recreation, so whatever fragment
        // was restored is replaced; ExploreTest's recreate() expects explore each time.
        show(new ExplorarFragment(manager));
        findViewById(R.id.lin_location).setOnClickListener(v -> show(new ExplorarFragment(manager)));
        findViewById(R.id.lin_message).setOnClickListener(v -> show(new MessagesHistoryFragment(manager)));
        findViewById(R.id.lin_house).setOnClickListener(v -> show(new PontosFragment(manager)));

        // The answer to this prompt is not awaited: checkNearbyLocations runs straight after it,
        // whatever the user chooses.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        checkNearbyLocations();
    }

    /** Shows at once, so that fragments restored after a recreation never build their views. */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commitNow();
    }

    private void checkNearbyLocations() {
        // A new client is built on each call, on the base URL from R.string.url, which the tests'
        // Backend serves.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        object.addProperty("user_id", Preference.getUserid(this));
        api.nearbyLocations(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Non-2xx replies and empty bodies are dropped without notice; a body must hold
                // data.locations as an array, or the lookups below throw.
                if (response.isSuccessful() && response.body() != null) {
                    SearchNearByLocationsIntentService.startActionCheckLocation(MainActivity.this,
                            response.body().getAsJsonObject("data").getAsJsonArray("locations").toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure is only logged under the tag "macro"; there is no retry.
                Log.e("macro", t + "");
            }
        });
    }
}
