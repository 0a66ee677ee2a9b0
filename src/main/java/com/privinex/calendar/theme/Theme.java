/*
 * Supplies a fixed table of eight visual themes for the calendar, each bundling Android resource
 * ids (drawables and colors), an ARGB primary color and shared icon arrays for headers, the
 * floating board, the stamp palette, weekday labels and home-screen widgets. The static icon
 * arrays are built first, then the themes table is constructed from them, and defaultTheme is
 * taken from that table, all during class initialization. Callers get a theme by a zero-based
 * index through getTheme, which falls back to the last theme for any out-of-range index, and use
 * getThemeCount to bound loops. Themes are shared singletons, so any mutation through one caller
 * is seen by every other caller.
 */
package com.privinex.calendar.theme;

import com.privinex.calendar.R;

/**
 * Instances can only be created by the private constructor, so the eight entries built in the
 * themes table below are the complete set of themes for the life of the process.
 */
public class Theme {

    /**
     * A one-based label from 1 to 8, while getTheme takes a zero-based index, so the theme
     * labelled n sits at index n - 1; getTheme(0) returns the theme whose themeNumber is 1.
     */
    public final int themeNumber;
    /**
     * Unlike the color fields below, this is a packed ARGB integer written as a literal, not a
     * resource id, so it can be used directly as a color; every entry has 0xFF in the top byte,
     * making it fully opaque.
     */
    public final int primaryColor;
    /**
     * This and the other int fields except themeNumber and primaryColor hold generated R resource
     * ids, which must be resolved through the app's resources before drawing; the same ids are
     * stored for backgroundImage in all eight themes.
     */
    public final int settingsIcon;
    public final int headerImage;
    public final int backgroundImage;
    /**
     * Four R.color resource ids in the order plain, _sat, _holiday, _today, so index 3 is the
     * today color; the array is shared by reference with other themes, so writing into it changes
     * them too.
     */
    public final int[] weekdayBgColors;
    /**
     * Only the header varies among the four floating board fields; all eight themes pass the same
     * _1 content background and up and down arrows.
     */
    public final int floatingBoardHeader;
    public final int floatingBoardContentBackground;
    public final int floatingBoardUpArrow;
    public final int floatingBoardDownArrow;
    /**
     * Two drawable ids, index 0 for the day tab and index 1 for the stamp tab; themes 1 to 7 share
     * floatingBoardTabIcons and theme 8 uses floatingBoardTabRenewalIcons.
     */
    public final int[] floatingBoardTabIconSet;
    /**
     * Six rows of {plain, active} pairs: row 0 is history and row n + 1 is category n, so the
     * active icon of category 2 is stampPaletteIcons[3][1].
     */
    public final int[][] stampPaletteIcons;
    /**
     * The only field not declared final, so it can be reassigned after construction; because
     * getTheme hands out the same instance every time, a reassignment is visible to all later
     * callers of that theme.
     */
    public int[] weekIconSet;
    /**
     * The back, grid and list button ids are the same _1 drawables in all eight themes.
     */
    public final int headerBackButton;
    public final int headerGridButton;
    public final int headerListButton;
    public final int photoImage;
    /**
     * A color resource id, not an ARGB value like primaryColor, so it has to be resolved through
     * resources; themes 1 to 7 share header_text_1 and theme 8 uses text_top_header_2.
     */
    public final int headerTextColor;
    /**
     * Header and body-repeat widget images are distinct per theme, including theme 8.
     */
    public final int widgetHeaderImage;
    public final int widgetBodyRepeatImage;
    public final int widgetMonthHeaderImage;
    public final int widgetMonthWeekImage;
    /**
     * For theme 8 this and the month weather, 4x4 search, schedule and weather images point at the
     * theme 1 or theme 6 resources rather than eighth ones.
     */
    public final int widgetWeatherImage;
    public final int widgetMonthSearchBoxImage;
    public final int widgetMonthWeatherImage;
    public final int widget4x4SearchImage;
    public final int widget4x4ScheduleImage;
    /**
     * Memo and weather-title widget images are the same drawables in every theme.
     */
    public final int widget4x4MemoImage;
    public final int widget4x4WeatherImage;
    public final int widget4x4WeatherTitleImage;
    /**
     * Theme 8 reuses the download button of theme 6.
     */
    public final int stampDownloadButtonImage;

