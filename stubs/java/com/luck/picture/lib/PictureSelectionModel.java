// Stand-in for PictureSelector (com.luck.picture.lib): builds the request and hands it to the
// system camera (ACTION_IMAGE_CAPTURE) or document picker (ACTION_GET_CONTENT).
// Only maxSelectNum, imageFormat and the mime type are honoured; the other options change nothing here.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 9;
    private String imageFormat = PictureMimeType.PNG;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int value) {
        maxSelectNum = value;
        return this;
    }

    public PictureSelectionModel minSelectNum(int value) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int value) {
        return this;
    }

    public PictureSelectionModel selectionMode(int value) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean value) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean value) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean value) {
        return this;
    }

    public PictureSelectionModel imageFormat(String value) {
        imageFormat = value;
        return this;
    }

    public PictureSelectionModel isCamera(boolean value) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean value) {
        return this;
    }

    public PictureSelectionModel compress(boolean value) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int value) {
        return this;
    }

    public void forResult(int requestCode) {
        if (camera) {
            File dir = PictureSelector.getCacheFolder(activity);
            dir.mkdirs();
            String suffix = imageFormat != null && imageFormat.length() > 0 ? imageFormat : PictureMimeType.PNG;
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + suffix);
            PictureSelector.cameraPath = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            // A file: Uri in an Intent is refused by StrictMode on API 24+ for this target SDK;
            // the real library ships its own FileProvider, this stand-in relaxes the check instead.
            StrictMode.VmPolicy old = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            try {
                activity.startActivityForResult(intent, requestCode);
            } finally {
                StrictMode.setVmPolicy(old);
            }
        } else {
            PictureSelector.cameraPath = null;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
            // EXTRA_ALLOW_MULTIPLE only lets the system picker return several items; nothing here
            // caps them at maxSelectNum, unlike the real library, whose own gallery stops at the
            // maximum.
            if (maxSelectNum > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
