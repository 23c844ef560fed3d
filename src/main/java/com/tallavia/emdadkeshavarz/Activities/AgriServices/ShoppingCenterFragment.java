/*
 * Searches units by status, unit type, province and city, and lists the results in a RecyclerView
 * inside an expandable panel. onCreateView binds the views, starts the province and unit-type
 * loads that fill two spinners, and wires the province spinner to load that province's cities into
 * the city spinner. The search button shows the progress wheel and calls loadUnits, which builds
 * requestParams from the current spinner selections and hands the results to
 * ShoppingCentersAdapter. The host activity must implement TitleListener, because the fragment
 * sets the toolbar title through it.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Interfaces.TitleListener;
import com.tallavia.emdadkeshavarz.Models.ProvinceItem;
import com.tallavia.emdadkeshavarz.Models.UnitItem;
import com.tallavia.emdadkeshavarz.Models.UnitTypeItem;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.ShoppingCentersAdapter;
import com.tallavia.emdadkeshavarz.api.ProvinceLoader;
import com.tallavia.emdadkeshavarz.api.UnitReportLoader;
import com.tallavia.emdadkeshavarz.api.UnitTypeLoader;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCenterFragment extends Fragment implements View.OnClickListener {

    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner organTypeSpinner;
    private Spinner stateSpinner;
    private Button searchButton;
    private View rootView=null;
    /**
     * Shared by every search; loadUnits rewrites all four keys each time, so no value from an
     * earlier search carries over.
     */
    private Map<String, String> requestParams=new HashMap<>();
    private ProgressWheel progressWheel;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShoppingCentersAdapter adapter;
    private Button expandButton;
    private ExpandableRelativeLayout expandableLayout;
    /**
     * Counts province selection callbacks so that the first one, which the spinner sends for its
     * initial item once an adapter is set, loads no cities.
     */
    private int selectionCount=0;

    private void loadUnits(){

       final ResponseCallbacks.UnitListCallback callback = new ResponseCallbacks.UnitListCallback() {
           @Override
           public void onLoaded(List<UnitItem> list) throws Exception {

               try {
                   // The list is replaced, not appended: a search with 3 results after one with 5
                   // leaves 3 rows.
                   adapter.clearAll();

                   for(UnitItem u:list)
                       adapter.addUnit(u);

                   progressWheel.setVisibility(View.GONE);

                   // Opens the result panel so the new rows are visible.
                   expandableLayout.setExpanded(true);
               }
               catch (Exception e)
               {
               }


           }

           @Override
           public void onError(String message) throws Exception {

               progressWheel.setVisibility(View.GONE);
               AppUtils.showMessage(getActivity(), message);
           }
       };

        // Status is sent as the spinner's position as text, so the second entry gives "1".
        requestParams.put("ActiveStatus", stateSpinner.getSelectedItemPosition()+"");
        try{

            // Before the unit types arrive the spinner has no selected item, so the call throws
            // and the key falls back to "".
            requestParams.put("UnitTypeCodes", ((UnitTypeItem)organTypeSpinner.getSelectedItem()).getUnitCode());
        }
        catch (Exception e)
        {
            requestParams.put("UnitTypeCodes", "");

        }
        try{

            requestParams.put("UnitCodes", ((ProvinceItem)provinceSpinner.getSelectedItem()).getCode());
        }
        catch (Exception e)
        {
            requestParams.put("UnitCodes", "");

        }
        try{

            // The city applies only while its spinner shows, i.e. after the cities of the chosen
            // province came.
            requestParams.put("UnitPriorCodes", citySpinner.getVisibility() == View.VISIBLE ? ((ProvinceItem)citySpinner.getSelectedItem()).getCode() : "");
        }
        catch (Exception e)
        {
            requestParams.put("UnitPriorCodes", "");

        }



        // The loader gets the shared requestParams map, filled just above from the current
        // selections.
        UnitReportLoader loader = new UnitReportLoader(getActivity(), callback, requestParams);
        loader.loadUnitReport();

    }

    private void bindViews(){

        provinceSpinner=(Spinner) rootView.findViewById(R.id.sp_province);
        citySpinner=(Spinner) rootView.findViewById(R.id.sp_city);
        organTypeSpinner=(Spinner) rootView.findViewById(R.id.sp_organ_type);
        stateSpinner=(Spinner) rootView.findViewById(R.id.sp_state);
        searchButton=(Button) rootView.findViewById(R.id.bt_search);
        progressWheel=(ProgressWheel) rootView.findViewById(R.id.pb);

        searchButton.setOnClickListener(this);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_shopping_center);


        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShoppingCentersAdapter();
        recyclerView.setAdapter(adapter);


        // A username shorter than 3 characters, including the "" default when none is saved, locks
        // the status spinner on its second entry, so the search always sends status "1".
        String username=Application.preferences.getString(getString(R.string.gtcUname),"");

        if(username.length()<3) {

            stateSpinner.setSelection(1);
            stateSpinner.setEnabled(false);
        }


    }

    private void loadProvinces(){

        try{

            final ResponseCallbacks.ProvinceListCallback callback = new ResponseCallbacks.ProvinceListCallback() {
                @Override
                public void onLoaded(List<ProvinceItem> list) throws Exception {

                    // A prompt row goes at index 0, ahead of the loaded provinces, so the spinner
                    // starts on it rather than on a real province.
                    ProvinceItem pi=new ProvinceItem();
                    pi.setName("لطفا استان خود را انتخاب کنید");

                    list.add(0,pi);
                    ArrayAdapter a=new ArrayAdapter(getActivity(),R.layout.item_spinner,list);

                    provinceSpinner.setAdapter(a);

                }
            };

            // With null params the loader returns the province list; the province listener reuses
            // the same loader with a Code parameter to fetch that province's cities.
            ProvinceLoader loader = new ProvinceLoader(getActivity(),callback, null);

            loader.loadProvinces();

        }
        catch (Exception e)
        {

        }
    }

    private void loadUnitTypes(){

        try{

            final ResponseCallbacks.UnitTypeListCallback callback = new ResponseCallbacks.UnitTypeListCallback() {
                @Override
                public void onLoaded(List<UnitTypeItem> list) throws Exception {

                    UnitTypeItem promptItem=new UnitTypeItem();
                    promptItem.setUnitName("لطفا نوع واحد سازمانی را انتخاب کنید");

                    // The prompt goes first, so the spinner starts on it rather than on a real
                    // unit type.
                    list.add(0,promptItem);
                    ArrayAdapter a=new ArrayAdapter(getActivity(),R.layout.item_spinner,list);

                    organTypeSpinner.setAdapter(a);

                }
            };

            UnitTypeLoader loader = new UnitTypeLoader(getActivity(),callback);

            loader.loadUnitTypes();

        }
        catch (Exception e)
        {

        }
    }

    public ShoppingCenterFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView=inflater.inflate(R.layout.fragment_shopping_center, container, false);

        bindViews();

        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // expandableLayout is assigned further down in onCreateView, but this listener
                // runs only after the view is laid out, by which time the field is set.
                expandableLayout.setExpanded(true);

                selectionCount++;

                // With the first callback skipped, count 1 is the initial item and the user's
                // first real choice (count 2) is the first to load cities.
                if(selectionCount>1) {


                    if(!((ProvinceItem)provinceSpinner.getSelectedItem()).getCode().equals(""))
                    {
                    // The city spinner stays hidden while its request is pending, so loadUnits
                    // sends no city from another province; the callback shows it again only when
                    // the province has at least one city.
                    citySpinner.setVisibility(View.INVISIBLE);
                    // A local map, distinct from the requestParams field used for searches.
                    Map<String,String> requestParams=new HashMap<>();

                    requestParams.put("Code",((ProvinceItem)provinceSpinner.getSelectedItem()).getCode());

                    final ResponseCallbacks.ProvinceListCallback callback =
                            (list)->{
                        if(list.size()>0) {

                            ArrayAdapter a = new ArrayAdapter(getActivity(), R.layout.item_spinner, list);

                            citySpinner.setAdapter(a);
                            citySpinner.setVisibility(View.VISIBLE);


                        }
                    };

                        ProvinceLoader loader = new ProvinceLoader(getActivity(),callback, requestParams);

                        loader.loadProvinces();

                    }
                    else
                        citySpinner.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        expandButton = (Button) rootView.findViewById(R.id.expandButton);
        expandableLayout = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout);
        expandButton.setOnClickListener(v -> {
            expandableLayout.toggle();
        });
        expandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                //rotate the triangle
                Application.createRotationAnimator(rootView.findViewById(R.id.triangle), 0f, 180f).start();
            }

            @Override
            public void onPreClose() {
                Application.createRotationAnimator(rootView.findViewById(R.id.triangle), 180f, 0f).start();
            }
        });


        loadProvinces();
        loadUnitTypes();

        // A host that does not implement TitleListener makes this cast throw.
        TitleListener listener=(TitleListener)getContext();

        listener.setToolbarTitle("مراکز خرید تضمینی");

        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId())
        {
            case R.id.bt_search:

                // The wheel stays visible until the unit callback hides it on success or on error.
                progressWheel.setVisibility(View.VISIBLE);
                loadUnits();

                break;
        }

    }
}
