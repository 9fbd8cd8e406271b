package com.lorneza.app.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from a URL into a view with Glide.
 */
public class ImageManager {

    private static ImageManager instance;

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
