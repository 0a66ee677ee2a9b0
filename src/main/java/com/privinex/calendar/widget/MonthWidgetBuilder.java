/*
 * Builds the whole RemoteViews of the month widget in one pass inside the constructor, then hands
 * it to the caller through RemoteViewsCallback.onViewsReady as the last step. The constructor
 * first settles the state the later steps read: the weekday label set, whether the default locale
 * is Japanese, today's forecast and whether weather is used. It then applies the theme and binds
 * the header click targets. Last it writes the year and month header, the weekday row and a
 * 38-cell day grid that starts at the week holding the 1st. Every helper writes into the single
 * views field, and the caller receives the finished views only through the callback.
 */
package com.privinex.calendar.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RemoteViews;

import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.event.Schedules;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.stamp.StampManager;
import com.privinex.calendar.theme.Theme;
import com.privinex.calendar.util.DateUtil;
import com.privinex.calendar.weather.WeatherForecast;
import com.privinex.calendar.weather.WeatherManager;
import com.privinex.calendar.weather.WeatherReceiver;
import com.privinex.calendar.weather.WeatherSettingActivity;

import java.util.Calendar;
import java.util.Locale;

public class MonthWidgetBuilder extends WidgetBase
{
    
    /**
     * The one RemoteViews that every helper writes into. It is created first in the constructor
     * because each later step needs it.
     */
    RemoteViews views;
    Context context;
    /**
     * Seven labels in Sunday-first order: index 0 is Sunday and index 6 is Saturday.
     * updateWeekdays rotates them to match the chosen start day.
     */
    private final String[] weekdays;
    /**
     * Stays null unless the locale is Japanese and a non-empty weather code is stored.
     * updateWeather and bindClickIntents both check for null.
     */
    private WeatherForecast weatherData = null;
    private boolean weatherVisible = false;
    private boolean japaneseLocale = false;
    
    public MonthWidgetBuilder(Context context, RemoteViewsCallback rvc) {
        views = createRemoteViews(context);
        this.context = context;
        Resources resources = context.getResources();
        
        Settings2 settings = Settings2.load(context);

        // Display type 0 selects the settings_weekday_title_* strings, and any other value selects
        // the weekday_* strings. Both arrays are Sunday first.
        if(settings.getWeekdayDispType(context) == 0L){
            weekdays = new String[] {resources.getString(R.string.settings_weekday_title_sunday),
                    resources.getString(R.string.settings_weekday_title_monday),
                    resources.getString(R.string.settings_weekday_title_tuesday), 
                    resources.getString(R.string.settings_weekday_title_wednesday),
                    resources.getString(R.string.settings_weekday_title_thurseday), 
                    resources.getString(R.string.settings_weekday_title_friday),
                    resources.getString(R.string.settings_weekday_title_saturday)};
        } else{
            weekdays = new String[] {resources.getString(R.string.weekday_sunday),
                    resources.getString(R.string.weekday_monday),
                    resources.getString(R.string.weekday_tuesday), 
                    resources.getString(R.string.weekday_wednesday),
                    resources.getString(R.string.weekday_thursday), 
                    resources.getString(R.string.weekday_friday),
                    resources.getString(R.string.weekday_saturday)};
        }
        // Matches only the exact Japan locale (ja_JP) or plain Japanese (ja). Japanese paired with
        // any other country does not match.
        if(Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
            japaneseLocale = true;
        } else {
            japaneseLocale = false;
        }
        
        if(japaneseLocale) {
            String code = WeatherManager.getEnabledSetting(this.context, "code");
            // The forecast is loaded only when a non-empty code is stored. Otherwise weatherData
            // stays null and the weather frame shows dashes.
            if(code != null && code.length() > 0) {
                weatherData = WeatherManager.getToday(context);
            }
        }
        weatherVisible = WeatherSettingActivity.isWeatherUsed(context);
        // These two flags are settled before applyTheme and bindClickIntents run, because both
        // methods test the same japaneseLocale && weatherVisible pair.
        if(japaneseLocale && weatherVisible) 
            updateWeather();
        else
            hideWeather();
        applyTheme(settings);
        bindClickIntents();
        
        // This one calendar fills the header and serves as the reference month that fillDayGrid
        // compares each cell against.
        Calendar cal = Calendar.getInstance();
        DateUtil.clearTime(cal);
        updateHeader(cal);
        updateWeekdays(settings);
        fillDayGrid(context, cal, settings);
        
        // Registered on the application context, whose lifetime is the process, rather than on the
        // caller's context.
        WeatherReceiver.registerScreenOnReceiver(context.getApplicationContext());
        // The views are delivered synchronously, before the constructor returns.
        rvc.onViewsReady(views);
    }
    
