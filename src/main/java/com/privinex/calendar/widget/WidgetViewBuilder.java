/*
 * Builds the RemoteViews for the seven-day calendar widget from settings, theme, locale, weather
 * forecasts and stored schedules, then passes the finished views to a callback. All the work
 * happens inside the constructor. It loads settings and weather data into fields, shows or hides
 * the weather area, applies theme colors, wires tap targets to PendingIntents, writes the year and
 * month header, and fills seven day cells starting from today. The private steps share the views,
 * context, weatherDays and the two weather flags, so each must run after those fields are set. The
 * header must also be written before the day loop advances the shared Calendar.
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

public class WidgetViewBuilder extends WidgetBase {

    Context context;
    private final String[] weekdayNames;
    /**
     * Stays null when the locale is not Japanese. Otherwise it holds the seven-day result of
     * getForecast, with index 0 read as today, or seven nulls when no location code is stored.
     */
    private WeatherForecast[] weatherDays = null;
    private boolean weatherEnabled = false;
    /**
     * Weather is shown only when this flag and weatherEnabled are both true; bindClickIntents and
     * applyTheme test the same pair, so all steps agree.
     */
    private boolean japanLocale = false;
    RemoteViews views;

    /**
	 * Constructor
	 */
	public WidgetViewBuilder(Context context,
			RemoteViewsCallback listener) {
        // The views are created first because every later step in the constructor writes into
        // them.
        views = createViews(context);
		this.context = context;
        Resources res = context.getResources();
        final Settings2 settings = Settings2.load(context);
        // A display type of 0 selects the settings_weekday_title strings and any other value
        // selects the weekday strings; both arrays start at Sunday, which matches the DAY_OF_WEEK
        // - 1 index used when binding days.
        if (settings.getWeekdayDispType(context) == 0L) {
            weekdayNames = new String[] {
                    res.getString(R.string.settings_weekday_title_sunday),
                    res.getString(R.string.settings_weekday_title_monday),
                    res.getString(R.string.settings_weekday_title_tuesday),
                    res.getString(R.string.settings_weekday_title_wednesday),
                    res.getString(R.string.settings_weekday_title_thurseday),
                    res.getString(R.string.settings_weekday_title_friday),
                    res.getString(R.string.settings_weekday_title_saturday) };
        } else {
            weekdayNames = new String[] {
                    res.getString(R.string.weekday_sunday),
                    res.getString(R.string.weekday_monday),
                    res.getString(R.string.weekday_tuesday),
                    res.getString(R.string.weekday_wednesday),
                    res.getString(R.string.weekday_thursday),
                    res.getString(R.string.weekday_friday),
                    res.getString(R.string.weekday_saturday) };
        }

        // Locale.JAPAN is Japanese with country Japan and Locale.JAPANESE is the bare language,
        // and equals compares whole locales, so a Japanese locale with any other country or
        // variant does not match.
        if (Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())) {
            japanLocale = true;
        } else {
            japanLocale = false;
        }


        if (japanLocale) {
            String code = WeatherManager.getEnabledSetting(context, "code");
            // A stored, non-empty location code is the only case in which a forecast is fetched.
            if (code != null && code.length() > 0) {
                weatherDays = WeatherManager.getForecast(context, 7);
            } else {
                // 天気の設定が存在しなければここで空のレコードを作っておく
                weatherDays = new WeatherForecast[7];
            }
        }



        weatherEnabled = WeatherSettingActivity.isWeatherUsed(context);


        // 天気を表示する場合
        if (japanLocale && weatherEnabled) {
            // Runs after weatherDays is loaded above, because it reads today's entry and each
            // day's icon from that array.
            bindWeather();
        }
        // 表示しない場合
        else {
            hideWeather();
        }

        // Runs after bindWeather or hideWeather and tests the same two flags, so the theme's
        // weather images match the visibility already set.
        applyTheme(settings);

        // Bound after weatherDays is loaded, because the weather frame's tap target depends on
        // whether today's forecast exists.
        bindClickIntents();

        Calendar today = Calendar.getInstance();
        DateUtil.clearTime(today);
        // Must run before bindDays, because bindDays adds one day to this same Calendar for each
        // cell and leaves it seven days ahead.
        bindHeader(today);
        bindDays(context, today, settings);

        WeatherReceiver.registerScreenOnReceiver(context.getApplicationContext());

        // All done
        listener.onViewsReady(views);
	}

    private RemoteViews createViews(Context context) {
        // Each build starts from a fresh copy of the calendar_appwidget layout, so any view
        // property not set here keeps the layout's own value.
        return new RemoteViews(context.getPackageName(), R.layout.calendar_appwidget);
    }

    private void applyTheme(Settings2 settings) {
        // テーマの設定
        final Theme theme = Theme.getTheme(settings.getTheme());
        // setInt makes the widget host call the named setter on the remote view with the given
        // argument, here a drawable resource from the theme; the two week lines share one
        // repeating body image.
        views.setInt(R.id.widget_header, "setBackgroundResource", theme.widgetHeaderImage);
        views.setInt(R.id.widget_week_line1, "setBackgroundResource", theme.widgetBodyRepeatImage);
        views.setInt(R.id.widget_week_line2, "setBackgroundResource", theme.widgetBodyRepeatImage);
        // 天気を表示する場合
        if (japanLocale && weatherEnabled) {
            views.setViewVisibility(R.id.widget_weather_content, View.VISIBLE);
            views.setInt(R.id.widget_button_tizu, "setColorFilter", theme.primaryColor);
            views.setInt(R.id.widget_button_rosen, "setColorFilter", theme.primaryColor);
            views.setInt(R.id.widget_weather_frame, "setBackgroundResource", theme.widgetWeatherImage);
        }
        // 表示しない場合
        else {
            // Without weather, the map and route buttons take their wide images and the color
            // filter is applied after each image is set; widget_weather_content is not touched in
            // this branch, so it keeps its layout visibility.
            views.setInt(R.id.widget_button_tizu, "setImageResource", R.drawable.widget_button_tizu_wide_default_1);

            views.setInt(R.id.widget_button_tizu, "setColorFilter", theme.primaryColor);

            views.setInt(R.id.widget_button_rosen, "setImageResource", R.drawable.widget_button_rosen_wide_default_1);

            views.setInt(R.id.widget_button_rosen, "setColorFilter", theme.primaryColor);
        }

        views.setInt(R.id.widget_search_box, "setColorFilter", theme.primaryColor);

        // 設定ボタン(歯車アイコン)の色
        if (theme.themeNumber == 8) {
            views.setInt(R.id.widget_setting_button, "setColorFilter", 0xFFFFFFFF);
            views.setInt(R.id.widget_header_year, "setTextColor", 0xFFFFFFFF);
            views.setInt(R.id.widget_header_month, "setTextColor", 0xFFFFFFFF);
        } else {
            views.setInt(R.id.widget_setting_button, "setColorFilter", 0xFF330000);
            views.setInt(R.id.widget_header_year, "setTextColor", 0xFF330000);
            views.setInt(R.id.widget_header_month, "setTextColor", 0xFF330000);
        }
    }

    /**
     * Each PendingIntent gets its own request code because PendingIntents are matched by request
     * code and Intent.filterEquals, which ignores extras. The map and route buttons both use the
     * proxy intent and differ only in the action extra, so a shared code would let
     * FLAG_UPDATE_CURRENT overwrite one button's extras with the other's. When weather is shown, a
     * missing forecast for today sends the weather frame to the weather load screen; otherwise it
     * goes to the proxy with action 5.
     */
    private void bindClickIntents() {

        // 設定ボタンのクリックイベントを登録します。
        views.setOnClickPendingIntent(
                R.id.widget_setting_button,
                PendingIntent.getActivity(
                        context,
                        2,
                        WidgetIntents.getMainOrSettingsIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // 地図ボタンのクリックイベントを登録します。
        views.setOnClickPendingIntent(
                R.id.widget_button_tizu,
                PendingIntent.getActivity(
                        context,
                        3,
                        WidgetIntents.getProxyIntent(context).putExtra("action", 2),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // 路線ボタンのクリックイベントを登録します。
        views.setOnClickPendingIntent(
                R.id.widget_button_rosen,
                PendingIntent.getActivity(
                        context,
                        4,
                        WidgetIntents.getProxyIntent(context).putExtra("action", 1),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // 検索ボタンのクリックイベントを登録します。
        views.setOnClickPendingIntent(
                R.id.widget_search_box,
                PendingIntent.getActivity(
                        context,
                        5,
                        WidgetIntents.getSearchIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // 天気ウィジェットを表示する場合
        if (japanLocale && weatherEnabled) {
            // 天気がロードされていない場合は
            if (weatherDays == null || weatherDays[0] == null) {
                // 天気をタップされたときに、天気ロードアプリに飛ぶ
                views.setOnClickPendingIntent(
                        R.id.widget_weather_frame,
                        PendingIntent.getActivity(
                                context,
                                9,
                                WidgetIntents.getWeatherLoadIntent(context, true),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // ロードされている場合
            else {
                // 天気をタップされたときに、そのカレンダーの天気情報に飛ぶ
                views.setOnClickPendingIntent(
                        R.id.widget_weather_frame,
                        PendingIntent.getActivity(
                                context,
                                9,
                                WidgetIntents.getProxyIntent(context).putExtra("action", 5).putExtra("action_2", weatherDays[0].getWindSpeed()),
                                PendingIntent.FLAG_UPDATE_CURRENT));

            }

        }

    }

	/**
	 * Bind year month header
	 */
	private void bindHeader(Calendar c) {
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) is shown as 3.
		int month = c.get(Calendar.MONTH) + 1;

        // When any of the four LocaleUtils checks passes, the year comes first with 年 and the
        // month with 月; otherwise the year view shows the month with 月 and the month view shows
        // the bare year.
        if (LocaleUtils.isJapanese()
                || LocaleUtils.isChina()
                || LocaleUtils.isTaiwan()
                || LocaleUtils.isKorea()) {
            views.setTextViewText(R.id.widget_header_year, year + "年");
            views.setTextViewText(R.id.widget_header_month, month + "月");
        } else {
            views.setTextViewText(R.id.widget_header_year, month + "月");
            views.setTextViewText(R.id.widget_header_month, Integer.toString(year));
        }
	}

	/**
	 * Bind week date
	 */
	private void bindDays(Context context, Calendar dateToShow, Settings2 settings) {

        // Cell i shows today plus i days, because the loop advances dateToShow by one day at the
        // end of each pass; position 0 is therefore today, whatever weekday it is.
        for (int i = 0; i < 7; i++) {
            // Schedules are looked up for the cell's date before that date is advanced at the end
            // of the pass.
            Schedules schedules = Schedules.getOrCreateDay(context, dateToShow.getTime());
            views.setInt(
                    WidgetLayoutIds.dayBaseId(i),
                    "setBackgroundResource",
                    WidgetLayoutIds.dayBackground(dateToShow, settings));

            // All seven cells use request code 6 with identical extras, so they resolve to one
            // shared PendingIntent, and a tap carries no date of its own.
            views.setOnClickPendingIntent(
                    WidgetLayoutIds.dayBaseId(i),
                    PendingIntent.getActivity(
                            this.context,
                            6,
                            WidgetIntents.getProxyIntent(this.context)
                                .putExtra("action", 4)
                                .putExtra("widgettype", "EVENT_WIDGET_TYPE_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT));

            // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes the
            // Sunday-first name array; a Saturday gives index 6.
            views.setTextViewText(WidgetLayoutIds.dayWeekTextId(i), weekdayNames[dateToShow.get(Calendar.DAY_OF_WEEK) - 1]);

            int[] dateTextViewIds = WidgetLayoutIds.dayLabelIds(i);
            String dateStr = Integer.toString(dateToShow.get(Calendar.DAY_OF_MONTH));

            // The month label is made visible only on the first of a month and shows the month
            // number with a slash: a cell on the 1st of the tenth month reads 10/ above the day
            // label 1.
            if (dateToShow.get(Calendar.DAY_OF_MONTH) == 1) {
                views.setViewVisibility(dateTextViewIds[1], View.VISIBLE);
                views.setTextViewText(dateTextViewIds[1], Integer.toString(dateToShow.get(Calendar.MONTH) + 1) + "/");
            }
            views.setTextViewText(dateTextViewIds[0], dateStr);

            // Slots 0 to 3 map to the cell's four corners through dayCellId; a record without a
            // stamp sets nothing, so that corner keeps its layout value.
            for (int j = 0; j < 4; j++) {

                EventRecord rec = schedules.getSchedule(j);

                // 予定なし
                if (rec == null) {
                    // An empty slot gets the space stamp, so its corner is drawn blank.
                    views.setImageViewResource(
                        WidgetLayoutIds.dayCellId(i, j),
                        R.drawable.widget_stamp_space);
                }
                else if (rec.getStamp() != null) {
                    // 手書きスタンプ
                    if (rec.getStamp().getCategory() == 3000) {
                        // Category 3000 stamps are drawn from a bitmap that StampManager supplies
                        // for the stamp's ordinal; other stamps carry their own drawable resource
                        // id.
                        Bitmap bitmap = ((BitmapDrawable) StampManager.getStampDrawable(this.context, rec.getStamp().getOrdinal(), false))
                                .getBitmap();
                        // A null bitmap leaves the corner at its layout value instead of setting
                        // it.
                        if (bitmap != null) {
                            views.setImageViewBitmap(
                                WidgetLayoutIds.dayCellId(i, j),
                                bitmap);
                        }
                    }
                    // 通常スタンプ
                    else {
                        views.setImageViewResource(
                          WidgetLayoutIds.dayCellId(i, j),
                          rec.getStamp().getResourceId());
                    }
                }
            }

            // Advancing only after all slots are bound keeps the labels and schedules of one pass
            // on the same date.
            dateToShow.add(Calendar.DATE, 1);
        }
	}

    /**
     * ウィジェットの天気のViewを有効化します。
     */
    private void bindWeather() {
        // Today's summary is read from index 0; when that entry or the whole array is missing, the
        // icon falls back to the default and the text to dashes plus the unit strings.
        views.setViewVisibility(R.id.widget_weather_frame, View.VISIBLE);

        if (weatherDays == null || weatherDays[0] == null) {
            views.setImageViewResource(R.id.widget_weather_image, WeatherForecast.getDefaultIconResId());
            views.setTextViewText(R.id.widget_weather_max, "---" + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_min, "---" + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_rain, "--" + context.getString(R.string.weather_rain_pertentage));
        } else {
            //天気アイコンの設定
            views.setImageViewResource(R.id.widget_weather_image, weatherDays[0].getWeatherIconResId());
            views.setTextViewText(R.id.widget_weather_max, weatherDays[0].getMinTemp()
                    + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_min, weatherDays[0].getMaxTemp()
                    + context.getString(R.string.weather_degrees_celcius));
            views.setTextViewText(R.id.widget_weather_rain, weatherDays[0].getIconUrl()
                    + context.getString(R.string.weather_rain_pertentage));
        }

        int[] dayIds = {
                R.id.widget_day1_weather_image,
                R.id.widget_day2_weather_image,
                R.id.widget_day3_weather_image,
                R.id.widget_day4_weather_image,
                R.id.widget_day5_weather_image,
                R.id.widget_day6_weather_image,
                R.id.widget_day7_weather_image
        };
        int[] headerIds = {
                R.id.widget_day1_header,
                R.id.widget_day2_header,
                R.id.widget_day3_header,
                R.id.widget_day4_header,
                R.id.widget_day5_header,
                R.id.widget_day6_header,
                R.id.widget_day7_header
        };

        // A null array is replaced by seven nulls, so the loop below can index every position and
        // show the default icon.
        if (weatherDays == null) {
            weatherDays = new WeatherForecast[dayIds.length];
        }
        for (int i = 0; i < dayIds.length; i++) {
            views.setViewVisibility(dayIds[i], View.VISIBLE);
            if (weatherDays[i] != null) {
                views.setImageViewResource(dayIds[i], weatherDays[i].getWeatherIconResId());
            } else {
                views.setImageViewResource(dayIds[i], WeatherForecast.getDefaultIconResId());
            }

            // A day whose forecast is missing, or lacks a weather code, precipitation or minimum
            // temperature, gets its header wired to the weather load screen; this loop gives
            // complete days no header click.
            if (weatherDays[i] == null
                    || weatherDays[i].getWeatherCode() == null
                    || weatherDays[i].getWeatherCode().length() <= 0
                    || weatherDays[i].getPrecipitation() == null
                    || weatherDays[i].getPrecipitation().length() <= 0
                    || weatherDays[i].getMinTemp() == null
                    || weatherDays[i].getMinTemp().length() <= 0) {
                views.setOnClickPendingIntent(
                        headerIds[i],
                        PendingIntent.getActivity(
                                context,
                                9,
                                WidgetIntents.getWeatherLoadIntent(context, true),
                                PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
    }

    /**
     * ウィジェットの天気のViewを無効化します。
     */
    private void hideWeather() {
        // GONE removes the frame and the seven day icons from the layout space entirely, not only
        // from sight.
        views.setViewVisibility(R.id.widget_weather_frame, View.GONE);
        int[] dayIds = {
                R.id.widget_day1_weather_image,
                R.id.widget_day2_weather_image,
                R.id.widget_day3_weather_image,
                R.id.widget_day4_weather_image,
                R.id.widget_day5_weather_image,
                R.id.widget_day6_weather_image,
                R.id.widget_day7_weather_image
        };
        for (int i = 0; i < dayIds.length; i++) {
            views.setViewVisibility(dayIds[i], View.GONE);
        }
    }

}
