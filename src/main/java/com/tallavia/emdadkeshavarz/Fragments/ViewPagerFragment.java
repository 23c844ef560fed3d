/*
 * Shows one image from the ImageLoader disk cache in a zoomable view. The image is picked by a
 * name passed to setAssetName before the view is created. That name survives recreation through
 * the "asset" entry of the saved state, which is read back only when no name is set. The decoded
 * bitmap goes into a static field shared by all instances, so each page that builds its view
 * replaces it.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.R;

import java.io.File;

public class ViewPagerFragment extends Fragment {

    /**
     * Static, so it holds the bitmap of whichever instance most recently built its view.
     */
    public static Bitmap bitmap;
    private String assetName;
    private SubsamplingScaleImageView imageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_pager_page, container, false);

        if (savedInstanceState != null) {
            // A name already set through setAssetName wins over the saved one.
            if (assetName == null && savedInstanceState.containsKey("asset")) {
                assetName = savedInstanceState.getString("asset");
            }
        }

        // Any exception in the lookup, the decoding or the view setup is swallowed, and the page
        // is returned without an image.
        try {
            if (assetName != null) {
                imageView = (SubsamplingScaleImageView) contentView.findViewById(R.id.imageView);

                // The asset name is used as the disk cache key, so it must match the key under
                // which the loader stored the file.
                final File file = ImageLoader.getInstance().getDiskCache().get(assetName);
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                imageView.setDoubleTapZoomScale(15);
                imageView.setMaxScale(5);
                imageView.setImage(ImageSource.bitmap(bitmap));

            }

        } catch (Exception x) {

        }


        return contentView;

    }


    /**
     * Read only in onCreateView, so a call made after the view exists takes effect only when the
     * view is next created.
     */
    public void setAssetName(String assetName) {

        this.assetName = assetName;

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The name is saved only when getView() returns non-null.
        if (getView() != null) {
            outState.putString("asset",
                    assetName);
        }
    }

}
