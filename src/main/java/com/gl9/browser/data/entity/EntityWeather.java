/*
 * Holds one parsed weather reading and maps its numeric status code, by range, to a drawable
 * resource.
 */
package com.gl9.browser.data.entity;

import com.gl9.cloudBrowser.R;

public class EntityWeather {

    public String city;

    public int statusCode;

    public String statusText;

    public String temp;

    public int statusImageResID(){

        int imageID;

        // Ranges are checked in ascending order: 0-3 sunny, 4-9 cloudy, 10-20 rain, 21-25 snow,
        // 26-29 dust, 30-31 fog, 32-36 wind. Any other code, negative or above 36 such as 99,
        // falls back to sunny.
        if(statusCode >= 0 && statusCode <= 3){
            imageID = R.drawable.weather_sunny;

        } else if(statusCode >= 4 && statusCode <= 9) {
            imageID = R.drawable.weather_cloudy;

        } else if(statusCode >= 10 && statusCode <= 20){
            imageID = R.drawable.weather_rain;

        } else if(statusCode >= 21 && statusCode <= 25){
            imageID = R.drawable.weather_snow;

        } else if(statusCode >= 26 && statusCode <= 29) {
            imageID = R.drawable.weather_dust;

        } else if(statusCode >= 30 && statusCode <= 31) {
            imageID = R.drawable.weather_fog;

        } else if(statusCode >= 32 && statusCode <= 36) {
            imageID = R.drawable.weather_wind;

        } else {
            imageID = R.drawable.weather_sunny;
        }

        return imageID;
    }

}
