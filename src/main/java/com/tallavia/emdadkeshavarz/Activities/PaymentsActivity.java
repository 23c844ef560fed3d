/*
 * Shows the user's payments in a RecyclerView and loads further pages as the list is scrolled to
 * its end. onCreate injects Retrofit and sets the Skip ("0") and ApplicantId params, then calls
 * loadData for the first page. Scrolling down near the last row calls the load-more listener,
 * which appends a null loading row, raises skip and calls loadData again. Each callback of
 * loadData first calls dropLoadingRow to take that null row out. The loading flag keeps a second
 * page from being asked for while one is in flight.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Models.PaymentItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.PaymentAdapter;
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

public class PaymentsActivity extends BaseActivity {
    @Inject
    Retrofit retrofit;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PaymentAdapter adapter;
    /**
     * Backs the adapter; a null entry stands for the loading row that load-more appends and
     * dropLoadingRow removes.
     */
    private List<PaymentItem> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    /**
     * True from the moment a load-more starts until a page with rows arrives or the request fails.
     */
    private boolean loading;
    private int visibleThreshold = 1;
    private Map<String, String> params = new HashMap<>();
    /**
     * Page counter sent as Skip: raised before each load-more request and lowered again on
     * failure.
     */
    private int skip = 0;
    private int totalItemCount = 0, lastVisibleItem = 0;

    private void initViews(){

        recyclerView = (RecyclerView) findViewById(R.id.rv_call_log);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(PaymentsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        adapter = new PaymentAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for the page that the Skip param names and appends its payments. A page with rows lets
     * the next scroll to the end ask for the page after it; an empty page ends the list. A failed
     * request is told, and the next scroll to the end asks for the same page again.
     */
    private void loadData() {
        retrofit.create(ApiInterface.class).Payments(params).enqueue(new Callback<List<PaymentItem>>() {
            @Override
            public void onResponse(Call<List<PaymentItem>> call, Response<List<PaymentItem>> response) {
                dropLoadingRow();
                if (response.isSuccessful() && response.body().size() > 0) {
                    for (PaymentItem item : response.body()) {
                        items.add(item);
                        // Each row is announced at its own index as it is appended, so the adapter
                        // sees the list grow one position at a time.
                        adapter.notifyItemInserted(items.size() - 1);
                    }
                    loading = false;
                } else if (!response.isSuccessful()) {
                    // An error status gets the same handling as a network failure: skip is rolled
                    // back, loading is cleared and the message is shown. The Throwable is null in
                    // this case.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<PaymentItem>> call, Throwable t) {
                dropLoadingRow();
                --skip;
                loading = false;
                AppUtils.showMessage(PaymentsActivity.this, "خطا در اتصال به اینترنت.");
            }
        });
    }

    /**
     * Hides the first load's progress bar and removes the loading row a load-more added.
     */
    private void dropLoadingRow() {
        progressBar.setVisibility(View.GONE);
        if (items.size() > 0 && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
            // After the removal, items.size() equals the index the null row had, so that is the
            // position reported.
            adapter.notifyItemRemoved(items.size());
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        // Retrofit must be injected before loadData, which this method calls at its end.
        Application.getAppComponent().inject(this);
        // Initializing Views
        initViews();

        setLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The null entry becomes the last row, and dropLoadingRow looks for it in that
                // position.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                ++skip;
                params.put(getString(R.string.Skip), String.valueOf(skip));
                loadData();
            }
        });

        // adding scroll event functionality
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Needs more than 19 rows, so a first page of 20 or more. Example: with 20
                    // rows the last visible position is 19, and 20 <= 19 + 1 starts the next load.
                    if (!loading && items.size() > 19 && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // The flag is set after the call, but loadData only enqueues the request,
                        // and the callback runs later on the main thread.
                        loading = true;
                    }
                }
            }
        });

        params.put(getString(R.string.Skip), "0");
        // Falls back to an empty ApplicantId when no user id is stored.
        params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
        loadData();
    }
}
