/*
 * Shows one item in full: its name, image, familia, scientific name, flowering period,
 * description, an optional external link and a list of action buttons. Everything comes from the
 * constructor: a positional details array, the FragmentManager used for all navigation, a slug,
 * and the button list passed to BtnsAdapter. onViewCreated fills the views and then click() wires
 * up three taps. The image opens a full-screen viewer, the link opens an ACTION_VIEW intent, and
 * the back arrow goes to ExplorarFragment or to the category list named by slug.
 */
package com.draralio.pt.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draralio.pt.Activities.FullScreenImageActivity;
import com.draralio.pt.Adapter.BtnsAdapter;
import com.draralio.pt.Model.ButtonModel;
import com.draralio.pt.R;

import java.util.ArrayList;

public class CategeryInnerDetailFragment extends Fragment {
    TextView txt_category_inner_title, txt_category_inner_familia, txt_category_inner_nome_cientifico,
            txt_category_inner_floracao, txt_category_inner_description, txt_category_inner_link, txt_name;
    ImageView img_category_inner_image, img_back_arrow;
    RecyclerView btn;
    /**
     * When empty, the back arrow goes to ExplorarFragment. Otherwise it names the category list
     * that is rebuilt on back.
     */
    String slug = "";
    ArrayList<ButtonModel> btnList = new ArrayList<>();
    /**
     * Passed to BtnsAdapter and used for every frame_container replacement made from this screen.
     */
    FragmentManager manager;
    String[] details;
    /** For the system when it recreates the activity, which then shows ExplorarFragment instead. */
    public CategeryInnerDetailFragment() {
    }

    /**
     * details holds, by index: 0 content, 1 title, 2 feature image URL, 3 familia, 4 nome_cientifico,
     * 5 floracao, 6 saiba_mais link. slug names the category to return to. btnList goes straight
     * to BtnsAdapter.
     */
    public CategeryInnerDetailFragment(FragmentManager manager, String[] details, String slug, ArrayList<ButtonModel> btnList) {
        this.manager = manager;
        this.details = details;
        this.slug = slug;
        this.btnList = btnList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categery_inner_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_category_inner_title = view.findViewById(R.id.txt_category_inner_title);
        img_category_inner_image = view.findViewById(R.id.img_category_inner_image);
        txt_category_inner_familia = view.findViewById(R.id.txt_category_inner_familia);
        txt_category_inner_nome_cientifico = view.findViewById(R.id.txt_category_inner_nome_cientifico);
        txt_category_inner_floracao = view.findViewById(R.id.txt_category_inner_floracao);
        txt_category_inner_description = view.findViewById(R.id.txt_category_inner_description);
        txt_category_inner_link = view.findViewById(R.id.txt_category_inner_link);
        txt_name = view.findViewById(R.id.txt_name);
        img_back_arrow = view.findViewById(R.id.img_back_arrow);
        btn = view.findViewById(R.id.btns);
        btn.setLayoutManager(new LinearLayoutManager(getContext()));
        // BtnsAdapter receives the list object and manager exactly as the constructor got them.
        btn.setAdapter(new BtnsAdapter(btnList, manager));
        // The index mapping follows the constructor's documented order, and index 6 is read only
        // in click().
        txt_name.setText(details[1]);
        txt_category_inner_familia.setText(details[3]);
        txt_category_inner_nome_cientifico.setText(details[4]);
        txt_category_inner_floracao.setText(details[5]);
        txt_category_inner_description.setText(details[0]);
        // Glide crops the image to fill the view. The same details[2] is reused as the full-screen
        // image extra.
        Glide.with(getContext()).load(details[2]).centerCrop().into(img_category_inner_image);

        click();
    }

    private void click() {
        // When saiba_mais is empty, the link text gets no listener, so tapping it does nothing.
        if(!details[6].equals("")){
            txt_category_inner_link.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An ACTION_VIEW intent with the link as its data lets the system choose the
                    // app that opens it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(details[6]));
                    startActivity(i);
                }
            });
        }
        img_category_inner_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                // The image URL is passed to FullScreenImageActivity under the feature_img key.
                intent.putExtra("feature_img", details[2]);
                startActivity(intent);
            }
        });
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches replace the screen rather than pop a back stack, so the previous
                // screen is rebuilt from scratch. For a category, that means its posts are fetched
                // again.
                if (slug.equals("")){
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame_container, new ExplorarFragment(manager));
                    transaction.commit();
                }else {
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.replace(R.id.frame_container, new CategeryInnerFragment(manager, slug));
                    transaction.commit();
                }

            }
        });
    }
}
