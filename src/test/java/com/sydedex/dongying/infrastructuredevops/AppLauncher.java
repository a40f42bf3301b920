/*
 * Stores the given server as the app's serverUrl and updateUrl, then builds the launcher activity.
 * For about five seconds it advances the main looper in 50 ms steps, and whenever the current
 * screen starts another activity, it builds that one and follows it. Only the newest screen is
 * watched; earlier screens are never revisited.
 */
package com.sydedex.dongying.infrastructuredevops;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sydedex.dongying.infrastructuredevops.util.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here, against a running stand-in server (-Dserver=URL),
 * and prints each screen it reaches. Not a test: the plain test run leaves it out (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String server = System.getProperty("server", "http://127.0.0.1:9010/");
        SpUtils.put(RuntimeEnvironment.getApplication(), "serverUrl", server);
        // The update path is appended to the server value directly, so that value needs its
        // trailing slash.
        SpUtils.put(RuntimeEnvironment.getApplication(), "updateUrl", server + "appupdata/mobile/devops.json");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        // A wall-clock limit of 5000 ms. Each pass sleeps 50 ms of real time and idles 50 ms of
        // looper time, so delayed posts such as a splash timer fire, and real network replies get
        // time to arrive.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only intents started by the current screen are seen; an activity started later by an
            // earlier screen is missed.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without an explicit component, such as implicit view actions, are skipped.
            if (next != null && next.getComponent() != null) {
                // Loads the target class by name, so any activity can be followed. setup drives it
                // through create, start and resume.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Screen: " + type.getSimpleName());
            }
        }
    }
}
