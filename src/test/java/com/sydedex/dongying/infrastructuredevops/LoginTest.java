/*
 * Robolectric tests that drive LoginActivity against the local server set up by
 * TestSupport.pointAtServer. They cover filling in the last user name, the permission prompt and
 * its dialogs, local input checks, a rejected login, and a successful login that hands off to
 * MainActivity. Each test builds a fresh activity. Server replies arrive on other threads, so
 * checks that depend on them go through waitFor, which idles the main looper until the condition
 * holds or 10 seconds pass.
 */
package com.sydedex.dongying.infrastructuredevops;

import static com.sydedex.dongying.infrastructuredevops.TestSupport.pointAtServer;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.sydedex.dongying.infrastructuredevops.util.DeviceUtils;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Points settings at the server, builds and fully starts a LoginActivity, types the
     * credentials and clicks login. It returns without waiting, so callers must poll for any
     * result that depends on the server.
     */
    private LoginActivity login(String user, String password) throws Exception {
        pointAtServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailView)).setText(user);
        ((EditText) activity.findViewById(R.id.passwordView)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void showsLastUserAsksPermissionsAndKeepsDeviceId() throws Exception {
        // The saved name must be written before the activity is built, because the assertion below
        // expects it to be in the email field already once setup finishes.
        final Context context = pointAtServer();
        SpUtils.put(context, "userLoginName", "admin");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", ((EditText) activity.findViewById(R.id.emailView)).getText().toString());

        // Setup asks for five permissions in one batch. The shadow only records the request, so
        // the test sends the answer itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5, request.requestedPermissions.length);
        // Clears intents queued during setup so that the next started activity read below is the
        // one the dialog opens.
        shadowOf(activity).clearNextStartedActivities();
        // A new int array is all zero, which equals PERMISSION_GRANTED, so only the first two
        // permissions end up denied.
        int[] results = new int[5];
        results[0] = results[1] = PackageManager.PERMISSION_DENIED;
        // The denials lead to two dialogs in turn: the first one's positive button opens the app
        // details screen in system settings, and the second one's negative button finishes the
        // activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ((AlertDialog) ShadowAlertDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        ((AlertDialog) ShadowAlertDialog.getShownDialogs().get(1)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The device id is stored asynchronously, so the test polls until it is non-empty and then
        // checks that it equals what DeviceUtils reads for this context.
        waitFor(() -> !"".equals(SpUtils.get(context, "DEVICEID", "")));
        assertEquals(DeviceUtils.readDeviceId(context), SpUtils.get(context, "DEVICEID", ""));
    }

    @Test
    public void emptyUserNameToastsAndWrongPasswordShowsServerError() throws Exception {
        // The empty user name is rejected with a toast during the click itself, which is why it is
        // checked without waiting.
        login("", "x");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("admin", "wrong");
        // The wrong password reaches the server, so the test waits for the server's error text as
        // a toast; after that no token may have been saved.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SpUtils.get(pointAtServer(), "token", ""));
    }

    @Test
    public void loginSavesSessionOpensMainAndSetsPushAlias() throws Exception {
        // Success shows as the activity finishing after the reply arrives. The started intent then
        // carries the forward URL, token and user JSON that were also saved in SpUtils.
        final LoginActivity activity = login("admin", "admin123");
        waitFor(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Context context = pointAtServer();
        assertEquals(TestSupport.serverUrl() + "page/index.html", main.getStringExtra("INTENT_URL"));
        assertEquals(SpUtils.get(context, "fowardUrl", ""), main.getStringExtra("INTENT_URL"));
        assertEquals(SpUtils.get(context, "token", ""), main.getStringExtra("INTENT_TOKEN"));
        // The user JSON comes from the server's reply, so only its realName field is checked
        // rather than the whole string.
        assertTrue(main.getStringExtra("INTENT_USER").contains("\"realName\":\"管理员\""));
        // Logging in also registers the user name as the push alias under the given alias type.
        assertEquals("admin", PushAgent.getInstance(context).getAlias("自有id"));
    }
}
