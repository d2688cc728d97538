/*
 * Builds the explore screen. On view creation it loads the user's avatar into the app bar,
 * recolours two bottom-bar items owned by the hosting activity, wires the search box and the
 * avatar, and requests the category lists. One response fills both a four-column category grid and
 * a horizontal VIP list; an empty array shows that section's message view instead. Submitting a
 * query opens a full-screen popup and fills its list from a second request, passing the popup to
 * SearchAdapter. The last query is kept in search_string and written back into the search box on
 * every onResume, while a Google API client is connected on each onStart and disconnected on each
 * onStop.
 */
package com.draralio.pt.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Activities.ExplorerOptionsActivity;
import com.draralio.pt.Activities.UpdateUser;
import com.draralio.pt.Adapter.CategoryAdapter;
import com.draralio.pt.Adapter.CategoryVipAdapter;
import com.draralio.pt.Adapter.SearchAdapter;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.Model.CategoryInnerModel;
import com.draralio.pt.Model.CategoryModel;
import com.draralio.pt.Model.CategoryVipModel;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ExplorarFragment extends Fragment {

    /**
     * Holds the search popup's content view, reassigned on each submitted query; it is not the
     * fragment's root view, which onViewCreated receives as a parameter of the same name.
     */
    View view;
    GoogleApiClient mGoogleApiClient;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Passed to CategoryAdapter, CategoryVipAdapter and SearchAdapter; it stays null when the
     * no-argument constructor is used.
     */
    private FragmentManager manager;
    private ProgressDialog progressDialog;
    private RecyclerView explorar_recycler;
    private TextView txt_home_message;
    RecyclerView recycler_vip_categories;
    TextView txt_vip_message;
    Button explorer_option;
    Preference prefs = new Preference();
    private SearchView search_box;
    ImageView user_pic_appbar;
    /**
     * These four fields point at the views of the most recently opened search popup and stay null
     * until the first query is submitted; searchPosts' callback writes into whichever popup they
     * point at when the response arrives.
     */
    RecyclerView recycler_post_listing;
    TextView txt_listing_message;
    TextView txt_search_name;
    ImageView img_close;
    /**
     * Last submitted query, empty until the first submit; onResume writes it back into search_box.
     */
    String search_string="";

    public ExplorarFragment() {

    }

    /**
     * The given manager is handed to every adapter this fragment creates.
     */
    public ExplorarFragment(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_explorar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        explorer_option=view.findViewById(R.id.explorer_option);
        explorar_recycler = view.findViewById(R.id.explorar_recycler);
        recycler_vip_categories = view.findViewById(R.id.recycler_vip_categories);
        txt_home_message = view.findViewById(R.id.txt_home_message);
        txt_vip_message = view.findViewById(R.id.txt_vip_message);
        search_box = view.findViewById(R.id.search_box);
        user_pic_appbar=view.findViewById(R.id.user_pic_appbar);

        // An empty stored image string falls back to the launcher icon; any other value is passed
        // to Glide as the image source.
        if (Preference.getStringImage(getContext()).equals("")) {
            Glide.with(getContext()).load(R.mipmap.ic_launcher).into(user_pic_appbar);
        } else {
            Glide.with(getContext()).load(Preference.getStringImage(getContext())).into(user_pic_appbar);
        }
        // setData and searchPosts share this one dialog, so it must exist before setData runs.
        // Each request dismisses it in both onResponse and onFailure.
        progressDialog = new ProgressDialog(getContext(), R.style.MyTheme);
        progressDialog.setCancelable(false);
        // These calls must follow the findViewById lookups above, because click and setData use
        // search_box, user_pic_appbar and the recycler views.
        setBottomSelection();
        click();
        setData();

    }

    /**
     * Sets the reward item to colorPrimaryDark and the location item to selected_color. Both views
     * live in the activity's layout, so this needs the fragment to be attached.
     */
    private void setBottomSelection() {
        ImageView img_reward = getActivity().findViewById(R.id.img_reward);
        TextView txt_reward_name = getActivity().findViewById(R.id.txt_reward_name);
        txt_reward_name.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        img_reward.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        ImageView img_location = getActivity().findViewById(R.id.img_location);
        TextView txt_location_name = getActivity().findViewById(R.id.txt_location_name);
        txt_location_name.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));
        img_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected_color));

    }
    private void click(){
        search_box.setFocusable(false);
        search_box.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Below KITKAT the metrics are never filled, so height and width stay 0 and the
                // popup below is created with a 0 x 0 size.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                }
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                // Full-screen popup that shows the search results
                view = LayoutInflater.from(getContext()).inflate(R.layout.search, null);
                // Sized to the display's full pixel width and height and shown centred, so the
                // popup covers the screen.
                final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                recycler_post_listing = view.findViewById(R.id.recycler_post_listing);
                txt_listing_message = view.findViewById(R.id.txt_listing_message);
                img_close=view.findViewById(R.id.img_close);
                txt_search_name=view.findViewById(R.id.txt_search_name);
                // The label is a fixed English prefix followed by the raw query, e.g. "search for
                // : rosa".
                txt_search_name.setText("search for : "+query);

                img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        popupWindow.dismiss();
                    }
                });
                // The list inside the popup is filled asynchronously by searchPosts, so the popup
                // is visible with empty views until the response arrives.
                searchPosts(query,popupWindow);
                // Returning false tells SearchView the listener did not fully handle the submit,
                // so its default handling still runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        user_pic_appbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getContext(), UpdateUser.class));
                // Finishing the host activity after starting UpdateUser means back from UpdateUser
                // does not return to this screen.
                getActivity().finish();
            }
        });
    }

    /**
     * Posts auth_code to the category endpoint and fills both category sections from one response.
     * A new Retrofit instance is built on every call from the url string resource.
     */
    private void setData() {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        Call<JsonObject> call = api.category(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                // A non-2xx status or a null body only dismisses the dialog, leaving both lists
                // and explorer_option as the layout defines them.
                if (response.isSuccessful() && response.body() != null) {


                    // Expects data.categories and data.vip_categories as arrays of objects with
                    // string fields wp_term_id, slug, name and icon, with VIP entries also
                    // carrying feature_img.
                    JsonObject object = response.body().get("data").getAsJsonObject();
                    JsonArray array = object.get("categories").getAsJsonArray();

                    // explorer_option is revealed and wired only after a successful response, so
                    // after a failed request it keeps its visibility from the layout.
                    explorer_option.setVisibility(View.VISIBLE);
                    explorer_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i=new Intent(getContext(), ExplorerOptionsActivity.class);
                            getActivity().startActivity(i);
                        }
                    });
                    // An empty array hides the grid and shows txt_home_message; for example, six
                    // categories fill the four-column grid as one row of 4 and one of 2.
                    if (array.size() > 0) {
                        explorar_recycler.setVisibility(View.VISIBLE);
                        txt_home_message.setVisibility(View.GONE);
                        ArrayList<CategoryModel> categoryModels = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            CategoryModel model = new CategoryModel();
                            JsonObject category = array.get(i).getAsJsonObject();
                            model.setWp_term_id(category.get("wp_term_id").getAsString());
                            model.setSlug(category.get("slug").getAsString());
                            model.setName(category.get("name").getAsString());
                            model.setIcon(category.get("icon").getAsString());
                            categoryModels.add(model);
                        }
                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 4);
                        explorar_recycler.setLayoutManager(mLayoutManager);
                        explorar_recycler.setAdapter(new CategoryAdapter(categoryModels,manager));
                    } else {
                        explorar_recycler.setVisibility(View.GONE);
                        txt_home_message.setVisibility(View.VISIBLE);
                    }

                    // Here object is the response's data object, which shadows the request body of
                    // the same name declared above.
                    JsonArray vipArray = object.get("vip_categories").getAsJsonArray();
                    if (vipArray.size() > 0) {
                        recycler_vip_categories.setVisibility(View.VISIBLE);
                        txt_vip_message.setVisibility(View.GONE);
                        ArrayList<CategoryVipModel> categoryVipModels = new ArrayList<>();
                        for (int i = 0; i < vipArray.size(); i++) {
                            JsonObject vipCategory = vipArray.get(i).getAsJsonObject();
                            CategoryVipModel model = new CategoryVipModel();
                            model.setWp_term_id(vipCategory.get("wp_term_id").getAsString());
                            model.setSlug(vipCategory.get("slug").getAsString());
                            model.setName(vipCategory.get("name").getAsString());
                            model.setIcon(vipCategory.get("icon").getAsString());
                            model.setFeature_img(vipCategory.get("feature_img").getAsString());
                            categoryVipModels.add(model);
                        }
                        // Unlike the category grid, VIP categories scroll in a single horizontal
                        // row.
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.HORIZONTAL);
                        recycler_vip_categories.setLayoutManager(mLayoutManager);
                        recycler_vip_categories.setAdapter(new CategoryVipAdapter(categoryVipModels,manager));
                    } else {
                        recycler_vip_categories.setVisibility(View.GONE);
                        txt_vip_message.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Stores the query in search_string before the request, so onResume can restore it even if the
     * request fails. It then posts auth_code and search_string to the search endpoint.
     */
    private void searchPosts(String query,PopupWindow popupWindow) {
        search_string=query;
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        object.addProperty("search_string", query);
        Call<JsonObject> call = api.searchlist(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject data = response.body().get("data").getAsJsonObject();
                    // Expects data.all_posts as an array of post objects whose string fields are
                    // copied one by one into CategoryInnerModel, with floracao going to
                    // setFloracaol.
                    JsonArray all_posts = data.get("all_posts").getAsJsonArray();
                    if (all_posts.size() > 0) {
                        recycler_post_listing.setVisibility(View.VISIBLE);
                        txt_listing_message.setVisibility(View.GONE);
                        ArrayList<CategoryInnerModel> innerModels = new ArrayList<>();
                        for (int i = 0; i < all_posts.size(); i++) {
                            CategoryInnerModel model = new CategoryInnerModel();
                            JsonObject post = all_posts.get(i).getAsJsonObject();
                            model.setWp_id(post.get("wp_id").getAsString());
                            model.setTitle(post.get("title").getAsString());
                            model.setContent(post.get("content").getAsString());
                            model.setFamilia(post.get("familia").getAsString());
                            model.setFeature_img(post.get("feature_img").getAsString());
                            model.setNome_cientifico(post.get("nome_cientifico").getAsString());
                            model.setFloracaol(post.get("floracao").getAsString());
                            model.setEstatuto_de_conservacao(post.get("estatuto_de_conservacao").getAsString());
                            model.setSaiba_mais(post.get("saiba_mais").getAsString());
                            model.setPermalink(post.get("permalink").getAsString());
                            model.setExcerpt(post.get("excerpt").getAsString());
                            ArrayList<ButtonModel> buttonModels = new ArrayList<>();
                            // Each entry in buttons becomes a ButtonModel of string label, string
                            // link and boolean in_app, read again through post.get("buttons"),
                            // which returns the same array as button.
                            JsonArray button = post.get("buttons").getAsJsonArray();
                            for (int j = 0; j < button.size(); j++) {
                                ButtonModel buttonModel = new ButtonModel(post.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("label").getAsString(),
                                        post.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("link").getAsString(),
                                        post.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("in_app").getAsBoolean());

                                buttonModels.add(buttonModel);
                            }
                            model.setButtonModels(buttonModels);

                            innerModels.add(model);
                        }
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                        recycler_post_listing.setLayoutManager(layoutManager);
                        // Both manager and the popup are handed to SearchAdapter.
                        recycler_post_listing.setAdapter(new SearchAdapter(innerModels, manager,popupWindow));
                    } else {
                        // Zero matching posts show txt_listing_message inside the popup instead of
                        // the list.
                        txt_listing_message.setVisibility(View.VISIBLE);
                        recycler_post_listing.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passing false writes the text without submitting it, so returning to this screen does
        // not reopen the search popup.
        search_box.setQuery(search_string,false);
        search_box.clearFocus();
    }

    @Override
    public void onStart() {
        // Each start builds and connects a new client, which onStop disconnects. The fields always
        // hold the instances from the latest onStart.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
        mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Disconnects the client that the matching onStart built and connected.
        mGoogleApiClient.disconnect();
        super.onStop();
    }
}
