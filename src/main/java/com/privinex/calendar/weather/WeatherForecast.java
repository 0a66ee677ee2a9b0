/*
 * Holds one day's forecast as the raw strings it was built with and turns its numeric weather code
 * into a drawable resource id. The constructor stores every value unchanged and the getters hand
 * them back. isValid checks that the three fields it needs are non-empty. getWeatherIconResId
 * parses the code text and picks an icon through a fixed switch. getDefaultIconResId exposes the
 * same drawable the switch falls back to, so callers can show it before any forecast exists or
 * compare a result against it.
 */
package com.privinex.calendar.weather;

import android.graphics.drawable.Drawable;

import com.privinex.calendar.R;

public class WeatherForecast
{
    /**
     * All values are kept as text exactly as given; nothing here parses temperatures,
     * precipitation or wind speed.
     */
    private String date;
    private String dayLabel;
    private String precipitation;
    private String maxTemp;
    private String minTemp;
    private String iconUrl;
    private String windSpeed;
    /**
     * Decimal text of the forecast code; it is parsed only in getWeatherIconResId and checked for
     * emptiness in isValid.
     */
    private String weatherCode;

    private Drawable icon = null;

    /**
     * Takes the values in this order and stores them without checks, so null or empty strings are
     * accepted here and only affect isValid or the icon lookup later.
     */
    public WeatherForecast(String date, String dayLabel,
            String precipitation, String maxTemp, String minTemp,
            String iconUrl, String windSpeed, String weatherCode)
    {
        this.date = date;
        this.dayLabel = dayLabel;
        this.precipitation = precipitation;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.iconUrl = iconUrl;
        this.windSpeed = windSpeed;
        this.weatherCode = weatherCode;
    }

    /**
     * Each getter returns the stored string unchanged, which may be null.
     */
    public String getMinTemp()
    {
        return minTemp;
    }

