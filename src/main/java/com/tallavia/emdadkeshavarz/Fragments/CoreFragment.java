package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;

import com.b.a.d;
import com.b.a.f;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapter;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;

/**
 * Base for fragments that share the skeleton placeholder and the keyboard helper.
 */
public class CoreFragment extends Fragment{
    public f skeleton;

    /**
     * Stores the result in skeleton so subclasses can reach it later. The two overloads differ
     * only in the adapter type.
     */
    public f showSkeleton(CallLogAdapter adapter, RecyclerView rv){
        skeleton = d.a(rv)
                .a(adapter)
                .c(R.color.skelton)
                .a(true)
                .d(20)
                .b(false)
                .b(1200)
                .a(5)
                .e(R.layout.item_news_skelton)
                .a();
        return skeleton;
    }

    public f showSkeleton(FeedAdapter adapter, RecyclerView rv){
        skeleton = d.a(rv)
                .a(adapter)
                .c(R.color.skelton)
                .a(true)
                .d(20)
                .b(false)
                .b(1200)
                .a(5)
                .e(R.layout.item_news_skelton)
                .a();
        return skeleton;
    }

    /**
     * Requires a focused view in the activity, because getCurrentFocus returns null when nothing
     * has focus.
     */
    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }
}
