/*
 * Fetches report rows from the server with Retrofit and lists them with price and weight totals,
 * behind a check of the username and password stored in Application.preferences. onCreateView
 * either opens LoginStaticticsFragment or inflates the layout, finds the views, injects retrofit
 * and calls loadStatistics, in that order. The report type held by the AgriSelectionManager
 * singleton picks the path: "Centers" loads a unit list into the spinner and waits for a search,
 * while other types fetch a report at once. onClick and onActivityResult fill the date fields and
 * goods code that buildRequestParams later reads, and some server errors clear the stored
 * credentials.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.TitleListener;
import com.tallavia.emdadkeshavarz.Models.ProvinceItem;
import com.tallavia.emdadkeshavarz.Models.StaticticsModel;
import com.tallavia.emdadkeshavarz.adapter.StatisticsAdapter;
import com.tallavia.emdadkeshavarz.utils.TextFormatter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One click listener serves the search button, the goods field and both date fields; onClick tells
 * them apart by view id.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView statisticsRecycler;
    private StatisticsAdapter statisticsAdapter;
    private Spinner provinceSpinner;
    private Button searchButton;
    private EditText goodsInput;
    private LinearLayoutManager layoutManager;
    private EditText dateFromInput, dateToInput;
    private ExpandableRelativeLayout expandableLayout;
    private Button expandButton;
    /**
     * Set by StatisticsFragmentInjector through Application.getAppComponent().inject(this) in
     * onCreateView; it is null before that call, so every request must come after it.
     */
    @Inject
    Retrofit retrofit;
    /**
     * Stays null when onCreateView takes the login branch, and onCreateView then returns null, so
     * in that case the fragment shows no view of its own.
     */
    View rootView = null;
    ProgressWheel progressWheel;
    private RelativeLayout statisticsLayout;
    /**
     * Failure count shared by loadUnits retries; reset to 0 on any reply and after the last retry,
     * so a later load starts counting from zero.
     */
    private int attempts;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The login fragment opens only when both checks hold: stored username shorter than 3
        // chars and the password from LoginStaticticsFragment.storedPassword shorter than 6. For
        // example, username "ab" with a 10-char password still goes to the stats view.
        if (Application.preferences.getString(getString(R.string.gtcUname), "").length() < 3 && LoginStaticticsFragment.storedPassword(Application.preferences.getString(getString(R.string.gtcPass), "")).length() < 6) {
            LoginStaticticsFragment loginStaticticsFragment = new LoginStaticticsFragment();
            AppUtils.getInstance().openFragment(getActivity(), loginStaticticsFragment);
        } else {
            rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

            initViews();
            // initViews only finds views and sets listeners, so it can run before injection, but
            // loadStatistics below sends requests through retrofit, so inject must come before it.
            Application.getAppComponent().inject(this);

            // Picking any unit reopens the filter panel; expandableLayout is read when the
            // selection happens, by which time the lookup below has assigned it.
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    expandableLayout.setExpanded(true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // These two lookups must run before loadStatistics, which shows and expands
            // expandableLayout.
            expandButton = rootView.findViewById(R.id.expandButton);
            expandableLayout = rootView.findViewById(R.id.expandableLayout);

            expandButton.setOnClickListener(v -> {
                expandableLayout.toggle();
            });

            // Turns the triangle view from 0 to 180 degrees as the panel starts to open and back
            // as it starts to close, so it follows the panel state.
            expandableLayout.setListener(new com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    Application.createRotationAnimator(rootView.findViewById(R.id.triangle), 0f, 180f).start();
                }

                @Override
                public void onPreClose() {
                    Application.createRotationAnimator(rootView.findViewById(R.id.triangle), 180f, 0f).start();
                }
            });
            loadStatistics();
        }


        return rootView;
    }

    /**
     * Needs rootView already inflated. Routes the clicks to onClick and attaches an empty
     * StatisticsAdapter that the later loads fill.
     */
    private void initViews() {
        // Assumes StatisticsActivity's static exitButton is already set whenever this view is
        // built.
        StatisticsActivity.exitButton.setVisibility(View.VISIBLE);

        provinceSpinner = rootView.findViewById(R.id.sp_province);
        searchButton = rootView.findViewById(R.id.bt_search);

        goodsInput = rootView.findViewById(R.id.et_goods);

        dateFromInput = rootView.findViewById(R.id.date_from);
        dateToInput = rootView.findViewById(R.id.date_to);

        progressWheel = rootView.findViewById(R.id.pb);


        searchButton.setOnClickListener(this);
        goodsInput.setOnClickListener(this);
        dateFromInput.setOnClickListener(this);
        dateToInput.setOnClickListener(this);


        statisticsLayout = rootView.findViewById(R.id.rl_statictics);
        statisticsRecycler = rootView.findViewById(R.id.rv_statictics);
        statisticsRecycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        statisticsRecycler.setLayoutManager(layoutManager);

        statisticsAdapter = new StatisticsAdapter();
        statisticsRecycler.setAdapter(statisticsAdapter);

    }

    /**
     * Sets up the screen for the report type in AgriSelectionManager: for "Centers" the filter
     * panel opens and nothing is fetched until search; any other type hides the unit spinner and
     * fetches RAssignmentReport at once.
     */
    private void loadStatistics() {
        // Does nothing unless the type is "Centers"; it fills the spinner through a callback, so
        // the spinner can still be empty when the following code runs.
        loadUnits();
        if (AgriSelectionManager.getInstance().getReportType().equals("Centers")) {
            ((TitleListener) getContext()).setToolbarTitle("آمار مراکز خرید استان ها");
            statisticsLayout.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
            expandableLayout.setVisibility(View.VISIBLE);
            expandableLayout.setExpanded(true);
        } else {
            ((TitleListener) getContext()).setToolbarTitle("آمار خرید استان ها");
            statisticsLayout.setVisibility(View.VISIBLE);
            provinceSpinner.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            // No spinner adapter is set in this branch, so buildRequestParams finds no selected
            // item and leaves the unit code out. The request runs on an io thread and its results
            // arrive on the main thread.
            retrofit.create(ApiInterface.class).RAssignmentReport(buildRequestParams())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<StaticticsModel>>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(List<StaticticsModel> staticticsModels) {
                            handleList(staticticsModels);
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {

                                // The progress wheel is hidden first, so it goes away whatever the
                                // error type.
                                progressWheel.setVisibility(View.GONE);
                                // Only this error type is handled. Any other Throwable only shows
                                // its message.
                                if (e instanceof retrofit2.adapter.rxjava2.HttpException) {
                                    Response<?> errorResponse = ((retrofit2.adapter.rxjava2.HttpException) e).response();
                                    ResponseBody errorBody = errorResponse.errorBody();
                                    // A null body or an IOException while reading it jumps to the
                                    // catch below, skipping the message, the credential clearing
                                    // and finish.
                                    String errorText = errorBody.string();


                                    AppUtils.getInstance().showMessage(getActivity(), errorText);
                                    // If the text contains either of the two fixed words, the
                                    // stored username and password are cleared, so the next
                                    // credential check in onCreateView sees an empty username.
                                    if (errorText.contains("اشتباه") || errorText.contains("وارد")) {
                                        AppUtils.getInstance().saveString(getString(R.string.gtcUname), "");
                                        AppUtils.getInstance().saveString(getString(R.string.gtcPass), "");
                                    }
                                    // The activity closes after every HTTP error, not only after
                                    // the ones that clear credentials.
                                    getActivity().finish();
                                } else
                                    AppUtils.getInstance().showMessage(getActivity(), e.getMessage());
                            } catch (Exception ignored) {


                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        // Appends rows without clearing the adapter. Only a non-empty list changes
                        // the views; with an empty list the progress wheel stays as loadStatistics
                        // left it.
                        void handleList(List<StaticticsModel> staticticsModels) {
                            try {

                                if (staticticsModels.size() > 0) {
                                    for (StaticticsModel staticticsModel : staticticsModels) {
                                        statisticsAdapter.addItem(staticticsModel);
                                    }
                                    // Totals are computed after every row is added, so they cover
                                    // the whole list.
                                    updateTotals();


                                    statisticsLayout.setVisibility(View.VISIBLE);
                                    progressWheel.setVisibility(View.GONE);
                                    expandableLayout.setVisibility(View.VISIBLE);
                                    expandableLayout.setExpanded(true);

                                }
                            } catch (Exception ignored) {


                            }

                        }
                    });

        }


    }

    /**
     * Fetches the unit list for the spinner, only for the "Centers" report type, using enqueue so
     * the reply comes back through the Callback.
     */
    private void loadUnits() {
        try {
            if (AgriSelectionManager.getInstance().getReportType().equals("Centers")) {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("Username", Application.preferences.getString("gtcUname", ""));
                requestParams.put(getString(R.string.Password),
                        AppUtils.getInstance().encodeValue(LoginStaticticsFragment.storedPassword(Application.preferences.getString("gtcPass", ""))));

                retrofit.create(ApiInterface.class).GetUnit(requestParams).enqueue(new Callback<List<ProvinceItem>>() {
                    @Override
                    public void onResponse(Call<List<ProvinceItem>> call, Response<List<ProvinceItem>> response) {
                        // Any reply, successful or not, ends the current retry run.
                        attempts = 0;
                        try {

                            if (response.isSuccessful()) {
                                // Each ProvinceItem appears in the spinner through its toString,
                                // laid out with item_spinner.
                                ArrayAdapter<ProvinceItem> provinceItemArrayAdapter = new ArrayAdapter<ProvinceItem>(getActivity(),
                                        R.layout.item_spinner, response.body());
                                provinceSpinner.setAdapter(provinceItemArrayAdapter);


                            } else {
                                // An unsuccessful reply clears the stored credentials; the spinner
                                // keeps whatever adapter it had before.
                                AppUtils.getInstance().saveString(getString(R.string.gtcUname), "");
                                AppUtils.getInstance().saveString(getString(R.string.gtcPass), "");
                            }


                        } catch (Exception ignored) {


                        }
                    }

                    // Worked example with a limit of 3: the first two failures raise attempts to 1
                    // and 2 and retry; the third makes it 3, resets it to 0 and shows t's message,
                    // for 3 requests in all.
                    @Override
                    public void onFailure(Call<List<ProvinceItem>> call, Throwable t) {
                        // retries up to AppUtils.MAX_ATTEMPTS times in all, then shows the failure
                        // as a failed search does
                        if (++attempts < AppUtils.MAX_ATTEMPTS)
                            loadUnits();
                        else {
                            attempts = 0;
                            AppUtils.getInstance().showMessage(rootView.getContext(), t.getMessage());
                        }
                    }
                });
            }
        } catch (Exception ignored) {


        }

    }

    /**
     * Builds the form fields used by both report calls. The username comes straight from
     * preferences; the password goes through LoginStaticticsFragment.storedPassword and then
     * encodeValue.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("Username", Application.preferences.getString(getString(R.string.gtcUname), ""));
        requestParams.put(getString(R.string.Password),
                AppUtils.getInstance().encodeValue(LoginStaticticsFragment.storedPassword(Application.preferences.getString(getString(R.string.gtcPass), ""))));
        try {
            // With no selected item, getSelectedItem() returns null and getCode throws; the catch
            // then drops the unit code from the map and the request still goes out.
            requestParams.put(getString(R.string.UnitCodeStartsWith), ((ProvinceItem) provinceSpinner.getSelectedItem()).getCode());
        } catch (Exception e) {


        }


        if (AgriSelectionManager.getInstance().getReportType().equals("Centers")) {
            // the result is unused; the goods code is sent for every report type
            AgriSelectionManager.getInstance().getGoodsCode().equals("11");
        }
        // The goods code comes from AgriSelectionManager, which onActivityResult updates after the
        // goods dialog.
        requestParams.put(getString(R.string.AssignmentDetailGoodsCode), AgriSelectionManager.getInstance().getGoodsCode());
        // Both dates are read from the fields as shown, trimmed and encoded; empty fields are
        // still sent.
        requestParams.put(getString(R.string.AssignmentFromDate), AppUtils.getInstance().encodeValue(dateFromInput.getText().toString().trim()));
        requestParams.put(getString(R.string.AssignmentToDate), AppUtils.getInstance().encodeValue(dateToInput.getText().toString().trim()));

        return requestParams;
    }

    /**
     * Shows the sum row and writes two totals taken from the adapter's current rows and formatted
     * by its formatNumber, so callers must add or clear rows before calling it.
     */
    private void updateTotals() {
        rootView.findViewById(R.id.ll_sum).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.txt_sumPrice))
                .setText(TextFormatter.format("جمع مبلغ(ریال) : \n"
                        + statisticsAdapter.formatNumber(String.valueOf(statisticsAdapter.sumTotalPrice()))));

        ((TextView) rootView.findViewById(R.id.txt_sumWeight))
                .setText(TextFormatter.format("جمع وزن(کیلوگرم) : \n"
                        + statisticsAdapter.formatNumber(String.valueOf(statisticsAdapter.sumValues()))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both date cases build a picker keyed to the field's id and write back year/MM/DD,
            // padding a single-digit month or day with a leading zero: month 3, day 7 gives
            // .../03/07, while month 11 stays 11.
            case R.id.date_from:
                new com.alirezaafkar.sundatepicker.DatePicker.Builder()
                        .id(R.id.date_from)
                        .minYear(1397).build((picker, calendar, day, month, year, dateString, selectedDate) -> {
                    String dm = String.valueOf(month).length() == 1 ? "0" + month : String.valueOf(month);
                    String dd = String.valueOf(day).length() == 1 ? "0" + day : String.valueOf(day);
                    dateFromInput.setText(String.valueOf(year + "/" + dm + "/" + dd));
                }).show(getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.date_to:
                new com.alirezaafkar.sundatepicker.DatePicker.Builder()
                        .id(R.id.date_to)
                        .minYear(1397).build((picker, calendar, day, month, year, dateString, selectedDate) -> {
                    String dm = String.valueOf(month).length() == 1 ? "0" + month : String.valueOf(month);
                    String dd = String.valueOf(day).length() == 1 ? "0" + day : String.valueOf(day);
                    dateToInput.setText(String.valueOf(year + "/" + dm + "/" + dd));
                }).show(getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.et_goods:
                // Request code 1; the result comes back in onActivityResult, which does not check
                // the code.
                startActivityForResult(new Intent(getActivity(), DialogDetailedFilterDialog.class), 1);
                break;
            case R.id.bt_search:
                // Search goes ahead for "Provinces", or for "Centers" when the spinner has items
                // and the selected unit code is not "0"; the count check runs first, so
                // getSelectedItem is never read from an empty spinner.
                if ((provinceSpinner.getCount() > 0 && AgriSelectionManager.getInstance().getReportType().equals("Centers")
                        && !((ProvinceItem) provinceSpinner.getSelectedItem()).getCode().equals("0"))
                        || AgriSelectionManager.getInstance().getReportType().equals("Provinces")) {

                    progressWheel.setVisibility(View.VISIBLE);
                    Map<String, String> params = buildRequestParams();

                    Observable<List<StaticticsModel>> call;
                    // The same params feed either endpoint: AssignmentReportUnit for "Centers",
                    // RAssignmentReport after the unit entry is removed for any other type.
                    if (AgriSelectionManager.getInstance().getReportType().equals("Centers")) {
                        call = retrofit.create(ApiInterface.class).AssignmentReportUnit(params);
                    } else {
                        params.remove("UnitCodeStartsWith");
                        call = retrofit.create(ApiInterface.class).RAssignmentReport(params);
                    }
                    call.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .onErrorResumeNext(t -> {

                                progressWheel.setVisibility(View.GONE);
                                AppUtils.getInstance().showMessage(getActivity(), t.getMessage());

                                return Observable.empty();
                            })
                            .subscribe(resp -> {
                                try {

                                    // Unlike the first load, each search replaces the rows instead
                                    // of appending to them.
                                    statisticsAdapter.clearItems();
                                    if (resp.size() > 0) {
                                        AppUtils.getInstance().showView(getActivity(), statisticsLayout);
                                        for (StaticticsModel item : resp) {
                                            statisticsAdapter.addItem(item);
                                        }
                                    } else {
                                        AppUtils.getInstance().showMessage(getActivity(), "موردی یافت نشد.");
                                        AppUtils.getInstance().hideView(getActivity(), statisticsLayout);
                                    }

                                    // Totals refresh on an empty result too, so they match the
                                    // cleared adapter.
                                    updateTotals();
                                    progressWheel.setVisibility(View.GONE);
                                    expandableLayout.setExpanded(true);
                                } catch (Exception ignored) {


                                }

                            });
                } else
                    AppUtils.getInstance().showMessage(getActivity(), "لطفا استان خود را انتخاب کنید");
                break;

        }
    }

    /**
     * Handles the goods dialog's result for any request code; a null Intent or any result other
     * than RESULT_OK leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Handler handler = new Handler();
            // The update runs as a message posted to the Handler of the calling thread's Looper,
            // after this callback returns.
            handler.post(() -> {
                try {

                    goodsInput.setText(extras.getString("StringTitles"));
                    // The title is always shown, but the codes go to the tag and
                    // AgriSelectionManager only when longer than 2 chars, so a 1-char code keeps
                    // the previous goods code. A missing StringCodes extra throws after the title
                    // is set, and the catch swallows it.
                    if (extras.getString("StringCodes").length() > 2) {
                        goodsInput.setTag(extras.getString("StringCodes"));
                        AgriSelectionManager.getInstance().setGoodsCode(extras.getString("StringCodes"));
                    }

                } catch (Exception ignored) {


                }
            });
        }
    }
}
