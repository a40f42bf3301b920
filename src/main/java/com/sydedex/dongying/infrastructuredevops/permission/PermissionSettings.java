/*
 * Its single static method builds a package: URI from the activity's own package name and starts
 * the settings details screen from that activity.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开系统设置中本应用的详情页，用户可在其中授予权限
 */
public final class PermissionSettings {

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
