/*
 * Fetches the weather for location and fills a WeatherViewHolder from the JSON array returned.
 * Entry 0 sets the current texts and four gauges that rotateImage animates, later entries become
 * forecast tiles, and entries 1 to 4 feed one graph of highs and one of lows. Parsing runs only
 * while the forecast row is empty. Either outcome stops the refresh indicator, but only a response
 * makes the weather layout visible. The constructor injects retrofit, imageLoader and
 * displayOptions, which loadWeather needs.
 */
package com.tallavia.emdadkeshavarz.api;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.Interfaces.ApiInterface;
import com.tallavia.emdadkeshavarz.R;
import com.tallavia.emdadkeshavarz.Weather.DataPoint;
import com.tallavia.emdadkeshavarz.Weather.GraphView;
import com.tallavia.emdadkeshavarz.Weather.GraphView2;
import com.tallavia.emdadkeshavarz.viewholders.WeatherViewHolder;
import com.tallavia.emdadkeshavarz.di.AppUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class WeatherLoader {
    @Inject
    Retrofit retrofit;
    @Inject
    DisplayImageOptions displayOptions;
    @Inject
    ImageLoader imageLoader;

    /**
     * location is what the request sends; city only prefixes the temperature text.
     */
    private Context context;
    private String city, location;
    /**
     * Supplies every view filled below, including forecastLayout, whose child count decides
     * whether a response is parsed at all.
     */
    private WeatherViewHolder binding;
    private SwipeRefreshLayout refreshLayout;

    public WeatherLoader(Context context, String city, String location, WeatherViewHolder binding, SwipeRefreshLayout refreshLayout) {
        this.context = context;
        this.city = city;
        this.location = location;
        this.binding = binding;
        this.refreshLayout = refreshLayout;
        // Fills retrofit, imageLoader and displayOptions; loadWeather uses all three.
        Application.getAppComponent().inject(this);
    }

    // Converts Persian digits to ASCII digits
    public static String toEnglishDigits(String digits) {
        // Example: "۲۵" becomes "25", and other characters pass through. A null input throws on
        // replace, the catch ignores it, and null is returned.
        try {
            digits = digits.replace("۰", "0");
            digits = digits.replace("۱", "1");
            digits = digits.replace("۲", "2");
            digits = digits.replace("۳", "3");
            digits = digits.replace("۴", "4");
            digits = digits.replace("۵", "5");
            digits = digits.replace("۶", "6");
            digits = digits.replace("۷", "7");
            digits = digits.replace("۸", "8");
            digits = digits.replace("۹", "9");
        } catch (Exception ex) {
        }
        return digits;
    }

    /**
     * Animates imageView from 0 to angle degrees about its centre over one second, then sets its
     * rotation so it stays at angle once the animation ends.
     */
    private static void rotateImage(int angle, final ImageView imageView) {
        // Without this reset, an earlier call's rotation would combine with the new animation.
        imageView.setRotation(0);
        RotateAnimation rotate = new RotateAnimation(0, angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(0);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation only changes how the view is drawn; this makes the final angle
                // hold afterwards.
                imageView.setRotation(angle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(rotate);
    }

    public void loadWeather() {
        Call<ResponseBody> call = retrofit.create(ApiInterface.class).Weather(location);
        call.enqueue(new Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(Call<okhttp3.ResponseBody> call, Response<okhttp3.ResponseBody> response) {
                // A non-2xx response skips parsing but still reaches the refresh stop and the
                // visibility change at the end.
                if (response.isSuccessful()) {
                    try {
                        // Tiles are built only into an empty row, so a repeated successful load
                        // adds no duplicates; such a load also leaves the current values as they
                        // were.
                        if (binding.forecastLayout.getChildCount() == 0) {
                            // The body text is read once here, and every field below comes from
                            // this array.
                            JSONArray array = new JSONArray(response.body().string());
                            try {
                                binding.txtTemperature.setText(city + " °" + array.getJSONObject(0).getString("CurrentTemperature"));
                                imageLoader.displayImage(array.getJSONObject(0).getString("WeatherImage"), binding.imgWeather, displayOptions);

                                // The position just past the last slash, where the image file name
                                // begins.
                                int index = array.getJSONObject(0).getString("WeatherImage").lastIndexOf("/") + 1;
                                String str = array.getJSONObject(0).getString("WeatherImage");
                                // Worked example: a name ending in 25.png gives 25 * 2 * 2.4 =
                                // 120.0, which becomes the text 120.0 and then 120 degrees. A name
                                // that is not a whole number throws, and the inner catch leaves
                                // every later field unset.
                                int rotateVal = (int) Double.parseDouble(
                                        String.valueOf(Integer.parseInt(str.substring(index, str.length()).replace(".png", "")) * 2 * 2.4));
                                rotateImage(rotateVal, binding.imgWeatherGauge);
                                // The two escaped strings are fixed labels placed before the low
                                // and the high.
                                binding.txtMinMax.setText("\u06a9\u0645\u06cc\u0646\u0647 °" + array.getJSONObject(0).getString("LowTemperature") + "  " + "\u0628\u06cc\u0634\u06cc\u0646\u0647 °" + array.getJSONObject(0).getString("HighTemperature"));

                                binding.txtCondition.setText(array.getJSONObject(0).getString("Condition"));
                                binding.txtHumidity.setText(array.getJSONObject(0).getString("Humidity") + " %");

                                // A humidity of 50 gives 50 * 1.8 = 90.0, cast to 90 degrees.
                                rotateVal = (int) (Integer.parseInt(array.getJSONObject(0).getString("Humidity")) * 1.8);
                                rotateImage(rotateVal, binding.imgHumidityGauge);
                                binding.txtChill.setText(array.getJSONObject(0).getString("Chill") + " C°");

                                // Direction is used as the rotation angle unchanged, with no
                                // scaling.
                                rotateVal = Integer.parseInt(array.getJSONObject(0).getString("Direction"));
                                rotateImage(rotateVal, binding.imgDirectionGauge);
                                binding.txtWindSpeed.setText(array.getJSONObject(0).getString("Speed") + " (\u0645\u062a\u0631\u0628\u0631\u062b\u0627\u0646\u06cc\u0647)");

                                // Speed may hold Persian digits, so it is converted before
                                // parsing; "۱۰" gives 10 * 1.8 = 18 degrees. The text set above
                                // shows Speed unconverted.
                                rotateVal = (int) (Double.parseDouble(toEnglishDigits(array.getJSONObject(0).getString("Speed"))) * 1.8);
                                rotateImage(rotateVal, binding.imgWindSpeedGauge);

                                // Runs from the last entry down to index 1 and leaves out entry 0,
                                // which fills the current view; with five entries the tiles come
                                // in the order 4, 3, 2, 1.
                                for (int i = array.length() - 1; i > 0; i--) {
                                    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View v = vi.inflate(R.layout.item_weather_header, null);
                                    // Zero width with a weight of 0.25 makes the tiles share the
                                    // row equally, so four of them fill it.
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.25f);
                                    // The view was inflated with no parent, so its params are set
                                    // here before it is added.
                                    v.setLayoutParams(param);
                                    binding.forecastLayout.addView(v);

                                    TextView txt_condition = (TextView) v.findViewById(R.id.txt_condition);
                                    TextView txt_temp = (TextView) v.findViewById(R.id.txt_temp);
                                    ImageView img_weather = (ImageView) v.findViewById(R.id.img_weather);

                                    // Each field has its own try, so a missing key leaves the rest
                                    // of the tile filled.
                                    try {
                                        imageLoader.displayImage(array.getJSONObject(i).getString("WeatherImage"), img_weather, displayOptions);
                                    } catch (Exception e) {
                                    }

                                    try {
                                        txt_condition.setText(array.getJSONObject(i).getString("Condition"));
                                    } catch (Exception e) {
                                    }

                                    try {
                                        txt_temp.setText(array.getJSONObject(i).getString("LowTemperature") + "° / " +
                                                array.getJSONObject(i).getString("HighTemperature") + "°");
                                    } catch (Exception e) {
                                    }
                                }

                                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.graphview, null);
                                // Unlike the forecast row, the graph area is cleared and rebuilt
                                // each time this block runs.
                                binding.graphLayout.removeAllViews();
                                binding.graphLayout.addView(v);

                                GraphView gv_main = (GraphView) v.findViewById(R.id.my_gv_main);
                                GraphView2 gv_main2 = (GraphView2) v.findViewById(R.id.my_gv_main2);
                                ArrayList<DataPoint> dataPoints = new ArrayList<>();
                                // Reads entries 4 down to 1, so the array needs at least five
                                // entries; with fewer, getJSONObject throws and the inner catch
                                // leaves the graphs unset. Appending .0f makes "25" parse as 25.0,
                                // so the text must be a whole number.
                                dataPoints.add(new DataPoint(
                                    array.getJSONObject(4).getString("DayOfWeek"),
                                             Float.parseFloat(toEnglishDigits(array.getJSONObject(4).getString("HighTemperature")) + ".0f")));
                                dataPoints.add(new DataPoint(
                                    array.getJSONObject(3).getString("DayOfWeek"),
                                             Float.parseFloat(toEnglishDigits(array.getJSONObject(3).getString("HighTemperature")) + ".0f")));
                                dataPoints.add(new DataPoint(
                                    array.getJSONObject(2).getString("DayOfWeek"),
                                             Float.parseFloat(toEnglishDigits(array.getJSONObject(2).getString("HighTemperature")) + ".0f")));
                                dataPoints.add(new DataPoint(
                                    array.getJSONObject(1).getString("DayOfWeek"),
                                             Float.parseFloat(toEnglishDigits(array.getJSONObject(1).getString("HighTemperature")) + ".0f")));
                                gv_main.setItems(dataPoints);

                                ArrayList<DataPoint> dataPoints2 = new ArrayList<>();
                                // Lows come in the same 4-to-1 order as the highs, with empty
                                // labels.
                                dataPoints2.add(new DataPoint("", Float.parseFloat(toEnglishDigits(array.getJSONObject(4).getString("LowTemperature")) + ".0f")));
                                dataPoints2.add(new DataPoint("", Float.parseFloat(toEnglishDigits(array.getJSONObject(3).getString("LowTemperature")) + ".0f")));
                                dataPoints2.add(new DataPoint("", Float.parseFloat(toEnglishDigits(array.getJSONObject(2).getString("LowTemperature")) + ".0f")));
                                dataPoints2.add(new DataPoint("", Float.parseFloat(toEnglishDigits(array.getJSONObject(1).getString("LowTemperature")) + ".0f")));
                                gv_main2.setItems(dataPoints2);

                                // Applies the app font to the newly added graph views.
                                AppUtils.getInstance().applyFont(context, binding.graphLayout);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the body cannot be read or is not a JSON array; errors
                        // inside the inner block are swallowed there instead.
                        e.printStackTrace();
                    }
                }

                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                // Shown after every response, including non-2xx ones and failed parses.
                binding.weatherLayout.setVisibility(View.VISIBLE);
            }

            // Transport failures stop the refresh indicator and say so; the layout's visibility is
            // not changed.
            @Override
            public void onFailure(Call<okhttp3.ResponseBody> call, Throwable t) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                }
                AppUtils.getInstance().showMessage(context, "خطا در ارتباط با سرور");
            }
        });
    }
}
