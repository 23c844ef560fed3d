/*
 * Keeps the local categories table in step with the server. loadCategories fetches on the io
 * scheduler and delivers on the main thread. onNext hands the list to saveCategories, which stops
 * the swipe indicator and then, for each item, looks up its id and runs an UPDATE or an INSERT. A
 * shared attempts counter links repeated calls: each error adds one and re-runs loadCategories
 * until the limit, and a result or the final failure sets it back to zero. The constructor injects
 * retrofit, which must happen before loadCategories is called.
 */
package com.tallavia.emdadkeshavarz.api;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.Models.CategoryItem;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.List;

import javax.inject.Inject;

import retrofit2.Retrofit;

/**
 * Fetches categories from the API and upserts each one into the local categories table. The swipe
 * indicator stops when a result list arrives, or when the last attempt has failed.
 */
public class CategoryLoader {
    @Inject
    Retrofit retrofit;
    private Activity activity;
    SwipeRefreshLayout _swipe;
    /**
     * Counts consecutive failed requests; it lives on the instance, so a re-run started from
     * onError keeps counting where the last one stopped.
     */
    private int attempts;

    public CategoryLoader(Activity activity, SwipeRefreshLayout swipeRefreshLayout){
        this.activity = activity;
        _swipe=swipeRefreshLayout;
        // Fills retrofit; loadCategories dereferences it, so this must run before any load.
        Application.getAppComponent().inject(this);
    }

    public void loadCategories() {
        retrofit.create(ApiInterface.class)
                .Emdadactivity()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable stream) -> Observable.error(stream))
                .subscribe(new Observer<List<CategoryItem>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restarts the whole request from the beginning, with no delay, up to
                        // AppUtils.MAX_ATTEMPTS requests in all; then the swipe indicator stops.
                        if (++attempts < AppUtils.MAX_ATTEMPTS)
                            loadCategories();
                        else {
                            // Reset so the next loadCategories call starts with the full number of
                            // tries.
                            attempts = 0;
                            try {
                                _swipe.setRefreshing(false);
                            } catch (Exception x) {
                            }
                        }
                    }

                    @Override
                    public void onNext(List<CategoryItem> categories) {
                        // A delivered list, even an empty one, ends the retry run.
                        attempts = 0;
                        saveCategories(categories);

                    }

                    private void saveCategories(List<CategoryItem> categories) {
                        try {
                            // Stopped before the list is checked, so a null or empty list still
                            // ends the indicator; any exception from this call is ignored.
                            _swipe.setRefreshing(false);
                        } catch (Exception e) {
                        }
                        // Any exception ends the loop; rows already written stay, and no
                        // transaction groups them.
                        try {
                            if (categories != null && categories.size() > 0) {
                                for (CategoryItem catItem : categories) {
                                    Cursor cursor = Application.database.rawQuery(
                                            "SELECT id FROM categories WHERE id = ?",
                                            new String[]{String.valueOf(catItem.getCode())});

                                    // Update the row if the category already exists, otherwise insert it
                                    String query;
                                    Object[] args;
                                    if (cursor.getCount() > 0) {
                                        query = "UPDATE categories SET " +
                                                "parent_id=? , " +
                                                "name =? , " +
                                                "has_child=? , " +
                                                "image_url=?  " +
                                                "WHERE id = ?";
                                        // Argument order follows the placeholders: the four SET
                                        // values first, then the id for WHERE. String.valueOf
                                        // turns a null value into the text null.
                                        args = new Object[]{String.valueOf(catItem.getParentCode()),
                                                String.valueOf(catItem.getName()),
                                                String.valueOf(catItem.getHasChild()),
                                                String.valueOf(catItem.getImageUrl()),
                                                String.valueOf(catItem.getCode())};
                                    } else {
                                        query = "INSERT INTO categories (id,parent_id,name,has_child,image_url)" +
                                                "VALUES(?,?,?,?,?)";
                                        args = new Object[]{String.valueOf(catItem.getCode()),
                                                String.valueOf(catItem.getParentCode()),
                                                String.valueOf(catItem.getName()),
                                                String.valueOf(catItem.getHasChild()),
                                                String.valueOf(catItem.getImageUrl())};
                                    }
                                    // Closed before the write, so each item's cursor is released
                                    // before the next lookup.
                                    cursor.close();

                                    Application.database.execSQL(query, args);
                                }
                            }
                        } catch (Exception e) {}
                    }
                });
    }
}