    /**
     * Each palette pair holds the plain drawable at index 0 and its _active variant at index 1;
     * all pairs below follow this layout.
     */
    private static final int[] stampPaletteHistoryIcons = {
        R.drawable.stamp_palette_category_history,
        R.drawable.stamp_palette_category_history_active,
    };

    private static final int[] stampPaletteCategory0Icons = {
        R.drawable.stamp_palette_category_0,
        R.drawable.stamp_palette_category_0_active,
    };

    private static final int[] stampPaletteCategory1Icons = {
        R.drawable.stamp_palette_category_1,
        R.drawable.stamp_palette_category_1_active,
    };

    private static final int[] stampPaletteCategory2Icons = {
        R.drawable.stamp_palette_category_2,
        R.drawable.stamp_palette_category_2_active,
    };

    private static final int[] stampPaletteCategory3Icons = {
        R.drawable.stamp_palette_category_3,
        R.drawable.stamp_palette_category_3_active,
    };

    private static final int[] stampPaletteCategory4Icons = {
        R.drawable.stamp_palette_category_4,
        R.drawable.stamp_palette_category_4_active,
    };

    /**
     * History comes first, then categories 0 to 4, so the category number is one less than its
     * row; this array is passed to themes 1 to 7.
     */
    private static final int[][] stampPaletteIconSets = {
        stampPaletteHistoryIcons,
        stampPaletteCategory0Icons,
        stampPaletteCategory1Icons,
        stampPaletteCategory2Icons,
        stampPaletteCategory3Icons,
        stampPaletteCategory4Icons,
    };

    /**
     * The second palette set mirrors the first in shape, six {plain, active} pairs, and only theme
     * 8 receives it.
     */
    private static final int[] stampPalette2HistoryIcons = {
            R.drawable.stamp_palette_category2_history,
            R.drawable.stamp_palette_category2_history_active,
    };

    private static final int[] stampPalette2Category0Icons = {
            R.drawable.stamp_palette_category2_0,
            R.drawable.stamp_palette_category2_0_active,
    };

    private static final int[] stampPalette2Category1Icons = {
            R.drawable.stamp_palette_category2_1,
            R.drawable.stamp_palette_category2_1_active,
    };

    private static final int[] stampPalette2Category2Icons = {
            R.drawable.stamp_palette_category2_2,
            R.drawable.stamp_palette_category2_2_active,
    };

    private static final int[] stampPalette2Category3Icons = {
            R.drawable.stamp_palette_category2_3,
            R.drawable.stamp_palette_category2_3_active,
    };

    private static final int[] stampPalette2Category4Icons = {
            R.drawable.stamp_palette_category2_4,
            R.drawable.stamp_palette_category2_4_active,
    };

    /**
     * Same row order as stampPaletteIconSets, history at row 0, so code indexing rows works the
     * same for both palettes.
     */
    private static final int[][] stampPalette2IconSets = {
            stampPalette2HistoryIcons,
            stampPalette2Category0Icons,
            stampPalette2Category1Icons,
            stampPalette2Category2Icons,
            stampPalette2Category3Icons,
            stampPalette2Category4Icons,
    };

    /**
     * Each weekday icon array holds seven ids, suffixes _1 to _7 at indices 0 to 6, so a caller
     * indexes it with a zero-based position in that order.
     */
    private static final int[] weekEnIcons1 = {
            R.drawable.week_en1_1,
            R.drawable.week_en1_2,
            R.drawable.week_en1_3,
            R.drawable.week_en1_4,
            R.drawable.week_en1_5,
            R.drawable.week_en1_6,
            R.drawable.week_en1_7
    };

