/*
 * Base fragment that gives subclasses a shimmering placeholder list and a keyboard-hiding helper.
 * Both showSkeleton overloads build the same skeleton over the given RecyclerView and adapter:
 * five rows of item_news_skelton with a 1200 ms shimmer at a 20 degree angle. Each overload shows
 * it at once and keeps it in skeleton, so subclasses can hide or show it later.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapter;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;

public class CoreFragment extends Fragment{
    public SkeletonScreen skeleton;

    public SkeletonScreen showSkeleton(CallLogAdapter adapter, RecyclerView rv){
        skeleton = Skeleton.bind(rv)
                .adapter(adapter)
                .color(R.color.skelton)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(5)
                .load(R.layout.item_news_skelton)
                .show();
        return skeleton;
    }

    public SkeletonScreen showSkeleton(FeedAdapter adapter, RecyclerView rv){
        skeleton = Skeleton.bind(rv)
                .adapter(adapter)
                .color(R.color.skelton)
                .shimmer(true)
                .angle(20)
                .frozen(false)
                .duration(1200)
                .count(5)
                .load(R.layout.item_news_skelton)
                .show();
        return skeleton;
    }

    /**
     * Takes the window token from the activity's focused view, so some view must hold focus when
     * this is called.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
}
