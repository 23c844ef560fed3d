/*
 * Lets the user pick goods for the current service code and hands the picks back to the calling
 * screen. Retrofit is injected in onCreate before loadGoods runs. The reply fills goodsItems for
 * the adapter to show, and the adapter's check and uncheck callbacks keep selectedCodes and
 * selectedTitles as comma-terminated lists. Submitting puts both strings into the result Intent
 * under StringCodes and StringTitles, sets RESULT_OK and finishes.
 */
package com.tallavia.emdadkeshavarz.Activities.AgriServices;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tallavia.emdadkeshavarz.Activities.BaseActivity;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.DialogSelectionListener;
import com.tallavia.emdadkeshavarz.Models.DialogDetailedModel;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.adapter.DialogAdapter;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DialogDetailedFilterDialog extends BaseActivity {
    @Inject
    Retrofit retrofit;

    private RecyclerView goodsList;
    private DialogAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private Button submitButton;
    /**
     * Passed to the adapter; loadGoods changes it in place and then calls the adapter's notify
     * methods so the change is shown.
     */
    private List<DialogDetailedModel> goodsItems=new ArrayList<>();
    /**
     * Both start empty, and every entry ends with a comma. The returned strings therefore carry a
     * trailing comma, or are empty when nothing was picked.
     */
    private String selectedTitles="",selectedCodes="";
    private void initViews(){
        goodsList=(RecyclerView)findViewById(R.id.rv1);
        goodsList.setHasFixedSize(true);
        layoutManager=new LinearLayoutManager(this);
        goodsList.setLayoutManager(layoutManager);
        adapter = new DialogAdapter(goodsItems, new DialogSelectionListener() {
            @Override
            public void onItemChecked(DialogDetailedModel model) {
                // Appends on every check. Checking code 12 and then code 3 gives "12,3,", and
                // unchecking 3 afterwards leaves "12,".
                selectedCodes += model.getCode() + ",";
                selectedTitles += model.getName() + ",";
            }
            @Override
            public void onItemUnchecked(DialogDetailedModel model) {
                if (model.getIschecked().equals("2")) {
                    model.setIschecked("0");
                }
                model.setIschecked("0");
                // replaceAll removes every whole entry "code," (one at the start or after a comma),
                // so a code appended twice is removed in one uncheck and a longer code ending in
                // it is kept.
                selectedCodes = selectedCodes.replaceAll("(?<=^|,)" + Pattern.quote(model.getCode() + ","), "");
                selectedTitles = selectedTitles.replaceAll("(?<=^|,)" + Pattern.quote(model.getName() + ","), "");
            }
        });
        goodsList.setAdapter(adapter);
        progressBar=(ProgressBar) findViewById(R.id.pb_dialog_detailed);
        submitButton=(Button)findViewById(R.id.btn_submit);
    }
    private void loadGoods(){
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<List<DialogDetailedModel>> call = apiService.GetGoods(com.tallavia.emdadkeshavarz.Interfaces.AgriSelectionManager.getInstance().getServiceCode());
        call.enqueue(new Callback<List<DialogDetailedModel>>() {
            @Override
            public void onResponse(Call<List<DialogDetailedModel>> call, Response<List<DialogDetailedModel>> response) {
                if (response.isSuccessful()) {
                    try {
                        // Drops the current last entry, if there is one, before the new items are
                        // added. On an empty list remove(-1) throws and the catch ignores it.
                        goodsItems.remove(goodsItems.size() - 1);
                        adapter.notifyItemRemoved(goodsItems.size());
                    } catch (Exception e) { }
                    try {
                        // An empty reply keeps the list unchanged and shows a not-found message;
                        // the progress bar is hidden either way.
                        if(response.body().size()>0) {
                            for (DialogDetailedModel model : response.body()) {
                                goodsItems.add(model);
                            }
                            adapter.notifyDataSetChanged();
                        }else
                            AppUtils.getInstance().showMessage(DialogDetailedFilterDialog.this, "موردی یافت نشد!");
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                } else {
                    try {

                        progressBar.setVisibility(View.GONE);
                        // The HTTP error body is read as text and shown as the message.
                        AppUtils.getInstance().showMessage(DialogDetailedFilterDialog.this,response.errorBody().string());

                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Call<List<DialogDetailedModel>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                AppUtils.getInstance().showMessage(DialogDetailedFilterDialog.this, "خطا در ارتباط با سرور");
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_detailed);
        // Must come before loadGoods, which calls retrofit.create.
        Application.getComponent().inject(this);
        initViews();
        submitButton.setOnClickListener(l->{
            // The Intent exists only to carry the two selection strings back through setResult.
            final Intent intent = new Intent();
            intent.putExtra("StringTitles",selectedTitles);
            intent.putExtra("StringCodes",selectedCodes);
            setResult(RESULT_OK, intent);
            finish();
        });
        loadGoods();
    }
}
