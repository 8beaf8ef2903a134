package insect.cockroach.prank.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay (draw over other apps) permission: needed from API 23, granted at install below it.
 */
public class PermisionUtils {

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    // Opens the system screen where the user allows this package to draw overlays.
    public static void requestPermission(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static boolean checkPermission(Activity activity) {
        if (hasPermission(activity)) {
            return true;
        }
        requestPermission(activity);
        return false;
    }
}
