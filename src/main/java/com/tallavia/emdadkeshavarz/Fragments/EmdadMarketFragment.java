/*
 * Lists market product categories fetched by ProductListLoader. The first onCreateView inflates
 * the view and injects its image fields. It then builds a vertical list whose adapter reads
 * parents, covers the list with a skeleton and starts the load. Later calls return the kept
 * rootView without loading again. When the callback delivers the parent models, they are appended
 * to parents, the adapter is notified and the skeleton is hidden.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.DividerItemDecoration;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ParentModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter;
import com.tallavia.emdadkeshavarz.product.ProductListLoader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class EmdadMarketFragment extends Fragment{
    private RecyclerView marketList;
    private CategoryAdapter marketAdapter;
    /**
     * Filled only by the loader callback.
     */
    private List<ParentModel> parents = new ArrayList<>();
    LinearLayout categoryContainer;
    private View rootView = null;
    @Inject
    ImageLoader imageLoader;
    @Inject
    DisplayImageOptions displayOptions;
    private LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the view keeps one load per instance, even when the fragment's view is requested
        // again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_market, container, false);
            // Fills imageLoader and displayOptions.
            Application.getImageComponent().inject(this);
            // Must run before the skeleton is bound, as the skeleton wraps marketList and
            // marketAdapter, which it creates.
            initViews();
            // Five rows of skelton_product_category shimmer until onResult hides them; an error
            // leaves them showing.
            final SkeletonScreen skeletonScreen = Skeleton.bind(marketList)
                    .adapter(marketAdapter)
                    .color(R.color.skelton)
                    .shimmer(true)
                    .angle(20)
                    .frozen(false)
                    .duration(1200)
                    .count(5)
                    .load(R.layout.skelton_product_category)
                    .show();
            ResponseCallbacks.MarketCallback callback = new ResponseCallbacks.MarketCallback() {
                @Override
                public void onError(String message) throws Exception {
                    // errors are ignored
                }

                @Override
                public void onResult(List<ParentModel> parentModels) throws Exception {
                    // Results are appended to whatever parents already holds, not swapped in for
                    // it.
                    parents.addAll(parentModels);
                    marketAdapter.notifyDataSetChanged();
                     skeletonScreen.hide();
                }
            };
            // The request starts last, once the callback and the skeleton it uses exist.
            new ProductListLoader(callback).load();
        }
        return rootView;
    }

    private void initViews(){
        categoryContainer = rootView.findViewById(R.id.product_category);
        marketList = rootView.findViewById(R.id.rv_market);
        marketList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        marketList.setLayoutManager(layoutManager);
        marketList.addItemDecoration(new DividerItemDecoration(marketList.getContext(), 0));
        // The adapter reads parents, so onResult's additions appear after its notify.
        marketAdapter = new CategoryAdapter(getActivity(), parents);
        marketList.setAdapter(marketAdapter);
    }
}
