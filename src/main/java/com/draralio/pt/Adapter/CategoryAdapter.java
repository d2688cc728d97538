/*
 * Shows categories as rows with a name and an icon. Tapping a row swaps the frame_container
 * content for a CategeryInnerFragment built for that category's slug. The FragmentManager given to
 * the constructor runs that replacement and is also handed to the new fragment, while the Context
 * saved in onCreateViewHolder feeds Glide.
 */
package com.draralio.pt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralio.pt.Fragments.CategeryInnerFragment;
import com.draralio.pt.Model.CategoryModel;
import com.draralio.pt.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {


    ArrayList<CategoryModel> categoryModelArrayList;
    Context context;
    private FragmentManager manager;


    public CategoryAdapter(ArrayList<CategoryModel> categoryModelArrayList, FragmentManager manager) {
        this.categoryModelArrayList = categoryModelArrayList;
        this.manager = manager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_category, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.ViewHolder holder, final int position) {

        holder.txt_category_name.setText(categoryModelArrayList.get(position).getName());
        // Each bind starts a new centre-cropped Glide load into the row's image, so a reused row
        // shows the icon of its new category.
        Glide.with(context).load(categoryModelArrayList.get(position).getIcon()).centerCrop().into(holder.img_category_image);

        holder.lin_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replacement is committed without addToBackStack, so back does not return to
                // this list.
                FragmentTransaction ft = manager.beginTransaction();
                // The slug is read from the position captured when the row was bound.
                ft.replace(R.id.frame_container, new CategeryInnerFragment(manager, categoryModelArrayList.get(position).getSlug()));
                ft.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_category;
        ImageView img_category_image;
        TextView txt_category_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lin_category = itemView.findViewById(R.id.lin_category);
            img_category_image = itemView.findViewById(R.id.img_category_image);
            txt_category_name = itemView.findViewById(R.id.txt_category_name);
        }
    }
}
