/*
 * Lists message history entries and opens popups from them. Tapping a row shows a detail popup
 * with the message's date, title, subtitle, content and sender. Its voice button reads the content
 * aloud through TextToSpeech, and its search button swaps the detail popup for a full-screen
 * search popup. searchPosts fills that popup: it posts the message's search keyword with an auth
 * code through Retrofit, builds CategoryInnerModel entries from the reply and shows them with a
 * SearchAdapter. The context from onCreateViewHolder, the views of the last search popup and the
 * speech engine are fields shared by all rows and popups.
 */
package com.draralio.pt.Adapter;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.Model.CategoryInnerModel;
import com.draralio.pt.Model.MessageHistoryModel;
import com.draralio.pt.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.ViewHolder> {

    Context context;
    ArrayList<MessageHistoryModel> innerModelArrayList;
    FragmentManager manager;
    /**
     * Outlives the popup that created it, because dismissing a popup does not shut the engine
     * down.
     */
    TextToSpeech ttobj;
    View view;
    /**
     * Holds the keyword of the most recent searchPosts call.
     */
    String search_string = "";
   /**
    * These fields belong to the search popup that was inflated most recently. The callback of
    * searchPosts writes into them, so they must be assigned before a search starts, and it writes
    * only while its own popup is still showing.
    */
   RecyclerView recycler_post_listing,recycler_vip_categories;
    TextView txt_listing_message,txt_search_name,txt_vip_message;
    Button explorer_option;
    ImageView img_close;

    /**
     * The list and manager are kept by reference, and the manager is passed on to each
     * SearchAdapter that searchPosts creates.
     */
    public MessageHistoryAdapter(FragmentManager manager, ArrayList<MessageHistoryModel> list) {
        this.innerModelArrayList = list;
        this.manager = manager;
    }

    @Override
    public MessageHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for later use: popup inflation, string lookups, the speech engine, the Retrofit
        // base URL and the Activity cast all read it.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_history, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Row text is set straight from the model, while the popup below trims the date.
        holder.title.setText(innerModelArrayList.get(position).getTitle());
        holder.subtitle.setText(innerModelArrayList.get(position).getSubtitle());
        holder.date.setText(innerModelArrayList.get(position).getDate());

        holder.notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh popup view is inflated on every tap, so each popup has its own views and
                // listeners.
                View viewPopup = LayoutInflater.from(context).inflate(R.layout.message_popup,null);

                TextView date=viewPopup.findViewById(R.id.date);
                TextView title=viewPopup.findViewById(R.id.title);
                TextView subtitle=viewPopup.findViewById(R.id.subtitle);
                TextView content=viewPopup.findViewById(R.id.content);
                TextView sender=viewPopup.findViewById(R.id.sender);
                ImageView cancel=viewPopup.findViewById(R.id.close);
                ImageView voice=viewPopup.findViewById(R.id.voice);
                ImageView search=viewPopup.findViewById(R.id.search);

                // Drops the last two characters of the stored date, so a 12-character value shows
                // its first 10. A value shorter than two characters makes substring throw.
                date.setText(innerModelArrayList.get(position).getDate().substring(0, innerModelArrayList.get(position).getDate().length() - 2));
                subtitle.setText(innerModelArrayList.get(position).getSubtitle());
                title.setText(innerModelArrayList.get(position).getTitle());
                // Content and sender are prefixed with their localized labels and a space.
                content.setText(context.getString(R.string.content)+ " " + innerModelArrayList.get(position).getContent());
                sender.setText(context.getString(R.string.sender) + " " + innerModelArrayList.get(position).getSender());

                // WRAP_CONTENT sizes the popup to its content, and it is centered in the window of
                // the tapped row.
                final PopupWindow popupWindow = new PopupWindow(viewPopup, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

                popupWindow.setOutsideTouchable(true);

                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("Macro","asd = > "+innerModelArrayList.get(position).getSearch_keyword());
                        // The detail popup closes before the search popup opens, so only one of
                        // them shows at a time.
                        popupWindow.dismiss();
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        // Below KitKat the metrics are never filled in, so width and height
                        // stay 0.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            Objects.requireNonNull((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        }
                        int height = displayMetrics.heightPixels;
                        int width = displayMetrics.widthPixels;

                        view = LayoutInflater.from(context).inflate(R.layout.search, null);
                        // This local popup shadows the detail popup of the enclosing listener. It
                        // is sized to the display, and passing true makes it focusable, so it
                        // takes key events such as Back.
                        final PopupWindow popupWindow =new PopupWindow(view, width, height, true);
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                        recycler_post_listing = view.findViewById(R.id.recycler_post_listing);
                        txt_listing_message = view.findViewById(R.id.txt_listing_message);
                        img_close = view.findViewById(R.id.img_close);
                        txt_search_name = view.findViewById(R.id.txt_search_name);

                        // Shows the keyword that searchPosts sends, after a fixed label.
                        txt_search_name.setText("search for : "+innerModelArrayList.get(position).getSearch_keyword());
                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        // The keyword and this search popup go to searchPosts, whose callback
                        // checks isShowing on exactly this popup.
                        searchPosts(innerModelArrayList.get(position).getSearch_keyword(), popupWindow);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Closes only the detail popup; the speech engine is not shut down here.
                        popupWindow.dismiss();
                    }
                });

                voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new engine is created on every tap, after the previous one is shut
                        // down. Speaking waits for onInit, because the engine cannot be used until
                        // initialisation completes.
                        if (ttobj != null) ttobj.shutdown();
                        ttobj=new TextToSpeech(context, new TextToSpeech.OnInitListener(){

                            @Override
                            public void onInit(int status) {

                                if(status == TextToSpeech.SUCCESS){
                                    // Sets Portuguese as spoken in Portugal before speaking;
                                    // QUEUE_FLUSH drops anything the engine is still saying.
                                    ttobj.setLanguage(new Locale("pt","PT"));
                                    ttobj.speak(innerModelArrayList.get(position).getContent(), TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        return innerModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title,subtitle,date;

        LinearLayout notification;

        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            notification = view.findViewById(R.id.notification);
            date = view.findViewById(R.id.date);
        }
    }


    /**
     * Needs context set and the shared popup fields assigned first. A new Retrofit client and Api
     * instance are built on each call, with the base URL from a string resource, and the request
     * body is a JSON object with two properties.
     */
    private void searchPosts(String search_keyword, final PopupWindow popupWindow) {

        search_string = search_keyword;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);

        JsonObject params = new JsonObject();

        params.addProperty("auth_code", context.getResources().getString(R.string.auth_code));
        params.addProperty("search_string", search_keyword);
        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread,
        // so they can touch views.
        Call<JsonObject> call = api.searchlist(params);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A closed popup's fields may hold the views of one opened since.
                if (!popupWindow.isShowing()) return;
                // An unsuccessful status or a null body leaves the popup unchanged and shows no
                // message.
                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        // Expects the body to hold data.all_posts as an array; if either member is
                        // missing, get returns null and the chained call throws.
                        JsonArray search_filter = response.body().get("data").getAsJsonObject().get("all_posts").getAsJsonArray();
                        if (search_filter.size() > 0) {

                            // With at least one post the list is shown and the message hidden, and
                            // with zero posts the else branch does the opposite.
                            recycler_post_listing.setVisibility(View.VISIBLE);
                            txt_listing_message.setVisibility(View.GONE);
                            // This local list shadows the adapter's message list and is new for
                            // each reply.
                            ArrayList<CategoryInnerModel> innerModelArrayList = new ArrayList<>();
                            for (int i = 0; i < search_filter.size(); i++) {
                                // Each post gets its own button list, so buttons never carry over
                                // from one post to the next.
                                ArrayList<ButtonModel> buttonModelArrayList = new ArrayList<>();
                                CategoryInnerModel model = new CategoryInnerModel();
                                JsonObject object = search_filter.get(i).getAsJsonObject();

                                // Every key read here must be present and hold a value convertible
                                // to a string, since get returns null for a missing member and the
                                // call on it throws.
                                model.setWp_id(object.get("wp_id").getAsString());
                                model.setTitle(object.get("title").getAsString());
                                model.setContent(object.get("content").getAsString());
                                model.setFamilia(object.get("familia").getAsString());
                                model.setFeature_img(object.get("feature_img").getAsString());
                                model.setNome_cientifico(object.get("nome_cientifico").getAsString());
                                model.setFloracaol(object.get("floracao").getAsString());
                                model.setEstatuto_de_conservacao(object.get("estatuto_de_conservacao").getAsString());
                                model.setSaiba_mais(object.get("saiba_mais").getAsString());
                                model.setPermalink(object.get("permalink").getAsString());
                                model.setExcerpt(object.get("excerpt").getAsString());
                                // Each button object needs label, link and in_app, the last read
                                // as a boolean; an empty buttons array gives the post an empty
                                // button list.
                                for (int j = 0; j < object.get("buttons").getAsJsonArray().size(); j++) {
                                    buttonModelArrayList.add(new ButtonModel(object.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("label").getAsString(),
                                        object.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("link").getAsString(),
                                        object.get("buttons").getAsJsonArray().get(j).getAsJsonObject().get("in_app").getAsBoolean()));
                                }
                                model.setButtonModels(buttonModelArrayList);
                                innerModelArrayList.add(model);
                            }
                            // A new layout manager and adapter are set on every reply, replacing
                            // any earlier result shown in this popup.
                            recycler_post_listing.setLayoutManager(new LinearLayoutManager(context));

                            // The search popup is handed to the SearchAdapter along with the
                            // manager.
                            recycler_post_listing.setAdapter(new SearchAdapter(innerModelArrayList, manager, popupWindow));
                        }else{
                            txt_listing_message.setVisibility(View.VISIBLE);

                            recycler_post_listing.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A failure leaves the popup as it was and shows a toast.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Runs even after the popup has closed, since no isShowing check is made here.
                Toast.makeText(context, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
            }

        });
    }
}
