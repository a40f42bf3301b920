/*
 * A button whose background and text color follow its state (pressed or focused, plain enabled,
 * disabled), set from XML attributes or from setters, and which can turn into a spinning loading
 * indicator. setup builds three GradientDrawables inside one StateListDrawable and a
 * ColorStateList, both indexed by the shared stateSets, and each setter updates its field and the
 * matching drawable in place. startAnim hides the label, swaps in the single backgroundDrawable,
 * narrows it to a square of the view's height and starts the arc that onDraw paints;
 * regainBackground widens it back and restores the state list, while gotoNew stops the arc and
 * hides the button. onMeasure records the view's size only for EXACTLY measure specs, so the
 * animations need such a layout first, or both sizes stay 0.
 */
package com.sydedex.dongying.infrastructuredevops.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.sydedex.dongying.infrastructuredevops.R;

public class StateButton extends AppCompatButton {

    private StateListDrawable stateDrawable;
    private GradientDrawable normalDrawable, pressedDrawable, unableDrawable;
    /**
     * Index 0 is enabled+pressed, 1 enabled+focused, 2 plain enabled and 3 disabled; the text
     * color array in setTextColor uses the same indices.
     */
    private int[][] stateSets;
    private int normalTextColor = 0, pressedTextColor = 0, unableTextColor = 0,
            animationDuration = 0;
    private float radius = 0, dashWidth = 0, dashGap = 0;
    private int normalStrokeWidth = 0, pressedStrokeWidth = 0, unableStrokeWidth = 0,
            normalStrokeColor = 0, pressedStrokeColor = 0, unableStrokeColor = 0,
            normalBackgroundColor = 0, pressedBackgroundColor = 0, unableBackgroundColor = 0;
    private boolean round;
    ColorStateList textColors;

    /**
     * The background shown during the loading animation; it is separate from the state drawables,
     * so animating its bounds and corners leaves them untouched.
     */
    public GradientDrawable backgroundDrawable;
    private boolean animating;

