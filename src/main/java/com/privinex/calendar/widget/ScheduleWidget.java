/*
 * Builds the RemoteViews for a 4x4 home-screen calendar widget and hands them to the
 * RemoteViewsCallback when everything is filled in. The constructor runs all the setup. It picks
 * weekday labels, detects a Japanese locale, loads a two-day forecast, and swaps in either a
 * weather panel or a three-button panel. It then themes the views, wires the tap intents, and
 * fills the year/month header, the weekday header row, a three-week day grid, a four-row schedule
 * list for one day and a memo. The static selectedDay/selectedMonth/selectedYear triple, when all
 * three are nonzero, replaces today as the day that is highlighted in the grid and listed in the
 * rows.
 */
package com.privinex.calendar.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RemoteViews;

import com.privinex.calendar.MemoActivity;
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

public class ScheduleWidget extends WidgetBase {
    /**
     * Static, so one value is shared by every ScheduleWidget instance. The grid, the header date
     * and the schedule rows treat the date as selected only when all three fields are nonzero.
     * selectedMonth is 1-based; it is turned into a Calendar month by subtracting 1.
     */
    public static int selectedDay = 0;
    public static int selectedMonth = 0;
    public static int selectedYear = 0;

    RemoteViews widgetViews;
    RemoteViewsCallback updater;
    /**
     * Seven labels, Sunday first, so the label for a Calendar DAY_OF_WEEK constant d is at index d
     * - 1. For example, Calendar.WEDNESDAY is 4, which gives index 3.
     */
    private final String[] weekdayNames;

    /**
     * Holds two slots, [0] for today and [1] for tomorrow, as read by updateWeatherSection. It
     * stays null unless the locale is Japanese and a non-empty "code" setting exists.
     */
    private WeatherForecast[] forecasts = null;
    private boolean weatherEnabled = false;
    Context context;
    private boolean japanese = false;

