/*
 * getDeviceId returns the id stored in a hidden file at the root of external storage. When that
 * gives nothing, it falls back to ANDROID_ID, then to a random UUID, and writes the chosen value
 * back to the file. Read and write errors are swallowed: an unreadable file reads as empty, and a
 * failed write means the next call picks a value again. With the UUID fallback, that value differs
 * on each call.
 */
package com.sydedex.dongying.infrastructuredevops.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 设备标识：保存在外部存储的文件中，卸载应用后仍然保留
 */
public final class DeviceUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static File deviceIdFile() {
        // Dot-prefixed name in the storage root; reading and writing it depend on the app having
        // storage access.
        return new File(Environment.getExternalStorageDirectory(), ".deviceid");
    }

    public static String readDeviceId(Context context) {
        File file = deviceIdFile();
        // With no file, the empty string tells getDeviceId to create an id.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file length and read in one call; trim drops surrounding whitespace
            // such as a trailing newline.
            byte[] bytes = new byte[(int) file.length()];
            int length = in.read(bytes);
            return length <= 0 ? "" : new String(bytes, 0, length, UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static void saveDeviceId(String deviceId, Context context) {
        // Overwrites any earlier file with just the id's UTF-8 bytes.
        try (OutputStream out = new FileOutputStream(deviceIdFile())) {
            out.write(deviceId.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId(Context context) {
        String deviceId = readDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // ANDROID_ID can come back null or empty, hence the UUID fallback.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            // Written back so later calls return the same value when the write succeeds.
            saveDeviceId(deviceId, context);
        }
        return deviceId;
    }
}
