/*
 * Stand-in for the Android support library's PermissionChecker (support-v4, not served by Maven
 * Central): the permission check, then the app-op check that an app built for Android 5 can be
 * denied by.
 */
package android.support.v4.content;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;
    public static final int PERMISSION_DENIED_APP_OP = -2;

    public static int checkSelfPermission(Context context, String permission) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return PERMISSION_DENIED;
        }
        // This call exists on Android 6 and up only, while the support library gives null below
        // it.
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) return PERMISSION_GRANTED;
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        return appOps.noteProxyOpNoThrow(op, context.getPackageName()) == AppOpsManager.MODE_ALLOWED
                ? PERMISSION_GRANTED : PERMISSION_DENIED_APP_OP;
    }
}
