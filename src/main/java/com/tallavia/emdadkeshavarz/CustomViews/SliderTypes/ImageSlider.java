/*
 * Builds a slide's view as a single ImageView and passes it to BaseSliderView's bindImage.
 */
package com.tallavia.emdadkeshavarz.CustomViews.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A slide that is the image alone.
 */
public class ImageSlider extends BaseSliderView {

    public ImageSlider(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Each call makes a new view, so every time the pager instantiates this slide it gets a
        // fresh one.
        ImageView imageView = new ImageView(context);
        bindImage(imageView, imageView);
        return imageView;
    }
}
