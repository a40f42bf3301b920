/*
 * A FrameLayout that keeps the Context it is built with as an Activity and refuses the
 * one-argument addView. Each of the three constructors casts the context, so building one from a
 * Context that is not an Activity throws ClassCastException.
 */
package com.sydedex.dongying.infrastructuredevops.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BaseViewLayout<T> extends FrameLayout {
    private Activity activity;

    public BaseViewLayout(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
    }

    /**
     * Only this one-argument overload is overridden here; the other addView overloads are
     * inherited unchanged.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("BaseViewLayout不支持该方法");
    }
}
