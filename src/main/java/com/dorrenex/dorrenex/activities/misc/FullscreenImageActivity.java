/*
 * Loads the URL from the "imageUrl" extra into the full-screen image view once, on create.
 */
package com.dorrenex.dorrenex.activities.misc;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrenex.dorrenex.R;
import com.dorrenex.dorrenex.modules.UI.BaseActivity;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexGlide;

/**
 * Shows the image of the "imageUrl" extra over the whole screen.
 */
public class FullscreenImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_image);

        init();
    }

    @Override
    public void init() {
        String imageUrl = getIntent().getStringExtra("imageUrl");
        ImageView imageView = findViewById(R.id.fullscreen_imageView);

        // ALL keeps both the downloaded data and the decoded result in Glide's disk cache, and
        // with(this) ties the request to this activity's lifecycle.
        DorrenexGlide.with(this)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