    private static final int[] weekJpIcons1 = {
            R.drawable.week_jp1_1,
            R.drawable.week_jp1_2,
            R.drawable.week_jp1_3,
            R.drawable.week_jp1_4,
            R.drawable.week_jp1_5,
            R.drawable.week_jp1_6,
            R.drawable.week_jp1_7
    };

    private static final int[] weekEnIcons2 = {
            R.drawable.week_en2_1,
            R.drawable.week_en2_2,
            R.drawable.week_en2_3,
            R.drawable.week_en2_4,
            R.drawable.week_en2_5,
            R.drawable.week_en2_6,
            R.drawable.week_en2_7
    };

    private static final int[] weekJpIcons2 = {
            R.drawable.week_jp2_1,
            R.drawable.week_jp2_2,
            R.drawable.week_jp2_3,
            R.drawable.week_jp2_4,
            R.drawable.week_jp2_5,
            R.drawable.week_jp2_6,
            R.drawable.week_jp2_7
    };

    /**
     * Public and static, so outside code can reach these arrays, and the arrays themselves remain
     * writable even though the field is final; themes reference the same objects, for example
     * weekIconSets[1] is the very array weekJpIcons1 used by themes 1 to 3 and 5 to 7.
     */
    public static final int[][] weekIconSets = {
            weekEnIcons1,
            weekJpIcons1,
            weekEnIcons2,
            weekJpIcons2,
    };

    /**
     * Index 0 is the day tab drawable and index 1 the stamp tab drawable.
     */
    private static final int[] floatingBoardTabIcons = {
            R.drawable.floating_board_tab_day,
            R.drawable.floating_board_tab_stamp
    };

    private static final int[] floatingBoardTabRenewalIcons = {
            R.drawable.floating_board_tab_day_renewal,
            R.drawable.floating_board_tab_stamp_renewal
    };

    /**
     * Ordered plain, _sat, _holiday, _today; weekdayBgColors2 keeps the same order so callers can
     * index either one alike.
     */
    private static final int[] weekdayBgColors1 = {
            R.color.weekday_bg1,
            R.color.weekday_bg1_sat,
            R.color.weekday_bg1_holiday,
            R.color.weekday_bg1_today
    };

    private static final int[] weekdayBgColors2 = {
            R.color.weekday_bg2,
            R.color.weekday_bg2_sat,
            R.color.weekday_bg2_holiday,
            R.color.weekday_bg2_today
    };

