/*
 * Pluggable strategy for posting a promotion notification; NotifierRegistry keeps implementations
 * by key and falls back to DefaultNotifier.
 */
package jp.co.weltalin.android.common.apn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.common.apn.YAINModel.AppInfo;

public interface Notifier {
    /**
     * 通知を発行します
     * @return 通知を実際に発行した場合は true を返します。
     * 何かしらの結果により，通知の発行を抑制したい場合は false を返します。
     */
    public boolean send(int notificationId, Context context, int icon, AppInfo appInfo, Intent baseIntent, ComponentName componentName);

}