    /**
     * The steps run in a required order: weekdayNames, japanese, forecasts and weatherEnabled must
     * all be set before setupWeatherLayout, applyThemeColors and updateWeekdayHeaders read them.
     * updater.onViewsReady is called last, with the fully built views.
     */
    public ScheduleWidget(Context context, RemoteViewsCallback updater) {
        super();
        this.widgetViews = this.createRemoteViews(context);
        this.context = context;
        Resources res = context.getResources();
        Settings2 settings = Settings2.load(context);
        // A display type of 0 picks the settings_weekday_title_* strings and any other value picks
        // the weekday_* strings. Both arrays are Sunday-first, so the indexing by DAY_OF_WEEK - 1
        // holds either way.
        if (settings.getWeekdayDispType(context) == 0L) {
            this.weekdayNames = new String[]{res
                    .getString(R.string.settings_weekday_title_sunday), res.getString(R.string.settings_weekday_title_monday),
                    res.getString(R.string.settings_weekday_title_tuesday),
                    res.getString(R.string.settings_weekday_title_wednesday),
                    res.getString(R.string.settings_weekday_title_thurseday),
                    res.getString(R.string.settings_weekday_title_friday),
                    res.getString(R.string.settings_weekday_title_saturday)
            };
        } else {
            this.weekdayNames = new String[]{res
                    .getString(R.string.weekday_sunday), res.getString(R.string.weekday_monday),
                    res.getString(R.string.weekday_tuesday),
                    res.getString(R.string.weekday_wednesday),
                    res.getString(R.string.weekday_thursday),
                    res.getString(R.string.weekday_friday),
                    res.getString(R.string.weekday_saturday)
            };
        }
        this.updater = updater;
        // The check uses exact Locale equality, so only a default locale of "ja" or "ja_JP" sets
        // the flag. A Japanese locale with any other region or variant falls to the non-Japanese
        // branch.
        if(Locale.JAPAN.equals(Locale.getDefault()) || Locale.JAPANESE.equals(Locale.getDefault())){
            japanese = true;
        }else{
            japanese = false;
        }
        if(japanese)
        {
            // The forecast is requested for two days only when a non-empty "code" setting exists.
            // Otherwise forecasts stays null and updateWeatherSection shows placeholders.
            String code = WeatherManager.getEnabledSetting(context, "code");
            if(code != null && code.length() > 0)
            {
                forecasts = WeatherManager.getForecast(context, 2);
            }
        }
        // The weather panel is used only when both japanese and weatherEnabled are true.
        // setupWeatherLayout and applyThemeColors test the same pair, so the views they touch
        // exist in whichever layout was inflated.
        weatherEnabled = WeatherSettingActivity.isWeatherUsed(context);
        setupWeatherLayout(context);
        applyThemeColors(settings);
        bindClickIntents();
        // c is today at midnight. It is shared by the header, the grid and the rows;
        // populateMonthGrid copies its time instead of moving it, so it still means today
        // afterwards.
        Calendar c = Calendar.getInstance();
        DateUtil.clearTime(c);
        updateHeaderText(c);

        updateWeekdayHeaders(settings);

        populateMonthGrid(context, c, settings);
        // Month grid end
        // Header day
        int weekday = -1;
        String current_date = "";
        // The header date is "month/day" for the selected date when one is set, otherwise for
        // today. For example, selectedMonth 3 and selectedDay 5 give "3/5", and the switch below
        // then adds a space and the weekday label.
        if (selectedDay != 0 && this.selectedMonth != 0 && this.selectedYear != 0) {
            current_date = this.selectedMonth + "/" + this.selectedDay;
            Calendar selectedCalendar = Calendar.getInstance();
            // clear() removes the current time and the other fields before the date is set, so
            // DAY_OF_WEEK is worked out from the selected year, month and day alone.
            selectedCalendar.clear();
            selectedCalendar.set(Calendar.YEAR, selectedYear);
            selectedCalendar.set(Calendar.MONTH, selectedMonth - 1);
            selectedCalendar.set(Calendar.DATE, selectedDay);
            weekday = selectedCalendar.get(Calendar.DAY_OF_WEEK);
        } else {
            current_date = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
            weekday = c.get(Calendar.DAY_OF_WEEK);
        }
        // Each case appends weekdayNames[DAY_OF_WEEK - 1]. If weekday were outside 1..7, no label
        // would be added.
        switch (weekday) {
            case Calendar.SUNDAY: current_date += " " + this.weekdayNames[Calendar.SUNDAY - 1];
                break;
            case Calendar.MONDAY: current_date += " " + this.weekdayNames[Calendar.MONDAY - 1];
                break;
            case Calendar.TUESDAY: current_date += " " + this.weekdayNames[Calendar.TUESDAY - 1];
                break;
            case Calendar.WEDNESDAY: current_date += " " + this.weekdayNames[Calendar.WEDNESDAY - 1];
                break;
            case Calendar.THURSDAY: current_date += " " + this.weekdayNames[Calendar.THURSDAY - 1];
                break;
            case Calendar.FRIDAY: current_date += " " + this.weekdayNames[Calendar.FRIDAY - 1];
                break;
            case Calendar.SATURDAY: current_date += " " + this.weekdayNames[Calendar.SATURDAY - 1];
                break;
        }
        widgetViews.setTextViewText(R.id.widget_schedule_header_date, current_date);

        // List items
        populateScheduleRows(context, c);

        // The memo text size comes from MemoActivity's stored font size. The memo text is set only
        // when a stored string exists, so a null memo leaves the layout's default text in place.
        int fontSize = MemoActivity.getFontSize(context);
        widgetViews.setFloat(R.id.widget_memo, "setTextSize", fontSize);
        String memo=MemoActivity.getMemoString(context, "memo_content");
        if(memo!=null){
            widgetViews.setTextViewText(R.id.widget_memo, memo);
        }
        // The screen-on receiver is registered with the application context rather than the widget
        // context.
        WeatherReceiver.registerScreenOnReceiver(context.getApplicationContext());
        updater.onViewsReady(widgetViews);
    }

