/*
 * Registers the device's notification key. updateNotificationKey fills the inherited fields with a
 * fixed POST path and the push settings, then calls execute. The path matches none of
 * DownloadTask's download prefixes, so on success the listener gets the response text with tag
 * "message.postIdCode". raw is false, so the JSON status is checked first.
 */
package com.cf.common.android.a;

public class NotificationKeyUpdater extends DownloadTask {

	public NotificationKeyUpdater(RequestManager requestManager, ResultListener listener) {
		this.requestManager = requestManager;
		this.listener = listener;
	}

    public void updateNotificationKey(
            String app_name,
            String app_version,
            String device_uuid,
            String device_name,
            String device_token,
            String device_model,
            String device_system_version,
            String push_badge,
            String push_alert,
            String push_sound,
            String prefix
    ) {
        path = "/v1nonblock/message2/update/@me/notificationkey";
        method = "POST";
        raw = false;

        params.putString("app_name", app_name);
        params.putString("app_version", app_version);
        params.putString("device_uuid", device_uuid);
        params.putString("device_token", device_token);
        params.putString("device_name", device_name);
        params.putString("device_model", device_model);
        params.putString("device_system_version", device_system_version);
        params.putString("push_badge", push_badge);
        params.putString("push_alert", push_alert);
        params.putString("push_sound", push_sound);
        // These three lookups read the Context set through setContext.
        // RequestManager.newNotificationKeyUpdater sets it, but a task built directly with this
        // constructor has none.
        params.putString("langcode", RequestUtil.getLangCode(context));
        params.putString("push_setting", RequestUtil.getPushSetting(context));
        params.putString("pushversion", RequestUtil.getPushVersion(context));
        params.putString("isdecopic", "false");
        params.putString("prefix", prefix);

        tag = "message.postIdCode";
        execute();
    }
}
