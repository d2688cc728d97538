/*
 * Binds a list of ButtonModel items to buttons. Each press either opens the button's link with an
 * ACTION_VIEW intent or searches posts for it in a full-screen popup. onCreateViewHolder stores
 * the parent's Context, which the click path later casts to Activity to read display metrics, and
 * which searchPosts uses for resources and toasts. An in-app press inflates the search layout into
 * a PopupWindow the size of the display, keeps its views in adapter fields, and calls searchPosts.
 * The searchPosts callback parses the reply into CategoryInnerModel items and hands them to a
 * SearchAdapter along with the popup. Because the view fields are shared, they only ever hold the
 * views of the most recently opened popup.
 */
package com.draralio.pt.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.Model.CategoryInnerModel;
import com.draralio.pt.R;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BtnsAdapter extends RecyclerView.Adapter<BtnsAdapter.ViewHolder> {

    /**
     * Set in onCreateViewHolder, so it is null until the first row is created. The in-app path
     * casts it to Activity, so it relies on the RecyclerView's context being an Activity.
     */
    Context context;
    ArrayList<ButtonModel> buttonModelArrayList;
    FragmentManager manager;
    /**
     * Root of the most recently inflated popup layout. The list, message, close and title fields
     * below are all looked up inside it.
     */
    View view;
    RecyclerView recycler_post_listing;
    TextView txt_listing_message;
    TextView txt_vip_message;
    RecyclerView recycler_vip_categories;
    /**
     * Holds the last term passed to searchPosts.
     */
    String search_string = "";
    ImageView img_close;
    TextView txt_search_name;
    TextToSpeech ttobj;

    /**
     * Keeps the caller's list reference and FragmentManager. The manager is passed on to each
     * SearchAdapter that a search creates.
     */
    public BtnsAdapter(ArrayList<ButtonModel> btnList, FragmentManager manager) {
        this.buttonModelArrayList = btnList;
        this.manager = manager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_btn, null);
        return new BtnsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {


        holder.btn.setText(buttonModelArrayList.get(position).getTitle());
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Macro", buttonModelArrayList.get(position).getIn_app() + "");
                // When in_app is false, the link is parsed as a Uri and sent as an ACTION_VIEW
                // intent, so the scheme of the link decides which app opens it.
                if (!buttonModelArrayList.get(position).getIn_app()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buttonModelArrayList.get(position).getLink()));
                    context.startActivity(browserIntent);
                } else {
                    int height;
                    int width;

                    // The popup is sized to the display's pixel width and height so that it covers
                    // the screen. The true flag makes it focusable, so it takes touches and back
                    // presses.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Objects.requireNonNull((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    }
                    height = displayMetrics.heightPixels;
                    width = displayMetrics.widthPixels;
                    view = LayoutInflater.from(context).inflate(R.layout.search, null);
                    final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    recycler_post_listing = view.findViewById(R.id.recycler_post_listing);
                    txt_listing_message = view.findViewById(R.id.txt_listing_message);
                    img_close = view.findViewById(R.id.img_close);
                    txt_search_name = view.findViewById(R.id.txt_search_name);
                    // For in-app buttons the link field holds the search term, so the title shows
                    // that term.
                    txt_search_name.setText("search for : " + buttonModelArrayList.get(position).getLink());

                    img_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    // The view fields above must be set before this call, because the callback
                    // writes into them. Opening another popup rebinds the same fields, so the
                    // callback writes only while its own popup is still showing.
                    searchPosts(buttonModelArrayList.get(position).getLink(), popupWindow);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return buttonModelArrayList.size();
    }

    /**
     * Static holder for the single Button of each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        Button btn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn);
        }
    }

    /**
     * Posts the search string with auth_code to searchlist and fills the popup's list. A non-2xx
     * reply or a null body leaves the popup as inflated; a failure also shows a toast.
     */
    private void searchPosts(String search_string, final PopupWindow popupWindow) {
        this.search_string = search_string;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final Api api = retrofit.create(Api.class);
        final JsonObject object = new JsonObject();
        object.addProperty("auth_code", context.getResources().getString(R.string.auth_code));
        object.addProperty("search_string", search_string);

        // The request goes to the Api's searchlist call with the auth code and the term, and the
        // reply is handled asynchronously on the callback.
        final Call<JsonObject> call = api.searchlist(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A closed popup's fields may hold the views of one opened since.
                if (!popupWindow.isShowing()) return;
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The reply is expected to hold a data object with an all_posts array.
                        // Every listed key of each post is read with getAsString, so a post that
                        // lacks one of them fails at that chained call.
                        JsonArray all_posts = response.body().get("data").getAsJsonObject().get("all_posts").getAsJsonArray();
                        // A non-empty result shows the list and hides the message. An empty array
                        // does the reverse, so the message view serves as the no-results state.
                        if (all_posts.size() > 0) {
                            recycler_post_listing.setVisibility(View.VISIBLE);
                            txt_listing_message.setVisibility(View.GONE);

                            ArrayList<CategoryInnerModel> innerModelArrayList = new ArrayList<>();
                            for (int j = 0; j < all_posts.size(); j++) {
                                CategoryInnerModel categoryInnerModel = new CategoryInnerModel();
                                JsonObject jsonObject = all_posts.get(j).getAsJsonObject();
                                categoryInnerModel.setWp_id(jsonObject.get("wp_id").getAsString());
                                categoryInnerModel.setTitle(jsonObject.get("title").getAsString());
                                categoryInnerModel.setContent(jsonObject.get("content").getAsString());
                                categoryInnerModel.setFamilia(jsonObject.get("familia").getAsString());
                                categoryInnerModel.setFeature_img(jsonObject.get("feature_img").getAsString());
                                categoryInnerModel.setNome_cientifico(jsonObject.get("nome_cientifico").getAsString());
                                categoryInnerModel.setFloracaol(jsonObject.get("floracao").getAsString());
                                categoryInnerModel.setEstatuto_de_conservacao(jsonObject.get("estatuto_de_conservacao").getAsString());
                                categoryInnerModel.setSaiba_mais(jsonObject.get("saiba_mais").getAsString());
                                categoryInnerModel.setPermalink(jsonObject.get("permalink").getAsString());
                                categoryInnerModel.setExcerpt(jsonObject.get("excerpt").getAsString());
                                ArrayList<ButtonModel> buttonModels = new ArrayList<>();
                                // Each entry of the post's buttons array becomes a ButtonModel
                                // built from label, link and in_app, kept in array order, so the
                                // posts found by a search carry their own buttons.
                                for (int k = 0; k < jsonObject.get("buttons").getAsJsonArray().size(); k++) {
                                    ButtonModel buttonModel = new ButtonModel(jsonObject.get("buttons").getAsJsonArray().get(k).getAsJsonObject().get("label").getAsString(),
                                            jsonObject.get("buttons").getAsJsonArray().get(k).getAsJsonObject().get("link").getAsString(),
                                            jsonObject.get("buttons").getAsJsonArray().get(k).getAsJsonObject().get("in_app").getAsBoolean());
                                    buttonModels.add(buttonModel);
                                }
                                categoryInnerModel.setButtonModels(buttonModels);

                                innerModelArrayList.add(categoryInnerModel);
                            }
                            recycler_post_listing.setLayoutManager(new LinearLayoutManager(context));
                            // Each successful reply sets a new layout manager and a new
                            // SearchAdapter, replacing whatever the list showed before.
                            recycler_post_listing.setAdapter(new SearchAdapter(innerModelArrayList, manager, popupWindow));
                        } else {
                            txt_listing_message.setVisibility(View.VISIBLE);
                            recycler_post_listing.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the popup stays open as inflated, and only a toast reports
                // the error.
                Toast.makeText(context, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
