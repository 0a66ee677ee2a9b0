/*
 * Shows the install-promotion dialog described by an AppInfo, either directly or through
 * showFromIntent, which rebuilds it from intent extras. Building the dialog logs event 3, and the
 * positive button, negative button and back key log events 4, 5 and 6 after calling the matching
 * PromotionListener method. The positive button opens the store URI and requests the entry's
 * description value as a URL in the background. Each instance shows at most one dialog: once one
 * has been created, later show calls do nothing.
 */
package jp.co.weltalin.android.common.apn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import java.util.HashMap;

import jp.co.weltalin.android.common.apn.YAINModel.AppInfo;

/**
 * 通知アプリインストレーションの確認を表示するダイアログ
 * インテントから起動する
 */
public class PromotionDialog {

    /**
     * May be null; logEvent then skips tracking.
     */
    private final YAINLoggerIF logger;

    final PromotionListener listener;
    final YAINModel.AppInfo appInfo;

    /**
     * Set by showBuilder once create succeeds; non-null makes createDialogBuilder return null.
     */
    private AlertDialog dialog;

    public PromotionDialog(YAINModel.AppInfo appInfo, PromotionListener listener, YAINLoggerIF logger) {
        super();

        this.appInfo = appInfo;
        this.listener = listener;
        this.logger = logger;
    }

