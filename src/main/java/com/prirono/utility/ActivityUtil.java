package com.prirono.utility;

import android.app.Activity;
import android.content.Intent;

import com.prirono.R;

/**
 * Opens and closes screens with the app's fade transition.
 */
public class ActivityUtil {

    /**
     * Opens the given screen. withAnim plays the fade; finishCurrent closes the calling screen so
     * that Back does not return to it.
     */
    public static void openActivityWithAnim(Activity activity, Class<?> target, boolean withAnim, boolean finishCurrent) {
        openActivityWithData(activity, new Intent(activity, target), withAnim, finishCurrent);
    }

    /**
     * Same as openActivityWithAnim, for an intent that already carries its extras.
     */
    public static void openActivityWithData(Activity activity, Intent intent, boolean withAnim, boolean finishCurrent) {
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }
        if (withAnim) {
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Applies the fade to a screen that is finishing; call it after finish or onBackPressed.
     */
    public static void finishAnim(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
