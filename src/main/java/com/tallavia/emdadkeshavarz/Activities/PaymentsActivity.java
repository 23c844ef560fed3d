package com.tallavia.emdadkeshavarz.Activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Models.PaymentItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.PaymentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private PaymentAdapter adapter;
    private List<PaymentItem> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private LinearLayoutManager layoutManager;
    /**
     * While true, further scrolling cannot trigger another load. It is set after a load-more is
     * triggered.
     */
    private boolean loading;
    /**
     * Number of extra rows used in the scroll test below.
     */
    private int visibleThreshold = 1;
    private Map<String, String> params = new HashMap<>();
    private int skip = 0;
    private int firstVisibleItem = 0, lastVisibleItem = 0;

    private void initViews(){

        recyclerView = (RecyclerView) findViewById(R.id.rv_call_log);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(PaymentsActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        adapter = new PaymentAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        // Initializing Views
        initViews();

        // Each load-more adds a placeholder row, moves to the next page and requests it.
        setLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The null entry stands for the loading row at the end of the list.
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                // skip counts pages, not items. The first load-more sends Skip=1 and the second
                // sends Skip=2.
                ++skip;
                params.put(getString(R.string.Skip), String.valueOf(skip));
                loadData();
            }
        });

        // adding scroll event functionality
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Needs at least 20 items and no load in progress.
                    if (!loading && items.size() > 19 && firstVisibleItem <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a trigger fires at most once
                        // until loading is cleared.
                        loading = true;
                    }
                }
            }
        });

        // The first request asks for page 0 for the stored user. ApplicantId is "" when no UserId
        // is saved.
        params.put(getString(R.string.Skip), "0");
        params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
        loadData();
    }
}
