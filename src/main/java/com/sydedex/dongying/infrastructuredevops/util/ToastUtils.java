/*
 * Shows short toasts behind one static switch; setting it to false silences every call.
 */
package com.sydedex.dongying.infrastructuredevops.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    // 是否显示吐司
    public static boolean showToasts = true;

    /**
     * toast提示框
     */
    public static void show(Context context, CharSequence text) {
        // The flag is read on each call, so a change applies at once.
        if (showToasts) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
