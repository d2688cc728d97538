/*
 * Shows CategoryVipModel entries as tiles of fixed size, each a little under half the screen
 * width, with a Glide image and a name. Tapping a tile replaces frame_container with a
 * CategeryInnerFragment built from that entry's slug. The context set in onCreateViewHolder is
 * reused in onBindViewHolder, both for resources and, cast to Activity, to read the display
 * metrics.
 */
package com.draralio.pt.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralio.pt.Fragments.CategeryInnerFragment;
import com.draralio.pt.Model.CategoryVipModel;
import com.draralio.pt.R;

import java.util.ArrayList;

public class CategoryVipAdapter extends RecyclerView.Adapter<CategoryVipAdapter.ViewHolder> {

    Context context;
    ArrayList<CategoryVipModel> categoryVipModels;
    FragmentManager manager;

    public CategoryVipAdapter(ArrayList<CategoryVipModel> categoryVipModels, FragmentManager manager) {
        this.categoryVipModels = categoryVipModels;
        this.manager = manager;
    }


    @Override
    public CategoryVipAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Has to be an Activity context, because onBindViewHolder casts it to Activity to reach
        // the window manager.
        context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_vip_categories, null);
        return new CategoryVipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryVipAdapter.ViewHolder holder, final int position) {

        // The display metrics are read again on every bind.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        // getDimension returns the resource converted to pixels as a float, and the cast drops any
        // fraction.
        int height = (int) context.getResources().getDimension(R.dimen.dp_150);
        // Dividing by 2.1 keeps two tiles narrower than the screen: a width of 1080 pixels gives
        // 514.28, cast to 514, so two tiles take 1028 of the 1080 pixels.
        double width = screenWidth / 2.1;

        // New params replace whatever layout params the tile had from its XML.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int) width, height);
        holder.relative_adapter_vip_categories.setLayoutParams(parms);

        // An empty image URL skips loading and clears what a reused holder showed last.
        if(!categoryVipModels.get(position).getFeature_img().equals("")) {
            Glide.with(context).load(categoryVipModels.get(position).getFeature_img()).into(holder.img_vip_category);
        } else {
            Glide.with(context).clear(holder.img_vip_category);
        }
        // An empty name likewise clears the previous text on a recycled holder.
        if(!categoryVipModels.get(position).getName().equals("")) {
            holder.txt_vip_category_name.setText(categoryVipModels.get(position).getName());
        } else {
            holder.txt_vip_category_name.setText("");
        }
        holder.relative_adapter_vip_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction transaction=manager.beginTransaction();
                // Each tap builds a new fragment from the slug of the tapped entry, and the
                // transaction is not added to the back stack.
                transaction.replace(R.id.frame_container,new CategeryInnerFragment(manager, categoryVipModels.get(position).getSlug()));
                transaction.commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return categoryVipModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_vip_category;
        TextView txt_vip_category_name;
        RelativeLayout relative_adapter_vip_categories;

        public ViewHolder( View view) {
            super(view);

            img_vip_category = view.findViewById(R.id.img_vip_category);
            txt_vip_category_name = view.findViewById(R.id.txt_vip_category_name);
            relative_adapter_vip_categories = view.findViewById(R.id.relative_adapter_vip_categories);
        }
    }
}
