/*
 * Shows a bundled drawable in a zoomable image view, with a button that opens a store listing. The
 * layout is inflated once and kept in rootView. Later onCreateView calls return that same view
 * without decoding the image or adding the click listener again.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tallavia.emdadkeshavarz.R;

public class SabzenetFragment extends CoreFragment {
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_sabzenet, container, false);


            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
            // Decodes the whole drawable into a bitmap each time the view is first built, and the
            // view is given that bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sabzenet);

            // Any exception while the view is set up is swallowed, and the view is left without an
            // image.
            try {

                imageView.setDoubleTapZoomScale(10);
                imageView.setMaxScale(3);
                imageView.setImage(ImageSource.bitmap(bitmap));

            } catch (Exception x) {

            }


            rootView.findViewById(R.id.btn_download).setOnClickListener(v -> {

                try {
                    // Tries the store app's own URI scheme first. If starting it throws, the web
                    // link is tried, still tied to the same package, and a second failure is
                    // ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=com.tallavia.sabzehnet"));
                    intent.setPackage("com.farsitel.bazaar");
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/com.tallavia.sabzehnet/?l=fa"));
                        intent.setPackage("com.farsitel.bazaar");
                        startActivity(intent);

                    } catch (Exception x) {
                    }

                }


            });


        }


        return rootView;
    }


}