    private RemoteViews createRemoteViews(Context context)
    {
        return new RemoteViews(context.getPackageName(), R.layout.calendar_appwidget_month);
    }

    private void applyTheme(Settings2 settings)
    {
        // The theme comes from the stored theme setting. It supplies both the background images
        // and the primary color tint for the search box.
        Theme theme = Theme.getTheme(settings.getTheme());
        
        views.setInt(R.id.widget_month_header, "setBackgroundResource", theme.widgetMonthHeaderImage);

        views.setInt(R.id.widget_month_weekday_back, "setBackgroundResource", theme.widgetMonthWeekImage);
        views.setInt(R.id.widget_month_search_area, "setBackgroundResource", theme.widgetBodyRepeatImage);
        views.setInt(R.id.widget_month_search_box, "setColorFilter", theme.primaryColor);
        // When weather is shown, its content is made visible and the four margin views around the
        // search box are removed. Without weather they are set visible. Both branches set them
        // explicitly on every build.
        if(japaneseLocale && weatherVisible) {
            views.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);
            views.setInt(R.id.widget_weather_frame, "setBackgroundResource", theme.widgetMonthWeatherImage);
            views.setViewVisibility(R.id.widget_search_margin_view_left, View.GONE);
            views.setViewVisibility(R.id.widget_search_margin_view_right, View.GONE);
            views.setViewVisibility(R.id.widget_search_margin_view_top, View.GONE);
            views.setViewVisibility(R.id.widget_search_margin_view_bottom, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_search_margin_view_left, View.VISIBLE);
            views.setViewVisibility(R.id.widget_search_margin_view_right, View.VISIBLE);
            views.setViewVisibility(R.id.widget_search_margin_view_top, View.VISIBLE);
            views.setViewVisibility(R.id.widget_search_margin_view_bottom, View.VISIBLE);
        }
        // Theme number 8 gets an opaque white (0xffffffff) settings tint and header text. Every
        // other theme gets 0xff330000.
        if (theme.themeNumber == 8) {
            views.setInt(R.id.widget_month_setting_button, "setColorFilter", 0xffffffff);
            views.setInt(R.id.widget_header_year, "setTextColor", 0xffffffff);
            views.setInt(R.id.widget_header_month, "setTextColor", 0xffffffff);
        }
        else{
            views.setInt(R.id.widget_month_setting_button, "setColorFilter", 0xff330000);
            views.setInt(R.id.widget_header_year, "setTextColor", 0xff330000);
            views.setInt(R.id.widget_header_month, "setTextColor", 0xff330000);
        }
    }
    
    private void bindClickIntents()
    {
        // The distinct request codes (2, 5 and 9 here, 6 for the day cells) keep these
        // PendingIntents apart, since intents that are equal and share a request code map to one
        // PendingIntent. FLAG_UPDATE_CURRENT then replaces the extras of an existing one.
        views.setOnClickPendingIntent(R.id.widget_month_setting_button,
                PendingIntent.getActivity(context, 2, WidgetIntents.getMainOrSettingsIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        
        views.setOnClickPendingIntent(R.id.widget_month_search_box,
                PendingIntent.getActivity(context, 5, WidgetIntents.getSearchIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if(japaneseLocale && weatherVisible) {
            // A click on the weather frame is bound only when a forecast was loaded. The tap sends
            // action 5 and the forecast's getWindSpeed value as action_2.
            if(weatherData != null)
                views.setOnClickPendingIntent(R.id.widget_weather_frame,
                    PendingIntent.getActivity(context, 9, WidgetIntents.getProxyIntent(context).putExtra("action", 5).putExtra("action_2", weatherData.getWindSpeed()),
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }

    }

    private void updateHeader(Calendar cal)
    {
        int calendarYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
        int calendarMonth = cal.get(Calendar.MONTH) + 1;
        
        // In these four locales, year Y shows as "Y年" and March shows as "3月".
        if(LocaleUtils.isJapanese() || LocaleUtils.isChina() || LocaleUtils.isTaiwan() || LocaleUtils.isKorea()){
            views.setTextViewText(R.id.widget_header_year, (calendarYear + "年"));
            views.setTextViewText(R.id.widget_header_month, (calendarMonth + "月"));
        }else{
            views.setTextViewText(R.id.widget_header_year, (calendarMonth + "月"));
            views.setTextViewText(R.id.widget_header_month, Integer.toString(calendarYear));
        }
    }
    
    private void updateWeekdays(Settings2 settings)
    {
        // The seven weekday cells, from left to right.
        int[] bgs = new int[] {R.id.widget_month_weekday1, R.id.widget_month_weekday2,
                               R.id.widget_month_weekday3, R.id.widget_month_weekday4,
                               R.id.widget_month_weekday5, R.id.widget_month_weekday6,
                               R.id.widget_month_weekday7};
        
        // The default order is Monday first, made by rotating the Sunday-first labels by one.
        String[] dws = new String[] {weekdays[1], weekdays[2], weekdays[3],
                                     weekdays[4], weekdays[5], weekdays[6], weekdays[0]};
        
        int offset = 0;
        
        // Start day 1 uses the Sunday-first labels with offset 0. Start day 2 keeps the
        // Monday-first labels with offset 1. The offset converts a cell index into a Calendar
        // weekday constant in the loop below.
        switch (settings.getStartWeekday()) {
            case 1:
                dws = weekdays;
                break;
                
            case 2:
                offset = 1;
                break;
                
            default:
                break;
        }
        
        int[] bgColors = Theme.getTheme(settings.getTheme()).weekdayBgColors;
        Resources res = context.getResources();
        
        for (int i = 0; i < 7; i++) {
            int wd = 0;
            
            // Trace with offset 1: i=0 gives 2 (Monday), up to i=5 giving 7 (Saturday). At i=6 the
            // value 8 exceeds SATURDAY and wraps to SUNDAY, which matches the label weekdays[0] in
            // the last cell.
            if ((i + offset + 1) > Calendar.SATURDAY) {
                wd = Calendar.SUNDAY;
            } else {
                wd = i + offset + 1;
            }
            
            views.setTextViewText(bgs[i], dws[i]);
            
            // A holiday Saturday (7) uses theme color index 1, other holiday weekdays use index 2,
            // and working days use index 0. The text color is the background minus a constant: for
            // example, 0xffffffff minus 0x666666 gives 0xff999999.
            if (settings.isWeekdayHoliday(wd)) {
                if (wd == 7) {
                    views.setInt(bgs[i], "setBackgroundColor", res.getColor(bgColors[1]));
                    views.setInt(bgs[i], "setTextColor", res.getColor(bgColors[1]) - 0x666600);
                } else {
                    views.setInt(bgs[i], "setBackgroundColor", res.getColor(bgColors[2]));
                    views.setInt(bgs[i], "setTextColor", res.getColor(bgColors[2]) - 0x6666);
                }
            } else {
                views.setInt(bgs[i], "setBackgroundColor", res.getColor(bgColors[0]));
                views.setInt(bgs[i], "setTextColor", res.getColor(bgColors[0]) - 0x666666);
            }
        }
    }
    
    private void fillDayGrid(Context context, Calendar todayCal, Settings2 settings)
    {
        int startWeekday = settings.getStartWeekday();
        // A separate calendar copied from today, so moving it leaves todayCal intact for the month
        // comparison in the loop.
        Calendar runCal = Calendar.getInstance();
        runCal.setTimeInMillis(todayCal.getTimeInMillis());
        runCal.set(Calendar.DAY_OF_MONTH, 1);
        
        DateUtil.clearTime(runCal);
        
        // move back to the first visible day of the week that contains the 1st
        if (runCal.get(Calendar.DAY_OF_WEEK) != startWeekday) {
            // With a Monday start, a 1st that falls on Sunday goes back 6 days. Any other day
            // shifts by 2 minus its weekday, so a Wednesday (4) goes back 2 days. With a Sunday
            // start the shift is 1 minus the weekday, so a Wednesday goes back 3 days. Any other
            // start value leaves the grid beginning on the 1st.
            if (startWeekday == 2)
            {
                if (runCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    runCal.add(Calendar.DATE, -6);
                } else {
                    runCal.add(Calendar.DATE, startWeekday - runCal.get(Calendar.DAY_OF_WEEK));
                }
            }
            else if (startWeekday == 1) {
                runCal.add(Calendar.DATE, startWeekday - runCal.get(Calendar.DAY_OF_WEEK));
            }
        }
        
        // There are 38 cells, each with view ids taken from MonthWidgetResources. runCal moves
        // forward one day per cell, so the last cells continue into the next month.
        for (int i = 0; i < 38; i++) {
            Schedules schedules = Schedules.getOrCreateDay(context, runCal.getTime());
            
            // Only the month field decides the background. Cells before the 1st and after the
            // month's end get the other-month background.
            if (runCal.get(Calendar.MONTH) == todayCal.get(Calendar.MONTH)) {
                views.setInt(MonthWidgetResources.getDayBaseViewId(i), "setBackgroundResource", MonthWidgetResources
                        .getDayBackground(todayCal, runCal, settings));
            } else {
                //another month.
                views.setInt(MonthWidgetResources.getDayBaseViewId(i), "setBackgroundResource", MonthWidgetResources
                        .getOtherDayBackground(runCal, settings));
            }
            // Every cell receives the same proxy intent with request code 6, action 4 and
            // widgettype EVENT_WIDGET_TYPE_MONTH. They therefore share one PendingIntent, and the
            // tap carries no date.
            views.setOnClickPendingIntent(MonthWidgetResources.getDayBaseViewId(i), PendingIntent.getActivity(this.context,
                    6, WidgetIntents.getProxyIntent(this.context).putExtra("action",
                            4).putExtra("widgettype",
                            "EVENT_WIDGET_TYPE_MONTH"), PendingIntent.FLAG_UPDATE_CURRENT));
            // day.
            int viewId = MonthWidgetResources.getDayLabelViewId(i);
            String txt = Integer.toString(runCal.get(Calendar.DAY_OF_MONTH));
            // The 1st shows as month/day: 1 April gives "4/1", because MONTH is zero-based and
            // gets 1 added.
            if (runCal.get(Calendar.DAY_OF_MONTH) == 1) {
                txt = Integer.toString(runCal.get(Calendar.MONTH) + 1) + "/" + txt;
            }
            views.setTextViewText(viewId, txt);
            
            // schedules.
            for (int scheduleIndex = 0; scheduleIndex < 4; scheduleIndex++) {
                EventRecord ev = schedules.getSchedule(scheduleIndex);
                if (ev == null) {
                    views.setImageViewResource(MonthWidgetResources.getDayCornerViewId(i, scheduleIndex), R.drawable.widget_stamp_space);
                } else {
                    if (ev.getStamp() != null) {
                        
                        // Category 3000 stamps are fetched from StampManager, cast to
                        // BitmapDrawable and set as a bitmap, and a null bitmap is skipped. Other
                        // stamps are set by resource id.
                        if(ev.getStamp().getCategory() == 3000) {
                            Bitmap bitmap = ((BitmapDrawable)StampManager.getStampDrawable(context, ev.getStamp().getOrdinal(), true)).getBitmap();
                            if(bitmap != null)
                                views.setImageViewBitmap(MonthWidgetResources.getDayCornerViewId(i, scheduleIndex), bitmap);
                        }
                        else {
                            views.setImageViewResource(MonthWidgetResources.getDayCornerViewId(i, scheduleIndex), ev.getStamp().getResourceId());
                        }
                    }

                }
            }
            // The date moves forward only after the cell is filled, so cell i shows the start date
            // plus i days.
            runCal.add(Calendar.DATE, 1);
        }
    }
    
    private void updateWeather()
    {
        // The frame is always shown here. Without a forecast the icon falls back to the default,
        // and the fields show "---" or "--" followed by the unit strings.
        views.setViewVisibility(R.id.widget_weather_frame, View.VISIBLE);
        if(weatherData != null) {
            views.setImageViewResource(R.id.widget_weather_image, weatherData.getWeatherIconResId());
            views.setTextViewText(R.id.widget_weather_max, weatherData.getMinTemp() + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_min, weatherData.getMaxTemp() + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_rain, weatherData.getIconUrl() + context.getString(R.string.weather_rain_pertentage));
        }
        else {
            views.setImageViewResource(R.id.widget_weather_image, WeatherForecast.getDefaultIconResId());
            views.setTextViewText(R.id.widget_weather_max, "---" + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_min, "---" + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_rain, "--" + context.getString(R.string.weather_rain_pertentage));
        }
    }
    
    private void hideWeather()
    {
        // GONE also removes the frame's space from the layout, not only its content.
        views.setViewVisibility(R.id.widget_weather_frame, View.GONE);
    }
}
