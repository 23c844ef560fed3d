package com.tallavia.emdadkeshavarz.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Models.CommonFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Paged feed list with pull to refresh and a two-way filter. items is the list handed to the
 * adapter; a null entry is added at its end before some requests or resets.
 */
public class WeatherFragment extends CoreFragment {


    public static RecyclerView recyclerView;
    @Inject
    Retrofit retrofit;
    /**
     * Zero-based page sent as the Counter parameter. Refresh resets it to 0 and load-more
     * increments it before requesting.
     */
    int pageNumber = 0;
    int totalItemCount = 0;
    /**
     * Reused across requests; each loadData overwrites the same two keys.
     */
    Map<String, String> requestParams = new HashMap<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private static FeedAdapter adapter;
    private OnLoadMoreListener loadMoreListener;
    private int lastVisibleItem, visibleThreshold = 1;
    /**
     * Set when load-more triggers and cleared after the response, or when no request is sent.
     * While it is set, scrolling starts no further load-more.
     */
    private static boolean isLoading;
    private int attempts;
    private List<CommonFeedItem> items = new ArrayList<>();
    private View rootView = null;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Requests one page of "Weather" content for the current pageNumber.
     */
    private void loadData() {


        requestParams.put(getString(R.string.ContentType), "Weather");
        requestParams.put(getString(R.string.Counter), String.valueOf(pageNumber));
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<List<CommonFeedItem>> call = apiService.News(requestParams);

        call.enqueue(new Callback<List<CommonFeedItem>>() {
            @Override
            public void onResponse(Call<List<CommonFeedItem>> call, Response<List<CommonFeedItem>> response) {
                attempts = 0;
                try {
                    if (response.isSuccessful()) {

                        try {

                            // Drops the last entry, the null added by load-more. On an empty list,
                            // as on the first load or after a refresh, remove(-1) throws and the
                            // throw is ignored.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());

                        } catch (Exception x) {
                        }

                        for (CommonFeedItem item : response.body()) {


                            adapter.addItem(item);


                        }


                        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        skeleton.hide();
                        // Cleared after the new items are added, so the next scroll can trigger
                        // load-more again.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);

                    } else
                        loadFailed();
                } catch (Exception x) {

                }






            }

            @Override
            public void onFailure(Call<List<CommonFeedItem>> call, Throwable t) {


                // Each failure asks again for the same page while the network is reported
                // available, up to AppUtils.MAX_ATTEMPTS requests in all.
                if (AppUtils.isNetworkAvailable(getActivity()) && ++attempts < AppUtils.MAX_ATTEMPTS)
                    loadData();
                else {
                    attempts = 0;
                    loadFailed();
                }


            }
        });


    }

    /**
     * A page that did not come takes its loading row away and its number back, so the next
     * scroll to the end asks for it again; the skeleton and the refresh spinner stop. A null at
     * position 0 is the weather header, not a loading row.
     */
    private void loadFailed() {
        if (items.size() > 1 && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            pageNumber--;
        }
        skeleton.hide();
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_weather, container, false);

            initRecyclerView();
            // Must run before loadData at the end of this block, which uses retrofit.
            Application.getComponent().inject(this);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Outside the "News" and "Education" filters, refresh makes no request and leaves
                // the list as a single null entry, the weather header, whose forecast loads
                // without the spinner, so the spinner stops at once.
                if (!(adapter.currentFilter.equals("News") || adapter.currentFilter.equals("Education"))) {
                    items.clear();
                    items.add(null);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Refresh restarts at page 0 with an empty list.
                    pageNumber = 0;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadData();

                } else {
                    items.clear();
                    items.add(null);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }

            });
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // Only the "News" filter pages. A null entry is appended first and removed when the
            // response arrives. Without network, pageNumber stays the same and that entry goes
            // again, so the next scroll to the end may ask again.
            setOnLoadMoreListener(() -> {
                if (adapter.currentFilter.equals("News")) {
                    items.add(null);
                    adapter.notifyItemInserted(items.size() - 1);

                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        pageNumber++;
                        loadData();
                    } else {
                        items.remove(items.size() - 1);
                        adapter.notifyItemRemoved(items.size());
                        isLoading = false;
                    }


                }

            });


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can trigger load-more.
                    if (dy > 0) //check for scroll down
                    {
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                        if (!isLoading) {
                            // Needs more than 19 items, so a first page of 20 or fewer never
                            // pages. isLoading is set even when no listener is registered, and
                            // before it, which clears it when it asks for nothing.
                            if (items.size() > 19 && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                isLoading = true;
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                            }
                        }
                    }
                }
            });


            RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_way);
            RadioButton rdOneWay = (RadioButton) rootView.findViewById(R.id.rd_one_way);
            RadioButton rdTowWay = (RadioButton) rootView.findViewById(R.id.rd_tow_way);

            // rd_one_way switches to "News" and requests page 0 again without clearing items.
            // Any other id sets an empty filter and leaves a single null entry, so refresh and
            // load-more make no requests.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rd_one_way:
                        rdOneWay.setBackgroundResource(R.drawable.style_login_textview);
                        rdTowWay.setBackgroundResource(R.drawable.style_login_edittext);

                        rdOneWay.setTextColor(Color.WHITE);
                        rdTowWay.setTextColor(Color.parseColor("#128a7e"));


                        adapter.currentFilter = "News";
                        pageNumber = 0;
                        loadData();
                        break;
                    default:
                        rdOneWay.setBackgroundResource(R.drawable.style_login_edittext2);
                        rdTowWay.setBackgroundResource(R.drawable.style_login_textview2);

                        rdOneWay.setTextColor(Color.parseColor("#128a7e"));
                        rdTowWay.setTextColor(Color.WHITE);

                        adapter.currentFilter = "";
                        items.clear();
                        items.add(null);
                        adapter.notifyDataSetChanged();
                        break;
                }
            });


            showSkeleton(adapter, recyclerView);

            // Initial state: "News" filter, empty list, page 0.
            adapter.currentFilter = "News";
            items.clear();
            loadData();
        }
        return rootView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * The news tab sets the shared filter to its own when shown, so this tab puts back the one of
     * its checked button when it is shown again.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && rootView != null)
            adapter.currentFilter = ((RadioGroup) rootView.findViewById(R.id.rg_way)).getCheckedRadioButtonId() == R.id.rd_tow_way ? "" : "News";
    }


}
