/*
 * Runs a three-slide introduction in a pager, with a row of dot indicators and next and skip
 * buttons. Moving past the last slide stores a "True" preference, opens IntroLoginActivity and
 * finishes this screen, and onCreate takes that same exit at start when a stored value already
 * reads "True". updateDots and the page listener recolor the dots and relabel the buttons on each
 * page change.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

@SuppressWarnings({"FieldCanBeLocal", "ConstantConditions"})
public class WelcomeActivity extends Activity {
    private TextView[] dots;
    private int[] slideLayouts;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private TextView nextButton, skipButton;

    // Saves the intro-done flag before switching screens.
    private void finishIntro() {
        AppUtils.getInstance().savePreference(getString(R.string.Materialintro), "True");
        startActivity(new Intent(this, IntroLoginActivity.class));
        finish();
    }

    // Rebuilds every dot on each call. Colors are indexed by page, not by dot: on page 1 all dots
    // take inactive color 1 and dot 1 takes active color 1, so both color arrays need an entry for
    // each slide.
    private void updateDots(int position) {
        dots = new TextView[slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveColors[position]);
            dotsLayout.addView(dots[i]);
        }
        // The guard skips the recolor when there are no slides, where position would be out of
        // range.
        if (dots.length > 0)
            dots[position].setTextColor(activeColors[position]);
    }

    // Index of the page at the given offset from the current one; it isn't clamped here.
    private int getOffsetPage(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Application.sharedPreferences.getString("Materialintro", "").equals("True")) {
            finishIntro();
            finish();
        }
        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setTypeface(Application.typeface);
        skipButton.setTypeface(Application.typeface);
        dotsLayout = findViewById(R.id.layout_dots);
        nextButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.INVISIBLE);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Button state depends on position: the first page hides skip, the third labels
                // next as start, and the middle page shows both next and skip.
                updateDots(position);
                if (position == 0) {
                    nextButton.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(getString(R.string.next));
                } else if (position == 2) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.start));
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setText(getString(R.string.skip));
                } else {
                    nextButton.setText(getString(R.string.next));
                    nextButton.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setText(getString(R.string.skip));
                }
            }
        };
        slideLayouts = new int[]{
                R.layout.welcome_slide0,
                R.layout.welcome_slide1,
                R.layout.welcome_slide2};
        // Colors the dots for the first page before the pager is attached.
        updateDots(0);
        pagerAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // Skip moves one page back rather than ending the intro.
        skipButton.setOnClickListener(v -> {
            int current = getOffsetPage(-1);
            viewPager.setCurrentItem(current);
        });
        nextButton.setOnClickListener(v -> {
            // Past the last slide the intro ends: from page 2, current is 3, which is not below 3,
            // so finishIntro runs.
            int current = getOffsetPage(1);
            if (current < slideLayouts.length)
                viewPager.setCurrentItem(current);
            else {
                finishIntro();
            }
        });
    }

    // Each page is the inflated slide layout itself, so the view doubles as the page key:
    // instantiateItem adds it to the container, destroyItem removes it, and isViewFromObject
    // compares by identity.
    @SuppressWarnings("Convert2Lambda")
    public class SlidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }
    }
}
