/*
 * Shows a paged feed from the server through Retrofit, with pull-to-refresh, search and, in its
 * default mode, a one-way/two-way switch. The arguments decide the mode. With any arguments,
 * content type "all" and the Education filter are used and the top toolbar shows; without them,
 * content type "Content" is used and the switch picks between the News and EmdadCamera calls.
 * loadNews writes ContentType and Counter into the shared params map and enqueues the request. A
 * good response appends items, hides the skeleton and clears loading and the refresh spinner,
 * while failures are retried and then end in loadFailed. Refresh, search and the switch each reset
 * counter, params and the list before loading the first page again.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.DividerItemDecoration;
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

public class NewsFragment extends CoreFragment{

    /**
     * Static, so it holds the list of whichever instance bound its views last.
     */
    public static RecyclerView newsList;
    private SwipeRefreshLayout refreshLayout;
    private RadioGroup wayGroup;
    private RadioButton oneWayButton;
    private RadioButton twoWayButton;
    /**
     * Static, so the choice is shared by all instances; the mode without arguments resets it to
     * one-way on first creation.
     */
    public static int selectedWayId = R.id.rd_one_way;
    private Bundle arguments;
    private String contentType = "Content";
    /**
     * Page number sent as Counter: 0 for the first page, raised by one for each scroll to the end
     * and lowered again by loadFailed.
     */
    private int counter = 0;
    /**
     * Failures of the current request so far; any response, even an unsuccessful one, sets it back
     * to 0.
     */
    private int attempts;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private int totalItemCount = 0 ,
            lastPosition;
    private int threshold = 1;
    private LinearLayoutManager layoutManager;
    private FeedAdapter newsAdapter;
    private List<CommonFeedItem> newsItems = new ArrayList<>();
    /**
     * Request parameters kept between requests: a search Title, for example, stays for every later
     * page until refresh, search or the switch clears the map.
     */
    private Map<String, String> params = new HashMap<>();
    private View rootView = null;
    @Inject
    Retrofit retrofit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
            Application.getNetComponent().inject(this);
            arguments = getArguments();
            if(arguments != null){
                contentType = "all";
                FeedAdapter.currentFilter = "Education";
                rootView.findViewById(R.id.toolbar_top).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.view4).setVisibility(View.INVISIBLE);
            }
            else{
                // The static choice may still hold two-way from another instance, so this mode
                // starts from one-way.
                selectedWayId = R.id.rd_one_way;
                contentType = "Content";
            }
            bindViews();
            // Refresh drops the list and every param, including any search Title, and asks for
            // page 0 again.
            refreshLayout.setOnRefreshListener(() -> {
                newsItems.clear();
                newsAdapter.notifyDataSetChanged();
                params.clear();
                counter = 0;
                 loadNews(getActivity());
            });
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            setLoadMoreListener(() -> {
                AppUtils.init();
                if(AppUtils.isNetworkAvailable(getActivity())){
                    // Example: after the first page counter is 0, so the first scroll to the end
                    // sends Counter 1 and the loading row is added at the end.
                    counter++;
                    // null item shows the loading row until the next page arrives
                    newsItems.add(null);
                    params.put(getString(R.string.Counter), String.valueOf(counter));
                    newsAdapter.notifyItemInserted(newsItems.size() - 1);
                    loadNews(getActivity());
                } else
                    // nothing is asked for, so the next scroll to the end may ask again
                    loading = false;
            });
            newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if(dy > 0){
                        // Example: with 10 items loaded, 10 <= lastPosition + 1 first holds when
                        // position 9, the last item, becomes visible.
                        totalItemCount = layoutManager.getItemCount();
                        lastPosition = layoutManager.findLastVisibleItemPosition();
                        // loading keeps the listener from firing again until a response clears it. It
                        // is set before the listener, which clears it when it asks for nothing. The
                        // threshold of 1 allows the load to start one item early.
                        if(!loading && totalItemCount <= lastPosition + threshold){
                            loading = true;
                            if(loadMoreListener != null)
                                loadMoreListener.onLoadMore();
                        }
                    }
                }
            });
            // The new choice is stored before loadNews runs, because loadNews reads selectedWayId
            // to pick the call: one-way gives News, two-way gives EmdadCamera.
            wayGroup.setOnCheckedChangeListener((group, checkedId) -> {
                selectedWayId = checkedId;
                resetPaging();
                if(checkedId == R.id.rd_one_way){
                    oneWayButton.setBackgroundResource(R.drawable.style_login_textview);
                    twoWayButton.setBackgroundResource(R.drawable.style_login_edittext);
                    loadNews(getActivity());
                    oneWayButton.setTextColor(Color.WHITE);
                    twoWayButton.setTextColor(Color.parseColor("#128a7e"));

                } else {
                    loadNews(getActivity());
                    oneWayButton.setBackgroundResource(R.drawable.style_login_edittext2);
                    twoWayButton.setBackgroundResource(R.drawable.style_login_textview2);
                    oneWayButton.setTextColor(Color.parseColor("#128a7e"));
                    twoWayButton.setTextColor(Color.WHITE);
                }
            });
            showSkeleton(newsAdapter, newsList);
            loadNews(getActivity());
        }

        return rootView;
    }

    /**
     * Looks up every view that the listeners in onCreateView use, so it must run before they are
     * set.
     */
    private void bindViews(){
        rootView.findViewById(R.id.img_back).setOnClickListener(v -> getFragmentManager().popBackStack());
        newsList = rootView.findViewById(R.id.rv_news);
        newsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(layoutManager);
        newsList.addItemDecoration(new DividerItemDecoration(newsList.getContext(), 0));

        newsAdapter = new FeedAdapter(getActivity(), newsItems);
        newsList.setAdapter(newsAdapter);
        refreshLayout = rootView.findViewById(R.id.swipeContainer);
        wayGroup = rootView.findViewById(R.id.rg_way);
        oneWayButton = rootView.findViewById(R.id.rd_one_way);
        twoWayButton = rootView.findViewById(R.id.rd_tow_way);
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Starts a load with the current params and selection, then styles the buttons as if two-way
     * were chosen; selectedWayId, params and the list stay as they are.
     */
    public void selectWay(Context context) throws Exception{
        loadNews(context);
        oneWayButton.setBackgroundResource(R.drawable.style_login_edittext2);
        twoWayButton.setBackgroundResource(R.drawable.style_login_textview2);
        oneWayButton.setTextColor(Color.parseColor("#128a7e"));
        twoWayButton.setTextColor(Color.WHITE);
    }

    private void loadNews(Context context){
        // contentType is worked out again on each call, so params always carry the mode given by
        // the arguments.
        if(arguments != null){
            contentType = "all";
            FeedAdapter.currentFilter = "Education";
        }
        else {contentType = "Content";}
        params.put(context.getString(R.string.ContentType), contentType);
        params.put(context.getString(R.string.Counter), String.valueOf(counter));
        Call<List<CommonFeedItem>> call;
        // EmdadCamera is used only in the mode without arguments with two-way chosen;
        // RadioGroup.check returns without calling the listener when that button is already
        // checked.
        if(selectedWayId != R.id.rd_one_way &&
                !contentType.equals("all")){
            wayGroup.check(R.id.rd_tow_way);
            call = retrofit.create(ApiInterface.class).EmdadCamera(params);
        }
        else call = retrofit.create(ApiInterface.class).News(params);

        // Retrofit on Android delivers these callbacks on the main thread, so they may change the
        // list and views directly.
        call.enqueue(new Callback<List<CommonFeedItem>>() {
            @Override
            public void onResponse(Call<List<CommonFeedItem>> call, Response<List<CommonFeedItem>> response) {
                attempts = 0;
                try {
                    if (response.isSuccessful()) {
                        try {
                            // On a next page the last entry is the null loading row: with 11
                            // entries the row at index 10 goes, and the new size, 10, is the index
                            // reported as removed. On a first page the list is empty, so the
                            // removal throws and the catch skips it.
                            newsItems.remove(newsItems.size() - 1);
                            newsAdapter.notifyItemRemoved(newsItems.size());
                        } catch (Exception e) {
                        }
                        for (CommonFeedItem item : response.body())
                            newsAdapter.addItem(item);
                        layoutManager.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                        skeleton.hide();
                        // Clearing loading lets the next scroll to the end ask for another page.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    } else
                        loadFailed();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<List<CommonFeedItem>> call, Throwable t) {
                // Repeats the same request with the same params while the network is available,
                // up to AppUtils.MAX_ATTEMPTS requests in all. Nothing is retried while offline.
                if(AppUtils.isNetworkAvailable(getActivity()) && ++attempts < AppUtils.MAX_ATTEMPTS)
                    loadNews(getActivity());
                else {
                    attempts = 0;
                    loadFailed();
                }
            }
        });
    }

    /**
     * A page that did not come takes its loading row away and its Counter back, so the next
     * scroll to the end asks for it again; the skeleton and the refresh spinner stop.
     */
    private void loadFailed(){
        if(newsItems.size() > 0 && newsItems.get(newsItems.size() - 1) == null){
            newsItems.remove(newsItems.size() - 1);
            newsAdapter.notifyItemRemoved(newsItems.size());
            // Example: a failed Counter 2 request leaves counter at 1, so the next scroll to the
            // end sends 2 again; on a first page the list holds no loading row and counter stays
            // as it is.
            counter--;
        }
        skeleton.hide();
        loading = false;
        refreshLayout.setRefreshing(false);
    }

    /**
     * Starts the switch's new feed from page 0; the Skip entry put here stays in params until
     * refresh or search clears the map.
     */
    private void resetPaging(){
        skeleton.show();
        counter = 0;
        params.clear();
        params.put(getString(R.string.Skip), String.valueOf(counter));
        newsItems.clear();
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a search from page 0 with the trimmed text of MainActivity's shared search box as
     * Title; that Title then goes with every later page.
     */
    public void search(){
        hideKeyboard();
        skeleton.show();
        params.clear();
        newsItems.clear();
        newsAdapter.notifyDataSetChanged();
        counter = 0;
        params.put(getString(R.string.ContentType), contentType);
        params.put(getString(R.string.Title), MainActivity.searchEditText.getText().toString().trim());
        params.put(getString(R.string.Counter), String.valueOf(counter));
        loadNews(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Each time this page becomes visible, it clears MainActivity's shared search box and points
     * that box's button and keyboard search action at this fragment's search.
     */
    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);
        if (visible) {
            FeedAdapter.currentFilter = "Education";
            MainActivity.searchEditText.setText("");
            MainActivity.searchButton.setOnClickListener(v -> search());
            MainActivity.searchEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                // Only the keyboard's search action is handled, returning true; any other action
                // returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            });
        }
    }
}
