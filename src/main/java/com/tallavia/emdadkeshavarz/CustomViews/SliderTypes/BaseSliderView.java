package com.tallavia.emdadkeshavarz.CustomViews.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;

import javax.inject.Inject;

/**
 * One slide of a SliderLayout: an image by URL, loaded with the app's image loader, and what a tap
 * on it does. The setters return the slide so that they can be chained.
 */
public abstract class BaseSliderView {

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public enum ScaleType {
        /**
         * The image is stretched to fill the slide.
         */
        Fit
    }

    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    protected Context context;
    private String imageUrl;
    private ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener onSliderClickListener;
    /**
     * Extra information the caller keeps with the slide.
     */
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
        Application.getAppComponent().inject(this);
    }

    public BaseSliderView image(String url) {
        imageUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Builds the slide's view; SliderLayout asks for it each time the slide comes into the pager.
     */
    public abstract View getView();

    /**
     * Loads the image into target and lets a tap on view reach the click listener.
     */
    protected void bindImage(View view, ImageView target) {
        if (scaleType == ScaleType.Fit)
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        if (onSliderClickListener != null)
            view.setOnClickListener(v -> onSliderClickListener.onSliderClick(this));
        imageLoader.displayImage(imageUrl, target, displayOptions);
    }
}
