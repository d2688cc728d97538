/*
 * Shows the notification history for the stored user. On view creation it highlights the messages
 * item in the activity's bottom bar, sets the title, wires the back arrow and requests
 * notifications for the saved user id. Each returned notification becomes a MessageHistoryModel
 * appended to messageModelArrayList, which backs a vertical list through MessageHistoryAdapter.
 * The back arrow puts a new ExplorarFragment into frame_container and returns the messages item to
 * its unselected colour.
 */
package com.draralio.pt.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.draralio.pt.API.Api;
import com.draralio.pt.Adapter.MessageHistoryAdapter;
import com.draralio.pt.Model.MessageHistoryModel;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessagesHistoryFragment extends Fragment {

    ImageView img_back_arrow;
    RecyclerView message_history;
    Preference prefs = new Preference();
    private ProgressDialog progressDialog;
    TextView txt_name;
    TextView no_messages;
    /**
     * Lives as long as the fragment instance and is only appended to, never cleared, so each
     * getData run adds its entries after any already held.
     */
    ArrayList<MessageHistoryModel> messageModelArrayList = new ArrayList<>();
    FragmentManager manager;

    /** For the system when it recreates the activity, which then shows ExplorarFragment instead. */
    public MessagesHistoryFragment() {
    }

    /**
     * manager drives the back navigation and is passed to
     * MessageHistoryAdapter.
     */
    public MessagesHistoryFragment(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both calls recolour the same message item and the second one wins, so the item ends in
        // selected_color.
        clearSelection();
        setBottomSelection();
        message_history = view.findViewById(R.id.message_history);
        img_back_arrow = view.findViewById(R.id.img_back_arrow);
        txt_name = view.findViewById(R.id.txt_name);
        no_messages = view.findViewById(R.id.no_messages);
        // Hidden until a successful response that carries an empty notifications array.
        no_messages.setVisibility(View.GONE);
        txt_name.setText(getResources().getString(R.string.messages));
        onClick();
        getData();
    }

    void onClick() {
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // replace without addToBackStack removes this fragment instead of keeping it
                // behind ExplorarFragment. clearSelection runs afterwards because
                // ExplorarFragment's own setBottomSelection recolours only the reward and location
                // items.
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                ExplorarFragment fragment = new ExplorarFragment(manager);
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
                clearSelection();
            }
        });
    }

    private void getData() {
        // A new dialog is created on each getData call and dismissed in both onResponse and
        // onFailure.
        progressDialog = new ProgressDialog(getContext(), R.style.MyTheme);
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("auth_code", getResources().getString(R.string.auth_code));
        // The request is scoped to the user id held in Preference.
        object.addProperty("user_id", Preference.getUserid(getContext()));
        Call<JsonObject> call = api.notifications(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                // A non-2xx status shows a toast while this screen is still attached. A 2xx with a
                // null body does nothing.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A parse error shows a toast while this screen is attached. Entries added
                        // before the failing one stay in the list, but setAdapter is skipped, so
                        // nothing is shown and no_messages stays hidden.
                        try {
                            // Expects body.data.notifications as an array whose entries carry an
                            // int wp_id and string date, sender, title, content, subtitle,
                            // notification_to and tag.
                            JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonObject().get("notifications").getAsJsonArray();
                            for (int i = 0; i < array.size(); i++) {
                                messageModelArrayList.add(new MessageHistoryModel(array.get(i).getAsJsonObject().get("wp_id").getAsInt(),
                                        array.get(i).getAsJsonObject().get("date").getAsString(),
                                        array.get(i).getAsJsonObject().get("sender").getAsString(),
                                        array.get(i).getAsJsonObject().get("title").getAsString(),
                                        array.get(i).getAsJsonObject().get("content").getAsString(),
                                        array.get(i).getAsJsonObject().get("subtitle").getAsString(),
                                        array.get(i).getAsJsonObject().get("notification_to").getAsString(),
                                        array.get(i).getAsJsonObject().get("tag").getAsString()));
                            }
                            // The adapter is set even for an empty array, so the list is bound to
                            // an empty model list before no_messages is shown.
                            setAdapter();
                            if (array.size() == 0) {
                                no_messages.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            if (isAdded()) Toast.makeText(getContext(), R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (isAdded()) {
                    Toast.makeText(getContext(), "" + getContext().getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only closes the dialog, with no toast, and no_messages stays
                // hidden.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Each call binds a new MessageHistoryAdapter to the same shared list, giving it manager for
     * its items.
     */
    private void setAdapter() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        message_history.setLayoutManager(mLayoutManager);
        message_history.setAdapter(new MessageHistoryAdapter(manager, messageModelArrayList));
    }

    /**
     * Puts the messages item back to colorPrimaryDark. Its views belong to the activity's layout,
     * so this needs the fragment to be attached.
     */
    private void clearSelection() {
        ImageView img_message = getActivity().findViewById(R.id.img_message);
        TextView txt_message_name = getActivity().findViewById(R.id.txt_message_name);
        txt_message_name.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        img_message.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
    }

    private void setBottomSelection() {
        ImageView img_message = getActivity().findViewById(R.id.img_message);
        TextView txt_message_name = getActivity().findViewById(R.id.txt_message_name);
        txt_message_name.setTextColor(ContextCompat.getColor(getContext(), R.color.selected_color));
        img_message.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected_color));
    }
}