    /**
     * Lists up to four events for the selected date, or for the current time when no date is
     * selected, and fills any rows left over with "add" taps. Filled rows and empty rows both open
     * the proxy intent with action 6. The intent_extra_schedule_index extra carries the event's
     * slot, or -1 for an empty row, and the date extra carries the calendar time in seconds.
     */
    private void populateScheduleRows(Context context, Calendar c) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and date are overwritten. When no date is selected, the calendar keeps
        // the current time of day.
        if (this.selectedMonth != 0 && this.selectedDay != 0 && this.selectedYear != 0) {
            calendar.set(Calendar.YEAR, this.selectedYear);
            calendar.set(Calendar.MONTH, this.selectedMonth - 1);
            calendar.set(Calendar.DATE, this.selectedDay);
        }
        Schedules schedule = Schedules.getOrCreateDay(context, calendar.getTime());
        // ScheduleViewRunnable
        int maxShow = 4;
        int count = 0;
        // itemCount is the event count capped at maxShow. For example, 6 events give 4 rows and 2
        // events give 2.
        int size = schedule.getSchedules().size();
        int itemCount;
        if (size > maxShow) {
            itemCount = maxShow;
        } else {
            itemCount = size;
        }
        int[] stampIds = new int[]{
                R.id.widget_schedule_row_1_icon,
                R.id.widget_schedule_row_2_icon,
                R.id.widget_schedule_row_3_icon,
                R.id.widget_schedule_row_4_icon
        };
        int[] timeIds = new int[]{
                R.id.widget_schedule_row_1_time,
                R.id.widget_schedule_row_2_time,
                R.id.widget_schedule_row_3_time,
                R.id.widget_schedule_row_4_time
        };
        int[] titleIds = new int[]{
                R.id.widget_schedule_row_1_title,
                R.id.widget_schedule_row_2_title,
                R.id.widget_schedule_row_3_title,
                R.id.widget_schedule_row_4_title
        };
        int[] itemViewIds = new int[]{
                R.id.widget_schedule_row_1,
                R.id.widget_schedule_row_2,
                R.id.widget_schedule_row_3,
                R.id.widget_schedule_row_4
        };
        int[] separatorViewIds = new int[]{
                R.id.widget_schedule_row_2_separator,
                R.id.widget_schedule_row_3_separator,
                R.id.widget_schedule_row_4_separator
        };
        // All four icons start as the spacer image, so a row with no event or no stamp never keeps
        // an icon from an earlier render.
        widgetViews.setImageViewResource(stampIds[0], R.drawable.widget_stamp_space70);
        widgetViews.setImageViewResource(stampIds[1], R.drawable.widget_stamp_space70);
        widgetViews.setImageViewResource(stampIds[2], R.drawable.widget_stamp_space70);
        widgetViews.setImageViewResource(stampIds[3], R.drawable.widget_stamp_space70);
        int index = 0;
        // index walks the schedule slots while count counts filled rows. A null slot advances
        // index without using up a row, so the rows show the first itemCount non-null records in
        // slot order.
        while (count < itemCount) {
            EventRecord record = schedule.getSchedule(index);
            if (record != null) {
                Intent intentEventDetail;
                intentEventDetail = WidgetIntents.getProxyIntent(this.context)
                        .putExtra("action", 6)
                        .putExtra("skip_splash", true)
                        .putExtra("widgettype", "EVENT_WIDGET_TYPE_MEMO");
                intentEventDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intentEventDetail.putExtra("intent_extra_schedule_index", index);
                intentEventDetail.putExtra("intent_extra_shcedule_date_unix", calendar.getTimeInMillis() / 1000);
                // Request codes 200 to 203 give each row its own PendingIntent; extras alone do
                // not make PendingIntents distinct. FLAG_UPDATE_CURRENT replaces the extras of an
                // existing one with the new slot index and date.
                PendingIntent fillInEvent = PendingIntent.getActivity(context, count + 200, intentEventDetail, PendingIntent.FLAG_UPDATE_CURRENT);
                widgetViews.setOnClickPendingIntent(
                        itemViewIds[count], fillInEvent
                );
                widgetViews.setViewVisibility(itemViewIds[count], View.VISIBLE);
                // Events with a start or end time show formatScheduleTime in the normal text
                // colour. Events with neither show the "no time" string in the muted colour.
                if (record.isStartTimeSpecified() || record.isEndTimeSpecified()) {
                    String schedule_time = this.formatScheduleTime(record);
                    widgetViews.setTextViewText(timeIds[count], schedule_time);
                    widgetViews.setTextColor(timeIds[count], context.getResources().getColor(R.color.text_template_dark_brown));
                } else {
                    widgetViews.setTextViewText(timeIds[count], context.getResources().getString(R.string.widget_schedule_time_none));
                    widgetViews.setTextColor(timeIds[count], context.getResources().getColor(R.color.widget_schedule_separator_empty_text));
                }
                if (record.getStamp() != null) {
                    // 3000: stamp type backed by a custom bitmap
                    if (record.getStamp().getCategory() == 3000) {
                        // The false argument differs from the true used for the grid's corner
                        // stamps. The drawable is cast to BitmapDrawable, and setImageViewBitmap
                        // is skipped if the bitmap is null.
                        Bitmap bm = ((BitmapDrawable) StampManager.getStampDrawable(context, record.getStamp().getOrdinal(), false)).getBitmap();
                        if (bm != null) {
                            widgetViews.setImageViewBitmap(stampIds[count], bm);
                        }
                    } else {
                        widgetViews.setImageViewResource(stampIds[count], record.getStamp().getResourceId());
                    }
                } else {
                    widgetViews.setImageViewResource(stampIds[count], R.drawable.widget_stamp_space70);
                }
                if (record.getTitle() != null && record.getTitle().length() > 0) {
                    widgetViews.setTextViewText(titleIds[count], record.getTitle());
                    widgetViews.setTextColor(titleIds[count], context.getResources().getColor(R.color.text_template_dark_brown));
                } else {
                    widgetViews.setTextViewText(titleIds[count], context.getResources().getString(R.string.widget_schedule_title_none));
                    widgetViews.setTextColor(titleIds[count], context.getResources().getColor(R.color.widget_schedule_separator_empty_text));
                }
                // separatorViewIds[k] sits above row k + 2, so a separator is shown only between
                // two filled rows. Empty rows below never make a separator visible.
                if (count > 0) {
                    widgetViews.setViewVisibility(separatorViewIds[count - 1], View.VISIBLE);
                }
                count++;
            }
            index++;
        }
        // Each remaining row p gets request code 200 + p, continuing the numbering of the filled
        // rows. Index -1 marks the tap as having no existing event. The title and time show the
        // "none" strings in the muted colour.
        if (count < maxShow) {
            for (int p = count; p < maxShow; p++) {
                Intent intentEventAdd = WidgetIntents.getProxyIntent(this.context)
                        .putExtra("action", 6)
                        .putExtra("skip_splash", true)
                        .putExtra("widgettype", "EVENT_WIDGET_TYPE_MEMO");
                intentEventAdd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intentEventAdd.putExtra("intent_extra_schedule_index", -1);
                intentEventAdd.putExtra("intent_extra_shcedule_date_unix", calendar.getTimeInMillis() / 1000);
                PendingIntent fillInEvent = PendingIntent.getActivity(context, p + 200, intentEventAdd, PendingIntent.FLAG_UPDATE_CURRENT);
                widgetViews.setOnClickPendingIntent(
                        itemViewIds[p], fillInEvent
                );
                widgetViews.setViewVisibility(itemViewIds[p], View.VISIBLE);
                widgetViews.setTextViewText(titleIds[p], context.getResources().getString(R.string.widget_schedule_title_none));
                widgetViews.setTextColor(titleIds[p], context.getResources().getColor(R.color.widget_schedule_separator_empty_text));
                widgetViews.setTextViewText(timeIds[p], context.getResources().getString(R.string.widget_schedule_time_none));
                widgetViews.setTextColor(timeIds[p], context.getResources().getColor(R.color.widget_schedule_separator_empty_text));
            }
        }

    }

    /**
     * The start time uses formatTime, which zero-pads the hour to 24-hour form. The end time uses
     * record.getHourText(), followed by the end minute padded to two digits. For example, a 09:05
     * start with an end text "10" and end minute 7 gives "09:05 ~ 10:07". With only a start the
     * result is "09:05 ~ ", with only an end it is " ~ 10:07", and with neither it is "".
     */
    public static String formatScheduleTime(EventRecord record){
        String start = "";
        if(record.isStartTimeSpecified()){
            start = formatTime(record.getStartCalendar());
        }
        String end = "";
        if(record.isEndTimeSpecified()){
            int minute = record.getEndCalendar().get(Calendar.MINUTE);
            String min = Integer.toString(minute);
            if(minute < 10){
                min = "0" + min;
            }
            end = record.getHourText() + ":" + min;
        }
        if(start.length() > 0 && end.length() > 0){
            return start + " ~ " + end;
        } else if(start.length() > 0){
            return start + " ~ ";
        } else if(end.length() > 0){
            return " ~ " + end;
        } else {
            return "";
        }
    }

    /**
     * Calendar.HOUR runs from 0 to 11, so 12 is added for PM. For example, 1:30 PM is HOUR 1,
     * which gives "13:30". Noon gives "12:00" and midnight gives "00:00". A null calendar returns
     * "".
     */
    private static String formatTime(Calendar time) {
        String text = "";
        if (time != null) {
            int ampm = time.get(Calendar.AM_PM);
            int hours = time.get(Calendar.HOUR);
            if (ampm == Calendar.PM) {
                hours += 12;
            }
            int minutes = time.get(Calendar.MINUTE);
            if (hours < 10) {
                text += "";
                text += "0";
            }
            text += hours;
            text += ":";
            if (minutes < 10) {
                text += "0";
            }
            text += minutes;
        }
        return text;
    }

    private RemoteViews createRemoteViews(Context context) {
        // Every widget built by this class uses the calendar_appwidget_4x4 layout; the weather or
        // button panel is added into it later.
        return new RemoteViews(context.getPackageName(),
                R.layout.calendar_appwidget_4x4);
    }

    /**
     * The weather frame backgrounds are set only in the branch where setupWeatherLayout inflated
     * the weather panel. The three button tints are set only in the other branch, so each branch
     * sets views that its own panel adds.
     */
    private void applyThemeColors(Settings2 settings)
    {
        Theme theme = Theme.getTheme(settings.getTheme());
        widgetViews.setInt(R.id.widget_month_header,	  "setBackgroundResource",    theme.widgetMonthHeaderImage);
        widgetViews.setInt(R.id.widget_month_contents_area,    "setBackgroundResource",    theme.widgetBodyRepeatImage);

        widgetViews.setInt(R.id.widget_month_search_box,        			"setColorFilter",			theme.primaryColor);
        if(japanese && weatherEnabled)
        {
            widgetViews.setInt(R.id.widget_weather_frame,           "setBackgroundResource",	    theme.widget4x4WeatherImage);
            widgetViews.setInt(R.id.widget_weather_title,           "setBackgroundResource",     theme.widget4x4WeatherTitleImage);
        } else {
            widgetViews.setInt(R.id.widget_button_tizu,           			"setColorFilter",			theme.primaryColor);
            widgetViews.setInt(R.id.widget_button_rosen,              		"setColorFilter",			theme.primaryColor);
            widgetViews.setInt(R.id.widget_button_camera,              		"setColorFilter",			theme.primaryColor);
        }
        widgetViews.setInt(R.id.widget_memo_back ,              "setBackgroundResource",    theme.widget4x4MemoImage);
        widgetViews.setInt(R.id.widget_schedule_background ,              "setBackgroundResource",    theme.widget4x4ScheduleImage);

        // The ARGB value -1 is opaque white (0xFFFFFFFF) and 0xFF330000 is opaque dark red. Theme
        // 8 gets white for the settings icon tint and the header year/month text; every other
        // theme gets the dark red.
        if(theme.themeNumber == 8){
            widgetViews.setInt(R.id.widget_month_setting_button,              "setColorFilter",            -1);
            widgetViews.setInt(R.id.widget_header_year, "setTextColor", -1);
            widgetViews.setInt(R.id.widget_header_month, "setTextColor", -1);
        } else {
            widgetViews.setInt(R.id.widget_month_setting_button,              "setColorFilter",            0xFF330000);
            widgetViews.setInt(R.id.widget_header_year, "setTextColor", 0xFF330000);
            widgetViews.setInt(R.id.widget_header_month, "setTextColor", 0xFF330000);
        }
    }

    /**
     * Each PendingIntent uses its own request code: 6, 2, 5, 11 and 14. These do not collide with
     * the codes used elsewhere in this class: 3, 4, 9, 13, 100 to 120 and 200 to 203. A shared
     * code with an equal intent would make FLAG_UPDATE_CURRENT overwrite one button's target with
     * another's.
     */
    private void bindClickIntents()
    {
        widgetViews.setOnClickPendingIntent(R.id.widget_month_hetter_year_area,
                PendingIntent.getActivity(context, 6,
                        WidgetIntents.getBootIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        widgetViews.setOnClickPendingIntent(R.id.widget_month_setting_button,
                PendingIntent.getActivity(context, 2,
                        WidgetIntents.getMainOrSettingsIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        widgetViews.setOnClickPendingIntent(R.id.widget_month_search_box,
                PendingIntent.getActivity(context, 5,
                        WidgetIntents.getSearchIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        widgetViews.setOnClickPendingIntent(R.id.widget_memo,
                PendingIntent.getActivity(context, 11,
                        WidgetIntents.getMemoIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        // A tap on the schedule area outside the rows opens the proxy with action 4 and
        // skip_splash false. Row taps use action 6 with skip_splash true.
        widgetViews.setOnClickPendingIntent(R.id.widget_schedule_background,
                PendingIntent.getActivity(context, 14,
                        WidgetIntents.getProxyIntent(this.context).
                                putExtra("action", 4)
                                .putExtra("skip_splash", false)
                                .putExtra("widgettype", "EVENT_WIDGET_TYPE_MEMO"),
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void updateHeaderText(Calendar calendar)
    {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // The two header views swap meaning by locale. Japanese, Chinese, Taiwanese and Korean
        // locales show "<year>年" then "<month>月". Other locales put the plain month number in the
        // year view and the year in the month view.
        if(LocaleUtils.isJapanese() || LocaleUtils.isChina() || LocaleUtils.isTaiwan() || LocaleUtils.isKorea()){
            widgetViews.setTextViewText(R.id.widget_header_year, year + "年");
            widgetViews.setTextViewText(R.id.widget_header_month, month + "月");
        }else{
            widgetViews.setTextViewText(R.id.widget_header_year, month + "月");
            widgetViews.setTextViewText(R.id.widget_header_month, Integer.toString(year));
        }
    }

    private void updateWeekdayHeaders(Settings2 settings)
    {
        // These are the seven column header views, from left to right.
        int[] weekday = new int[]{
                R.id.widget_month_weekday1,
                R.id.widget_month_weekday2,
                R.id.widget_month_weekday3,
                R.id.widget_month_weekday4,
                R.id.widget_month_weekday5,
                R.id.widget_month_weekday6,
                R.id.widget_month_weekday7
        };
        // The default column order is Monday first. The switch only changes it for a Sunday start,
        // where weekdayNames is already Sunday-first. For a Monday start it keeps this order and
        // sets start to 1.
        String[] date = new String[]{
                weekdayNames[Calendar.MONDAY - 1],
                weekdayNames[Calendar.TUESDAY - 1],
                weekdayNames[Calendar.WEDNESDAY - 1],
                weekdayNames[Calendar.THURSDAY - 1],
                weekdayNames[Calendar.FRIDAY - 1],
                weekdayNames[Calendar.SATURDAY - 1],
                weekdayNames[Calendar.SUNDAY - 1]
        };
        int startDate = settings.getStartWeekday();
        int start = 0;
        switch (startDate) {
            case Calendar.SUNDAY:
                date = this.weekdayNames;
                break;
            case Calendar.MONDAY:
                start = 1;
                break;
            default:
                break;
        }
        int[] headerColorIds = Theme.getTheme(settings.getTheme()).weekdayBgColors;
        int i;
        Resources res = this.context.getResources();
        for (i = 0; i < 7; i++) {
            // weekdayNo is the Calendar constant of column i. It is start + i + 1, and a value
            // past 7 becomes 1. For example, with a Monday start, column 0 is 2 (Monday) and
            // column 6 would be 8, which gives 1 (Sunday).
            int weekdayNo = (start + i + 1 > 7)? 1 : start + i + 1;
            widgetViews.setTextViewText(weekday[i], date[i]);
            // headerColorIds[0] is used for working days, [1] for a Saturday that is a holiday,
            // and [2] for any other holiday weekday. The text colour is made by subtracting from
            // the background int: 0x666666 lowers red, green and blue by 0x66 each, 0x666600
            // lowers red and green, and 0x006666 lowers green and blue. Each channel drops by
            // exactly 0x66 only while it is at least 0x66.
            if (settings.isWeekdayHoliday(weekdayNo)) {
                if (weekdayNo == Calendar.SATURDAY) {
                    widgetViews.setInt(weekday[i], "setBackgroundColor", res.getColor(headerColorIds[1]));
                    widgetViews.setInt(weekday[i], "setTextColor", res.getColor(headerColorIds[1]) - 0x666600);
                } else {
                    widgetViews.setInt(weekday[i], "setBackgroundColor", res.getColor(headerColorIds[2]));
                    widgetViews.setInt(weekday[i], "setTextColor", res.getColor(headerColorIds[2]) - 0x006666);
                }
            } else {
                widgetViews.setInt(weekday[i], "setBackgroundColor", res.getColor(headerColorIds[0]));
                widgetViews.setInt(weekday[i], "setTextColor", res.getColor(headerColorIds[0]) - 0x666666);
            }
        }
    }

    /**
     * Fills 21 day cells covering three weeks, starting from the first day of the current week.
     * Each cell gets a tap intent for its date, a background, a label, up to four stamp icons and,
     * for one cell, a highlight background.
     */
    private void populateMonthGrid(Context context, Calendar c, Settings2 settings)
    {
        int startWeekday = settings.getStartWeekday();
        Calendar startDay = Calendar.getInstance();
        startDay.setTimeInMillis(c.getTimeInMillis());
        DateUtil.clearTime(startDay);
        // This moves back to the configured first weekday. With a Monday start, a Sunday (1) moves
        // back 6 days, and any other day moves by 2 - day. For example, Thursday (5) moves back 3.
        // With a Sunday start the move is 1 - day. Any other start value leaves the day unchanged.
        if (startDay.get(Calendar.DAY_OF_WEEK) != startWeekday) {
            if (startWeekday == Calendar.MONDAY) {
                if (startDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    startDay.add(Calendar.DATE, -6);
                } else {
                    startDay.add(Calendar.DATE, startWeekday - startDay.get(Calendar.DAY_OF_WEEK));
                }
            } else if (startWeekday == Calendar.SUNDAY) {
                startDay.add(Calendar.DATE, startWeekday - startDay.get(Calendar.DAY_OF_WEEK));
            }
        }
        // The grid has 21 cells, which is 3 weeks of 7 days.
        int childCount = 21;//7*3
        for (int i = 0; i < childCount; i++) {
            int date = startDay.get(Calendar.DATE);
            int month = startDay.get(Calendar.MONTH) + 1;
            Schedules schedule = Schedules.getOrCreateDay(context, startDay.getTime());
            // Set Pending Intents
            widgetViews.setOnClickPendingIntent(
                    MonthWidgetResources.getDayBaseViewId(i),
                    PendingIntent.getActivity(this.context, 100 + i,
                            WidgetIntents.get4x4RedirectIntent(this.context,startDay.get(Calendar.YEAR),
                                    startDay.get(Calendar.MONTH) + 1, startDay.get(Calendar.DATE)),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );

            widgetViews.setInt(MonthWidgetResources.getDayBaseViewId(i), "setBackgroundResource",
                    MonthWidgetResources.getDayBackground(c, startDay, settings));

            String currentDay;
            // The first of a month is labelled "month/day", such as "4/1", so that a month change
            // inside the three weeks is visible. Other days show only the day number.
            if (date == 1) {
                currentDay = month + "/" + date;
            } else {
                currentDay = Integer.toString(date);
            }
            widgetViews.setTextViewText(MonthWidgetResources.getDayLabelViewId(i), currentDay);

            // The corner icons show schedule slots 0 to 3 only. An empty slot gets the small
            // spacer image. A record without a stamp leaves its corner view as the layout set it.
            for (int j = 0; j < 4; j++) {
                EventRecord record = schedule.getSchedule(j);
                if (record == null) {
                    widgetViews.setImageViewResource(MonthWidgetResources.getDayCornerViewId(i, j),
                            R.drawable.widget_stamp_space);
                } else {
                    if (record.getStamp() != null) {
                        if (record.getStamp().getCategory() == 3000) {
                            Bitmap bm = ((BitmapDrawable) StampManager.getStampDrawable(context, record.getStamp().getOrdinal(), true)).getBitmap();
                            if (bm != null) {
                                widgetViews.setImageViewBitmap(MonthWidgetResources.getDayCornerViewId(i, j), bm);
                            }
                        } else {
                            widgetViews.setImageViewResource(MonthWidgetResources.getDayCornerViewId(i, j),
                                    record.getStamp().getResourceId());
                        }
                    }
                }
            }
            // When no date is selected, today's cell gets the alternate background. Otherwise the
            // cell matching the selected triple gets it, comparing the 1-based selectedMonth with
            // MONTH + 1. The highlight is applied after getDayBackground, so it replaces that
            // background.
            if (selectedDay == 0 && selectedMonth == 0 && selectedYear == 0) {
                if (startDay.get(Calendar.DATE) == c.get(Calendar.DATE)
                        && startDay.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                        && startDay.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
                    widgetViews.setInt(MonthWidgetResources.getDayBaseViewId(i), "setBackgroundResource",
                            MonthWidgetResources.getOtherDayBackground(startDay,settings));
                }
            } else {
                if (selectedDay == startDay.get(Calendar.DATE) && selectedMonth == startDay.get(Calendar.MONTH) + 1 && selectedYear == startDay.get(Calendar.YEAR)) {
                    widgetViews.setInt(MonthWidgetResources.getDayBaseViewId(i), "setBackgroundResource",
                            MonthWidgetResources.getOtherDayBackground(startDay, settings));
                }
            }
            // Calendar.add moves across month and year ends, so consecutive cells stay consecutive
            // days.
            startDay.add(Calendar.DATE, 1);
        }
    }
    /**
     * Fills the today and tomorrow weather slots from forecasts. A slot with no forecast gets the
     * default icon and "---" for both temperatures. Both sign views are shown in every case.
     */
    private void updateWeatherSection() {
        int[] iconViewIds = new int[]{
                R.id.widget_weather_image_today,
                R.id.widget_weather_image_tomorrow
        };
        int[] maxViewIds = new int[]{
                R.id.widget_weather_max_today,
                R.id.widget_weather_max_tomorrow
        };
        int[] minViewIds = new int[]{
                R.id.widget_weather_min_today,
                R.id.widget_weather_min_tomorrow
        };
        int[] maxViewSignIds = new int[]{
                R.id.widget_weather_max_today_sign,
                R.id.widget_weather_max_tomorrow_sign
        };
        int[] minViewSignIds = new int[]{
                R.id.widget_weather_min_today_sign,
                R.id.widget_weather_min_tomorrow_sign
        };

        // count is the number of missing forecast slots. The weather frame's tap intent is bound
        // only when both slots were filled, that is when count is 0.
        int count = 0;
        for (int p = 0; p < 2; p++) {
            if (forecasts == null || forecasts[p] == null) {
                count++;
                widgetViews.setImageViewResource(iconViewIds[p], WeatherForecast.getDefaultIconResId());
                widgetViews.setTextViewText(maxViewIds[p], "---");
                widgetViews.setTextViewText(minViewIds[p], "---");
            } else {
                widgetViews.setImageViewResource(iconViewIds[p], forecasts[p].getWeatherIconResId());
                widgetViews.setTextViewText(maxViewIds[p], forecasts[p].getMinTemp());
                widgetViews.setTextViewText(minViewIds[p], forecasts[p].getMaxTemp());
            }
            widgetViews.setViewVisibility(maxViewSignIds[p], View.VISIBLE);
            widgetViews.setViewVisibility(minViewSignIds[p], View.VISIBLE);
        }
        if (count == 0) {
            // The proxy intent with action 5 carries today's wind speed as action_2. The other
            // branch binds the weather load intent instead. Both use request code 9.
            if(weatherEnabled == true && forecasts != null && forecasts[0] != null){
                widgetViews.setOnClickPendingIntent(
                        R.id.widget_weather_frame,
                    PendingIntent.getActivity(context, 9,
                        WidgetIntents.getProxyIntent(context)
                                .putExtra("action", 5)
                                .putExtra("action_2", forecasts[0].getWindSpeed()),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                );
            }else{
                widgetViews.setOnClickPendingIntent(
                        R.id.widget_weather_frame,
                        PendingIntent.getActivity(context, 9,
                                WidgetIntents.getWeatherLoadIntent(context,true),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                );
            }
        }
    }
    /**
     * widget_contents_right_2 is emptied first so that exactly one panel is ever in it. The
     * weather panel is inflated and filled by updateWeatherSection. Otherwise the replacement
     * panel's three buttons get request codes 4, 3 and 13.
     */
    private void setupWeatherLayout(Context context) {
        if (japanese && weatherEnabled) {
            widgetViews.removeAllViews(R.id.widget_contents_right_2);
            RemoteViews wthrViews = new RemoteViews(context.getPackageName(), R.layout.calendar_appwidget_4x4_weather);
            widgetViews.addView(R.id.widget_contents_right_2, wthrViews);
            updateWeatherSection();
        } else {
            widgetViews.removeAllViews(R.id.widget_contents_right_2);
            RemoteViews wthrViews = new RemoteViews(context.getPackageName(), R.layout.calendar_appwidget_4x4_weather_replacement);
            widgetViews.addView(R.id.widget_contents_right_2, wthrViews);
            widgetViews.setOnClickPendingIntent(
                    R.id.widget_button_rosen,
                    PendingIntent.getActivity(this.context, 4,
                            WidgetIntents.getRosenPageIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );
            widgetViews.setOnClickPendingIntent(
                    R.id.widget_button_tizu,
                    PendingIntent.getActivity(this.context, 3,
                            WidgetIntents.getMapPageIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );
            widgetViews.setOnClickPendingIntent(
                    R.id.widget_button_camera,
                    PendingIntent.getActivity(this.context, 13,
                            WidgetIntents.getImageCaptureIntent(context),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
    }
}
