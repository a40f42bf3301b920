/*
 * Static helpers used inside this package for permission handling. The version checks guard calls
 * that exist only from Android 6.0 (M) and 8.0 (O) onward. A manifest lookup confirms that
 * requested permissions are declared. The install and overlay checks return true on older systems,
 * where no such grant is needed.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

/**权限工具
 */
final class PermissionUtils {

    /**
     * 是否为6.0+版本
     *
     * @return 是否为6.0+
     */
    private static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否为8.0+版本
     *
     * @return 是否为8.0+
     */
    private static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 获取AndroidManifest中注册的权限
     *
     * @param context 上下文
     * @return 注册的权限列表
     */
    private static List<String> getRequestedPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // The GET_PERMISSIONS flag is needed, or requestedPermissions is not filled in.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            // If the manifest declares no permissions, requestedPermissions is null and
            // Arrays.asList throws. That exception, like a lookup failure, falls to the catch and
            // yields null.
            return Arrays.asList(permissions);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 判断所请求的权限是否存在于AndroidManiFest中注册
     *
     * @param activity  上下文
     * @param requestPermissions 请求的权限列表
     */
    static void checkManifestPermissions(Activity activity, List<String> requestPermissions) {
        List<String> manifestPermissions = getRequestedPermissions(activity);
        // A null or empty manifest list skips the check entirely, so nothing is thrown in that
        // case.
        if (manifestPermissions == null || manifestPermissions.size() == 0)
            return;
        // The first requested permission missing from the manifest throws. For example, requesting
        // CAMERA when only INTERNET is declared fails on CAMERA.
        for (String permission : requestPermissions) {
            if (!manifestPermissions.contains(permission)) {
                throw new RuntimeException("you must add this permission:" + permission + " to AndroidManifest");
            }
        }
    }

    /**
     * 是否可以安装应用
     *
     * @param context 上下文
     * @return 是否可以安装应用
     */
    static boolean canInstallPackages(Context context) {
        if (isAtLeastOreo()) {
            // From Android O onward this reads the per-app grant for installing packages from
            // unknown sources.
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    /**
     * 是否能够绘制悬浮窗
     *
     * @param context 上下文
     * @return 是否能够绘制悬浮窗
     */
    static boolean canDrawOverlays(Context context) {
        if (isAtLeastMarshmallow()) {
            // From Android M onward overlay drawing needs a user grant, which
            // Settings.canDrawOverlays reports.
            return Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }
}
