/*
 * Builds a plain-text inquiry message: a template string resource, followed by a framed block of
 * device facts, each line ending in the system line separator. The facts come from PackageManager,
 * Build, StatFs, Environment, the default Locale and the default TimeZone. The inquiry ID is the
 * UuidProvider's hash, fetched through getInfo, which checkCode also uses. The Context is needed
 * only in the constructor and in buildDeviceInfo.
 */
package com.cf.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 問い合わせ用文字列を生成する
 *
 */
public class Logger {

    private static final String lineSeparator = System.getProperty("line.separator");
    private UuidProvider infoSource = null;
    private final String inquiryTemplate;

    /**
     * Reads the template once. The provider is kept for every later getInfo call.
     */
    public Logger(Context context, UuidProvider infoSource) {
        inquiryTemplate = context.getString(MessageIds.inquiry_template_message);
        this.infoSource = infoSource;
    }

    /**
     * Returns the provider's hash, or the empty string if the provider throws.
     */
    public String getInfo() {
        String hash = "";
        try {
            hash = infoSource.getUuidHash();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public String buildMessageForActivity(Activity activity) {
        return buildMessage(activity, activity.getPackageName());
    }

    public String buildMessage(Context context, String packageName) {
        StringBuffer inquiryMessage = new StringBuffer()
                .append(inquiryTemplate + lineSeparator)
                .append(buildDeviceInfo(context, packageName));
        return inquiryMessage.toString();
    }

    public String buildDeviceInfo (Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String version = "";
        String installLocation = "";
        try {
            // On NameNotFoundException the version and the install location both stay empty, and
            // an empty location is later reported as sd.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            version = info.versionName;
            ApplicationInfo applicationInfo = info.applicationInfo;
            installLocation = applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String uuidHash = getInfo();
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;

        StatFs statsSd = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        DecimalFormat format = new DecimalFormat("#,###MB");

        // Block size in KB times free blocks, divided by 1024, gives free MB. For example,
        // 4096-byte blocks give 4, and 256000 free blocks give 1000, printed as "1,000MB".
        int size = statsSd.getBlockSize() / 1024;
        long avail = statsSd.getAvailableBlocks() * size / 1024;

        String pref = Environment.getExternalStorageState();
        String state = "";
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state, such as removed or
        // shared, is labelled not in use.
        if(!"mounted".equals(pref)) {
            state = "利用なし";
        }
        else {
            state = "利用あり";
        }

        // Same KB-then-MB reduction as above, applied to the data partition.
        int sizeStats = stats.getBlockSize() / 1024;
        long availStats = stats.getAvailableBlocks() * sizeStats / 1024;
        StringBuffer buffer = new StringBuffer();
        buffer.append("+++ お問い合わせ情報 +++" + lineSeparator);
        buffer.append("・問い合わせID:").append(uuidHash + lineSeparator);
        buffer.append("・OSバージョン:").append(osVersion + lineSeparator);
        buffer.append("・アプリバージョン:").append(version + lineSeparator);
        buffer.append("・利用端末:").append(model + lineSeparator);
        buffer.append("・本体空き容量:").append(format.format(availStats) + lineSeparator);
        buffer.append("・SDカード利用:").append(state + lineSeparator);
        buffer.append("・SD空き容量:").append(format.format(avail) + lineSeparator);
        buffer.append("・インストール先:").append(getInstallLocation(installLocation) + lineSeparator);
        buffer.append("・言語設定:").append(this.getLocale() + lineSeparator);
        TimeZone tz = TimeZone.getDefault() ;
        buffer.append("・タイムゾーン:").append(tz.getID() + lineSeparator);

        buffer.append("+++++++++++++++++++++" + lineSeparator);
        return buffer.toString();
    }

    private String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Only a source directory under /data/app/ with at least one more character counts as device.
     * Anything else, including the empty string, is reported as sd.
     */
    private String getInstallLocation(String str) {
        String rtTxt = "sd";
        if(str.matches("^/data/app/.+")) {
            rtTxt = "device";
        }
        return rtTxt;
    }

    /**
     * Builds a four-digit hex key from the hash characters at positions 0, 6, 11 and 16 and
     * compares it with code. For example, characters 1, 2, 3 and 4 there give key "1234", which is
     * 4660. A hash shorter than 17 characters, such as the empty one from a failed getInfo, makes
     * substring throw. A non-hex character makes parseInt throw.
     */
    public boolean checkCode (int code) {
        String uuid = getInfo();
        String key = uuid.substring(0, 1) + uuid.substring(6, 7) + uuid.substring(11, 12) + uuid.substring(16, 17);
        Integer checkCode = Integer.parseInt(key, 16);
        if (checkCode.intValue() == code) {
            return true;
        }
        return false;
    }


}
