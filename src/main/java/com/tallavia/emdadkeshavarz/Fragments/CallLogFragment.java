/*
 * Shows the user's call log in pages fetched through Retrofit and RxJava. onCreateView builds the
 * view once, injects retrofit, fills params with Skip "0", the type and the stored user id, shows
 * a skeleton and makes the first request. Scrolling down to the end with at least 20 rows calls
 * the load-more listener, which appends a null placeholder, raises page, writes it into Skip and
 * requests again. The loading flag keeps a second request from starting until a response or error
 * clears it. items is the list the adapter was built with, so each change to it is followed by an
 * adapter notification.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.DividerItemDecoration;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.OnLoadMoreListener;
import com.tallavia.emdadkeshavarz.Models.CallLogItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.Retrofit;

public class CallLogFragment extends CoreFragment {

    private RecyclerView callLogList;
    private CallLogAdapter adapter;
    private LinearLayoutManager layoutManager;
    private OnLoadMoreListener loadMoreListener;
    private List<CallLogItem> items = new ArrayList<>();
    private Map<String, String> params = new HashMap<>();
    /**
     * With threshold 1, a load starts once the last visible position reaches itemCount - 1, that
     * is, when the last row is on screen.
     */
    private int loadThreshold = 1;
    /**
     * page counts the pages asked for after the first one and is sent as Skip, so the second
     * request sends "1", not a row count.
     */
    private int page = 0, totalItemCount = 0, lastVisibleItem;
    /**
     * Set by the scroll that triggers a load and cleared by that load's response or error.
     */
    private boolean loading;
    @Inject
    Retrofit retrofit;
    private View rootView = null;

    private void loadCallLog() {
        // The request runs on the io scheduler and the callbacks on the main thread, so items and
        // the adapter are only changed there.
        retrofit.create(ApiInterface.class).getCallLog(params).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(data -> {
            // On the first response items is empty, so remove(-1) throws and the empty catch lets
            // the code carry on; on later pages the last element is the null placeholder.
            try {
                // drop the trailing loading placeholder
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            } catch (Exception e) {
            }
            // An empty response shows a snackbar that stays until dismissed, with an action that
            // calls getFragmentManager().popBackStack(). This applies to later pages as well as the first.
            if (data.size() > 0) {
                for (CallLogItem item : data) adapter.addItem(item);
                // A page with rows lets the next scroll to the end load the page after it.
                loading = false;
            } else {
                Snackbar snackbar = Snackbar
                        .make(rootView.findViewById(R.id.rl_root), "موردی یافت نشد!", Snackbar.LENGTH_INDEFINITE)
                        .setAction("بازگشت", view -> {
                            getFragmentManager().popBackStack();
                        });
                AppUtils.getInstance().showSnackbar(snackbar);
            }
            // skeleton.hide() runs after every response, whether empty or not. It is paired with the
            // showSkeleton call made before the first request.
            skeleton.hide();
        }, error -> {
            // A page that did not come takes its loading row away, so the next scroll to the end
            // asks for it again.
            if (items.size() > 0 && items.get(items.size() - 1) == null) {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                // This undoes the listener's ++page, so the retry increments to the same Skip
                // value again.
                --page;
            }
            // Cleared on error too, even for the first request, so a later scroll can start a
            // load.
            loading = false;
            skeleton.hide();
        });
    }

    private void setupRecyclerView() {
        callLogList = (RecyclerView) rootView.findViewById(R.id.rv_call_log);
        callLogList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        callLogList.addItemDecoration(new DividerItemDecoration(callLogList.getContext(), 0));
        callLogList.setLayoutManager(layoutManager);
        adapter = new CallLogAdapter(getActivity(), items);
        callLogList.setAdapter(adapter);
        rootView.findViewById(R.id.img_back).setOnClickListener(v -> getFragmentManager().popBackStack());
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.activeFragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_call_log, container, false);
            // Injection runs before the first loadCallLog, so retrofit is set by the time it is
            // used.
            Application.getAppComponent().inject(this);
            setupRecyclerView();
            setLoadMoreListener(() -> {
                // add a placeholder row shown while the next page loads
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
                // For example, the first load-more raises page from 0 to 1 and sends Skip "1".
                ++page;
                params.put(getString(R.string.Skip), String.valueOf(page));
                loadCallLog();
            });
            callLogList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls are checked.
                    if (dy > 0) {
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // items.size() > 19 stops a first page of under 20 rows from triggering
                        // load-more. loading is set straight after the call so that further
                        // onScrolled events do not send a second request while the first is
                        // pending.
                        if (!loading && items.size() > 19 && totalItemCount <= lastVisibleItem + loadThreshold) {
                            if (loadMoreListener != null) loadMoreListener.onLoadMore();
                            loading = true;
                        }
                    }
                }
            });
            // Both callbacks in loadCallLog hide the skeleton again.
            showSkeleton(adapter, callLogList);
            params.put(getString(R.string.Skip), "0");
            params.put(getString(R.string.Type), getString(R.string.ApplicantId));
            // An empty string is sent when no user id is stored.
            params.put(getString(R.string.ApplicantId), Application.preferences.getString(getString(R.string.UserId), ""));
            loadCallLog();
        }
        return rootView;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
