/*
 * Robolectric tests of the app's StateButton and ConfirmDialog views on a bare Activity.
 * StateButton is built from an attribute set. The test checks its StateListDrawable background,
 * its text colours and two private dash fields, which field() reads by reflection. It then starts,
 * undoes and restarts the loading animation. ConfirmDialog is shown with and without a title and a
 * negative button, and each click must reach the callback and dismiss the dialog.
 */
package com.sydedex.dongying.infrastructuredevops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sydedex.dongying.infrastructuredevops.view.ConfirmDialog;
import com.sydedex.dongying.infrastructuredevops.view.StateButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads a private StateButton field by reflection; it throws NoSuchFieldException if the field
     * is renamed, so the names passed in must follow the class.
     */
    private Object field(StateButton button, String name) throws Exception {
        Field field = StateButton.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(button);
    }

    @Test
    public void stateButtonTakesItsAttributesAndAnimates() throws Exception {
        StateButton button = new StateButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalBackgroundColor, "#ff0000ff").addAttribute(R.attr.pressedBackgroundColor, "#ff00ff00")
                .addAttribute(R.attr.unableTextColor, "#ff888888").addAttribute(R.attr.normalTextColor, "#ffffffff")
                .addAttribute(R.attr.radius, "12px").addAttribute(R.attr.strokeDashWidth, "6px")
                .addAttribute(R.attr.strokeDashGap, "3px").build());
        StateListDrawable states = (StateListDrawable) button.getBackground();
        // Index 0 is read as the pressed drawable and index 3 as the normal one, so this test
        // depends on the order in which StateButton adds its states.
        GradientDrawable pressed = (GradientDrawable) states.getStateDrawable(0);
        GradientDrawable normal = (GradientDrawable) states.getStateDrawable(3);
        assertEquals(Color.BLUE, normal.getColor().getDefaultColor());
        assertEquals(Color.GREEN, pressed.getColor().getDefaultColor());
        assertEquals(12f, normal.getCornerRadius(), 0f);
        assertEquals(6f, (float) field(button, "dashWidth"), 0f);
        assertEquals(3f, (float) field(button, "dashGap"), 0f);
        assertEquals(Color.WHITE, button.getTextColors().getColorForState(new int[]{android.R.attr.state_enabled}, 0));
        // A negative state id means "not enabled", so this reads the disabled colour, 0xff888888
        // from unableTextColor.
        assertEquals(0xff888888, button.getTextColors().getColorForState(new int[]{-android.R.attr.state_enabled}, 0));

        button.setText("登录");
        button.startAnim();
        assertEquals("", button.getText().toString());
        // While the animation runs, the background is the button's backgroundDrawable field, not
        // the StateListDrawable captured above.
        assertSame(button.backgroundDrawable, button.getBackground());
        ValueAnimator arc = (ValueAnimator) field(button, "arcAnimator");
        button.regainBackground();
        assertEquals("登录", button.getText().toString());
        // regainBackground restores the text saved by startAnim and stops the arc animator that
        // was running.
        assertFalse(arc.isStarted());
        // The StateListDrawable comes back only after main-looper time passes, so regainBackground
        // restores it after a delay of at most the one second idled here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(states, button.getBackground());
        button.startAnim();
        arc = (ValueAnimator) field(button, "arcAnimator");
        // A second startAnim while one is running takes a new arcAnimator, and the one read just
        // before is no longer started.
        button.startAnim();
        assertFalse(arc.isStarted());
        button.gotoNew();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void confirmDialogReportsTheChoiceAndDismisses() {
        List<Boolean> results = new ArrayList<>();
        // Passing true shows the negative button; clicking it reports false to the callback and
        // closes the dialog.
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "确定删除吗？", true, results::add);
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tvAlertDialogTitle)).getText().toString());
        assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.tvAlertDialogMessage)).getText().toString());
        dialog.findViewById(R.id.btnAlertDialogNegative).performClick();
        assertFalse(dialog.isShowing());

        // A null title hides the title view, and false hides the negative button, leaving only the
        // positive one.
        ConfirmDialog positiveOnly = new ConfirmDialog(activity, null, "完成", false, results::add);
        positiveOnly.show();
        assertEquals(View.GONE, positiveOnly.findViewById(R.id.btnAlertDialogNegative).getVisibility());
        assertEquals(View.GONE, positiveOnly.findViewById(R.id.tvAlertDialogTitle).getVisibility());
        positiveOnly.findViewById(R.id.btnAlertDialogPositive).performClick();
        // One result per dialog, in click order: false from the first dialog's negative button,
        // then true from the second dialog's positive button.
        assertEquals(List.of(false, true), results);
        assertTrue(!positiveOnly.isShowing());
    }
}
