/*
 * Shows a switch for the explorer flag above a one-column list of location categories fetched from
 * the server. Each toggle of the switch writes straight to Preference. onCreate then shows the
 * progress bar and enqueues a locationCategories request carrying auth_code and the stored user
 * id. The response callback hides the bar, turns each returned item into a CategoryModel and only
 * then attaches CategoryAdapterForSwitches, so the list stays empty until a reply arrives.
 * Retrofit on Android delivers that callback on the main thread.
 */
package com.draralio.pt.Activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Adapter.CategoryAdapterForSwitches;
import com.draralio.pt.Model.CategoryModel;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExplorerOptionsActivity extends AppCompatActivity {

    /**
     * Used for the instance-style setter, while the stored flag and user id are read through
     * static calls.
     */
    Preference prefs=new Preference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_explorer_options);

        SwitchCompat explorer_switch = findViewById(R.id.explorer_switch);

        // The stored flag is applied before the listener is attached, so restoring it does not
        // fire a write back to Preference.
        explorer_switch.setChecked(Preference.getExplorerFlag(getBaseContext()));

        explorer_switch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                             prefs.setExplorerFlag(getBaseContext(),isChecked);

                    }

                });

        ((TextView) findViewById(R.id.txt_name)).setText(R.string.explore);

        ImageView img_back_arrow = findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Filled only inside the response callback, which captures this effectively final list.
        ArrayList<CategoryModel>categoryModelArrayList=new ArrayList<>();

        final ProgressBar pb = findViewById(R.id.pb);

        pb.setVisibility(View.VISIBLE);

        // A fresh Retrofit instance is built each time the screen is created. Its base URL comes
        // from a string resource, and Gson converts JsonObject bodies in both directions.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("auth_code",getResources().getString(R.string.auth_code));
        jsonObject.addProperty("user_id", Preference.getUserid(this));

        Call<JsonObject> call = api.locationCategories(jsonObject);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                pb.setVisibility(View.GONE);
                // A successful response holds data.location_categories; a non-2xx status or an
                // empty body gives an empty list. Every item must have name, description, slug
                // and id as JSON strings, or parsing throws.
                JsonArray jsonArray = response.isSuccessful() && response.body() != null
                        ? response.body().getAsJsonObject("data").getAsJsonArray("location_categories") : new JsonArray();
                for (int i=0;i<jsonArray.size();i++) {
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.setName(jsonArray.get(i).getAsJsonObject().get("name").getAsString());
                    categoryModel.setData(jsonArray.get(i).getAsJsonObject().get("description").getAsString());
                    categoryModel.setSlug(jsonArray.get(i).getAsJsonObject().get("slug").getAsString());
                    categoryModel.setWp_term_id(jsonArray.get(i).getAsJsonObject().get("id").getAsString());
                    categoryModelArrayList.add(categoryModel);

                }

                // A span count of 1 turns the grid into a single-column list.
                RecyclerView.LayoutManager layoutManager=new GridLayoutManager(ExplorerOptionsActivity.this.getBaseContext(),1);
                RecyclerView explorarRecycler=findViewById(R.id.explorar_recycler);
                explorarRecycler.setLayoutManager(layoutManager);
                explorarRecycler.setAdapter(new CategoryAdapterForSwitches(categoryModelArrayList));

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network error or a body that fails Gson conversion, no adapter is ever set,
                // so only the switch remains on screen.
                Log.e("macro", t + "");

                pb.setVisibility(View.GONE);

            }
        });



    }
}
