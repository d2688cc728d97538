/*
 * Shows the user's points screen. When the view is created, it highlights the house item in the
 * host activity's bottom bar and binds the views. It then wires the back arrow and posts one
 * Retrofit request whose reply fills the header texts, a guide image and a list of per-event
 * points. Control runs from onViewCreated through onClick and getData into the async callback,
 * which ends in setAdapter. The FragmentManager given to the constructor is shared by the back
 * arrow and by the adapter. The views must be bound before getData runs, because the callback
 * writes to them.
 */
package com.draralio.pt.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Adapter.PontosAdapter;
import com.draralio.pt.Model.PontosModel;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PontosFragment extends Fragment {
    RecyclerView message_history;
    ImageView img_back_arrow, guide_image;
    TextView txt_name, userLevel, totalPoint, msg_text, learn_more, txt1;
    Preference prefs = new Preference();
    /**
     * Holds the rows parsed from user_points, appended in reply order, and is passed by reference
     * to PontosAdapter.
     */
    ArrayList<PontosModel> pontosModelArrayList = new ArrayList<>();
    /**
     * Created in getData and dismissed in both onResponse and onFailure, so either outcome closes
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Set only by the one-argument constructor; the back arrow and PontosAdapter both use this
     * same manager.
     */
    FragmentManager manager;

    /** For the system when it recreates the activity, which then shows ExplorarFragment instead. */
    public PontosFragment() {
    }

    /**
     * Keeps the caller's FragmentManager so this screen can later swap frame_container and give
     * the adapter the same manager.
     */
    public PontosFragment(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pontos, container, false);
    }

    /**
     * Wires the back arrow so it replaces this screen in frame_container with a new
     * ExplorarFragment that gets the same manager.
     */
    void onClick() {
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame_container, new ExplorarFragment(manager));
                transaction.commit();
                // Runs right after commit and resets the house item to colorPrimaryDark, undoing
                // the highlight set when this view was created.
                clearSelection();
            }
        });

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: clearing first and then selecting leaves the house item at selected_color
        // while this screen is shown.
        clearSelection();
        setBottomSelection();

        message_history = view.findViewById(R.id.message_history);
        img_back_arrow = view.findViewById(R.id.img_back_arrow);
        txt_name = view.findViewById(R.id.txt_name);
        userLevel = view.findViewById(R.id.level);
        totalPoint = view.findViewById(R.id.current_points);
        guide_image = view.findViewById(R.id.guide_image);
        msg_text = view.findViewById(R.id.msg_text);
        learn_more = view.findViewById(R.id.learn_more);
        txt1 = view.findViewById(R.id.txt1);


        txt_name.setText(getResources().getString(R.string.pontos));


        // Comes after all findViewById calls, because the response callback writes straight into
        // these fields.
        onClick();
        getData();
    }

    private void getData() {
        progressDialog = new ProgressDialog(getContext(), R.style.MyTheme);
        progressDialog.show();
        // A new Retrofit instance is built per request, with the base URL taken from the url
        // string resource; the Gson converter yields the body as a JsonObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        // Preference.getUserid returns an empty string when no uid was stored, so the request is
        // still sent in that case.
        object.addProperty("user_id", Preference.getUserid(getContext()));
        Call<JsonObject> call = api.points(object);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first, so the dialog closes even when parsing below throws.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // Reads data.user_points; if data or the array is missing, the outer
                            // catch swallows the exception and neither the header nor the list is
                            // filled.
                            JsonArray data = response.body().getAsJsonObject().get("data").getAsJsonObject().get("user_points").getAsJsonArray();

                            // Set outside the inner try, so total_points still shows when the
                            // later header fields are missing.
                            totalPoint.setText(response.body().getAsJsonObject().get("data").getAsJsonObject().get("total_points").getAsString());
                            // If any header field throws, the remaining header fields are skipped
                            // but the list below still loads; for example, a missing main_logo
                            // leaves the image, message, link and txt1 unset.
                            try {
                                userLevel.setText(response.body().getAsJsonObject().get("data").getAsJsonObject().get("main_title").getAsString());
                                RequestOptions re = new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.mipmap.ic_launcher)
                                        .error(R.mipmap.ic_launcher);
                                // Center-crops into guide_image and shows the launcher icon while
                                // loading and on a load error.
                                Glide.with(getContext()).
                                        load(response.body().getAsJsonObject().get("data").getAsJsonObject().get("main_logo").getAsString()).
                                        apply(re).
                                        into(guide_image);
                                msg_text.setText(response.body().getAsJsonObject().get("data").getAsJsonObject().get("main_description").getAsString());
                                learn_more.setText(response.body().getAsJsonObject().get("data").getAsJsonObject().get("main_more_link").getAsJsonObject().get("title").getAsString());
                                // The URL is read from the captured response each time the link is
                                // tapped, not once here.
                                learn_more.setOnClickListener(v -> {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getAsJsonObject().get("data").getAsJsonObject().get("main_more_link").getAsJsonObject().get("url").getAsString()));
                                    startActivity(browserIntent);
                                });

                                txt1.setText(response.body().getAsJsonObject().get("data").getAsJsonObject().get("analysis_title").getAsString());



                            } catch (Exception e) {
                            }
                            // Each element needs event_id and user_event_point as ints and
                            // event_title and event_logo as strings; a bad element ends the loop,
                            // so rows added before it stay in the list but setAdapter is skipped.
                            for (int i = 0; i < data.size(); i++) {
                                pontosModelArrayList.add(new PontosModel(data.get(i).getAsJsonObject().get("event_id").getAsInt(), data.get(i).getAsJsonObject().get("event_title").getAsString(), data.get(i).getAsJsonObject().get("event_logo").getAsString(), data.get(i).getAsJsonObject().get("user_event_point").getAsInt()));
                            }
                            setAdapter();
                        } catch (Exception e) {
                        }
                    }
                } else if (isAdded()) {
                    // Only non-2xx replies show this toast, and only while this screen is still
                    // attached; a transport failure just closes the dialog.
                    Toast.makeText(getContext(), "" + getContext().getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a transport failure only the dialog is closed; nothing is shown to the user.
                progressDialog.dismiss();
            }
        });

    }

    private void setAdapter() {
        // Each call sets a fresh layout manager and adapter over the current contents of
        // pontosModelArrayList.
        message_history.setLayoutManager(new LinearLayoutManager(getContext()));
        message_history.setAdapter(new PontosAdapter(manager, pontosModelArrayList, getContext()));

    }

    /**
     * Looks up img_house and txt_house_name in the host activity's layout, not in this fragment's
     * view, so the activity layout must contain both.
     */
    private void clearSelection() {
        ImageView img_house = getActivity().findViewById(R.id.img_house);
        TextView txt_house_name = getActivity().findViewById(R.id.txt_house_name);
        txt_house_name.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        img_house.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
    }
    private void setBottomSelection() {
        ImageView img_house = getActivity().findViewById(R.id.img_house);
        TextView txt_house_name = getActivity().findViewById(R.id.txt_house_name);
        txt_house_name.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));
        img_house.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected_color));
    }
}
