package com.tallavia.emdadkeshavarz.Interfaces;

import com.tallavia.emdadkeshavarz.Models.EmdadMarket.ParentModel;
import com.tallavia.emdadkeshavarz.Models.PlaceFeedItem;
import com.tallavia.emdadkeshavarz.Models.ProvinceItem;
import com.tallavia.emdadkeshavarz.Models.ReceiptModel;
import com.tallavia.emdadkeshavarz.Models.UnitItem;
import com.tallavia.emdadkeshavarz.Models.UnitTypeItem;

import java.util.List;

/**
 * The callbacks through which the loaders in api/ and product/ hand their results to the screens.
 * The loaders call every method but onProgress inside try/catch, so those may throw.
 */
public interface ResponseCallbacks {

    /**
     * A response body as text, or an error text.
     */
    interface JsonCallback {
        void onSuccess(String response) throws Exception;

        void onError(String message) throws Exception;
    }

    interface MarketCallback {
        void onResult(List<ParentModel> parents) throws Exception;

        void onError(String message) throws Exception;
    }

    /**
     * The product as JSON text, with the image ids and the similar products taken from it, or an
     * error text.
     */
    interface ProductInfoCallback {
        void onDataLoaded(String productInfo, String imageIds, String similarProducts) throws Exception;

        void onError(String message) throws Exception;
    }

    interface UnitListCallback {
        void onLoaded(List<UnitItem> units) throws Exception;

        void onError(String message) throws Exception;
    }

    interface UnitTypeListCallback {
        void onLoaded(List<UnitTypeItem> unitTypes) throws Exception;
    }

    interface ProvinceListCallback {
        void onLoaded(List<ProvinceItem> provinces) throws Exception;
    }

    interface ReceiptsCallback {
        void onSuccess(List<ReceiptModel> receipts) throws Exception;

        void onError(String message) throws Exception;
    }

    interface PlaceFeedCallback {
        void onSuccess(List<PlaceFeedItem> places) throws Exception;

        void onError(String message) throws Exception;
    }

    interface PlaceRegistrationCallback {
        void onSuccess(String message) throws Exception;

        void onError(String message) throws Exception;
    }

    /**
     * Called by ProgressRequestBody for every chunk it writes: bytesWritten is the size of that
     * chunk, not a running total.
     */
    interface UploadProgressListener {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
