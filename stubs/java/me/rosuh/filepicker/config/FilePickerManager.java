// Stand-in for AndroidFilePicker (me.rosuh.filepicker): starts the stand-in FilePickerActivity
// (which uses the system document picker) and keeps the picked paths for obtainData().
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.rosuh.filepicker.FilePickerActivity;

public final class FilePickerManager {
    public static final FilePickerManager INSTANCE = new FilePickerManager();

    private WeakReference<Activity> activity;
    private int maxSelectable = Integer.MAX_VALUE;
    private final List<String> data = new ArrayList<String>();

    private FilePickerManager() {
    }

    public FilePickerManager from(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        this.maxSelectable = Integer.MAX_VALUE;
        return this;
    }

    public FilePickerManager maxSelectable(int max) {
        this.maxSelectable = max;
        return this;
    }

    public void forResult(int requestCode) {
        Activity a = activity != null ? activity.get() : null;
        if (a != null) {
            a.startActivityForResult(new Intent(a, FilePickerActivity.class), requestCode);
        }
    }

    /** Paths picked by the last successful pick; never null. */
    public synchronized List<String> obtainData() {
        return new ArrayList<String>(data);
    }

    /** Stand-in internal: used by FilePickerActivity. */
    public int getMaxSelectable() {
        return maxSelectable;
    }

    /** Stand-in internal: FilePickerActivity replaces the picked paths. */
    public synchronized void saveData(List<String> paths) {
        data.clear();
        data.addAll(paths);
    }
}
