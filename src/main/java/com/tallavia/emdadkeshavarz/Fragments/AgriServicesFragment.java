/*
 * Shows the main agricultural services list. The view is inflated once, its RecyclerView gets a
 * vertical LinearLayoutManager and an AgriServicesAdapter in "MainServices" mode, and later
 * onCreateView calls return the same view.
 */
package com.tallavia.emdadkeshavarz.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.AgriServicesAdapter;

public class AgriServicesFragment extends Fragment {
    private View rootView = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AgriServicesAdapter adapter;

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_receipt);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AgriServicesAdapter(getActivity());
        // The mode is set before the adapter is attached to the list.
        adapter.setMode("MainServices");
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only built on the first call, so setupRecyclerView runs once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_agriservices, container, false);
            setupRecyclerView();
            // The swipe container is turned off, so this list takes no refresh gesture.
            rootView.findViewById(R.id.swipeContainer).setEnabled(false);
        }
        return rootView;
    }
}
