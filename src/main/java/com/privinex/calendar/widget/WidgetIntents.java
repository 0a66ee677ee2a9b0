/*
 * Static factories for the Intents the widgets and their helper screens launch. They cover
 * explicit intents for app activities, ACTION_VIEW intents for URLs taken from string resources,
 * and a camera capture intent. Most set FLAG_ACTIVITY_NEW_TASK, which Android requires when an
 * activity is started from a non-Activity context, while getViewUriIntent and getHowToIntent set
 * no flags. Several also add FLAG_ACTIVITY_MULTIPLE_TASK so that a launch may open a further task.
 */
package com.privinex.calendar.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.privinex.calendar.BootActivity;
import com.privinex.calendar.MemoActivity;
import com.privinex.calendar.R;
import com.privinex.calendar.Settings2;
import com.privinex.calendar.WeatherLoadActivity;
import com.privinex.calendar.core.IntentFactory;
import com.privinex.calendar.howto.HowToActivity;
import com.privinex.calendar.settings.LocaleUtils;
import com.privinex.calendar.settings.SettingsActivity;

public class WidgetIntents {
    
    /**
     * The month widget uses this as the target of its day and weather taps, adding action extras
     * to it.
     */
    public static Intent getProxyIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, CalendarWidgetProxyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        return intent;
    }
    
    public static Intent getMainOrSettingsIntent(Context context)
    {
        Intent intent = new Intent();
         
        Settings2 settings = Settings2.load(context);
        // The boot intent is used only when password use is on and a password is stored. Otherwise
        // the settings screen opens.
        if(settings.isUsePassword(context) && settings.getPassword(context) != null) {
            intent = IntentFactory.bootIntent(context);
        }
        else {
            intent.setClass(context, SettingsActivity.class);
        }
        
        // CLEAR_TASK exists from API 11 on. setFlags replaces any flags the boot intent already
        // carried, so only the flags set here remain.
        if (Build.VERSION.SDK_INT >= 11) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else{
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;    
    }

    public static Intent getRosenPageIntent(Context context)
    {
        Uri uri = Uri.parse(context.getString(R.string.widget_rosen_page_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static Intent getMapPageIntent(Context context)
    {
        // Same form as the rosen page intent, but it opens the map URL string resource.
        Uri uri = Uri.parse(context.getString(R.string.widget_map_page_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static Intent getSearchIntent(Context context)
    {
        Intent intent = new Intent();
        // The Japanese locale opens the in-app search activity. Every other locale opens the
        // search URI from resources with ACTION_VIEW.
        if(LocaleUtils.isJapanese()) {
            intent.setClass(context, CalendarWidgetSearchActivity.class);
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(context.getResources().getString(R.string.widget_serach_uri)));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    public static Intent getBootIntent(Context context)
    {
        Intent intent = new Intent();
        // Explicit intent for BootActivity, with NEW_TASK as its only flag.
        intent.setClass(context, BootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    /**
     * stringId is stored under dialog_image and uri under dialog_package_name.
     */
    public static Intent getRecommendDialogIntent(Context context, int stringId, String uri)
    {
        Intent intent = new Intent();
        intent.setClass(context, CalendarWidgetRecommendDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_image", stringId);
        intent.putExtra("dialog_package_name", uri);
        return intent;
    }
    
    public static Intent getViewUriIntent(Context context, Uri url)
    {
        // The context argument is unused and no flags are set, so a caller launching from a
        // non-Activity context must add NEW_TASK itself.
        return new Intent(Intent.ACTION_VIEW, url);
    }
    
    public static Intent getWeatherLoadIntent(Context context, boolean is_widget)
    {
        Intent intent = new Intent();
        intent.setClass(context, WeatherLoadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // is_widget is stored under intent_extra_is_widget, for WeatherLoadActivity to tell which
        // caller opened it.
        intent.putExtra("intent_extra_is_widget", is_widget);
        return intent;
    }
    
    /**
     * No flags are set. The three ints travel under type, next_class and page_count.
     */
    public static Intent getHowToIntent(final Context context, final int type, final int page_count, final int next_class_id){
        Intent intent = new Intent();
        intent.setClass(context, HowToActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("next_class",next_class_id);
        intent.putExtra("page_count",page_count);
        return intent;        
    }
    
    public static Intent getMemoIntent(final Context context){
        Intent intent = new Intent();
        intent.setClass(context, MemoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
    
    /**
     * year, month and monthDay are stored under the redirect activity's own EXTRA_* keys.
     */
    public static Intent get4x4RedirectIntent(final Context context, int year, int month, int monthDay){
        Intent intent = new Intent();
        intent.setClass(context, CalendarWidget4x4RedirectActivity.class);
        intent.putExtra(CalendarWidget4x4RedirectActivity.EXTRA_YEAR, year);
        intent.putExtra(CalendarWidget4x4RedirectActivity.EXTRA_MONTH, month);
        intent.putExtra(CalendarWidget4x4RedirectActivity.EXTRA_DAY_OF_MONTH, monthDay);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    public static Intent getImageCaptureIntent(Context context){
        Intent intent = new Intent();
        // Implicit camera intent with no output extra, so its result depends on the camera app
        // that handles it.
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
