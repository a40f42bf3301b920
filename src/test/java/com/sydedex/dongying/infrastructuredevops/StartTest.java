/*
 * Robolectric tests of app start: the HTTP client timeouts that the application sets, and
 * SplashActivity choosing LoginActivity or MainActivity depending on whether a session is saved in
 * SpUtils. splashOpens advances the main looper so the splash's delayed step runs, checks that the
 * splash finished, and returns the intent it started.
 */
package com.sydedex.dongying.infrastructuredevops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing 500 ms of looper time runs the splash's delayed work without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void applicationConfiguresClientAndSplashOpensLoginWithoutSession() {
        // Both timeouts must be 10 seconds as soon as the application has started, before any
        // activity runs.
        assertEquals(10000, ApiFactory.getClient().connectTimeoutMillis());
        assertEquals(10000, ApiFactory.getClient().readTimeoutMillis());
        assertEquals(LoginActivity.class.getName(), splashOpens().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainWithSavedSession() {
        // All four session keys are filled, and their values must come back unchanged as
        // MainActivity extras.
        String[][] session = {{"userLoginName", "admin"}, {"userResultJson", "{}"}, {"token", "t1"}, {"fowardUrl", "http://127.0.0.1/p"}};
        for (String[] entry : session) {
            SpUtils.put(RuntimeEnvironment.getApplication(), entry[0], entry[1]);
        }
        Intent intent = splashOpens();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("t1", intent.getStringExtra("INTENT_TOKEN"));
        assertEquals("http://127.0.0.1/p", intent.getStringExtra("INTENT_URL"));
        assertEquals("{}", intent.getStringExtra("INTENT_USER"));
    }
}
