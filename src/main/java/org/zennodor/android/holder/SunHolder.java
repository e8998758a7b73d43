/*
 * Holds three Calendar references for sunrise, sunset and the next sunrise, set once; the
 * constructor takes tomorrow's sunrise before sunset.
 */
package org.zennodor.android.holder;

import java.util.Calendar;

public class SunHolder {

    private Calendar sunrise, sunset, sunriseTomorrow;

    public SunHolder(Calendar sunrise, Calendar sunriseTomorrow, Calendar sunset) {
        this.sunrise = sunrise;
        this.sunriseTomorrow = sunriseTomorrow;
        this.sunset = sunset;
    }

    public Calendar getSunrise() {
        return sunrise;
    }

    public Calendar getSunriseTomorrow() {
        return sunriseTomorrow;
    }

    public Calendar getSunset() {
        return sunset;
    }

}
