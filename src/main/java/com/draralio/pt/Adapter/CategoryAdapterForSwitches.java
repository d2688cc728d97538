/*
 * Shows each category as a switch whose checked state mirrors whether its slug is in the JSON
 * array returned by Preference.getLocationCategories. Binding reads that array, checks the switch
 * through Contains, and shows the category's data text only when it is non-empty. Toggling
 * re-reads the array, adds or removes the slug, writes the result back with setLocationCategories,
 * and rebinds every row so the switches follow the stored list.
 */
package com.draralio.pt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.pt.Model.CategoryModel;
import com.draralio.pt.Preference.Preference;
import com.draralio.pt.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryAdapterForSwitches extends RecyclerView.Adapter<CategoryAdapterForSwitches.ViewHolder> {


    ArrayList<CategoryModel> categoryModelArrayList;
    Context context;
    /**
     * The stored array is the only record of which categories are on. The switches hold no state
     * of their own beyond what each bind sets.
     */
    Preference prefs = new Preference();

    public CategoryAdapterForSwitches(ArrayList<CategoryModel> categoryModelArrayList) {
        this.categoryModelArrayList = categoryModelArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.adapter_category_switches, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapterForSwitches.ViewHolder holder, final int position) {

        holder.eswitch.setText(categoryModelArrayList.get(position).getName());
        // A reused row still holds its last category's listener, which must not hear this change.
        holder.eswitch.setOnCheckedChangeListener(null);
        holder.eswitch.setChecked(Contains(prefs.getLocationCategories(context), categoryModelArrayList.get(position).getSlug()));
        // getData must not be null, because equals is called on it. An empty string hides the
        // content view, which is also needed to clear text left over from a reused row.
        if (!categoryModelArrayList.get(position).getData().equals("")){
            holder.content.setText(categoryModelArrayList.get(position).getData());
            holder.content.setVisibility(View.VISIBLE);
        }else {
            holder.content.setVisibility(View.GONE);
        }

        holder.eswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The array is read from Preference again at toggle time rather than kept from
                // bind, so every change starts from the latest stored value.
                if (isChecked) {
                    Add(prefs.getLocationCategories(context), categoryModelArrayList.get(position).getSlug());
                } else {
                    Remove(prefs.getLocationCategories(context), categoryModelArrayList.get(position).getSlug());
                }
                // Rebinds every row, so each switch is set again from the array that was just
                // stored.
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Appends the slug at the end of the given array without looking for an existing copy, then
     * stores that same array.
     */
    private void Add(JSONArray categories, String slug) {
        categories.put(slug);
        prefs.setLocationCategories(context, categories);
    }

    /**
     * Builds a new array holding every entry that does not equal the slug, so all copies are
     * removed: ["a","b","a"] minus "a" stores ["b"]. An entry whose getString throws is logged and
     * left out of the result.
     */
    private void Remove(JSONArray categories, String slug) {
        JSONArray s = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            try {
                if (!categories.getString(i).equals(slug)) {
                    s.put(categories.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefs.setLocationCategories(context, s);
    }

    @Override
    public int getItemCount() {
        return categoryModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Switch eswitch;
        TextView content;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            eswitch = itemView.findViewById(R.id.explorer_switch);
            content = itemView.findViewById(R.id.content);
        }
    }

    /**
     * Scans the whole array and returns true if any entry equals the slug. An empty array gives
     * false, and entries whose read throws are logged and skipped.
     */
    private boolean Contains(JSONArray categories, String slug) {
        boolean con = false;
        for (int i = 0; i < categories.length(); i++) {
            try {
                if (categories.getString(i).equals(slug)) {
                    con = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return con;
    }
}
