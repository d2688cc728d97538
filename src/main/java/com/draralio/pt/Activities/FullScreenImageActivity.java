/*
 * Shows a single image full screen. Glide loads whatever the feature_img intent extra holds into
 * the view, and without that extra the view is left empty.
 */
package com.draralio.pt.Activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.draralio.pt.R;

public class FullScreenImageActivity extends AppCompatActivity {

    Context context;
    String feature_img="";
    ImageView img_full_screen_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        init();
    }

    /**
     * Must run after setContentView, otherwise findViewById cannot find the image view.
     */
    private void init() {
        context = this;
        img_full_screen_image=findViewById(R.id.img_full_screen_image);
        if (getIntent().hasExtra("feature_img")) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                feature_img = bundle.getString("feature_img");
            }

            Glide.with(context)
                    .load(feature_img)
                    .into(img_full_screen_image);

        }

    }
}