    /**
     * 引数のアクティビティとリスナーを使い，ダイアログを構築します
     * @param activity 起動元のアクティビティ
     * @return ダイアログのビルダー，ダイアログが既に作成されていれば nullを返します
     */
    private AlertDialog.Builder createDialogBuilder(Activity activity) {
        if (this.dialog != null) {
            return null;
        }

        final Context applicationContext = activity.getApplicationContext();
        // Read once here and captured by the positive-button listener.
        final String description           = appInfo.getDescription(applicationContext);

        {
            HashMap<String, String> trackEventMap = new HashMap<String, String>();
            trackEventMap.put("eventId", "3");
            trackEventMap.put("package", appInfo.getPackageName());
            // Event 3 is logged as soon as the builder is made, before the dialog is shown, so it
            // is recorded even if showing fails.
            this.logEvent(applicationContext, 3, trackEventMap);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle  (appInfo.getTitle())
                .setMessage(appInfo.getContent())
                .setCancelable(false)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog is not cancelable, so the back key is handled here: onCancel
                        // runs, event 6 is logged and the dialog is dismissed; returning false
                        // leaves the key event unconsumed.
                        if(KeyEvent.KEYCODE_BACK == keyCode) {
                            if(PromotionDialog.this.listener != null) {
                                // Listener exceptions are swallowed in all three handlers so the
                                // tracking event after them is still logged.
                                try {
                                    PromotionDialog.this.listener.onCancel();
                                } catch (Exception e) {}
                            }

                            final HashMap<String, String> trackEventMap = new HashMap<String, String>();
                            trackEventMap.put("eventId", "6");
                            trackEventMap.put("package", appInfo.getPackageName());
                            PromotionDialog.this.logEvent(applicationContext, 6, trackEventMap);

                            dialog.dismiss();
                        }
                        return false;
                    }
                })
                .setPositiveButton(appInfo.getYesMessage(), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, appInfo.buildUri(ApnUtils.getStoreUrl(activity.getApplicationContext(), appInfo)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ApnUtils.startActivitySafely(applicationContext, intent);

                        // The description value is requested as a URL on a worker thread and its
                        // response is discarded.
                        DownloadUtil.fetchInBackground(description);

                        dialog.dismiss();

                        if(PromotionDialog.this.listener != null) {
                            try {
                                PromotionDialog.this.listener.onConfirm();
                            } catch (Exception e) {}
                        }

                        final HashMap<String, String> trackEventMap = new HashMap<String, String>();
                        trackEventMap.put("eventId", "4");
                        trackEventMap.put("package", appInfo.getPackageName());
                        PromotionDialog.this.logEvent(applicationContext, 4, trackEventMap);
                    }
                })
                .setNegativeButton(appInfo.getNoMessage(), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if(PromotionDialog.this.listener != null) {
                            try {
                                PromotionDialog.this.listener.onDecline();
                            } catch (Exception e) {}
                        }

                        final HashMap<String, String> trackEventMap = new HashMap<String, String>();
                        trackEventMap.put("eventId", "5");
                        trackEventMap.put("package", appInfo.getPackageName());
                        PromotionDialog.this.logEvent(applicationContext, 5, trackEventMap);
                    }
                });

        return builder;
    }

    /**
     * 引数のアクティビティと，ドローアブルリソースからアイコンを構築し，ダイアログを表示します
     * @param activity 起動元のアクティビティ
     * @param icon ドローアブルリソースの id
     */
    public void showWithIconRes(Activity activity, int icon) {
        AlertDialog.Builder builder = createDialogBuilder(activity);
        if (builder != null) {
            builder.setIcon(icon);

            showBuilder(builder);
        }
    }

    /**
     * 引数のアクティビティと，ファイルパスからアイコンを構築し，ダイアログを表示します
     * @param activity 起動元のアクティビティ
     * @param path ドローアブルリソースのパス
     */
    public void showWithIconPath(Activity activity, String path) {
        AlertDialog.Builder builder = createDialogBuilder(activity);
        if (builder != null) {
            try {
                // If decoding the file runs out of memory the dialog is still shown, just without
                // an icon.
                builder.setIcon(Drawable.createFromPath(path));
            } catch(OutOfMemoryError e) {}

            showBuilder(builder);
        }
    }

    private void showBuilder(AlertDialog.Builder builder) {
        try {
            // Any exception from create or show is swallowed; if show fails after create, dialog
            // stays set and this instance will not show again.
            this.dialog = builder.create();
            this.dialog.show();
        } catch (Exception e) {
        }
    }


    private void logEvent(Context context, int eventId, HashMap<String, String> trackEventMap) {
        if (this.logger != null) {
            this.logger.logEvent(context, eventId, trackEventMap);
        }
    }

    /**
     * Intent から プロモーションの表示ができるかを確認します
     */
    public static boolean hasAppInfo(Intent intent) {
        if(intent == null) {
            return false;
        }

        boolean result = false;
        try {
            // Mirrors the checks in showFromIntent: an AppInfo extra and an icon id other than the
            // -1 default; a failing extra read counts as false.
            YAINModel.AppInfo appInfo  = (YAINModel.AppInfo) intent.getParcelableExtra("APP_INFO");
            int               iconResId = intent.getIntExtra("NOTIFICATION_ICON", -1);
            result = ((appInfo != null) && (iconResId != -1));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Intent から PromotionDialog を表示します
     */
    public static boolean showFromIntent(Intent intent, Activity activity, PromotionListener listener) {
        boolean success = false;

        try {
            AppInfo appInfo   = (AppInfo) intent.getParcelableExtra("APP_INFO");
            int     iconResId = intent.getIntExtra("NOTIFICATION_ICON", -1);
            // The logger travels as a Parcelable extra and may be absent, giving a null logger.
            YAINLoggerIF logger = (YAINLoggerIF) intent.getParcelableExtra("EXTRA_KEY_LOGGER");

            if (appInfo != null && iconResId != -1) {
                PromotionDialog dialog = new PromotionDialog(appInfo, listener, logger);
                // With this flag the icon comes from the cached image file, otherwise from the
                // drawable resource id.
                if (intent.getBooleanExtra("EXTRA_KEY_USE_ICON_FROM_JSON", false)) {
                    String cachedImagePath = appInfo.getCachedImagePath(activity);
                    dialog.showWithIconPath(activity, cachedImagePath);
                } else {
                    dialog.showWithIconRes(activity, iconResId);
                }
                // True means the extras were present and a show was attempted; a failure swallowed
                // inside showBuilder still returns true.
                success = true;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return success;
    }


}
