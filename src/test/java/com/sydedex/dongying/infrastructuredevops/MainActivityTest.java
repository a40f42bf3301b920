package com.sydedex.dongying.infrastructuredevops;

import static com.sydedex.dongying.infrastructuredevops.TestSupport.call;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.serverUrl;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.startMain;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.token;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.waitFor;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.sydedex.dongying.infrastructuredevops.util.SpUtils;
import com.sydedex.dongying.infrastructuredevops.view.ConfirmDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.rosuh.filepicker.FilePickerActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The next started activity with this action or class, skipping others (the update check's installer too). */
    private static Intent started(Activity activity, String what) throws Exception {
        // A one-element array lets the lambda pass its match out, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each getNextStartedActivity call removes the intent from the queue, so skipped
            // intents are gone for later calls. A match on either the action or the component
            // class name counts.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                boolean named = what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName());
                // A named intent is still skipped when it carries the package-archive MIME type.
                if (named && !"application/vnd.android.package-archive".equals(i.getType())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Writes the text as UTF-8 into the app cache directory. For ASCII text the byte count equals
     * the length, so "png-bytes" gives the 9-byte size asserted later.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void loadsForwardUrlGoesBackShowsAlertsAndOpensDownloadLinks() throws Exception {
        // Any token works here, since nothing in this test needs the server to accept it.
        MainActivity activity = startMain("t").get();
        WebView webView = webView(activity);
        assertEquals(serverUrl() + "page/index.html", shadowOf(webView).getLastLoadedUrl());
        // When the WebView has back history, back navigates the page instead of finishing the
        // activity.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        boolean[] confirmed = new boolean[1];
        // A JS alert appears in the app's ConfirmDialog. The JsResult receiver records the
        // confirmation that the positive button sends back to the page.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "巡检完成", new JsResult(r -> confirmed[0] = true));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("巡检完成", ((TextView) dialog.findViewById(R.id.tvAlertDialogMessage)).getText().toString());
        dialog.findViewById(R.id.btnAlertDialogPositive).performClick();
        assertTrue(confirmed[0]);

        // A download link is not fetched in place. Its URL goes to another app through an
        // ACTION_VIEW intent with the same data URI.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1/a.doc", "", "", "", 1);
        assertEquals(Uri.parse("http://127.0.0.1/a.doc"), started(activity, Intent.ACTION_VIEW).getData());
    }

    @Test
    public void missingUrlToastsAndCloses() {
        // Empty strings for all four values make the activity show an error toast and finish
        // during create. destroy then ends the lifecycle.
        Intent intent = MainActivity.newIntent(RuntimeEnvironment.getApplication(), "", "", "", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().destroy().get();
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userinfoAnswersTheLoggedInUser() throws Exception {
        MainActivity activity = startMain("t").get();
        // Answers are escaped JSON inside the loaded URL, which is why quotes appear as
        // backslash-quote in the expected text. The answer echoes the user JSON from the intent.
        assertTrue(call(activity, "userinfo", "").contains("{\\\"userInfo\\\":{\\\"username\\\":\\\"admin\\\"}}"));

        // Removing the extra after start shows that the handler reads the intent on each call. A
        // missing user gives a toast instead of an answer.
        activity.getIntent().removeExtra("INTENT_USER");
        call(activity, "userinfo", "");
        assertEquals("用户信息获取失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsPageMessageOrDefaultThenDismisses() throws Exception {
        MainActivity activity = startMain("t").get();
        // An empty param falls back to the default message. The second call reuses the same dialog
        // object and only changes its message.
        call(activity, "showProgressDialog", "{\"param\":\"\"}");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在加载，请稍后...", shadowOf(dialog).getMessage().toString());
        call(activity, "showProgressDialog", "{\"param\":\"同步中\"}");
        assertEquals("同步中", shadowOf(dialog).getMessage().toString());
        call(activity, "dismissProgressDialog", "");
        assertFalse(dialog.isShowing());
        // Malformed JSON in data is reported with a toast rather than an answer.
        call(activity, "showProgressDialog", "{bad");
        assertEquals("JSON解析失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationSendsOneFixPerCall() throws Exception {
        // The permission and a last-known GPS fix are set before startMain so they are in place
        // when the handler runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.46);
        fix.setLongitude(118.49);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = startMain("t").get();
        WebView webView = webView(activity);
        // The answer is posted, not sent during the call. The URL read after idling must therefore
        // differ from the one call returned, and it must carry the fix with errorCode 0.
        String before = call(activity, "location", "");
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertFalse(answer.equals(before));
        assertTrue(answer, answer.contains("\\\"latitude\\\":37.46") && answer.contains("\\\"errorCode\\\":0"));
        // Loading a blank page resets the last URL, so the second fix is seen to arrive again,
        // which shows that each call sends its own fix.
        webView.loadUrl("about:blank");
        call(activity, "location", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("118.49"));
    }

    @Test
    public void openfileUploadsPickedImagesAndAnswersThePage() throws Exception {
        // A real token from the server is needed, because the picked file is uploaded with it.
        MainActivity activity = startMain(token("admin", "admin123")).get();
        call(activity, "openfile", "{\"param\":\"1\",\"type\":\"defect\"}");
        Intent pick = started(activity, Intent.ACTION_GET_CONTENT);
        assertEquals("image/*", pick.getType());
        File photo = file("photo.png", "png-bytes");
        // Returning the picker result to the activity starts the upload. The answer names the file
        // and reports its 9-byte size.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl().contains("photo.png"));
        String answer = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(answer, answer.contains("\\\"type\\\":\\\"defect\\\"") && answer.contains("\\\"size\\\":9"));
    }

    @Test
    public void openfileSourcesAndErrors() throws Exception {
        MainActivity activity = startMain("t").get();
        call(activity, "openfile", "{\"param\":\"2\"}");
        started(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        call(activity, "openfile", "{\"param\":\"0\"}");
        Intent pick = started(activity, Intent.ACTION_GET_CONTENT);
        assertEquals("*/*", pick.getType());
        // A picked URI whose file does not exist is rejected with a toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent.png"))));
        assertEquals("文件不存在，请重新选择", ShadowToast.getTextOfLatestToast());
        call(activity, "openfile", "{bad");
        assertEquals("JSON解析失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseFilesUploadsPickedFilesAndAnswersThePage() throws Exception {
        MainActivity activity = startMain(token("admin", "admin123")).get();
        // chooseFiles opens FilePickerActivity, which starts a system GET_CONTENT pick of its own.
        // The test plays both steps and then returns to MainActivity with null data, yet the
        // answer still names plan.txt.
        call(activity, "chooseFiles", "{\"type\":\"report\"}");
        Intent pickerIntent = started(activity, FilePickerActivity.class.getName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pickerIntent).setup().get();
        Intent system = started(picker, Intent.ACTION_GET_CONTENT);
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("plan.txt", "plan"))));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl().contains("plan.txt"));
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("\\\"type\\\":\\\"report\\\""));
    }

    @Test
    public void downloadIOStoresTheFileAndOpensItOrToastsOnFailure() throws Exception {
        MainActivity activity = startMain("t").get();
        // The file is saved under downloadIOFile in external storage and opened with ACTION_VIEW
        // through a content URI typed text/plain.
        call(activity, "downloadIO", "{\"url\":\"" + serverUrl() + "files/report.txt\"}");
        Intent open = started(activity, Intent.ACTION_VIEW);
        assertEquals("content", open.getData().getScheme());
        assertEquals("text/plain", open.getType());
        File stored = new File(Environment.getExternalStorageDirectory(), "downloadIOFile/report.txt");
        // The stored copy must match the server's data file line by line.
        assertEquals(Files.readAllLines(new File("stubs/server/data/files/report.txt").toPath()), Files.readAllLines(stored.toPath()));

        // A file the server lacks ends in a failure toast, which arrives asynchronously.
        call(activity, "downloadIO", "{\"url\":\"" + serverUrl() + "files/missing.txt\"}");
        waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));

        // With activity checking on, starting an intent that no activity resolves throws. The
        // handler turns that into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        call(activity, "downloadIO", "{\"url\":\"" + serverUrl() + "files/report.txt\"}");
        waitFor(() -> "没有可以打开该文件的应用".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Fills the four session keys that relogin and logout must clear, each with "v", so a cleared
     * key reads back as empty.
     */
    private static void saveSession(Context context) {
        for (String key : new String[]{"userLoginName", "userResultJson", "token", "fowardUrl"}) {
            SpUtils.put(context, key, "v");
        }
    }

    @Test
    public void reloginClearsSessionAndOpensLogin() throws Exception {
        MainActivity activity = startMain("t").get();
        saveSession(activity);
        // relogin clears the session at once, without a dialog, and opens LoginActivity.
        call(activity, "relogin", "");
        assertEquals("", SpUtils.get(activity, "token", ""));
        started(activity, LoginActivity.class.getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAsksThenEndsTheTokenAndOpensLogin() throws Exception {
        String token = token("admin", "admin123");
        MainActivity activity = startMain(token).get();
        saveSession(activity);
        call(activity, "logout", "");
        // The negative button cancels: the session stays and the activity keeps running.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogNegative).performClick();
        assertEquals("v", SpUtils.get(activity, "token", ""));
        assertFalse(activity.isFinishing());

        call(activity, "logout", "");
        // Confirming clears the session, opens login, tells the page, and ends the token on the
        // server. A later forward call with that token therefore gets status 401.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        assertEquals("", SpUtils.get(activity, "token", ""));
        started(activity, LoginActivity.class.getName());
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().contains("退出成功"));
        Request forward = new Request.Builder().url(serverUrl() + "example-app-operationapp/app/login/forward")
                .header("Authorization", "Bearer " + token).build();
        assertTrue(new OkHttpClient().newCall(forward).execute().body().string().contains("\"status\":401"));
    }

    @Test
    public void logoutOpensLoginAlsoWhenTheServerCannotBeReached() throws Exception {
        MainActivity activity = startMain("t").get();
        // Pointing serverUrl at a local port where nothing answers shows that logout still clears
        // the session and opens login when the request fails.
        SpUtils.put(activity, "serverUrl", "http://127.0.0.1:1/");
        call(activity, "logout", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertDialogPositive).performClick();
        started(activity, LoginActivity.class.getName());
        assertTrue(activity.isFinishing());
    }
}
