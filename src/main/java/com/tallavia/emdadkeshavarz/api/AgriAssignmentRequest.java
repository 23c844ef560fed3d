/*
 * Fetches the assignment receipts for one agriId and userCode over Retrofit and reports them to a
 * ReceiptsCallback. The constructor stores the inputs and asks the network component to fill the
 * retrofit field, so loadAssignments can be called right after construction. The request runs
 * asynchronously, and the callback fires later from the enqueued call.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;
import com.tallavia.emdadkeshavarz.Models.ReceiptModel;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AgriAssignmentRequest {

    private Context context;
    /**
     * Set by the component call in the constructor and null until then, so loadAssignments depends
     * on that inject call having run.
     */
    @Inject
    Retrofit retrofit;
    private String userCode;
    private String agriId;
    private ResponseCallbacks.ReceiptsCallback callback;

    public AgriAssignmentRequest(Context context, ResponseCallbacks.ReceiptsCallback callback, String agriId, String userCode) {
        this.context = context;
        this.agriId = agriId;
        this.userCode = userCode;
        this.callback = callback;
        Application.getNetComponent().inject(this);
    }

    public void loadAssignments() {
        // A fresh ApiInterface proxy is created on each call. enqueue returns at once, and the
        // result arrives in one of the two handlers below.
        retrofit.create(ApiInterface.class)
                .AgriAssignment(agriId, userCode)
                .enqueue(new Callback<List<ReceiptModel>>() {
                    @Override
                    public void onResponse(Call<List<ReceiptModel>> call, Response<List<ReceiptModel>> response) {
                        // Non-2xx statuses pass the error body text to onError. A network
                        // failure passes a message of its own to onError.
                        try {
                            // Exceptions thrown here, whether from reading the error body or from
                            // inside the callback, are swallowed, and the caller then hears
                            // nothing more.
                            if (response.isSuccessful())
                                callback.onSuccess(response.body());
                            else
                                callback.onError(response.errorBody().string());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<List<ReceiptModel>> call, Throwable t) {
                        try {
                            callback.onError("خطا در ارتباط با سرور");
                        } catch (Exception e) {

                        }
                    }
                });
    }

}
