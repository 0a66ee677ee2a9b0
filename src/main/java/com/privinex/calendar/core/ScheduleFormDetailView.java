/*
 * Builds a full-screen overlay, entirely in code, for editing a schedule entry's subject and memo,
 * its start and end times, and its repeat type on three tab pages. The constructor creates the
 * long-lived views and stacks a header, a body and a tab bar inside a centered panel. It then
 * opens the page its tag selects. Each page build empties and refills the body, taking initial
 * values from the FormDataRepeat this view owns. Edits call back into the ScheduleSubmitter owner
 * so it can refresh its register button, and the save button passes flags captured at construction
 * to formData. Most sizes are scaled from a 620-pixel-wide design to the device's screen width.
 */
package com.privinex.calendar.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import com.cf.common.android.ViewRecycler;
import com.privinex.calendar.MainActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.event.EventRecord;
import com.privinex.calendar.tracking.TrackingHelper;

/**
 * <p/>
 * 予定の詳細設定(メモ・時刻・繰りかえし)ビュー
 */
class ScheduleFormDetailView extends FrameLayout {
    /** メインレイアウト */
    private final LinearLayout contentLayout;

    /** ヘッダエリア(ラベル、日時テキスト、close ボタン) */
    private final FrameLayout headerLayout;

    /** ラベルイメージ/テキスト */
    private final ImageView labelImage;
    /**
     * Package-visible. The memo and time pages clear it. On the repeat page it shows the selected
     * type's label, set by createRepeatCheck and by the click handlers of the checks and option
     * icons.
     */
    final TextView labelText;

    /** 日時テキスト */
    private final TextView dateText;

    /** Close ボタン */
    private final ImageView closeButton;

    /** 繰り返し/時刻/メモボディ */
    private final FrameLayout bodyLayout;

    /** タブバー */
    private final LinearLayout tabBar;

    /**
     * Created in the constructor but given images and click handlers only in buildTabBar. Page
     * methods swap the three tabs between normal and active images. The save button keeps one
     * image.
     */
    private final ImageView memoTab;
    private final ImageView timeTab;
    private final ImageView repeatTab;
    private final ImageView saveButton;

    /** 現在表示中のタブ */
    int currentTab = -1;

    /** 区切りイメージ */
    private ImageView divider = null;
    /**
     * Both dividers get their image from the page methods: showMemoPage sets both, and
     * showTimePage sets only the first. updateDateText and showRepeatPage change only their
     * visibility.
     */
    private ImageView divider2 = null;

    /** フォームの入力データ */
    final FormDataRepeat formData;

    /**
     * Null until the memo page is first shown. Each rebuild of that page replaces it with a new
     * instance, so holders of an older reference see a detached view. hideKeyboard allows for both
     * cases.
     */
    EditText subjectEdit;
    /** ユーザが入力したメモ */
    EditText memoEdit;
    /**
     * The four time fields follow the same rule as the memo fields. They are null until
     * showTimePage first runs and are new EditText instances on every rebuild, each loaded from
     * formData's hour and minute getters.
     */
    EditText startHourEdit;
    EditText startMinuteEdit;
    EditText endHourEdit;
    EditText endMinuteEdit;

    /** 繰りかえし設定/なし */
    private ImageView checkNoRepeat;
    /** 繰りかえし設定/毎週 */
    private ImageView checkEveryWeek;
    /** 繰りかえし設定/毎月 */
    private ImageView checkEveryMonth;
    /** 繰りかえし設定/毎年 */
    private ImageView checkEveryYear;
    /** 繰りかえし設定/隔週 */
    private ImageView checkTwoWeeks;
    /** 繰りかえし設定/平日 */
    private ImageView checkWeekday;

    /** オーナー */
    final ScheduleSubmitter owner;

    /**
     * コンストラクタ.
     * 
     * @param owner
     *            オーナー
     * @param context
     *            コンテキスト
     * @param eventData
     *            既存予定のDB情報用
     * @param tag
     *            初期表示タブ
     */
    public ScheduleFormDetailView(final ScheduleSubmitter owner,
            final Context context,
            final EventRecord eventData, final int tag) {
        super(context);
        // owner is stored before FormDataRepeat receives this, so formData sees the owner set but
        // no child views yet. formData must exist before buildTabBar, which reads its start time
        // and memo.
        this.owner = owner;

        // 自前にDB情報を持つ
        formData = new FormDataRepeat(this, eventData);
        // Half-transparent black (alpha 128 of 255) covers the whole parent behind the centered
        // panel.
        this.setBackgroundColor(Color.argb(128, 0, 0, 0));
        this.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        // メインレイアウト
        contentLayout = new LinearLayout(context);

        // ヘッダレイアウト
        headerLayout = new FrameLayout(context);

        // イメージ/テキスト
        labelImage = new ImageView(context);
        // All header and tab views are created here, before any build method runs, because the
        // build methods and setTab reference them as fields.
        labelText = new TextView(context);

        // 日時文字列表示エリア
        dateText = new TextView(context);

        // 上下の区切りイメージ
        divider = new ImageView(context);
        divider2 = new ImageView(context);

        // x マーククローズボタン
        closeButton = new ImageView(context);

        // 繰り返しボディ
        bodyLayout = new FrameLayout(context);

        // タブバー
        tabBar = new LinearLayout(context);
        memoTab = new ImageView(context);
        timeTab = new ImageView(context);
        repeatTab = new ImageView(context);
        saveButton = new ImageView(context);

        // Order matters. addContainer attaches contentLayout, then header, body and tab bar are
        // added to that vertical layout from top to bottom. Their base heights 54 + 296 + 80 add
        // up to 430, the panel's base height, so they fill it to within a pixel of rounding.
        // setTab runs last because the page methods need the header views, the tab images and
        // bodyLayout.
        addContainer(context);
        buildHeader(context);
        buildBody(context);
        buildTabBar(context);

        // setTab can only open the memo or time page here. The repeat page is reached through its
        // tab.
        setTab(context, tag);
    }

