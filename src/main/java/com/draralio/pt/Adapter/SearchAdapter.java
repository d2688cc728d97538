/*
 * Lists search results as rows with a title and a Glide-loaded image, each row opening that item's
 * detail screen. The caller passes the result list, the FragmentManager that owns frame_container,
 * and the PopupWindow the list sits in. A tap does something only while that popup is showing: it
 * dismisses the popup, then replaces frame_container with a CategeryInnerDetailFragment built from
 * the tapped item.
 */
package com.draralio.pt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    Context context;
    ArrayList<CategoryInnerModel> innerModelArrayList;
    FragmentManager manager;
    PopupWindow popupWindow;
    public SearchAdapter(ArrayList<CategoryInnerModel> innerModelArrayList, FragmentManager manager, PopupWindow popupWindow) {
        this.innerModelArrayList = innerModelArrayList;
        this.manager = manager;
        this.popupWindow = popupWindow;
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because onBindViewHolder hands it to Glide; RecyclerView always creates a
        // holder before binding it, so this is set by then.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_search_list, null);
        return new SearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchAdapter.ViewHolder holder, final int position) {
        holder.txt_search_header.setText(innerModelArrayList.get(position).getTitle());
        Glide.with(context).load(innerModelArrayList.get(position).getFeature_img()).into(holder.search_image);
        holder.relative_search_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps after the popup has been dismissed are ignored, so a second tap on the same
                // list opens nothing.
                if (popupWindow.isShowing()){
                    popupWindow.dismiss();

                    FragmentTransaction transaction = manager.beginTransaction();
                    // The index order here must match what CategeryInnerDetailFragment reads:
                    // content, title, image, familia, nome_cientifico, floracao, saiba_mais.
                    String[] details = { innerModelArrayList.get(position).getContent(), innerModelArrayList.get(position).getTitle(), innerModelArrayList.get(position).getFeature_img(),
                            innerModelArrayList.get(position).getFamilia(), innerModelArrayList.get(position).getNome_cientifico(),
                            innerModelArrayList.get(position).getFloracaol(),innerModelArrayList.get(position).getSaiba_mais()};
                    // The empty slug makes the detail screen's back arrow go to ExplorarFragment
                    // instead of a category list.
                    transaction.replace(R.id.frame_container, new CategeryInnerDetailFragment(manager, details, "", innerModelArrayList.get(position).getButtonModels()));
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return innerModelArrayList.size();
    }

    /**
     * Looks up the three row views once per inflated row, so binding only sets text, the image and
     * the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_search_header;
        ImageView search_image;
        RelativeLayout relative_search_data;
        public ViewHolder(View itemView) {
            super(itemView);
            txt_search_header = itemView.findViewById(R.id.txt_search_header);
            search_image = itemView.findViewById(R.id.search_image);
            relative_search_data = itemView.findViewById(R.id.relative_search_data);
        }
    }
}
