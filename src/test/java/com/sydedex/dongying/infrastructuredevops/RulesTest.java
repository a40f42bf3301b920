/*
 * Robolectric tests of the lower layers: the HTTP wrapper built by ApiFactory, the
 * XUpdateHttpClient download, and the PermissionRequest chain. The HTTP tests collect callback
 * results in got, adding a marker instead of the value when a callback runs off the main thread,
 * and poll with waitFor until the expected count arrives. The permission test records handler
 * results in outcome and answers the platform request itself through the static
 * PermissionRequest.onRequestPermissionsResult.
 */
package com.sydedex.dongying.infrastructuredevops;

import static com.sydedex.dongying.infrastructuredevops.TestSupport.serverUrl;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.token;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.net.callback.HttpCallback;
import com.sydedex.dongying.infrastructuredevops.net.request.PostRequest;
import com.sydedex.dongying.infrastructuredevops.permission.ChainAction;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionHandler;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionRequest;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionState;
import com.sydedex.dongying.infrastructuredevops.permission.Permissions;
import com.sydedex.dongying.infrastructuredevops.update.http.XUpdateHttpClient;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final List<Object> got = new ArrayList<>();

    /**
     * Captures the main thread when called. Each callback then adds its result, the word error, or
     * the off-thread marker, so a delivery on the wrong thread fails the later checks.
     */
    private HttpCallback<String> record() {
        final Thread main = Looper.getMainLooper().getThread();
        return new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                got.add(Thread.currentThread() == main ? result : "off the main thread");
            }

            @Override
            public void onError(Exception e) {
                got.add(Thread.currentThread() == main ? "error" : "off the main thread");
            }
        };
    }

    @Test
    public void httpLayerSendsParamsAndDeliversAnswersAndErrorStatusOnTheMainThread() throws Exception {
        // The GET for the update JSON succeeds, while the POST to the token endpoint with only a
        // user name fails. Arrival order is not fixed, hence contains and remove rather than
        // indexes.
        ApiFactory.get().url(serverUrl() + "appupdata/mobile/devops.json").params(Collections.singletonMap("versionCode", "5"))
                .build().execute(record());
        ApiFactory.post().url(serverUrl() + "example-admin-auth/oauth/token").params(Collections.singletonMap("username", "admin"))
                .build().execute(record());
        waitFor(() -> got.size() == 2);
        assertTrue(got.toString(), got.contains("error"));
        got.remove("error");
        // Once error is removed, the remaining entry is the update reply, whose UpdateStatus must
        // be 0.
        assertEquals(0, JSON.parseObject((String) got.get(0)).getIntValue("UpdateStatus"));
    }

    @Test
    public void uploadedFileDownloadsUnderItsOwnNameWithProgress() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "巡检记录.txt");
        // The file is 20000 zero bytes, and its non-ASCII name checks that the name survives both
        // upload and download.
        Files.write(source.toPath(), new byte[20000]);
        ((PostRequest) ApiFactory.upload().url(serverUrl() + "example-app-operationapp/file/batchUpload")
                .headers(Collections.singletonMap("Authorization", "Bearer " + token("admin", "admin123"))))
                .addFile("files", source.getName(), source).build().execute(record());
        waitFor(() -> got.size() == 1);
        // The upload reply lists each stored file under data with a url; the first one is
        // downloaded into a cache subdirectory.
        String url = JSON.parseObject((String) got.get(0)).getJSONArray("data").getJSONObject(0).getString("url");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down");
        // The file name is passed empty, and the file is expected under the source's own name in
        // dir.
        new XUpdateHttpClient().download(url, dir.getPath(), "", new IUpdateHttpService.DownloadCallback() {
            public void onStart() {
                got.add("start");
            }

            public void onProgress(float progress) {
                got.add(progress);
            }

            public void onSuccess(File file) {
                got.add(file);
            }

            public void onError(Throwable throwable) {
                got.add(throwable);
            }
        });
        // got[0] holds the upload reply, so start must be at index 1. The last progress value
        // before the File must be 1f, and the downloaded bytes must equal the source.
        waitFor(() -> got.get(got.size() - 1) instanceof File);
        assertEquals("start", got.get(1));
        assertEquals(1f, got.get(got.size() - 2));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(dir, source.getName()).toPath()));
    }

    private final List<Object> outcome = new ArrayList<>();

    /**
     * Builds a chain that asks for phone state and storage, then two custom requesters: fine
     * location answers with the given action, and coarse location always answers NEXT.
     */
    private PermissionRequest request(Activity activity, Permissions.Mode mode, int fineLocationAction) {
        return new PermissionRequest(activity).setMode(mode)
                .permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .addRequester(Manifest.permission.ACCESS_FINE_LOCATION, callback -> callback.onResult(fineLocationAction))
                .addRequester(Manifest.permission.ACCESS_COARSE_LOCATION, callback -> callback.onResult(ChainAction.NEXT));
    }

    private PermissionHandler handler() {
        return new PermissionHandler() {
            @Override
            public void onComplete(Map<String, PermissionState> map) {
                outcome.add(map);
            }

            @Override
            public void onCancel() {
                outcome.add("cancel");
            }
        };
    }

    /**
     * Takes the last platform request recorded by the shadow, feeds the given results back through
     * PermissionRequest, and returns the names that were asked.
     */
    private static String[] answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        PermissionRequest.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asked.requestedPermissions;
    }

    @Test
    public void permissionRequestFollowsChainActionsAndMode() {
        // Phone state is granted beforehand, so it is never asked for but is still reported as
        // GRANT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int denied = PackageManager.PERMISSION_DENIED;

        // With IGNORE for fine location, only storage and coarse location are asked, in one batch.
        // Storage is denied and coarse is granted, and the single map holds a state for every
        // permission.
        request(activity, Permissions.Mode.ALL, ChainAction.IGNORE).setHandler(handler());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                answer(activity, denied, PackageManager.PERMISSION_GRANTED));
        Map<?, ?> states = (Map<?, ?>) outcome.get(0);
        assertEquals(PermissionState.GRANT, states.get(Manifest.permission.READ_PHONE_STATE));
        assertEquals(PermissionState.DENIED, states.get(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(PermissionState.IGNORE, states.get(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(PermissionState.GRANT, states.get(Manifest.permission.ACCESS_COARSE_LOCATION));

        // In DEFAULT mode with NEXT, the three still-missing permissions are asked one per
        // request. Only after the third answer does the handler's second result arrive.
        request(activity, Permissions.Mode.DEFAULT, ChainAction.NEXT).setHandler(handler());
        assertEquals(1, answer(activity, denied).length);
        assertEquals(1, answer(activity, denied).length);
        assertEquals(1, answer(activity, denied).length);
        assertEquals(2, outcome.size());

        // STOP from the fine location requester cancels the whole chain. onCancel fires and no new
        // platform request is made, so the last recorded request is the same object.
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        request(activity, Permissions.Mode.ALL, ChainAction.STOP).setHandler(handler());
        assertEquals("cancel", outcome.get(2));
        assertSame(last, shadowOf(activity).getLastRequestedPermission());

        assertThrows(RuntimeException.class, () -> request(activity, Permissions.Mode.ALL, ChainAction.NEXT)
                .permissions(Manifest.permission.CAMERA).setHandler(handler()));
    }
}
