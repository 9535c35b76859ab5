/*
 * Serializable weather data for an outfit: an integer temperature and a weather-type label. The
 * label is mapped to a drawable for the weather icon. Outfit fills both values from its JSON, and
 * the favorite screen shows the icon next to the formatted temperature.
 */
package nl.bririlio.whattowear.model;

import android.util.Log;

import java.io.Serializable;

import nl.bririlio.whattowear.R;

public class WeatherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int temp;

    private String type;


    public int getTemp() {
        return temp;
    }


    public void setTemp(int temp) {
        this.temp = temp;
    }


    public String getType() {
        return type;
    }

    public int getIconResource() {
        return getIconResource(false);
    }

    public int getLightIconResource() {
        return getIconResource(true);
    }

    /**
     * The match is exact and case-sensitive against a fixed set of labels. Several labels share a
     * drawable: two map to cloudy, two to snow and two to windy. Any other label is logged under
     * the "Weather" tag and gets the sunny icon, so callers always receive a usable resource id.
     */
    protected int getIconResource(boolean light) {

        if (type.equals("Bewolkt")) {
            return R.drawable.ic_weather_cloudy;
        } else if (type.equals("Bliksem")) {
            return R.drawable.ic_weather_lightning;
        } else if (type.equals("IJzel")) {
            return R.drawable.ic_weather_sleet;
        } else if (type.equals("Mist")) {
            return R.drawable.ic_weather_mist;
        } else if (type.equals("Natte sneeuw")) {
            return R.drawable.ic_weather_snow;
        } else if (type.equals("Regen")) {
            return R.drawable.ic_weather_rain;
        } else if (type.equals("Sneeuw")) {
            return R.drawable.ic_weather_snow;
        } else if (type.equals("Storm")) {
            return R.drawable.ic_weather_windy;
        } else if (type.equals("Wind")) {
            return R.drawable.ic_weather_windy;
        } else if (type.equals("Wisselvallig")) {
            return R.drawable.ic_weather_rain_with_sun;
        } else if (type.equals("Zonnig")) {
            return R.drawable.ic_weather_sunny;
        } else if (type.equals("Zwaar bewolkt")) {
            return R.drawable.ic_weather_cloudy;
        } else {
            Log.d("Weather", "Weather icon missing: " + type);
            return R.drawable.ic_weather_sunny;
        }
    }


    public void setType(String type) {
        this.type = type;
    }
}
