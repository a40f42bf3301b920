/*
 * Tracks the live activities, newest first: BaseActivity pushes each one in onCreate and removes
 * it in onDestroy.
 */
package com.sydedex.dongying.infrastructuredevops.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 打开的页面栈，已结束的页面在下次入栈时移除
 */
public final class ActivityStack {
    private final LinkedList<Activity> activities = new LinkedList<>();

    public static final class Holder {
        private static final ActivityStack INSTANCE = new ActivityStack();

        public static ActivityStack getInstance() {
            return INSTANCE;
        }
    }

    public void push(Activity activity) {
        // Iterator.remove drops entries while walking the list without a
        // ConcurrentModificationException.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        // LinkedList.push inserts at the head, so the first element is always the latest activity.
        activities.push(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }
}
