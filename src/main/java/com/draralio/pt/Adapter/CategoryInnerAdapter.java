/*
 * Binds a list of CategoryInnerModel entries to rows that show a Glide-loaded image, a title,
 * three detail fields and an excerpt, and turns a tap on a row into a fragment replacement. The
 * context field is set in onCreateViewHolder and used in onBindViewHolder, which works because
 * RecyclerView creates a holder before it binds one. On a tap, eight of the entry's strings are
 * packed in a fixed order into an array. That array, the slug and the entry's button list go to
 * CategeryInnerDetailFragment, which replaces the content of frame_container.
 */
package com.draralio.pt.Adapter;

import android.content.Context;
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
import com.draralio.pt.Fragments.CategeryInnerDetailFragment;
import com.draralio.pt.Model.CategoryInnerModel;
import com.draralio.pt.R;

import java.util.ArrayList;

public class CategoryInnerAdapter extends RecyclerView.Adapter<CategoryInnerAdapter.ViewHolder> {

    /**
     * Assigned from the constructor argument, not copied, so the adapter reads the caller's list.
     */
    ArrayList<CategoryInnerModel> innerModelArrayList;
    Context context;
    FragmentManager manager;
    /**
     * Passed unchanged to every detail fragment this adapter opens.
     */
    String slug;


    /**
     * The manager has to host frame_container, because each tap commits a replace into that
     * container.
     */
    public CategoryInnerAdapter(FragmentManager manager, ArrayList<CategoryInnerModel> list, String slug) {
        this.innerModelArrayList = list;
        this.manager = manager;
        this.slug = slug;
    }

    @Override
    public CategoryInnerAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        // Kept for onBindViewHolder, which starts Glide loads and reads string resources with it.
        context=parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_inner, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // centerCrop scales the image to fill the view and trims the overflow.
        Glide.with(context).load(innerModelArrayList.get(position).getFeature_img()).centerCrop().into(holder.img_category_inner_image);

        holder.txt_category_inner_name.setText(innerModelArrayList.get(position).getTitle());
        // Made visible first so that a recycled holder drops a GONE left by an earlier item; any
        // of the four checks below can hide it again.
        holder.txt_category_inner_exerpt.setVisibility(View.VISIBLE);
        // Each field is compared by calling equals on the getter's result, so a null value throws
        // here instead of taking the empty branch. For example, an empty familia with the other
        // fields filled shows the no_data_available text for familia and hides the excerpt line.
        if (innerModelArrayList.get(position).getFamilia().equals("")) {
            holder.txt_category_inner_familia.setText(context.getResources().getString(R.string.no_data_available));
            // An empty familia, nome_cientifico, floracao or excerpt hides the excerpt line, which
            // is shown again above for the next item bound to this holder.
            holder.txt_category_inner_exerpt.setVisibility(View.GONE);
        } else {
            holder.txt_category_inner_familia.setText(innerModelArrayList.get(position).getFamilia());

        }
        if (innerModelArrayList.get(position).getNome_cientifico().equals("")) {
            holder.txt_category_inner_nome_cientifico.setText(context.getResources().getString(R.string.no_data_available));
            holder.txt_category_inner_exerpt.setVisibility(View.GONE);
        } else {
            holder.txt_category_inner_nome_cientifico.setText(innerModelArrayList.get(position).getNome_cientifico());

        }
        if (innerModelArrayList.get(position).getFloracaol().equals("")) {
            holder.txt_category_inner_floracao.setText(context.getResources().getString(R.string.no_data_available));
            holder.txt_category_inner_exerpt.setVisibility(View.GONE);
        } else {
            holder.txt_category_inner_floracao.setText(innerModelArrayList.get(position).getFloracaol());

        }
        if (innerModelArrayList.get(position).getExcerpt().equals("")) {
            holder.txt_category_inner_exerpt.setText(context.getResources().getString(R.string.no_data_available));
            holder.txt_category_inner_exerpt.setVisibility(View.GONE);
        } else {
            holder.txt_category_inner_exerpt.setText(innerModelArrayList.get(position).getExcerpt());

        }

        holder.relative_adapter_inner_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction=manager.beginTransaction();
                // The array carries the values by position only: content, title, image, familia,
                // nome_cientifico, floracao, saiba_mais, excerpt. Its order must match what
                // CategeryInnerDetailFragment expects.
                String[] details = {innerModelArrayList.get(position).getContent(),innerModelArrayList.get(position).getTitle(), innerModelArrayList.get(position).getFeature_img(),innerModelArrayList.get(position).getFamilia(),innerModelArrayList.get(position).getNome_cientifico(),innerModelArrayList.get(position).getFloracaol(),innerModelArrayList.get(position).getSaiba_mais(),innerModelArrayList.get(position).getExcerpt()};
                // replace removes whatever fragment frame_container holds, and no addToBackStack
                // call is made.
                transaction.replace(R.id.frame_container,new CategeryInnerDetailFragment(manager,details, slug, innerModelArrayList.get(position).getButtonModels()));
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {

        // An empty list gives zero rows.
        return innerModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        ImageView img_category_inner_image;
        TextView txt_category_inner_floracao,txt_category_inner_exerpt,txt_category_inner_name,txt_category_inner_familia,txt_category_inner_nome_cientifico;
        RelativeLayout relative_adapter_inner_category;
        public ViewHolder(View view) {
            super(view);

            img_category_inner_image = view.findViewById(R.id.img_category_inner_image);
            txt_category_inner_exerpt = view.findViewById(R.id.txt_category_inner_exerpt);
            txt_category_inner_name = view.findViewById(R.id.txt_category_inner_name);
            txt_category_inner_familia = view.findViewById(R.id.txt_category_inner_familia);
            txt_category_inner_nome_cientifico = view.findViewById(R.id.txt_category_inner_nome_cientifico);
            txt_category_inner_floracao = view.findViewById(R.id.txt_category_inner_floracao);
            relative_adapter_inner_category = view.findViewById(R.id.relative_adapter_inner_category);


        }
    }

}
