/*
 * Dialog-style activity that receives a start date, collects the stamp dates from the six months
 * before it, and asks the user whether to import them into Selene. Choosing add returns RESULT_OK
 * with the date list in the seleneDataList extra, and the center button sets RESULT_CANCELED. The
 * right button and the back key only close the dialog. Every dismissal finishes the activity,
 * which delivers the result to the caller.
 */
package com.privinex.calendar.connect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privinex.calendar.R;
import com.privinex.calendar.dialog.BaseDialogActivity;

import java.util.ArrayList;

/** Seleneへ取り込むスタンプ日付の確認ダイアログを表示するActivity */
public class SeleneImportActivity extends BaseDialogActivity
{
    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.boot);
        }
        catch (Exception e) {
            // inflate例外時は空のレイアウトを使う
            setContentView(R.layout.boot_blank);
        }
        // 送信されてきた日付を取得
        Intent intent = getIntent();
        // A missing extra yields 0, which the helper treats as now, so the window becomes the last
        // six months.
        long timeInMillis = intent.getLongExtra("startdate", 0);
        // 指定日付までの6ヶ月分のスタンプ日付を確認ダイアログで表示する
        showImportDialog(timeInMillis);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    private void showImportDialog(long timeInMillis) {
        // Loaded on the main thread before the dialog exists; the same list instance feeds both
        // the adapter and the result extra.
        final ArrayList<Long> list = SeleneImportHelper.loadRecentStampDates(this, timeInMillis);

        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, so this order is required.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_selene_import);
        // A transparent background lets the layout's own frame be the visible dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialog_title = (TextView) dialog.findViewById(R.id.title);
        dialog_title.setText(this.getString(R.string.selene_dialog_add_title));

        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        TextView dialog_word = (TextView) dialog.findViewById(R.id.dialog_word);
        dialog_word.setText(this.getString(R.string.selene_dialog_cancel_btn));
        TextView dialog_left_word = (TextView) dialog.findViewById(R.id.dialog_left_word);
        dialog_left_word.setText(this.getString(R.string.selene_dialog_add_btn));
        TextView dialog_right_word = (TextView) dialog.findViewById(R.id.dialog_right_word);
        dialog_right_word.setText(android.R.string.no);


        // With no dates, the list and the two-button area are hidden and the no-stamp message is
        // shown. Otherwise the single-button area is hidden and the count is spliced between two
        // strings, so three dates read add1 + "3" + add2.
        if (list.size() == 0) {
            // 0件の場合
            LinearLayout import_content = (LinearLayout) dialog.findViewById(R.id.import_content);
            import_content.setVisibility(View.GONE);

            FrameLayout double_content = (FrameLayout) dialog.findViewById(R.id.double_content);
            double_content.setVisibility(View.GONE);

            dialog_message.setText(this.getString(R.string.selene_dialog_nostamp));

        } else {
            // 1件以上の場合

            FrameLayout single_content = (FrameLayout) dialog.findViewById(R.id.single_content);
            single_content.setVisibility(View.GONE);

            dialog_message.setText(this.getString(R.string.selene_dialog_add1) + String.valueOf(list.size()) + this.getString(R.string.selene_dialog_add2));

        }


        ImageView dialog_center = (ImageView) dialog.findViewById(R.id.dialog_center);

        // Center button: sets an explicit cancel result, then dismisses, and the dismiss listener
        // finishes the activity so the result is sent.
        dialog_center.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // インテントのセット
                try{
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if( dialog.isShowing() )
                    dialog.dismiss();
            }
        });

        ImageView dialog_left = (ImageView) dialog.findViewById(R.id.dialog_left);
        dialog_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // インテントのセット
                try{
                    Intent intent = new Intent();
                    // 取り込み対象の日付リストを結果に設定
                    intent.putExtra("seleneDataList", list);
                    setResult(RESULT_OK, intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
                if( dialog.isShowing() )
                    dialog.dismiss();
            }
        });


        ImageView dialog_right = (ImageView) dialog.findViewById(R.id.dialog_right);
        // There is no setResult here, so unless a result was set earlier, the caller gets the
        // activity's default canceled result with no data.
        dialog_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( dialog.isShowing() )
                    dialog.dismiss();
            }
        });

        // Runs for every dismissal, whether from a button or the back key, so closing the dialog
        // always ends the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dialog.setCancelable(true);
        // ListView
        ListView alistView = (ListView)dialog.findViewById(R.id.dialog_list);
        DateListAdapter List_adapter = new DateListAdapter(this, list);

        alistView.setAdapter(List_adapter);
        // The selector drawable replaces the default highlight on touched rows.
        alistView.setSelector(R.drawable.widget_stamp_space);
        alistView.setScrollbarFadingEnabled(false); //スクロールバーを常に表示しておく
        // Showing a dialog for a finishing activity can fail with a bad window token, so show is
        // skipped in that case.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }
}
