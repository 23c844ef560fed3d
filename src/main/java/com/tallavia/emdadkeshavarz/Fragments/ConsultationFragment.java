/*
 * Shows a grid of categories read from the local categories table, and lets the user narrow it to
 * the children of a chosen category. On the first onCreateView a timer polls the database each
 * second on the UI thread until rows under parent '02' appear. Tapping the title opens
 * CategoriesFilterDialog for result 234. onActivityResult then replaces items with the chosen
 * category's children, or opens PhoneConferenceActivity when there are none. The timer, the result
 * handler and the adapter share the one items list, and each change to it is followed by
 * notifyDataSetChanged.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Activities.CategoriesFilterDialog;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Models.CategoriesFeedItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter2;
import com.tallavia.emdadkeshavarz.api.CategoryLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConsultationFragment extends Fragment{
    /**
     * Static, so other classes can reach it; it holds the list of whichever instance ran initViews
     * last.
     */
    public static RecyclerView consultationList;
    private TextView titleView;
    private CategoryAdapter2 adapter;
    private List<CategoriesFeedItem> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private View rootView = null;
    private LinearLayoutManager layoutManager;
    private String categoryId = "";
    private Timer timer;

    /**
     * Masks screenLayout down to its size bits; the size constants rise from small to xlarge, so
     * both large and xlarge screens return true.
     */
    private boolean isLargeScreen(Context context){
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Later calls to onCreateView return the kept view and skip this setup, so the list,
        // listeners and timer are made once per instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_consultation, container, false);
            initViews();
            refreshLayout = rootView.findViewById(R.id.swipeContainer);
            refreshLayout.setOnRefreshListener(() -> new CategoryLoader(getActivity(), refreshLayout).loadCategories());
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            // Polls every second until the default categories have been loaded from the database
            timer = new Timer();
            // The first run comes after 1 ms, then one every 1000 ms. The timer is cancelled by
            // the first run whose query finds rows.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the query and the list and
                    // adapter changes are posted to the UI thread, where the rest of the code
                    // touches them.
                    getActivity().runOnUiThread(() -> {
                        // Once items holds rows, from this poll or from a filter result, a run
                        // does nothing; only a run that itself finds rows cancels the timer.
                        if(items.size() == 0){
                            Cursor cur = Application.database.rawQuery("SELECT id,name,image_url from categories where parent_id = '02' ", null);
                            while(cur.moveToNext()){
                                CategoriesFeedItem item = new CategoriesFeedItem();
                                item.setId(cur.getString(cur.getColumnIndex("id")));
                                item.setTitle(cur.getString(cur.getColumnIndex("name")));
                                item.setPhotourl(cur.getString(cur.getColumnIndex("image_url")));
                                items.add(item);
                            }
                            adapter.notifyDataSetChanged();
                            cur.close();
                            if (items.size() > 0)
                                timer.cancel();
                        }
                    });
                }
            }, 1, 1000);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still polling while the categories have not come: it stops with the fragment.
        if (timer != null)
            timer.cancel();
    }

    private void initViews(){
        titleView = rootView.findViewById(R.id.title);
        consultationList = rootView.findViewById(R.id.rv_consultation);
        consultationList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        // This manager is replaced right away. The grid uses 4 columns on large screens and 3
        // otherwise.
        consultationList.setLayoutManager(layoutManager);
        if(isLargeScreen(getActivity()))
            consultationList.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        else
            consultationList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is built over items, so the rows change only when items changes and a notify
        // follows.
        adapter = new CategoryAdapter2(getActivity(), items);
        consultationList.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.swipeContainer);
        // The dialog's result comes back to onActivityResult with request code 234; the same code
        // is also stored as a string in Application.requestCode before launching.
        titleView.setOnClickListener(v -> {
            Application.requestCode = "234";
            startActivityForResult(new Intent(getActivity(), CategoriesFilterDialog.class), 234);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MainActivity hands every result on to its fragments as well, so the filter this
        // fragment opened comes back a second time under the activity's request code.
        if (requestCode != 234)
            return;
        // A result reads Title and CategoryId from data; when data is null, the first call throws
        // and the catch leaves the title and list unchanged.
        try{
            titleView.setText(data.getStringExtra("Title"));
            categoryId = data.getStringExtra("CategoryId");
            // The id is bound as a query argument; a missing CategoryId extra makes String.valueOf
            // give the text "null", which is then matched against parent_id.
            Cursor cur = Application.database.rawQuery("SELECT id,name,image_url from categories where parent_id = ? ",
                    new String[]{String.valueOf(categoryId)});
            items.clear();
            while(cur.moveToNext()){
                CategoriesFeedItem item = new CategoriesFeedItem();
                item.setId(cur.getString(cur.getColumnIndex("id")));
                item.setTitle(cur.getString(cur.getColumnIndex("name")));
                item.setPhotourl(cur.getString(cur.getColumnIndex("image_url")));
                items.add(item);
            }
            adapter.notifyDataSetChanged();
            // Example: a category with three children shows three cells; one with none leaves the
            // grid empty and opens the phone conference screen with its CategoryId.
            if(items.size() == 0){
                Intent conferenceIntent = new Intent(getActivity(), PhoneConferenceActivity.class);
                conferenceIntent.putExtra("CategoryId", categoryId);
                getActivity().startActivity(conferenceIntent);
            }
        }catch (Exception e){}

    }
}
