/*
 * Keeps the slides in a list and serves each slide's view to the ViewPager through an inner
 * adapter. addSlider appends to that list and notifies the adapter, so the page count follows the
 * list.
 */
package com.tallavia.emdadkeshavarz.CustomViews.SliderTypes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of image slides, swiped sideways. Slides are shown in the order they are added.
 */
public class SliderLayout extends ViewPager {
    private final List<BaseSliderView> sliders = new ArrayList<>();
    private final PagerAdapter slideAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getView runs each time a page is instantiated. The view has to be added to the
            // container before it is returned as the key.
            View view = sliders.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the same view that instantiateItem added, so removing it undoes exactly
            // that step.
            container.removeView((View) object);
        }
    };

    public SliderLayout(Context context) {
        super(context);
        // Both constructors attach the same adapter, so a layout inflated from XML behaves like
        // one built in code.
        setAdapter(slideAdapter);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(slideAdapter);
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        // ViewPager expects notifyDataSetChanged whenever getCount changes. Without it the new
        // slide is not shown.
        slideAdapter.notifyDataSetChanged();
    }
}