    /**
     * Array position is the index getTheme uses and must equal themeNumber - 1, so a new theme is
     * appended with the next number. This field must stay below the arrays it uses, because static
     * fields are initialized in textual order and Java rejects a simple-name forward reference in
     * an initializer. Every argument is positional, so each entry has to list its 31 values in the
     * constructor's order.
     */
    private static final Theme[] themes = new Theme[] {
        new Theme(
            //テーマ
            1,
            //メインカラー
            0xFF8A774C,
            //設定画面のアイコン
            R.drawable.settings_theme_1,
            //ヘッダー画像
            R.drawable.header_1,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_1,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekIconSets[1],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_cotton,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme1_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme1_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header1,
            //月ウィジェット 週
            R.drawable.widget_month_week1,
            //天気ウィジェット
            R.drawable.widget_weather_1,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_1,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_1,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_1,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_1,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R.drawable.widget_4x4_weather_1,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_1
        ),
        new Theme(
        //テーマ
        2,
        //メインカラー
        0xFF847765,
        //設定画面のアイコン
        R.drawable.settings_theme_2,
        //ヘッダー画像
        R.drawable.header_2,
        //背景画像
        R.drawable.back_img_repeat,
        //曜日の背景色
        weekdayBgColors1,
        //フローティングボード・ヘッダー画像
        R.drawable.floating_board_header_2,
        //フローティングボード・内容画像
        R.drawable.floating_board_content_background_1,
        //フローティングボード・上矢印
        R.drawable.floating_board_up_arrow_1,
        //フローティングボード・下矢印
        R.drawable.floating_board_down_arrow_1,
        //フローティングボード・タブ
        floatingBoardTabIcons,
        //スタンプボード１・タブ
        stampPaletteIconSets,
        //曜日画像
        weekIconSets[1],
        //戻るボタン画像
        R.drawable.header_back_button_1,
        //カレンダーボタン
        R.drawable.header_calendar_button_grid_1,
        //リストボタン
        R.drawable.header_calendar_button_list_1,
        //写真掲示板のヘッダー画像
        R.drawable.photo_hedda_default,
        //写真掲示板のヘッダー文字色
        R.color.header_text_1,
        //ウィジェット ヘッダー
        R.drawable.widget_theme2_header,
        //ウィジェット ボディリピート
        R.drawable.widget_theme2_body_repeat,
        //月ウィジェット ヘッダー
        R.drawable.widget_month_header2,
        //月ウィジェット 週
        R.drawable.widget_month_week2,
        //天気ウィジェット
        R.drawable.widget_weather_2,
        //月ウィジェット検索ボックス背景
        R.drawable.widget_month_search_box_2,
        //月ウィジェットの天気ボタン背景
        R.drawable.widget_month_weather_2,
        //4x4検索ボタン
        R.drawable.widget_4x4_search_2,
        //4x4スケジュール
        R.drawable.widget_4x4_schedule_2,
        //4x4メモ
        R.drawable.widget_4x4_memo,
        //4x4天気
        R.drawable.widget_4x4_weather_2,
        //4x4天気タイトル
        R.drawable.widget_4x4_weather_title,
        //スタンプダウンロードボタン画像
        R.drawable.stamp_download_button_2
        ),
        new Theme(
            3,
            //メインカラー
            0xFF91723D,
            //設定画面のアイコン
            R.drawable.settings_theme_3,
            //ヘッダー画像
            R.drawable.header_3,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_3,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekIconSets[1],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_yellow,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme3_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme3_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header3,
            //月ウィジェット 週
            R.drawable.widget_month_week3,
            //天気ウィジェット
            R.drawable.widget_weather_3,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_3,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_3,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_3,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_3,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R.drawable.widget_4x4_weather_3,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_3
        ),
        new Theme(
            4,
            //メインカラー
            0xFF6AA76C,
            //設定画面のアイコン
            R.drawable.settings_theme_4,
            //ヘッダー画像
            R.drawable.header_4,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_4,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekEnIcons1,
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_green,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme4_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme4_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header4,
            //月ウィジェット 週
            R.drawable.widget_month_week4,
            //天気ウィジェット
            R.drawable.widget_weather_4,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_4,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_4,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_4,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_4,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R. drawable.widget_4x4_weather_4,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_4
        ),
        new Theme(
            5,
            //メインカラー
            0xFF679489,
            //設定画面のアイコン
            R.drawable.settings_theme_5,
            //ヘッダー画像
            R.drawable.header_5,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_5,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekIconSets[1],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_bule,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme5_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme5_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header5,
            //月ウィジェット 週
            R.drawable.widget_month_week5,
            //天気ウィジェット
            R.drawable.widget_weather_5,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_5,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_5,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_5,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_5,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R.drawable.widget_4x4_weather_5,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_5
        ),
        new Theme(
            6,
            //メインカラー
            0xFFC05E6F,
            //設定画面のアイコン
            R.drawable.settings_theme_6,
            //ヘッダー画像
            R.drawable.header_6,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_6,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekIconSets[1],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_pink,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme6_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme6_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header6,
            //月ウィジェット 週
            R.drawable.widget_month_week6,
            //天気ウィジェット
            R.drawable.widget_weather_6,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_6,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_6,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_6,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_6,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R. drawable.widget_4x4_weather_6,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_6
        ),
        new Theme(
            //テーマ
            7,
            //メインカラー
            0xFFB86D57,
            //設定画面のアイコン
            R.drawable.settings_theme_7,
            //ヘッダー画像
            R.drawable.header_7,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors1,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_7,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabIcons,
            //スタンプボード１・タブ
            stampPaletteIconSets,
            //曜日画像
            weekIconSets[1],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_red,
            //写真掲示板のヘッダー文字色
            R.color.header_text_1,
            //ウィジェット ヘッダー
            R.drawable.widget_theme7_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme7_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header7,
            //月ウィジェット 週
            R.drawable.widget_month_week7,
            //天気ウィジェット
            R.drawable.widget_weather_7,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_7,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_7,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_7,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_7,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R.drawable.widget_4x4_weather_7,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_7
        ),
        new Theme(
            //テーマ
            8,
            //メインカラー
            0xFFC1B294,
            //設定画面のアイコン
            R.drawable.settings_theme_8_new,
            //ヘッダー画像
            R.drawable.header_8,
            //背景画像
            R.drawable.back_img_repeat,
            //曜日の背景色
            weekdayBgColors2,
            //フローティングボード・ヘッダー画像
            R.drawable.floating_board_header_8,
            //フローティングボード・内容画像
            R.drawable.floating_board_content_background_1,
            //フローティングボード・上矢印
            R.drawable.floating_board_up_arrow_1,
            //フローティングボード・下矢印
            R.drawable.floating_board_down_arrow_1,
            //フローティングボード・タブ
            floatingBoardTabRenewalIcons,
            //スタンプボード２・タブ
            stampPalette2IconSets,
            //曜日画像
            weekIconSets[3],
            //戻るボタン画像
            R.drawable.header_back_button_1,
            //カレンダーボタン
            R.drawable.header_calendar_button_grid_1,
            //リストボタン
            R.drawable.header_calendar_button_list_1,
            //写真掲示板のヘッダー画像
            R.drawable.photo_hedda_red,
            //写真掲示板のヘッダー文字色
            R.color.text_top_header_2,
            //ウィジェット ヘッダー
            R.drawable.widget_theme8_header,
            //ウィジェット ボディリピート
            R.drawable.widget_theme8_body_repeat,
            //月ウィジェット ヘッダー
            R.drawable.widget_month_header8,
            //月ウィジェット 週
            R.drawable.widget_month_week8,
            //天気ウィジェット
            R.drawable.widget_weather_1,
            //月ウィジェット検索ボックス背景
            R.drawable.widget_month_search_box_6,
            //月ウィジェットの天気ボタン背景
            R.drawable.widget_month_weather_1,
            //4x4検索ボタン
            R.drawable.widget_4x4_search_6,
            //4x4スケジュール
            R.drawable.widget_4x4_schedule_1,
            //4x4メモ
            R.drawable.widget_4x4_memo,
            //4x4天気
            R. drawable.widget_4x4_weather_1,
            //4x4天気タイトル
            R.drawable.widget_4x4_weather_title,
            //スタンプダウンロードボタン画像
            R.drawable.stamp_download_button_6
        )
    };

