/*
 * Loads one place's details by placeId and renders them as labeled rows into the given container,
 * hiding the progress bar once rendering ends. Only the first object of the returned JSON array is
 * read. Each of seven keys gets a row unless its value is empty or the text "null". Values longer
 * than 25 characters go into a TextViewEx row; shorter ones go into a tappable TextView row that
 * dials the phone or opens the website. Error statuses and network failures return without
 * touching the views, leaving the progress bar showing.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.TextViewEx;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class PlaceDetailsRequest {

    private Context context;
    /**
     * Filled by the app component in the constructor; loadDetails needs it set.
     */
    @Inject
    Retrofit retrofit;
    private String placeId;
    private ProgressBar progressBar;
    private LinearLayout container;

    public PlaceDetailsRequest(Context context, String placeId, ProgressBar progressBar, LinearLayout container) {
        this.context = context;
        this.placeId = placeId;
        this.progressBar = progressBar;
        this.container = container;
        Application.getAppComponent().inject(this);
    }

    /**
     * True for the empty string or the literal text "null", which is what a JSON null read through
     * getString comes back as.
     */
    private boolean isInvalidValue(String val) {
        return val.equals("") || val == null || val.equals("null");
    }

    public void loadDetails() {
        retrofit.create(ApiInterface.class)
                .PlaceDetails(placeId)
                .enqueue(new Callback<okhttp3.ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            if (!response.isSuccessful()) return;
                            if (response.toString().equals("[]")) {
                                AppUtils.getInstance().showMessage(context, "مجدد تلاش کنید /مشکل در دریافت اطلاعات");
                                return;
                            }
                            // Parsing failures land in the outer catch, which only logs, so the
                            // progress bar stays visible.
                            JSONArray jsonArray = new JSONArray(response.body().string());
                            try {
                                // headers and keys are paired by index and must keep the same
                                // length and order. A missing key makes getString throw, and the
                                // inner catch then shows its message and stops the loop, keeping
                                // the rows already added.
                                String[] headers = new String[]{"آدرس :", "تلفن :", "وب سایت :", "کد پستی :", "ساعات کاری :", "خدمات :", "توضیحات :"};
                                String[] keys = new String[]{"Address", "Phone", "Website", "ZipCode", "WorkingHours", "Services", "Description"};
                                for (int i = 0; i < headers.length; i++) {
                                    // v starts as null on each pass, so a skipped key leaves no
                                    // row behind from the previous pass.
                                    View v = null;
                                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // Long values go into the wrapping text view, short ones into a clickable one
                                    if (jsonArray.getJSONObject(0).getString(keys[i]).length() > 25) {
                                        // The length cut is strict: exactly 25 characters counts
                                        // as short, while 26 or more lands here.
                                        if (!isInvalidValue(jsonArray.getJSONObject(0).getString(keys[i]))) {
                                            v = inflater.inflate(R.layout.activity_place_details_item, null);
                                            TextViewEx txt = (TextViewEx) v.findViewById(R.id.txt_descriptionEx);
                                            try {
                                                String descriptionContent =
                                                        jsonArray.getJSONObject(0).getString(keys[i]);
                                                txt.setText(descriptionContent, true);
                                            } catch (Exception e) {
                                            }
                                            txt.setTypeface(Application.typeface);
                                            // Long rows are added here; short rows are added
                                            // further down.
                                            container.addView(v);
                                        }
                                    } else {
                                        if (!isInvalidValue(jsonArray.getJSONObject(0).getString(keys[i]))) {
                                            v = inflater.inflate(R.layout.activity_place_details_item2, null);
                                            final TextView txt = (TextView) v.findViewById(R.id.txt_description);
                                            txt.setClickable(true);
                                            try {
                                                txt.setText(jsonArray.getJSONObject(0).getString(keys[i]));
                                            } catch (Exception e) {
                                            }

                                            // Opens the website, or dials the phone number for any other value
                                            txt.setOnClickListener(v1 -> {
                                                try {
                                                    Intent intent = null;
                                                    if (!txt.getText().toString().equals(jsonArray.getJSONObject(0).getString("Website"))) {
                                                        intent = new Intent(Intent.ACTION_DIAL);
                                                        // The phone value is URI-encoded so that characters
                                                        // such as '+' or '#' survive in the tel: URI.
                                                        intent.setData(Uri.parse("tel:" + Uri.encode(jsonArray.getJSONObject(0).getString("Phone"))));
                                                        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context
                                                        // start the dial intent; the website intent is
                                                        // started without it.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    } else
                                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonArray.getJSONObject(0).getString("Website")));
                                                    // Any failure starting the activity, such as no app
                                                    // handling the intent, is swallowed.
                                                    PlaceDetailsRequest.this.context.startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            });
                                        }
                                        // v is null when the value was invalid, so nothing is
                                        // added.
                                        if (v != null) container.addView(v);
                                    }
                                    // Sets the header label matching keys[i] on the row just
                                    // built.
                                    try {
                                        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
                                        txtTitle.setTypeface(Application.typeface);
                                        txtTitle.setText(headers[i]);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.getInstance().showMessage(context, "خطا در برقراری ارتباط با سرور");
                            }
                            // Runs after the loop completes or after the inner catch, but not when
                            // parsing the body failed.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }
}