    public String getMaxTemp()
    {
        return maxTemp;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getWindSpeed()
    {
        return windSpeed;
    }

    public String getWeatherCode()
    {
        return weatherCode;
    }

    public String getDate()
    {
        return date;
    }

    public String getDayLabel()
    {
        return dayLabel;
    }

    public String getPrecipitation()
    {
        return precipitation;
    }

    /**
     * True only when weatherCode, minTemp and precipitation are all non-null and non-empty;
     * maxTemp, date, dayLabel, iconUrl and windSpeed are not checked, so a null maxTemp still
     * counts as valid. Example: code "200", minTemp "3", precipitation "" gives false.
     */
    public boolean isValid()
    {
        return !(weatherCode == null || weatherCode.length() <= 0
                || minTemp == null || minTemp.length() <= 0
                || precipitation == null || precipitation.length() <= 0);
    }

    /**
     * Maps the stored code to an R.drawable id with three kinds of outcome: a listed code gives
     * its icon, codes 119 and 125 give 0, and any other value, including a null or empty code,
     * gives cf_weather_still_get.
     */
    public int getWeatherIconResId()
    {
        int weatherIconId = 0;

        // This local int shadows the field of the same name, so the field is read through this. It
        // stays 0 when the text is null or empty, and 0 has no case, so that path reaches default.
        int weatherCode = 0;
        // Integer.valueOf parses base-10 text and is unboxed to int; leading zeros are accepted
        // ("0302" becomes 302), but text with spaces or letters throws NumberFormatException,
        // which this method does not catch.
        if (this.weatherCode != null && this.weatherCode.length() >= 1)
            weatherCode = Integer.valueOf(this.weatherCode);

        // Worked example: code "302" parses to 302 and selects weather_rain_sometimes_cloudy;
        // "305" parses to 305, matches no case and returns the default drawable.
        switch (weatherCode)
        {
            // Codes 100 to 132, plus 140, 160, 170 and 181, map to drawables whose names start
            // with weather_sunny. Several codes share one icon; for example 102, 103, 106 and 107
            // all give weather_sunny_sometimes_rain_noon. 109 is not listed and falls to default.
            case 100:
                weatherIconId = R.drawable.weather_sunny_noon;
                break;
            case 101:
                weatherIconId = R.drawable.weather_sunny_sometimes_cloudy_noon;
                break;
            case 102:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 103:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 104:
                weatherIconId = R.drawable.weather_sunny_sometimes_snow_noon;
                break;
            case 105:
                weatherIconId = R.drawable.weather_sunny_sometimes_snow_noon;
                break;
            case 106:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 107:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 108:
                weatherIconId = R.drawable.weather_sunny_sometimes_thunder_noon;
                break;
            case 110:
                weatherIconId = R.drawable.weather_sunny_later_cloudy_noon;
                break;
            case 111:
                weatherIconId = R.drawable.weather_sunny_later_cloudy_noon;
                break;
            // 112, 113, 114, 118 and 126 to 128 all give weather_sunny_later_rain_noon.
            case 112:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 113:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 114:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 115:
                weatherIconId = R.drawable.weather_sunny_later_snow_noon;
                break;
            case 116:
                weatherIconId = R.drawable.weather_sunny_later_snow_noon;
                break;
            case 117:
                weatherIconId = R.drawable.weather_sunny_later_snow_noon;
                break;
            case 118:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            // 119 returns 0 rather than a drawable, unlike unknown codes, so a caller must handle
            // a zero id itself.
            case 119:
                weatherIconId = 0;
                break;
            case 120:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 121:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 122:
                weatherIconId = R.drawable.weather_sunny_sometimes_rain_noon;
                break;
            case 123:
                weatherIconId = R.drawable.weather_sunny_sometimes_thunder_noon;
                break;
            // 124 and 129 to 131 give weather_sunny_noon, the same icon as 100.
            case 124:
                weatherIconId = R.drawable.weather_sunny_noon;
                break;
            // 125 is the only other code that yields 0 instead of the default icon.
            case 125:
                weatherIconId = 0;
                break;
            case 126:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 127:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 128:
                weatherIconId = R.drawable.weather_sunny_later_rain_noon;
                break;
            case 129:
                weatherIconId = R.drawable.weather_sunny_noon;
                break;
            case 130:
                weatherIconId = R.drawable.weather_sunny_noon;
                break;
            case 131:
                weatherIconId = R.drawable.weather_sunny_noon;
                break;
            case 132:
                weatherIconId = R.drawable.weather_sunny_sometimes_cloudy_noon;
                break;
            // These isolated codes sit outside the 100 to 132 run but still map to sunny
            // drawables.
            case 140:
                weatherIconId = R.drawable.weather_sunny_sometimes_thunder_noon;
                break;
            case 160:
                weatherIconId = R.drawable.weather_sunny_sometimes_snow_noon;
                break;
            case 170:
                weatherIconId = R.drawable.weather_sunny_sometimes_snow_noon;
                break;
            case 181:
                weatherIconId = R.drawable.weather_sunny_later_snow_noon;
                break;
            // Codes 200 to 231, plus 240, 250, 260, 270 and 281, map to drawables whose names
            // start with weather_cloudy; 200, 209, 227 and 231 all give plain weather_cloudy.
            case 200:
                weatherIconId = R.drawable.weather_cloudy;
                break;
            case 201:
                weatherIconId = R.drawable.weather_cloudy_sometimes_sunny_noon;
                break;
            case 202:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 203:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 204:
                weatherIconId = R.drawable.weather_cloudy_sometimes_snow;
                break;
            case 205:
                weatherIconId = R.drawable.weather_cloudy_sometimes_snow;
                break;
            case 206:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 207:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 208:
                weatherIconId = R.drawable.weather_cloudy_sometimes_thunder;
                break;
            case 209:
                weatherIconId = R.drawable.weather_cloudy;
                break;
            // 210 and 211 share weather_cloudy_later_sunny_noon, and 219 is the only code giving
            // weather_cloudy_later_thunder.
            case 210:
                weatherIconId = R.drawable.weather_cloudy_later_sunny_noon;
                break;
            case 211:
                weatherIconId = R.drawable.weather_cloudy_later_sunny_noon;
                break;
            case 212:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 213:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 214:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 215:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 216:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 217:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 218:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 219:
                weatherIconId = R.drawable.weather_cloudy_later_thunder;
                break;
            case 220:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 221:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 222:
                weatherIconId = R.drawable.weather_cloudy_sometimes_rain;
                break;
            case 223:
                weatherIconId = R.drawable.weather_cloudy_sometimes_sunny_noon;
                break;
            case 224:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 225:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 226:
                weatherIconId = R.drawable.weather_cloudy_later_rain;
                break;
            case 227:
                weatherIconId = R.drawable.weather_cloudy;
                break;
            case 228:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 229:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 230:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            case 231:
                weatherIconId = R.drawable.weather_cloudy;
                break;
            case 240:
                weatherIconId = R.drawable.weather_cloudy_sometimes_thunder;
                break;
            case 250:
                weatherIconId = R.drawable.weather_cloudy_sometimes_snow;
                break;
            case 260:
                weatherIconId = R.drawable.weather_cloudy_sometimes_snow;
                break;
            case 270:
                weatherIconId = R.drawable.weather_cloudy_sometimes_snow;
                break;
            case 281:
                weatherIconId = R.drawable.weather_cloudy_later_snow;
                break;
            // Codes 300 to 329 map to weather_rain drawables, with gaps such as 305, 307, 310,
            // 312, 318 and 319 left to default. 308 is the only code here giving
            // weather_rain_heavy.
            case 300:
                weatherIconId = R.drawable.weather_rain;
                break;
            case 301:
                weatherIconId = R.drawable.weather_rain_sometimes_sunny_noon;
                break;
            case 302:
                weatherIconId = R.drawable.weather_rain_sometimes_cloudy;
                break;
            case 303:
                weatherIconId = R.drawable.weather_rain_sometimes_snow;
                break;
            case 304:
                weatherIconId = R.drawable.weather_rain;
                break;
            case 306:
                weatherIconId = R.drawable.weather_rain;
                break;
            case 308:
                weatherIconId = R.drawable.weather_rain_heavy;
                break;
            case 309:
                weatherIconId = R.drawable.weather_rain_sometimes_snow;
                break;
            // 311, 316, 320 and 323 to 325 all give weather_rain_later_sunny_noon.
            case 311:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 313:
                weatherIconId = R.drawable.weather_rain_later_cloudy;
                break;
            case 314:
                weatherIconId = R.drawable.weather_rain_later_snow;
                break;
            case 315:
                weatherIconId = R.drawable.weather_rain_later_snow;
                break;
            case 316:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 317:
                weatherIconId = R.drawable.weather_rain_later_cloudy;
                break;
            case 320:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 321:
                weatherIconId = R.drawable.weather_rain_later_cloudy;
                break;
            case 322:
                weatherIconId = R.drawable.weather_rain_sometimes_snow;
                break;
            case 323:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 324:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 325:
                weatherIconId = R.drawable.weather_rain_later_sunny_noon;
                break;
            case 326:
                weatherIconId = R.drawable.weather_rain_later_snow;
                break;
            case 327:
                weatherIconId = R.drawable.weather_rain_later_snow;
                break;
            case 328:
                weatherIconId = R.drawable.weather_rain;
                break;
            case 329:
                weatherIconId = R.drawable.weather_rain;
                break;
            // 340 and 350 sit in the 3xx range but map to weather_snow and weather_thunder, not to
            // a rain drawable.
            case 340:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 350:
                weatherIconId = R.drawable.weather_thunder;
                break;
            case 361:
                weatherIconId = R.drawable.weather_snow_later_sunny_noon;
                break;
            case 371:
                weatherIconId = R.drawable.weather_snow_later_cloudy;
                break;
            // Codes 400 to 450 map to weather_snow drawables; 404, 408, 410 and 412 are unlisted
            // and take the default branch, and only 406 and 407 give weather_snow_heavy.
            case 400:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 401:
                weatherIconId = R.drawable.weather_snow_sometimes_sunny_noon;
                break;
            case 402:
                weatherIconId = R.drawable.weather_snow_sometimes_cloudy;
                break;
            case 403:
                weatherIconId = R.drawable.weather_snow_sometimes_rain;
                break;
            case 405:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 406:
                weatherIconId = R.drawable.weather_snow_heavy;
                break;
            case 407:
                weatherIconId = R.drawable.weather_snow_heavy;
                break;
            case 409:
                weatherIconId = R.drawable.weather_snow_sometimes_rain;
                break;
            case 411:
                weatherIconId = R.drawable.weather_snow_later_sunny_noon;
                break;
            case 413:
                weatherIconId = R.drawable.weather_snow_later_cloudy;
                break;
            case 414:
                weatherIconId = R.drawable.weather_snow_later_rain;
                break;
            case 420:
                weatherIconId = R.drawable.weather_snow_later_sunny_noon;
                break;
            case 421:
                weatherIconId = R.drawable.weather_snow_later_cloudy;
                break;
            case 422:
                weatherIconId = R.drawable.weather_snow_later_rain;
                break;
            case 423:
                weatherIconId = R.drawable.weather_snow_later_rain;
                break;
            // 424 to 427 and 450 all give plain weather_snow, like 400 and 405.
            case 424:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 425:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 426:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 427:
                weatherIconId = R.drawable.weather_snow;
                break;
            case 450:
                weatherIconId = R.drawable.weather_snow;
                break;
            // Reached for every unlisted value, including 0 from a missing code and any negative
            // number, so only 119 and 125 produce 0.
            default:
                weatherIconId = R.drawable.cf_weather_still_get;
                break;
        }

        return weatherIconId;
    }

    /**
     * Static so it can be used without a forecast. It returns the same drawable as the default
     * branch, and no listed code maps to it, so a matching result means the code was missing or
     * unlisted.
     */
    public static int getDefaultIconResId()
    {
        return R.drawable.cf_weather_still_get;
    }

}