    /**
     * Set from the last table entry, whose themeNumber is 8, and evaluated after themes is built;
     * if the table ever shrank below eight entries this index would throw during class
     * initialization and the class would fail to load.
     */
    private static Theme defaultTheme = themes[7];

    /**
     * Returns the table size, 8, which is also the exclusive upper bound accepted by getTheme.
     */
    public static int getThemeCount() {
        return themes.length;
    }

    /**
     * Returns the shared instance at the zero-based index, or defaultTheme for anything outside
     * the table, and so never returns null; getTheme(0) gives theme 1, getTheme(7) gives theme 8,
     * and getTheme(8) or getTheme(-1) also give theme 8 through the fallback.
     */
    public static Theme getTheme(int themeNumber) {
        // Both bounds are checked so a negative or too-large index cannot throw
        // ArrayIndexOutOfBoundsException; the value is an index, not a themeNumber.
        if(themeNumber >= 0 && themeNumber < themes.length) {
            return themes[themeNumber];
        }
        // The fallback is the same object as themes[7], so callers cannot tell an out-of-range
        // request from a request for index 7.
        return defaultTheme;
    }

    /**
     * Takes 31 positional values, almost all of type int, so swapping two arguments still compiles
     * and silently shows the wrong image or color; the argument order in the table above must
     * match this list exactly.
     */
    private Theme(
        int themeNumber,
        int primaryColor,
        int settingsIcon,
        int headerImage,
        int backgroundImage,
        int[] weekdayBgColors,
        int floatingBoardHeader,
        int floatingBoardContentBackground,
        int floatingBoardUpArrow,
        int floatingBoardDownArrow,
        int[] floatingBoardTabIcon,
        int[][] stampPaletteIcons,
        int[] weekIconSet,
        int headerBackButton,
        int headerGridButton,
        int headerListButton,
        int photoImage,
        int headerTextColor,
        int widgetHeaderImage,
        int widgetBodyRepeatImage,
        int widgetMonthHeaderImage,
        int widgetMonthWeekImage,
        int widgetWeatherImage,
        int widgetMonthSearchBoxImage,
        int widgetMonthWeatherImage,
        int widget4x4SearchImage,
        int widget4x4ScheduleImage,
        int widget4x4MemoImage,
        int widget4x4WeatherImage,
        int widget4x4WeatherTitleImage,
        int stampDownloadButtonImage
    ) {
        // The constructor only copies arguments into fields; arrays are stored as the references
        // passed in, so themes built from the same static array share it.
        this.themeNumber = themeNumber;
        this.primaryColor = primaryColor;
        this.settingsIcon = settingsIcon;
        this.headerImage = headerImage;
        this.backgroundImage = backgroundImage;
        // Stores the shared array, so themes 1 to 7 all point at one weekdayBgColors1 object.
        this.weekdayBgColors = weekdayBgColors;
        this.floatingBoardHeader = floatingBoardHeader;
        this.floatingBoardContentBackground = floatingBoardContentBackground;
        this.floatingBoardUpArrow = floatingBoardUpArrow;
        this.floatingBoardDownArrow = floatingBoardDownArrow;
        // The parameter floatingBoardTabIcon lands in the field floatingBoardTabIconSet; a rename
        // must keep the two matched.
        this.floatingBoardTabIconSet = floatingBoardTabIcon;
        // Kept as the shared two-level array, so every row object is common to all themes using
        // the same palette set.
        this.stampPaletteIcons = stampPaletteIcons;
        // Set here like the final fields, but because this field is not final, later assignments
        // elsewhere can replace it.
        this.weekIconSet = weekIconSet;
        this.headerBackButton = headerBackButton;
        this.headerGridButton = headerGridButton;
        this.headerListButton = headerListButton;
        this.photoImage = photoImage;
        this.headerTextColor = headerTextColor;
        this.widgetHeaderImage = widgetHeaderImage;
        this.widgetBodyRepeatImage = widgetBodyRepeatImage;
        this.widgetMonthHeaderImage = widgetMonthHeaderImage;
        this.widgetMonthWeekImage = widgetMonthWeekImage;
        this.widgetWeatherImage = widgetWeatherImage;
        this.widgetMonthSearchBoxImage = widgetMonthSearchBoxImage;
        this.widgetMonthWeatherImage = widgetMonthWeatherImage;
        this.widget4x4SearchImage = widget4x4SearchImage;
        this.widget4x4ScheduleImage = widget4x4ScheduleImage;
        this.widget4x4MemoImage = widget4x4MemoImage;
        this.widget4x4WeatherImage = widget4x4WeatherImage;
        this.widget4x4WeatherTitleImage = widget4x4WeatherTitleImage;
        this.stampDownloadButtonImage = stampDownloadButtonImage;
    }
}
