/*
 * Robolectric tests of the app's update check, done through the XUpdate library against the test
 * server at TestSupport.serverUrl(). The first test starts the main screen and polls started
 * activities until an APK view Intent appears. It then compares the file that Intent points at
 * with the server's devops-1.1.apk, byte for byte. The second test registers a failure listener
 * and waits for the error codes of two failing checks.
 */
package com.sydedex.dongying.infrastructuredevops;

import static com.sydedex.dongying.infrastructuredevops.TestSupport.serverUrl;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.startMain;
import static com.sydedex.dongying.infrastructuredevops.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void mainScreenDownloadsTheNewerVersionAndHandsItToTheInstaller() throws Exception {
        startMain("t");
        // A one-slot array lets the lambda, which can only capture effectively final locals, store
        // the Intent it finds.
        Intent[] install = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started Intent off the queue, so Intents of other types are
            // dropped and only the APK one is kept.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && "application/vnd.android.package-archive".equals(i.getType())) {
                install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/devops-1.1.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void failuresReachTheFailureListener() throws Exception {
        List<Integer> codes = new ArrayList<>();
        XUpdate.get().setOnUpdateFailureListener(error -> codes.add(error.getCode()));
        // The test expects this URL to fail at the request stage, which the listener reports as
        // CHECK_NET_REQUEST.
        XUpdate.newBuild(RuntimeEnvironment.getApplication()).updateUrl(serverUrl() + "missing.json").update();
        waitFor(() -> codes.contains(UpdateError.CHECK_NET_REQUEST));
        // Once versionCode 2 is sent as a request parameter, the test expects the same devops.json
        // to offer nothing newer, so the check ends in CHECK_NO_NEW_VERSION instead of a download.
        XUpdate.get().param("versionCode", 2);
        XUpdate.newBuild(RuntimeEnvironment.getApplication()).updateUrl(serverUrl() + "appupdata/mobile/devops.json").update();
        waitFor(() -> codes.contains(UpdateError.CHECK_NO_NEW_VERSION));
    }
}