    /**
     * メインレイアウトを配置する.
     * 
     * @param context
     *            コンテキスト
     */
    private void addContainer(final Context context) {
        contentLayout.setBackgroundResource(R.drawable.schedule_form_detail_setting_back);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // On a 1080-pixel-wide screen, width = 1080*520/620 = 905 after integer division and
        // height = 905*430/520 = 748. The top margin is 1080*20/620 = 34.
        Integer[] size = scaledSize(context, 520, 430);
        LayoutParams params =
                new FrameLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = scaledPixels(context, 20);

        this.addView(contentLayout, params);
    }

    /**
     * ヘッダ部分を作成する.
     * 
     * @param context
     *            コンテキスト
     */
    private void buildHeader(final Context context) {
        // The header starts with the memo label, and each page method replaces it. The raw margins
        // in this method (10, 25, 80, 20) are plain pixels and do not scale with screen width.
        labelImage.setImageResource(R.drawable.schedule_form_detail_label_memo);
        labelImage.setAdjustViewBounds(true);
        LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.topMargin = 10;
        headerLayout.addView(labelImage, params);

        labelText.setTextColor(Color.BLACK);
        params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.leftMargin = 80;
        params.topMargin = 25;
        headerLayout.addView(labelText, params);

        closeButton.setImageResource(R.drawable.schedule_form_detail_setting_close);
        closeButton.setAdjustViewBounds(true);
        // Hides the keyboard before the overlay goes GONE and before owner.onCancel runs, while
        // the edit fields are still in place to give their window tokens.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboard();
                ScheduleFormDetailView.this.setVisibility(View.GONE);
                owner.onCancel();
            }
        });

        params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.rightMargin = 20;
        params.topMargin = 20;
        headerLayout.addView(closeButton, params);

        // Passing 54 for both sides gives a square, so the header's height equals its scaled
        // width, e.g. 1080*54/620 = 94 pixels.
        Integer[] size = scaledSize(context, 54, 54);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, size[1].intValue());
        layoutParams.gravity = Gravity.TOP;
        contentLayout.addView(headerLayout, layoutParams);
    }

    /**
     * ボディ部分を作成する.
     * 
     * @param context
     *            コンテキスト
     */
    private void buildBody(final Context context) {
        // Only the height is used, because the body fills the panel's width. At 1080 pixels wide
        // it is 1080*296/620 = 515 pixels.
        Integer[] size = scaledSize(context, 296, 296);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, size[1].intValue());
        contentLayout.addView(bodyLayout, layoutParams);
    }

    /**
     * Sends a page view and a screen event on every construction, since the constructor calls this
     * method once. prevStartTime and prevMemo are captured here, before any edit, so the save
     * handler reports the state the entry had when the view opened.
     */
    private void buildTabBar(final Context context) {
        // Tracking
        TrackingHelper.sendPageView(owner.host.getContext(), "2080382315");
        // Logger
        ((MainActivity) context).logScreenEvent("calendar_schedule_regist",
                "", null, 6);

        final boolean prevStartTime = formData.hasStartTime();
        if (formData.getPlace() != null && formData.getPlace().length() > 0) {
            // 件名の有無は判定のみで使用しない
        }
        // A null memo and an empty memo both count as no memo.
        final boolean prevMemo = formData.getMemo() != null && formData.getMemo().length() > 0;

        memoTab.setImageResource(R.drawable.schedule_form_detail_tab_memo);
        memoTab.setAdjustViewBounds(true);
        // Tab clicks call the page methods directly, not through setTab, so currentTab keeps the
        // value of the last setTab call.
        memoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showMemoPage(context);
            }
        });

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // Tabs are added left to right in the order memo, time, repeat, save, each at its image's
        // natural size.
        tabBar.addView(memoTab, layoutParams);

        timeTab.setImageResource(R.drawable.schedule_form_detail_tab_time);
        timeTab.setAdjustViewBounds(true);
        timeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showTimePage(context);
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tabBar.addView(timeTab, layoutParams);

        repeatTab.setImageResource(R.drawable.schedule_form_detail_tab_repeat);
        repeatTab.setAdjustViewBounds(true);
        repeatTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRepeatPage(context);
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tabBar.addView(repeatTab, layoutParams);

        saveButton.setImageResource(R.drawable.schedule_form_detail_save);
        saveButton.setAdjustViewBounds(true);
        saveButton.setClickable(true);
        // Sets owner.needMoveListView before handing formData the start-time and memo flags
        // captured when the tab bar was built. The middle argument is always true here.
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                owner.needMoveListView = true;
                formData.addAnimationParams(prevStartTime, true, prevMemo);
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tabBar.addView(saveButton, layoutParams);

        tabBar.setOrientation(LinearLayout.HORIZONTAL);

        // The tab bar's height at 1080 pixels wide is 1080*80/620 = 139. BOTTOM gravity keeps it
        // at the panel's lower edge.
        Integer[] size = scaledSize(context, 80, 80);
        layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, size[1].intValue());
        layoutParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(tabBar, layoutParams);
    }

    /**
     * 日時テキストを更新する.
     */
    private void updateDateText() {
        // 一旦削除
        headerLayout.removeView(divider);
        // The removals let this method run on every memo or time page build without adding
        // dateText to headerLayout twice. Removing a view that is not a child leaves the layout
        // unchanged.
        headerLayout.removeView(dateText);
        headerLayout.removeView(divider2);

        // テキスト入力領域
        dateText.setTextColor(Color.BLACK);
        // setTextSize with a bare number is in scaled pixels, so the date follows the user's font
        // size setting.
        dateText.setTextSize(15);
        dateText.getPaint().setAntiAlias(true);
        // The typeface is loaded from the app's assets on each call, that is, on every memo or
        // time page build.
        dateText.setTypeface(Typeface.createFromAsset(owner.owner.activity.getAssets(),
                "font/MiuraLiner.TTF"));
        String tmpWeekDay = null;
        // The "weekdayDispType" setting picks the weekday name array. A value of 0, which is also
        // the default when the setting is unset, selects weekday_local_array, and any other value
        // selects weekday_array. The TypedArray is recycled right after the single read below.
        TypedArray weekDayAr =
                (TypedArray) ((Settings2.getSettingLong(owner.owner.activity,
                        "weekdayDispType", 0L) == 0L) ? owner.host.getResources()
                        .obtainTypedArray(
                                R.array.weekday_local_array) : owner.host.getResources()
                        .obtainTypedArray(R.array.weekday_array));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a
        // 0-based index, e.g. Wednesday (4) reads entry 3. Both arrays must therefore list seven
        // names starting with Sunday.
        int individualWeekDay = this.owner.owner.schedule.getStartCalendar().get(Calendar.DAY_OF_WEEK);
        tmpWeekDay = weekDayAr.getString(individualWeekDay - 1);
        weekDayAr.recycle();
        // Joins year, month and day with spaces and puts the weekday name last. Calendar.MONTH is
        // zero-based, hence the +1. %02d pads month and day, so month index 0 prints as "01" and
        // day 7 as "07".
        String dateTextStr =
                this.owner.owner.schedule.getStartCalendar().get(Calendar.YEAR) + " " + String.format("%02d", (this.owner.owner.schedule.getStartCalendar()
                        .get(Calendar.MONTH) + 1)) + " " + String.format("%02d", this.owner.owner.schedule.getStartCalendar().get(
                        Calendar.DATE)) + " " + tmpWeekDay;

        dateText.setText(dateTextStr);
        LayoutParams paramsDate =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-aligned like the label image and close button, so the text stays inside the
        // header whatever the screen's density.
        paramsDate.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // With CENTER_HORIZONTAL in a FrameLayout, the left margin moves the centered text 80
        // unscaled pixels to the right.
        paramsDate.leftMargin = 80;
        headerLayout.addView(dateText, paramsDate);

        // Visibility is restored here because showRepeatPage sets the dividers and dateText to
        // GONE. A later memo or time page brings them back through this call.
        divider.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);

    }

    /** フォームの入力データ */
    public FormDataRepeat getFormData() {
        return formData;
    }

    /**
     * 表示するタブを切り替える.
     * 
     * @param context
     *            コンテキスト
     * @param tag
     *            0,1: メモ / 2,3: 時刻
     */
    final void setTab(final Context context, final int tag) {
        // Rebuilds only when the tag differs from currentTab. currentTab starts at -1, so the
        // constructor's first call always builds a page. Tags 0 and 1 open the memo page and 2 and
        // 3 the time page. Any other tag updates currentTab but leaves the body unchanged.
        if (currentTab != tag) {
            currentTab = tag;
            switch (tag) {
                case 0:
                    showMemoPage(context);
                    break;
                case 1:
                    showMemoPage(context);
                    break;
                case 2:
                    showTimePage(context);
                    break;
                case 3:
                    showTimePage(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * タブイメージバーのアイコンリセット.
     */
    private void resetTabImages() {
        // Restores all three normal images, so after each page method marks its own tab, exactly
        // one tab is active.
        timeTab.setImageResource(R.drawable.schedule_form_detail_tab_time);
        repeatTab.setImageResource(R.drawable.schedule_form_detail_tab_repeat);
        memoTab.setImageResource(R.drawable.schedule_form_detail_tab_memo);
    }

    /**
     * メモページの作成.
     * 
     * @param context
     *            コンテキスト
     */
    final void showMemoPage(final Context context) {
        // Each page method starts by passing bodyLayout to ViewRecycler.recycleView and ends by
        // adding one new layout to bodyLayout.
        ViewRecycler.recycleView(bodyLayout);
        resetTabImages();

        // タブバー
        labelImage.setImageResource(R.drawable.schedule_form_detail_label_memo);
        // The active image must be set after resetTabImages. In the reverse order the reset would
        // overwrite it and no tab would be highlighted.
        memoTab.setImageResource(R.drawable.schedule_form_detail_tab_memo_active);


        // 区切りイメージ
        divider.setImageResource(R.drawable.schedule_form_line);
        divider2.setImageResource(R.drawable.schedule_form_line);

        // Clears any repeat label the repeat page left, because the memo page shows the date line
        // instead.
        labelText.setText("");

        LinearLayout memoLayout = new LinearLayout(context);
        memoLayout.setOrientation(LinearLayout.VERTICAL);


        // Calls super first so the EditText finishes its own focus handling, then tells the
        // activity through focusChanged only when focus is lost. Gaining focus reports nothing.
        subjectEdit = new EditText(context) {
            @Override
            protected void onFocusChanged(
                    final boolean focused, final int direction, final Rect previouslyFocusedRect) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                if (focused == false) {
                    // フォーカスが変更されたというコマンドを外部に伝える
                    owner.owner.activity.focusChanged();
                }
            }
        };
        memoEdit = new EditText(context) {

            @Override
            protected void onFocusChanged(
                    final boolean focused, final int direction, final Rect previouslyFocusedRect) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                if (focused == false) {
                    owner.owner.activity.focusChanged();
                }
            }
        };


        // メモ タイトル
        subjectEdit.setBackgroundResource(R.drawable.schedule_form_detail_title_space);
        // 件名には24byteまで入力可（全角だと全12文字分）
        InputFilter[] fArray =
                { new ByteLengthFilter(owner.owner, 24, 12) };
        // setFilters replaces the field's whole filter array, so the byte filter is the only
        // filter on the subject.
        subjectEdit.setFilters(fArray);
        subjectEdit.setWidth(scaledPixels(context, 450));
        subjectEdit.setHeight(scaledPixels(context, 80));
        subjectEdit.setMaxWidth(scaledPixels(context, 450));
        // TYPE_CLASS_TEXT without the multi-line flag makes the subject a single-line field.
        subjectEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // The stored subject is loaded before the TextWatcher is attached, so loading it does not
        // call owner.setRegistButtonState. The memo and time fields follow the same order.
        subjectEdit.setText(this.getFormData().getPlace());
        subjectEdit.setHint(context.getString(R.string.schedule_form_subject_hint));
        subjectEdit.setHintTextColor(context.getResources().getColor(R.color.hint_color));

        subjectEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        // Each edit to the subject calls owner.setRegistButtonState from onTextChanged, so the
        // owner can re-evaluate its register button as the text changes.
        subjectEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                owner.setRegistButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // At 1080 pixels wide, the 450x80 base gives 1080*450/620 = 783 wide and 783*80/450 = 139
        // high. setWidth and setHeight above use the same base values.
        Integer[] size = scaledSize(context, 450, 80);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 20);
        memoLayout.addView(subjectEdit, layoutParams);

        memoEdit.setBackgroundResource(R.drawable.schedule_form_detail_memo_space);
        // The memo is capped at 1000 characters. The limit counts chars, not bytes as the
        // subject's filter does.
        memoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        memoEdit.setWidth(scaledPixels(context, 450));
        memoEdit.setHeight(scaledPixels(context, 160));
        memoEdit.setMaxWidth(scaledPixels(context, 450));
        // TOP gravity starts the text at the top of the taller memo box instead of centering it
        // vertically.
        memoEdit.setGravity(Gravity.TOP);
        memoEdit.setText(this.getFormData().getMemo());

        memoEdit.setHint(context.getString(R.string.schedule_form_memo_hint));
        memoEdit.setHintTextColor(context.getResources().getColor(R.color.hint_color));

        memoEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });

        // The memo reports changes in afterTextChanged rather than onTextChanged. Either way,
        // owner.setRegistButtonState runs once per change.
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                owner.setRegistButtonState();
            }

            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count) {
            }
        });

        size = scaledSize(context, 450, 160);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 20);
        memoLayout.addView(memoEdit, layoutParams);

        // updateDateText touches only header views and the owner's schedule, so it can run before
        // the memo layout is attached.
        updateDateText();

        // The page's width wraps its content and is centered in bodyLayout, and its height fills
        // the body.
        LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        bodyLayout.addView(memoLayout, params);
    }

    /**
     * 繰り返しページの作成.
     */
    final void showRepeatPage(final Context context) {
        // The repeat page has no text fields. The keyboard is hidden first, while the memo or time
        // fields are still the current references and still in the body.
        hideKeyboard();

        ViewRecycler.recycleView(bodyLayout);

        // 日時文字列表示エリア
        divider.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);

        resetTabImages();

        // タブバー
        labelImage.setImageResource(R.drawable.schedule_form_detail_label_repeat);
        repeatTab.setImageResource(R.drawable.schedule_form_detail_tab_repeat_active);

        // 繰り返し設定のベースレイアウト
        LinearLayout repeatLayout = new LinearLayout(context);
        repeatLayout.setOrientation(LinearLayout.VERTICAL);

        // repeatLayout stacks two horizontal rows. Row one holds the columns for none, weekly and
        // monthly, and row two for yearly, every two weeks and weekdays. Each column is a vertical
        // layout with a check above its option icon.
        LinearLayout repeatLayout1 = new LinearLayout(context);
        repeatLayout1.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout repeatLayout2 = new LinearLayout(context);
        repeatLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout repeatLayout1A = new LinearLayout(context);
        repeatLayout1A.setOrientation(LinearLayout.VERTICAL);
        LinearLayout repeatLayout2A = new LinearLayout(context);
        repeatLayout2A.setOrientation(LinearLayout.VERTICAL);
        LinearLayout repeatLayout3A = new LinearLayout(context);
        repeatLayout3A.setOrientation(LinearLayout.VERTICAL);
        LinearLayout repeatLayout4A = new LinearLayout(context);
        repeatLayout4A.setOrientation(LinearLayout.VERTICAL);
        LinearLayout repeatLayout5A = new LinearLayout(context);
        repeatLayout5A.setOrientation(LinearLayout.VERTICAL);
        LinearLayout repeatLayout6A = new LinearLayout(context);
        repeatLayout6A.setOrientation(LinearLayout.VERTICAL);

        // 繰りかえし種別: 0=なし, 21=毎週, 22=毎月, 23=毎年, 24=隔週, 25=平日
        checkNoRepeat = createRepeatCheck(context, 0);
        checkEveryWeek = createRepeatCheck(context, 21);
        checkEveryMonth = createRepeatCheck(context, 22);
        checkEveryYear = createRepeatCheck(context, 23);
        checkTwoWeeks = createRepeatCheck(context, 24);
        checkWeekday = createRepeatCheck(context, 25);

        ImageView noRepeatOption =
                createRepeatOption(context, 0);
        ImageView everyWeekOption =
                createRepeatOption(context, 21);
        ImageView everyMonthOption =
                createRepeatOption(context, 22);
        ImageView everyYearOption =
                createRepeatOption(context, 23);
        ImageView twoWeeksOption =
                createRepeatOption(context, 24);
        ImageView weekdayOption =
                createRepeatOption(context, 25);

        // DEFAULT
        Integer[] size = this.scaledSize(context, 80, 40);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        repeatLayout1A.addView(checkNoRepeat, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        repeatLayout1A.addView(noRepeatOption, layoutParams);
        repeatLayout1.addView(repeatLayout1A);

        // EVERYWEEK
        size = this.scaledSize(context, 80, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout2A.addView(checkEveryWeek, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout2A.addView(everyWeekOption, layoutParams);
        repeatLayout1.addView(repeatLayout2A);

        // EVERYMONTH
        size = this.scaledSize(context, 80, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout3A.addView(checkEveryMonth, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout3A.addView(everyMonthOption, layoutParams);
        repeatLayout1.addView(repeatLayout3A);

        // EVERYYEAR
        size = this.scaledSize(context, 80, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        repeatLayout4A.addView(checkEveryYear, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        repeatLayout4A.addView(everyYearOption, layoutParams);
        repeatLayout2.addView(repeatLayout4A);

        // TWOWEEKS
        size = this.scaledSize(context, 80, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout5A.addView(checkTwoWeeks, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout5A.addView(twoWeeksOption, layoutParams);
        repeatLayout2.addView(repeatLayout5A);

        // WEEKDAY
        size = this.scaledSize(context, 80, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout6A.addView(checkWeekday, layoutParams);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 15);
        layoutParams.leftMargin = scaledPixels(context, 60);
        repeatLayout6A.addView(weekdayOption, layoutParams);
        repeatLayout2.addView(repeatLayout6A);

        layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // The first row sits 38 scaled pixels below the body's top and the second 30 below the
        // first.
        layoutParams.topMargin = scaledPixels(context, 38);
        repeatLayout.addView(repeatLayout1, layoutParams);

        layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = scaledPixels(context, 30);
        repeatLayout.addView(repeatLayout2, layoutParams);

        LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // 作成したレイアウトを親レイアウトに格納
        bodyLayout.addView(repeatLayout, params);

    }

    /**
     * 時刻ページの作成.
     * 
     * @param context
     *            コンテキスト
     */
    final void showTimePage(final Context context) {
        ViewRecycler.recycleView(bodyLayout);

        resetTabImages();

        // タブバー
        labelImage.setImageResource(R.drawable.schedule_form_detail_label_time);
        timeTab.setImageResource(R.drawable.schedule_form_detail_tab_time_active);

        // 区切りイメージ
        divider.setImageResource(R.drawable.schedule_form_line);

        labelText.setText("");

        LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.VERTICAL);

        // Only the two hour fields override onFocusChanged. The minute fields are plain EditTexts
        // and report no focus loss to the activity.
        startHourEdit = new EditText(context) {
            @Override
            protected void onFocusChanged(
                    final boolean focused, final int direction, final Rect previouslyFocusedRect) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                if (focused == false) {
                    owner.owner.activity.focusChanged();
                }
            }
        };

        startMinuteEdit = new EditText(context);

        endHourEdit = new EditText(context) {
            @Override
            protected void onFocusChanged(
                    final boolean focused, final int direction, final Rect previouslyFocusedRect) {
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                if (focused == false) {
                    owner.owner.activity.focusChanged();
                }
            }
        };

        endMinuteEdit = new EditText(context);

        LinearLayout b1Layout = new LinearLayout(context);
        b1Layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout b2Layout = new LinearLayout(context);
        b2Layout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView startTitle = new ImageView(context);
        startTitle.setImageResource(R.drawable.schedule_form_detail_time_start);
        startTitle.setAdjustViewBounds(true);
        ImageView endTitle = new ImageView(context);
        endTitle.setImageResource(R.drawable.schedule_form_detail_time_end);
        endTitle.setAdjustViewBounds(true);
        ImageView markImage1 = new ImageView(context);
        markImage1.setImageResource(R.drawable.schedule_form_detail_time_colon);
        markImage1.setAdjustViewBounds(true);
        ImageView markImage2 = new ImageView(context);
        markImage2.setImageResource(R.drawable.schedule_form_detail_time_colon);
        markImage2.setAdjustViewBounds(true);

        startHourEdit.setBackgroundResource(R.drawable.schedule_form_detail_time_back);
        // Values come from formData's getters, and selectAll then selects the whole loaded text in
        // the field.
        startHourEdit.setText(this.getFormData().getStartHour());
        startHourEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter with the number input type limits each field to two characters, e.g.
        // "07" or "23". This view does not check the range, so a value such as "99" passes through
        // to whoever reads the field.
        startHourEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        startHourEdit.selectAll();
        startHourEdit.setHint(owner.host.getResources().getString(R.string.time_hint));
        startHourEdit.setHintTextColor(owner.host.getResources().getColor(R.color.hint_color));
        startHourEdit.setGravity(Gravity.CENTER);

        startHourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                owner.setRegistButtonState();
            }

            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count) {
            }
        });

        startMinuteEdit.setBackgroundResource(R.drawable.schedule_form_detail_time_back);
        startMinuteEdit.setText(this.getFormData().getStartMinute());
        startMinuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        startMinuteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        startMinuteEdit.selectAll();
        startMinuteEdit.setHint(owner.host.getResources().getString(R.string.time_hint));
        startMinuteEdit.setHintTextColor(owner.host.getResources().getColor(R.color.hint_color));
        startMinuteEdit.setGravity(Gravity.CENTER);

        startMinuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                owner.setRegistButtonState();
            }

            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count) {
            }
        });

        endHourEdit.setBackgroundResource(R.drawable.schedule_form_detail_time_back);
        endHourEdit.setText(this.getFormData().getEndHour());
        endHourEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        endHourEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        endHourEdit.selectAll();
        endHourEdit.setHint(owner.host.getResources().getString(R.string.time_hint));
        endHourEdit.setHintTextColor(owner.host.getResources().getColor(R.color.hint_color));
        endHourEdit.setGravity(Gravity.CENTER);

        // Runs on every key event the field receives, both down and up. It sets
        // owner.needMoveListView and refreshes the register button, then returns false so the
        // EditText still handles the key itself.
        endHourEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                owner.needMoveListView = true;
                owner.setRegistButtonState();
                return false;
            }
        });

        endHourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                owner.setRegistButtonState();
            }

            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count) {
            }
        });

        endMinuteEdit.setBackgroundResource(R.drawable.schedule_form_detail_time_back);
        endMinuteEdit.setText(this.getFormData().getEndMinute());
        endMinuteEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        endMinuteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        endMinuteEdit.selectAll();
        endMinuteEdit.setHint(owner.host.getResources().getString(R.string.time_hint));
        endMinuteEdit.setHintTextColor(owner.host.getResources().getColor(R.color.hint_color));
        endMinuteEdit.setGravity(Gravity.CENTER);

        endMinuteEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                owner.needMoveListView = true;
                owner.setRegistButtonState();
                return false;
            }
        });

        endMinuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                owner.setRegistButtonState();

            }

            @Override
            public void beforeTextChanged(
                    final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s, final int start, final int before, final int count) {
            }
        });

        // The start block is a 324x40 title image followed by a row of hour field, colon and
        // minute field. Each field is 140x80 and the colon 14x80, with 15 scaled pixels on each
        // side of the colon. In base pixels, 140+15+14+15+140 = 324, the row's width.
        Integer[] size = this.scaledSize(context, 324, 40);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 10);
        layoutParams.gravity = Gravity.LEFT;
        timeLayout.addView(startTitle, layoutParams);

        size = this.scaledSize(context, 140, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        b1Layout.addView(startHourEdit, layoutParams);

        size = this.scaledSize(context, 14, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 15);
        layoutParams.rightMargin = scaledPixels(context, 15);
        b1Layout.addView(markImage1, layoutParams);

        size = this.scaledSize(context, 140, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        b1Layout.addView(startMinuteEdit, layoutParams);

        size = this.scaledSize(context, 324, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 10);
        layoutParams.gravity = Gravity.LEFT;
        timeLayout.addView(b1Layout, layoutParams);

        // The end block repeats the start layout, with 16 scaled pixels instead of 10 above its
        // title.
        size = this.scaledSize(context, 324, 40);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 16);
        layoutParams.gravity = Gravity.LEFT;
        timeLayout.addView(endTitle, layoutParams);

        size = this.scaledSize(context, 140, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        b2Layout.addView(endHourEdit, layoutParams);

        size = this.scaledSize(context, 14, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.leftMargin = scaledPixels(context, 15);
        layoutParams.rightMargin = scaledPixels(context, 15);
        b2Layout.addView(markImage2, layoutParams);

        size = this.scaledSize(context, 140, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        b2Layout.addView(endMinuteEdit, layoutParams);

        size = this.scaledSize(context, 324, 80);
        layoutParams =
                new LinearLayout.LayoutParams(size[0].intValue(), size[1].intValue());
        layoutParams.topMargin = scaledPixels(context, 10);
        layoutParams.gravity = Gravity.LEFT;
        timeLayout.addView(b2Layout, layoutParams);

        // Refreshes the header date for the time page on every build, the same as the memo page
        // does.
        updateDateText();

        LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        bodyLayout.addView(timeLayout, params);
    }

    /**
     * 繰りかえしチェックの作成
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            繰りかえしタイプ
     * @return 作成したチェックイメージ
     */
    private ImageView createRepeatCheck(final Context context, final int type) {
        ImageView check = new ImageView(context);
        // Only the check whose type equals formData's stamp type starts with the touched image and
        // writes its label. A stamp type outside the six built types leaves every check unmarked
        // and labelText unchanged.
        if (this.getFormData().getStampType() == type) {
            check.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
            labelText.setText(this.getRepeatLabel(type));
        } else {
            check.setImageResource(R.drawable.schedule_form_detail_repeat_check);
        }
        check.setAdjustViewBounds(true);
        // Unchecks the image for the type stored before the click, stores the new type, checks it,
        // updates the label and tells the owner. The old type must be read before setStampType, or
        // its check would stay marked. Clicking the already selected check unchecks and rechecks
        // it, so it stays selected.
        check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setRepeatUnchecked(context, getFormData().getStampType());
                getFormData().setStampType(type);
                setRepeatChecked(context, type);
                labelText.setText(getRepeatLabel(type));
                owner.setRegistButtonState();
            }
        });

        return check;

    }

    /**
     * 繰りかえし種別オプションアイコン作成.
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            繰りかえしタイプ
     * @return オプションアイコン
     */
    private ImageView createRepeatOption(final Context context, final int type) {
        ImageView image = new ImageView(context);
        // Icons come from getRepeatIcon, so type 0 and any unlisted type show the no-repeat image.
        image.setImageResource(getRepeatIcon(type));
        image.setAdjustViewBounds(true);

        // The icon repeats the check's click sequence, so tapping either the check or its icon
        // selects the type. Here the old type is read into a local variable before it is replaced.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int current = getFormData().getStampType();
                setRepeatUnchecked(context, current);
                getFormData().setStampType(type);
                setRepeatChecked(context, type);
                labelText.setText(getRepeatLabel(type));
                owner.setRegistButtonState();
            }
        });

        return image;
    }

    /**
     * 繰りかえし設定UNCheck.
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            繰りかえし種別
     */
    final void setRepeatUnchecked(final Context context, final int type) {
        // Depends on the six check fields that showRepeatPage creates. Before that page has been
        // shown, these fields are null for types 0 and 21 to 25. Any other type falls to default
        // and changes nothing.
        switch (type) {
            case 0:
                checkNoRepeat.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            case 21:
                checkEveryWeek.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            case 22:
                checkEveryMonth.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            case 23:
                checkEveryYear.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            case 24:
                checkTwoWeeks.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            case 25:
                checkWeekday.setImageResource(R.drawable.schedule_form_detail_repeat_check);
                break;
            default:
                break;
        }
    }

    /**
     * 繰りかえし設定Check.
     * 
     * @param context
     *            コンテキスト
     * @param type
     *            繰りかえし種別
     */
    final void setRepeatChecked(final Context context, final int type) {

        // Mirrors setRepeatUnchecked, with the same precondition and the same six types, but sets
        // the touched image.
        switch (type) {
            case 0:
                checkNoRepeat.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            case 21:
                checkEveryWeek.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            case 22:
                checkEveryMonth.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            case 23:
                checkEveryYear.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            case 24:
                checkTwoWeeks.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            case 25:
                checkWeekday.setImageResource(R.drawable.schedule_form_detail_repeat_check_touch);
                break;
            default:
                break;
        }
    }

    /**
     * 繰りかえし設定のオプションアイコン選択.
     * 
     * @param type
     *            繰りかえし種別
     * @return repeat drawable
     */
    private int getRepeatIcon(final int type) {
        // This default serves type 0 and any unlisted type, so an unknown type shows the no-repeat
        // icon.
        int drawableId = R.drawable.schedule_form_detail_repeat_not;

        switch (type) {
            case 21:
                drawableId = R.drawable.schedule_form_detail_repeat_everyweek;
                break;
            case 22:
                drawableId = R.drawable.schedule_form_detail_repeat_everymonth;
                break;
            case 23:
                drawableId = R.drawable.schedule_form_detail_repeat_everyyear;
                break;
            case 24:
                drawableId = R.drawable.schedule_form_detail_repeat_twoweek;
                break;
            case 25:
                drawableId = R.drawable.schedule_form_detail_repeat_weekday;
                break;
            default:
                break;
        }

        return drawableId;
    }

    /**
     * ラベルテキスト取得.
     * 
     * @param type
     *            繰りかえし設定種別
     * @return 表示テキスト文字列
     */
    private String getRepeatLabel(final int type) {
        // Type 0 and any unlisted type return an empty string, which clears labelText when "none"
        // is selected. Strings come from owner.owner.host's context, not from the context passed
        // to the page methods.
        String result = "";
        switch (type) {
            case 21:
                result =
                        owner.owner.host.getContext().getString(R.string.settings_repeat_counttext_everyweek);
                break;
            case 22:
                result =
                        owner.owner.host.getContext().getString(R.string.settings_repeat_counttext_everymonth);
                break;
            case 23:
                result =
                        owner.owner.host.getContext().getString(R.string.settings_repeat_counttext_everyyear);
                break;
            case 24:
                result =
                        owner.owner.host.getContext().getString(R.string.settings_repeat_counttext_everytwoweek);
                break;
            case 25:
                result =
                        owner.owner.host.getContext().getString(R.string.settings_repeat_counttext_weekday);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * キーボードを閉じる
     */
    final void hideKeyboard() {
        // Called on close, before the repeat page is built and on detach. A field is skipped when
        // it is null (its page was never built) or has a null window token (it is not attached).
        // The keyboard is hidden through the token of each remaining field.
        InputMethodManager ipm =
                (InputMethodManager) owner.host.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        if (startHourEdit != null && startHourEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(startHourEdit.getWindowToken(), 0);
        }
        if (startMinuteEdit != null && startMinuteEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(startMinuteEdit.getWindowToken(), 0);
        }
        if (endHourEdit != null && endHourEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(endHourEdit.getWindowToken(), 0);
        }
        if (endMinuteEdit != null && endMinuteEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(endMinuteEdit.getWindowToken(), 0);
        }
        if (memoEdit != null && memoEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
        }
        if (subjectEdit != null && subjectEdit.getWindowToken() != null) {
            ipm.hideSoftInputFromWindow(subjectEdit.getWindowToken(), 0);
        }
    }

    /**
     * 画面幅に合わせたスケール処理
     * 
     * @param context
     *            スケール用コンテキスト
     * @param val
     *            スケール処理用var(px)
     * @return 幅620pxのリソースを元としたPix
     */
    private int scaledPixels(final Context context, final int val) {

        // Scales a length from the 620-pixel design width. For example, val 60 on a 1080-pixel
        // screen gives 1080*60/620 = 64800/620 = 104. The integer division truncates before
        // Math.floor sees the value.
        int pixels =
                (int) Math.floor(context.getResources().getDisplayMetrics().widthPixels * val / 620);
        return pixels;
    }

    /**
     * 画面幅に合わせたサイズのスケール処理
     * 
     * @param context
     *            スケール用コンテキスト
     * @param width
     *            幅(px)
     * @param height
     *            高さ(px)
     * @return 幅620pxのリソースを元とした幅と高さ
     */
    private Integer[] scaledSize(final Context context, final int width, final int height) {
        // Returns width and height as a two-element array. The height is derived from the already
        // truncated width, which keeps the base aspect ratio. For 140x80 at 1080 pixels wide, w =
        // 151200/620 = 243 and h = 243*80/140 = 138. A width of 0 would divide by zero in the
        // height step.
        Integer[] size = new Integer[2];
        int w =
                (int) Math.floor((context.getResources().getDisplayMetrics().widthPixels * width) / 620);
        int h = (int) Math.floor((w * height) / width);
        size[0] = w;
        size[1] = h;
        return size;
    }

    /**
     * dettachした場合にソフトキーボードを閉じるようにする
     */
    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard through this view's own token before super.onDetachedFromWindow runs.
        // hideKeyboard then tries each edit field's token, and its null checks skip any field that
        // is missing or no longer attached.
        if (getWindowToken() != null) {
            InputMethodManager ipm =
                    (InputMethodManager) owner.host.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        super.onDetachedFromWindow();
        hideKeyboard();
    }
}
