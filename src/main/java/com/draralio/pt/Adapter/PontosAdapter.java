/*
 * Binds each PontosModel of the given list to one adapter_pontos row, with Glide loading the logo
 * URL and the title and points filling two text views. The list is held by reference, so the
 * owner's later changes show only once it notifies the adapter.
 */
package com.draralio.pt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralio.pt.Model.PontosModel;
import com.draralio.pt.R;

import java.util.ArrayList;

/**
 * Lists the user's points per event: its logo, title and points.
 */
public class PontosAdapter extends RecyclerView.Adapter<PontosAdapter.ViewHolder> {

    FragmentManager manager;
    /**
     * Shared with the caller, not copied; its size is the row count and an empty list shows no
     * rows.
     */
    ArrayList<PontosModel> pontosModelArrayList;
    Context context;

    public PontosAdapter(FragmentManager manager, ArrayList<PontosModel> pontosModelArrayList, Context context) {
        this.manager = manager;
        this.pontosModelArrayList = pontosModelArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_pontos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A recycled row gets a new Glide request into the same ImageView, which replaces the load
        // it had before.
        Glide.with(context).load(pontosModelArrayList.get(position).getLogo_url()).into(holder.event_logo);
        holder.event_title.setText(pontosModelArrayList.get(position).getTitle());
        // The points are turned into text first, since a plain int given to setText is read as a
        // string resource id.
        holder.event_point.setText(String.valueOf(pontosModelArrayList.get(position).getUser_point()));
    }

    @Override
    public int getItemCount() {
        return pontosModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView event_logo;
        TextView event_title, event_point;

        /**
         * The three views are looked up once per holder, so binding does not search the row's tree
         * again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            event_logo = itemView.findViewById(R.id.event_logo);
            event_title = itemView.findViewById(R.id.event_title);
            event_point = itemView.findViewById(R.id.event_point);
        }
    }
}
