/*
 * Shows the images of a list passed in the "feed" extra as swipeable pages, one ViewPagerFragment
 * per image, with a row of radio buttons as a page indicator. Each button's id is its page index,
 * so checking a page number selects that button, and the pager's page-selected listener keeps the
 * two in step. The save and share buttons both write the bitmap held in ViewPagerFragment's static
 * field to a JPEG file; share then offers that file to other apps.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallavia.emdadkeshavarz.Fragments.ViewPagerFragment;
import com.tallavia.emdadkeshavarz.Models.ImageModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ViewPagerActivity extends FragmentActivity {

    /**
     * Set to the image count each time the adapter reports its size.
     */
    private static int pageCount;
    private ViewPager pager;
    private RadioGroup indicator;
    private List<ImageModel> images;
    private RadioGroup.LayoutParams indicatorParams;

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ViewPagerFragment fragment = new ViewPagerFragment();
            // Each page receives only the image value of its model, and a new fragment is made on
            // each request.
            fragment.setAssetName(images.get(position).getImage());
            return fragment;
        }

        @Override
        public int getCount() {
            pageCount = images.size();
            return pageCount;
        }
    }

    /**
     * An empty argument means save only; any other value also opens a share chooser. The file goes
     * into the public Emdadkeshavarz/Images folder, created when missing, and is named by whole
     * seconds since the epoch, so two saves in the same second share a name and the later one
     * replaces the earlier.
     */
    public void saveOrShareImage(String shareImage) {
        String path = Environment.getExternalStoragePublicDirectory(
                "Emdadkeshavarz/Images").getPath();
        File wallpaperDirectory = new File(
                path);
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        File destination = new File(Environment.getExternalStoragePublicDirectory(
                "Emdadkeshavarz/Images").getPath() + "/"
                + String.valueOf(System.currentTimeMillis() / 1000) + ".jpg");
        try {
            FileOutputStream fo = new FileOutputStream(destination);
            // Quality 100 is the JPEG maximum. Any write failure is swallowed, so the saved
            // message appears only when the write completes.
            ViewPagerFragment.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.flush();
            fo.close();
            AppUtils.showMessage(getApplicationContext(), "در حافظه داخلی (Sdcard/Emdadkeshavarz/Images)ذخیره گردید.");
        } catch (Exception e) {
        }
        if (!shareImage.equals("")) {
            try {
                // Sharing goes ahead only if the file exists on disk; otherwise a no-image message
                // appears.
                if (destination.exists()) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destination));
                    startActivity(Intent.createChooser(shareIntent, "Share Image via"));
                } else {
                    AppUtils.showMessage(getApplicationContext(), "تصویری موجود نیست.");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page left, and only from the first page does it leave the activity. After
        // the step, the page-selected listener checks the indicator button of the new page.
        if (pager.getCurrentItem() == 0) {
            indicator.check(0);
            super.onBackPressed();
        } else {
            indicator.check(pager.getCurrentItem());
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public void onClick(View v) {
        String shareImage = "";
        switch (v.getId()) {
            case R.id.img_save:
                shareImage = "";
                saveOrShareImage(shareImage);
                break;
            case R.id.img_share:
                shareImage = "share";
                saveOrShareImage(shareImage);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);
        images = (List<ImageModel>) getIntent().getExtras().getSerializable("feed");
        indicator = findViewById(R.id.rg_indicator);
        ViewPagerActivity.ImagePagerAdapter adapter = new ViewPagerActivity.ImagePagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pagePosition) {
                indicator.check(pagePosition);
            }
        });
        pager.setAdapter(adapter);
        // One indicator button per image, with id i so that indicator.check(i) selects the button
        // of page i.
        for (int i = 0; i < images.size(); i++) {
            RadioButton radioButton = new RadioButton(ViewPagerActivity.this);
            radioButton.setButtonDrawable(R.drawable.rdbtnselector);
            radioButton.setPadding(0, 0, 0, 2);
            radioButton.setId(i);
            indicatorParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            indicator.addView(radioButton, indicatorParams);
        }
        // The starting page is marked here, since the listener reacts only to page changes.
        indicator.check(pager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen.
        finish();
        return true;
    }
}
