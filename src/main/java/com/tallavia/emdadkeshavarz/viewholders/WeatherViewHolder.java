/*
 * Binds the weather header's views to fields once, at creation, so the code that fills the header
 * can reach each view without searching. It holds three containers, six text views for the current
 * readings, and five images for the condition icon and the gauges. No values are set here.
 */
package com.tallavia.emdadkeshavarz.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallavia.emdadkeshavarz.R;

/**
 * The weather header of FeedAdapter (wheather_header), filled by WeatherLoader: current
 * conditions with their gauges, the forecast cells and the temperature graph.
 */
public class WeatherViewHolder extends RecyclerView.ViewHolder {
    /**
     * Found under the id ll_forcast; the cast makes the holder fail when it is built if the layout
     * uses another container type there.
     */
    public LinearLayout forecastLayout;
    /**
     * Only needs to be a ViewGroup, so the graph's container can be any layout type.
     */
    public ViewGroup graphLayout;
    /**
     * A plain View with no cast, so its type in the layout is free.
     */
    public View weatherLayout;
    public TextView txtTemperature, txtMinMax, txtCondition, txtHumidity, txtChill, txtWindSpeed;
    public ImageView imgWeather, imgWeatherGauge, imgHumidityGauge, imgDirectionGauge, imgWindSpeedGauge;

    public WeatherViewHolder(View itemView) {
        super(itemView);
        forecastLayout = (LinearLayout) itemView.findViewById(R.id.ll_forcast);
        graphLayout = (ViewGroup) itemView.findViewById(R.id.graphLayout);
        weatherLayout = itemView.findViewById(R.id.weatherLayout);
        txtTemperature = (TextView) itemView.findViewById(R.id.txtTemperature);
        txtMinMax = (TextView) itemView.findViewById(R.id.txtMinMax);
        txtCondition = (TextView) itemView.findViewById(R.id.txtCondition);
        txtHumidity = (TextView) itemView.findViewById(R.id.txtHumidity);
        txtChill = (TextView) itemView.findViewById(R.id.txtChill);
        txtWindSpeed = (TextView) itemView.findViewById(R.id.txtWindSpeed);
        imgWeather = (ImageView) itemView.findViewById(R.id.imgWeather);
        imgWeatherGauge = (ImageView) itemView.findViewById(R.id.imgWeatherGauge);
        imgHumidityGauge = (ImageView) itemView.findViewById(R.id.imgHumidityGauge);
        imgDirectionGauge = (ImageView) itemView.findViewById(R.id.imgDirectionGauge);
        imgWindSpeedGauge = (ImageView) itemView.findViewById(R.id.imgWindSpeedGauge);
    }
}
