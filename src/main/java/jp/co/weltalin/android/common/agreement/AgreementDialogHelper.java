/*
 * Assembles and shows the agreement dialog for the calling activity. show reads the app label and
 * icon from the PackageManager and turns the manifest's requested permissions into display rows by
 * looking each one up in a CSV raw resource. It also adds a privacy-policy text whose long press
 * copies the URL. Permission rows come from getPermissionList, which uses loadPermissionMap for
 * the lookup table and canAdd to drop unknown, incomplete or repeated entries. The two buttons
 * forward to the AgreementCallback, and the dialog cancels itself after either one.
 */
package jp.co.weltalin.android.common.agreement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgreementDialogHelper {

    public static void show(final Activity activity, final AgreementCallback callback) {
        PackageManager pm = activity.getPackageManager();

        String label = getAppName(activity, pm);
        // Non-bitmap icons (adaptive or vector) are drawn into a new bitmap.
        Bitmap bitmap = toBitmap(getAppIcon(activity, pm));

        final AgreementDialog dialog = new AgreementDialog(activity);
        dialog.setTitleText(label);
        dialog.setIconBitmap(bitmap);
        // The back key cannot cancel, so the user has to press one of the two buttons.
        dialog.setCancelable(false);

        List<PermissionInfo> permissionList = getPermissionList(activity);
        int listSize = permissionList.size();
        for (int i = 0; i < listSize; i++) {
            PermissionInfo permissionInfo = permissionList.get(i);
            // Each name gets a fixed leading marker character, and rows keep the manifest's order.
            dialog.addPermission("\u30fb" + permissionInfo.name, permissionInfo.description);
        }

        final Context applicationContext = activity.getApplicationContext();
        final String privacyPolicyUrl =
                applicationContext.getString(AgreementStrings.yjcommon_agreement_privacy_policy_url);
        // Two lines: the policy label, then the URL on its own line.
        dialog.setPrivacyPolicyText(String.format("%s\n%s",
                applicationContext.getString(AgreementStrings.yjcommon_agreement_privacy_policy),
                privacyPolicyUrl));
        // A long press copies only the URL, not the label, and returning true consumes the event.
        dialog.setPrivacyPolicyLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipboard(applicationContext, privacyPolicyUrl);
                Toast.makeText(applicationContext,
                        applicationContext.getString(AgreementStrings.yjcommon_agreement_privacy_policy_url_copied),
                        Toast.LENGTH_LONG).show();
                return true;
            }
        });

        // Button texts are fixed strings, not resources. A null callback still lets the dialog
        // close.
        dialog.setPositiveButton("Agree", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgree();
                }
            }
        });

        dialog.setNegativeButton("Disagree", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDisagree();
                }
            }
        });

        dialog.show();
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables that have none, and createBitmap rejects sizes below
        // 1, so both sides are clamped: -1 by -1 becomes a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without setBounds the drawable keeps its default empty bounds and draws nothing onto the
        // canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static String getAppName(Activity activity, PackageManager pm) {
        return (String)pm.getApplicationLabel(activity.getApplicationInfo());
    }

    /**
     * Returns null when the package lookup fails; the exception is only printed.
     */
    private static Drawable getAppIcon(Activity activity, PackageManager pm) {
        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(activity.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * The NewApi lint warning is suppressed because the newer ClipboardManager is reached only
     * behind the runtime SDK check.
     */
    @SuppressLint("NewApi")
    private static void copyToClipboard(Context context, String text) {
        // Below API 11 only the text-based clipboard exists, so its plain-text setter is used.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager cmb =
                    (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } else {
            // SDK ver. 11 or higher
            android.content.ClipboardManager cmb =
                    (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // store into clip data
            cmb.setPrimaryClip(ClipData.newPlainText("label", text));
        }
    }

    /**
     * Returns an empty list when the manifest requests no permissions, and null when the package
     * itself cannot be found.
     */
    private static List<PermissionInfo> getPermissionList(Activity activity) {
        HashMap<String, PermissionInfo> permissionCSVMap = loadPermissionMap(activity.getApplicationContext());

        List<PermissionInfo> permissionList = new ArrayList<PermissionInfo>();

        PackageInfo packageInfo;
        try {
            // The GET_PERMISSIONS flag is needed; without it requestedPermissions is left null.
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        String[] requestedPermissions = packageInfo.requestedPermissions;
        if (requestedPermissions == null) {
            return permissionList;
        }
        int length = requestedPermissions.length;
        for (int i = 0; i < length; i++) {
            String permissionText = requestedPermissions[i];

            // Permissions that have no CSV row give null here, and canAdd filters them out.
            PermissionInfo permission = permissionCSVMap.get(permissionText);
            // Example: if two manifest permissions map to rows with the same name and description,
            // only the first one is added.
            if (canAdd(permission, permissionList)) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * Each CSV row is key, name, description, and missing trailing columns become null. Example: a
     * row with only a key and a name gives a null description, which canAdd later rejects. A
     * repeated key keeps the last row.
     */
    private static HashMap<String, PermissionInfo> loadPermissionMap(Context context) {
        List<String[]> permissionCSV = null;
        try {
            permissionCSV = new PermissionCsvReader().readCsv(context,
                    AgreementRawResources.permissions);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        HashMap<String, PermissionInfo> permissionCSVMap = new HashMap<String, PermissionInfo>();

        int length = permissionCSV.size();
        for (int i = 0; i < length; i++) {
            final String[] strings = permissionCSV.get(i);
            String permissionText = strings[0];
            String name = strings.length >= 2 ? strings[1] : null;
            String description = strings.length >= 3 ? strings[2] : null;

            PermissionInfo permission = new PermissionInfo(name, description);
            permissionCSVMap.put(permissionText, permission);
        }

        return permissionCSVMap;
    }

    /**
     * Conditions are checked left to right, so the list scan runs only for entries that have both
     * a name and a description.
     */
    private static boolean canAdd(PermissionInfo permission, List<PermissionInfo> permissionInfoList) {
        return (permission != null)
                && !TextUtils.isEmpty(permission.name)
                && !TextUtils.isEmpty(permission.description)
                && isNotInList(permission, permissionInfoList);
    }

    /**
     * Linear scan using PermissionInfo.matches. Returns false if the entry already appears or if
     * either argument is null.
     */
    private static boolean isNotInList(PermissionInfo permission, List<PermissionInfo> permissionInfoList) {
        if ((permission == null) || (permissionInfoList == null)) {
            return false;
        }

        int size = permissionInfoList.size();
        for (int i = 0; i < size; i++) {
            if (permission.matches(permissionInfoList.get(i))) {
                return false;
            }
        }
        return true;
    }

}
