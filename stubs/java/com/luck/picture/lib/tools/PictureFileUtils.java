// Stand-in for PictureSelector (com.luck.picture.lib): cleans the picker's cache folder.
package com.luck.picture.lib.tools;

import android.content.Context;

import com.luck.picture.lib.PictureSelector;

import java.io.File;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** Deletes the files (not the folder) in PictureSelector.getCacheFolder(context). */
    public static void deleteCacheDirFile(Context context) {
        File[] files = PictureSelector.getCacheFolder(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
