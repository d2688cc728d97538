/*
 * Lists the posts of one category, fetched from the backend by slug. onViewCreated sets up a
 * progress dialog and the views, wires the back arrow to ExplorarFragment, then calls setData.
 * setData posts the auth code and category_slug to the categoryinner call and shows the category
 * name as the title. It maps each post in all_posts, with its buttons, into a CategoryInnerModel.
 * The models go to a CategoryInnerAdapter, or an empty-state message appears when there are none.
 */
package com.draralio.pt.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Adapter.CategoryInnerAdapter;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.Model.CategoryInnerModel;
import com.draralio.pt.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CategeryInnerFragment extends Fragment{
    private RecyclerView category_inner;
    private ImageView img_back_arrow;
    private TextView txt_name;
    private TextView txt_home_message_category;
    /**
     * Sent as category_slug in the request and passed to CategoryInnerAdapter together with the
     * list.
     */
    private String slug = "";
    private ProgressDialog progressDialog;
    /**
     * Taken from getActivity in onViewCreated and used for the dialog and the list's layout
     * manager.
     */
    private Context context;
    private FragmentManager manager;

    /** For the system when it recreates the activity, which then shows ExplorarFragment instead. */
    public CategeryInnerFragment() {
    }

    public CategeryInnerFragment(FragmentManager manager, String slug) {
        this.slug = slug;
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_categery_inner, container, false);
    }
    private void onClick() {
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole screen without adding anything to the back stack.
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame_container, new ExplorarFragment(manager));
                transaction.commit();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: the views and the back listener are ready before setData, whose
        // callback writes to txt_name and the list.
        context = getActivity();
        progressDialog = new ProgressDialog(context, R.style.MyTheme);
        progressDialog.setCancelable(false);
        category_inner = view.findViewById(R.id.category_inner);
        txt_home_message_category = view.findViewById(R.id.txt_home_message_category);
        img_back_arrow = view.findViewById(R.id.img_back_arrow);
        txt_name = view.findViewById(R.id.txt_name);
        onClick();
        setData();

    }

    private void setData() {
        // The dialog cannot be cancelled by the user. It is cancelled first thing in both
        // onResponse and onFailure, so it stays up only while the call is pending.
        progressDialog.show();
        // Builds a new Retrofit client on each load against the url string resource, with Gson
        // converting the JsonObject body and reply.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code",getResources().getString(R.string.auth_code));
        object.addProperty("category_slug",slug);
        // The body is shaped like {auth_code: <resource value>, category_slug: <slug>}, and the
        // reply must carry data.category and data.all_posts.
        Call<JsonObject> call = api.categoryinner(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.cancel();
                // An unsuccessful status or an empty body leaves the list and the empty-state
                // message as the layout set them; only the dialog is dismissed.
                if (response.isSuccessful()){
                    if (response.body() != null){
                        JsonObject data = response.body().get("data").getAsJsonObject();
                        String category = data.get("category").getAsString();
                        JsonArray all_posts = data.get("all_posts").getAsJsonArray();
                        txt_name.setText(category);
                        // After a successful reply, exactly one of the list and the empty-state
                        // message is visible.
                        if (all_posts.size() > 0){
                            category_inner.setVisibility(View.VISIBLE);
                            txt_home_message_category.setVisibility(View.GONE);
                            ArrayList<CategoryInnerModel> innerModelArrayList = new ArrayList<>();
                            // Each post must supply every key read below, because get returns null
                            // for an absent key and the getAs call on it then throws.
                            for (int i = 0; i < all_posts.size(); i++) {
                                CategoryInnerModel innerModel = new CategoryInnerModel();
                                JsonObject jsonObject = all_posts.get(i).getAsJsonObject();
                                innerModel.setWp_id(jsonObject.get("wp_id").getAsString());
                                innerModel.setTitle(jsonObject.get("title").getAsString());
                                innerModel.setContent(jsonObject.get("content").getAsString());
                                innerModel.setFamilia(jsonObject.get("familia").getAsString());
                                innerModel.setFeature_img(jsonObject.get("feature_img").getAsString());
                                innerModel.setNome_cientifico(jsonObject.get("nome_cientifico").getAsString());
                                innerModel.setFloracaol(jsonObject.get("floracao").getAsString());
                                innerModel.setEstatuto_de_conservacao(jsonObject.get("estatuto_de_conservacao").getAsString());
                                innerModel.setSaiba_mais(jsonObject.get("saiba_mais").getAsString());
                                innerModel.setPermalink(jsonObject.get("permalink").getAsString());
                                innerModel.setExcerpt(jsonObject.get("excerpt").getAsString());
                                ArrayList<ButtonModel> buttonModelArrayList = new ArrayList<>();
                                // Each button object supplies label, link and in_app, with in_app
                                // read as a boolean. A post with an empty buttons array gets an
                                // empty list.
                                for (int j = 0; j < jsonObject.get("buttons").getAsJsonArray().size(); j++) {
                                    buttonModelArrayList.add(new ButtonModel(jsonObject.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("label").getAsString(),
                                            jsonObject.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("link").getAsString(),
                                            jsonObject.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("in_app").getAsBoolean()));
                                }
                                innerModel.setButtonModels(buttonModelArrayList);
                                innerModelArrayList.add(innerModel);
                            }
                            // The adapter is rebuilt on every load with the new list, the shared
                            // manager and this slug.
                            category_inner.setLayoutManager(new LinearLayoutManager(context));
                            category_inner.setAdapter(new CategoryInnerAdapter(manager, innerModelArrayList, slug));

                        }else {
                            txt_home_message_category.setVisibility(View.VISIBLE);
                            category_inner.setVisibility(View.GONE);
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.cancel();
            }
        });
    }
}