    /**
     * Created by showArc and cancelled by gotoNew and regainBackground; until startAnim runs it is
     * null.
     */
    private ValueAnimator arcAnimator;
    /**
     * Start angle in degrees for the arc drawn in onDraw, updated on every frame of arcAnimator.
     */
    private int arcAngle;
    /**
     * Set only for EXACTLY measure specs in onMeasure, and used as the start and end sizes of both
     * animations.
     */
    private int measuredWidth;
    private int measuredHeight;
    private Paint arcPaint;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before setup: it creates backgroundDrawable and arcPaint, which the
        // animation methods rely on.
        init(context);
        setup(attrs);
    }

    private void init(Context context) {
        animating = false;
        backgroundDrawable = new GradientDrawable();
        int colorPrimary = context.getResources().getColor(R.color.colorPrimary);
        backgroundDrawable.setColor(colorPrimary);
        // 120 px is also the start value of the cornerRadius animations in startAnim and
        // regainBackground.
        backgroundDrawable.setCornerRadius(120);
        setBackground(backgroundDrawable);
        // STROKE style makes drawArc paint only a 4 px outline, not a filled wedge.
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.colorPrimary));
        arcPaint.setStrokeWidth(4);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setTextSize(2);
    }

    private void setup(AttributeSet attrs) {
        int normalTextColorDefault, pressedTextColorDefault, unableTextColorDefault;
        stateSets = new int[4][];
        Drawable drawable = getBackground();
        if (drawable != null && drawable instanceof StateListDrawable) {
            stateDrawable = (StateListDrawable) drawable;
        } else {
            stateDrawable = new StateListDrawable();
        }
        normalDrawable = new GradientDrawable();
        pressedDrawable = new GradientDrawable();
        unableDrawable = new GradientDrawable();
        stateSets[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        stateSets[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        stateSets[3] = new int[]{-android.R.attr.state_enabled};
        stateSets[2] = new int[]{android.R.attr.state_enabled};
        // recycle comes only after the last read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StateButton);
        // The defaults come from the text colors already set on the button, queried with each
        // state set and falling back to the current text color, so an XML textColor selector still
        // applies when the StateButton color attributes are absent.
        textColors = getTextColors();
        normalTextColorDefault = textColors.getColorForState(
                stateSets[2], getCurrentTextColor());
        pressedTextColorDefault = textColors.getColorForState(
                stateSets[0], getCurrentTextColor());
        unableTextColorDefault = textColors.getColorForState(
                stateSets[3], getCurrentTextColor());
        normalTextColor = a.getColor(R.styleable.StateButton_normalTextColor, normalTextColorDefault);
        pressedTextColor = a.getColor(R.styleable.StateButton_pressedTextColor, pressedTextColorDefault);
        unableTextColor = a.getColor(R.styleable.StateButton_unableTextColor, unableTextColorDefault);
        setTextColor();

        // animationDuration starts at 0, so the state drawable switches without any fade unless
        // the attribute or setAnimationDuration gives a length.
        animationDuration = a.getInteger(R.styleable.StateButton_animationDuration,
                animationDuration);
        stateDrawable.setEnterFadeDuration(animationDuration);
        stateDrawable.setExitFadeDuration(animationDuration);

        // A color of 0 is fully transparent, so any state whose background color is not given
        // draws no fill.
        normalBackgroundColor = a.getColor(R.styleable.StateButton_normalBackgroundColor, 0);
        pressedBackgroundColor = a.getColor(R.styleable.StateButton_pressedBackgroundColor, 0);
        unableBackgroundColor = a.getColor(R.styleable.StateButton_unableBackgroundColor, 0);
        normalDrawable.setColor(normalBackgroundColor);
        pressedDrawable.setColor(pressedBackgroundColor);
        unableDrawable.setColor(unableBackgroundColor);
        // This radius can be replaced in onMeasure when round is true, since setRound then sets
        // half the measured height.
        radius = a.getDimensionPixelSize(R.styleable.StateButton_radius, 0);
        round = a.getBoolean(R.styleable.StateButton_round, false);
        normalDrawable.setCornerRadius(radius);
        pressedDrawable.setCornerRadius(radius);
        unableDrawable.setCornerRadius(radius);
        // With a dash width of 0 the stroke is solid, and a stroke width of 0 draws no border at
        // all.
        dashWidth = a.getDimensionPixelSize(R.styleable.StateButton_strokeDashWidth, 0);
        dashGap = a.getDimensionPixelSize(R.styleable.StateButton_strokeDashGap, 0);
        normalStrokeWidth = a.getDimensionPixelSize(R.styleable.StateButton_normalStrokeWidth, 0);
        pressedStrokeWidth = a.getDimensionPixelSize(R.styleable.StateButton_pressedStrokeWidth, 0);
        unableStrokeWidth = a.getDimensionPixelSize(R.styleable.StateButton_unableStrokeWidth, 0);
        normalStrokeColor = a.getColor(R.styleable.StateButton_normalStrokeColor, 0);
        pressedStrokeColor = a.getColor(R.styleable.StateButton_pressedStrokeColor, 0);
        unableStrokeColor = a.getColor(R.styleable.StateButton_unableStrokeColor, 0);
        setStroke();

        // A StateListDrawable uses the first entry that matches, so the pressed and focused sets
        // must come before the plain enabled set, which also matches every pressed state; a
        // disabled view matches only the set at index 3.
        stateDrawable.addState(stateSets[0], pressedDrawable);
        stateDrawable.addState(stateSets[1], pressedDrawable);
        stateDrawable.addState(stateSets[3], unableDrawable);
        stateDrawable.addState(stateSets[2], normalDrawable);
        // The state list replaces backgroundDrawable as the visible background, while
        // backgroundDrawable is kept for startAnim.
        setBackgroundDrawable(stateDrawable);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With WRAP_CONTENT or another non-EXACTLY spec the stored size keeps its earlier value,
        // which is 0 until an exact pass has happened.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        }
        // Running this on every measure keeps a round button's radius at half its current height;
        // for example a height of 96 px gives a radius of 48 px and fully curved ends.
        setRound(round);
    }

    /**
     * Each stroke setter passes the stored width and color together, because setStroke sets both
     * at once along with the shared dash width and gap.
     */
    public void setNormalStrokeColor(@ColorInt int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
        applyStroke(normalDrawable, this.normalStrokeColor, normalStrokeWidth);
    }

    public void setPressedStrokeColor(@ColorInt int pressedStrokeColor) {
        this.pressedStrokeColor = pressedStrokeColor;
        applyStroke(pressedDrawable, this.pressedStrokeColor, pressedStrokeWidth);
    }

    public void setUnableStrokeColor(@ColorInt int unableStrokeColor) {
        this.unableStrokeColor = unableStrokeColor;
        applyStroke(unableDrawable, this.unableStrokeColor, unableStrokeWidth);
    }

    public void setNormalStrokeWidth(int normalStrokeWidth) {
        this.normalStrokeWidth = normalStrokeWidth;
        applyStroke(normalDrawable, normalStrokeColor, this.normalStrokeWidth);
    }

    public void setPressedStrokeWidth(int pressedStrokeWidth) {
        this.pressedStrokeWidth = pressedStrokeWidth;
        applyStroke(pressedDrawable, pressedStrokeColor, this.pressedStrokeWidth);
    }

    public void setUnableStrokeWidth(int unableStrokeWidth) {
        this.unableStrokeWidth = unableStrokeWidth;
        applyStroke(unableDrawable, unableStrokeColor, this.unableStrokeWidth);
    }

    private void setStroke() {
        applyStroke(normalDrawable, normalStrokeColor, normalStrokeWidth);
        applyStroke(pressedDrawable, pressedStrokeColor, pressedStrokeWidth);
        applyStroke(unableDrawable, unableStrokeColor, unableStrokeWidth);
    }

    private void applyStroke(GradientDrawable drawable, int color, int width) {
        drawable.setStroke(width, color, dashWidth, dashGap);
    }

    /**
     * Sets one radius for every corner of all three state drawables and records it, but it has no
     * effect on backgroundDrawable.
     */
    public void setRadius(@FloatRange(from = 0) float radius) {
        this.radius = radius;
        normalDrawable.setCornerRadius(this.radius);
        pressedDrawable.setCornerRadius(this.radius);
        unableDrawable.setCornerRadius(this.radius);
    }

    /**
     * Turning round off keeps the last applied radius instead of bringing back an earlier one.
     */
    public void setRound(boolean round) {
        this.round = round;
        if (this.round) {
            setRadius(getMeasuredHeight() / 2f);
        }
    }

    /**
     * The array holds two values per corner, x and y, starting at the top-left corner and going
     * clockwise, so eight values in all. The radius field is not updated, and while round is true
     * the next measure replaces these corners with one radius.
     */
    public void setRadius(float[] radii) {
        normalDrawable.setCornerRadii(radii);
        pressedDrawable.setCornerRadii(radii);
        unableDrawable.setCornerRadii(radii);
    }

    public void setNormalBackgroundColor(@ColorInt int normalBackgroundColor) {
        this.normalBackgroundColor = normalBackgroundColor;
        normalDrawable.setColor(this.normalBackgroundColor);
    }

    public void setPressedBackgroundColor(@ColorInt int pressedBackgroundColor) {
        this.pressedBackgroundColor = pressedBackgroundColor;
        pressedDrawable.setColor(this.pressedBackgroundColor);
    }

    public void setUnableBackgroundColor(@ColorInt int unableBackgroundColor) {
        this.unableBackgroundColor = unableBackgroundColor;
        unableDrawable.setColor(this.unableBackgroundColor);
    }

    public void setAnimationDuration(@IntRange(from = 0) int animationDuration) {
        this.animationDuration = animationDuration;
        stateDrawable.setEnterFadeDuration(this.animationDuration);
        stateDrawable.setExitFadeDuration(this.animationDuration);
    }

    /**
     * The colors line up with stateSets by index, so a pressed or focused view uses
     * pressedTextColor; the ColorStateList is rebuilt on every call.
     */
    private void setTextColor() {
        int[] colors = new int[4];
        colors[0] = colors[1] = pressedTextColor;
        colors[2] = normalTextColor;
        colors[3] = unableTextColor;
        textColors = new ColorStateList(stateSets, colors);
        setTextColor(textColors);
    }

    public void setNormalTextColor(@ColorInt int normalTextColor) {
        this.normalTextColor = normalTextColor;
        setTextColor();
    }

    public void setPressedTextColor(@ColorInt int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
        setTextColor();
    }

    public void setUnableTextColor(@ColorInt int unableTextColor) {
        this.unableTextColor = unableTextColor;
        setTextColor();
    }


    public void startAnim() {   // 开始动画
        animating = true;
        // The label is saved in the view tag so that regainBackground can read it back, and the
        // text is cleared so that only the arc shows.
        setTag(getText());
        setText("");
        setBackground(backgroundDrawable);
        // For example, with a width of 600 and a height of 120 the value runs from 600 to 120,
        // left ends at (600 - 120) / 2 = 240 and right at 360, leaving a centred 120 x 120 box.
        ValueAnimator va = ValueAnimator.ofInt(measuredWidth, measuredHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                int left = (measuredWidth - value) / 2;
                int right = measuredWidth - left;
                backgroundDrawable.setBounds(left, 0, right, measuredHeight);
            }
        });
        // The radius goes from 120 to half the height, which is 60 in the example above, so the
        // 120 x 120 box ends as a circle; measuredHeight / 2 is integer division.
        ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(backgroundDrawable, "cornerRadius", 120, measuredHeight / 2);
        AnimatorSet set = new AnimatorSet();
        // The duration set on the AnimatorSet applies to both animators, so the width and the
        // corners change in step over 500 ms.
        set.setDuration(500);
        set.playTogether(va, radiusAnimator);
        set.start();

        showArc();
    }

    /**
     * arcAnimator is cancelled without a null check, so this must be called only after startAnim
     * has created it.
     */
    public void gotoNew() {
        animating = false;
        arcAnimator.cancel();
        setVisibility(GONE);
    }

    /**
     * Grows the background back from measuredHeight to measuredWidth, then puts the state list
     * back. The label returns at once, not when the animation ends.
     */
    public void regainBackground() {  // 恢复原状
        ValueAnimator va = ValueAnimator.ofInt(measuredHeight, measuredWidth);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                int left = (measuredWidth - value) / 2;
                int right = measuredWidth - left;
                backgroundDrawable.setBounds(left, 0, right, measuredHeight);
            }
        });
        ObjectAnimator radiusAnimator = ObjectAnimator.ofFloat(backgroundDrawable, "cornerRadius", 120, measuredHeight / 2);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(va, radiusAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setBackground(stateDrawable);
            }
        });
        set.start();

        // The null check lets this run even when startAnim never ran and no arc animator exists.
        if (arcAnimator != null) {
            arcAnimator.cancel();
        }
        // The tag holds the label saved by startAnim, and the text comes back right away, before
        // the 500 ms animation ends.
        setText((String) getTag());
        animating = false;
    }

    private void showArc() {
        // 0 to 1080 degrees, linear over 3000 ms, is three turns at 360 degrees per second,
        // repeated until gotoNew or regainBackground cancels it.
        if (arcAnimator != null) {
            arcAnimator.cancel();
        }
        arcAnimator = ValueAnimator.ofInt(0, 1080);
        arcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        arcAnimator.setInterpolator(new LinearInterpolator());
        arcAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arcAnimator.setDuration(3000);
        arcAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc is drawn only between startAnim and gotoNew or regainBackground, on top of the
        // background the superclass has already drawn.
        if (animating) {
            // The box is a square of side width / 6, centred in the view: with a width of 600 and
            // a height of 120 it spans 250 to 350 across and 10 to 110 down. The 270 degree sweep
            // leaves a 90 degree gap that turns as arcAngle moves, and angles past 360 simply
            // wrap.
            canvas.drawArc(new RectF(
                    getWidth() * 5 / 12,
                    getHeight() / 2 - getWidth() / 12,
                    getWidth() * 7 / 12,
                    getHeight() / 2 + getWidth() / 12), arcAngle, 270, false, arcPaint);
        }
    }
}
