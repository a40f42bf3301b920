/*
 * Shows a splash for 500 ms, then routes on saved login state: when all four preferences written
 * by LoginActivity are non-empty it opens MainActivity with them, otherwise LoginActivity, and
 * closes itself either way.
 */
package com.sydedex.dongying.infrastructuredevops;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sydedex.dongying.infrastructuredevops.base.ActivityStack;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared activity stack before any other setup.
        ActivityStack.Holder.getInstance().push(this);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();

        // The Handler is created on the main thread, so the routing runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String userName = String.valueOf(SpUtils.get(SplashActivity.this, "userLoginName", ""));
                String userResultJson = String.valueOf(SpUtils.get(SplashActivity.this, "userResultJson", ""));
                String token = String.valueOf(SpUtils.get(SplashActivity.this, "token", ""));
                String fowardUrl = String.valueOf(SpUtils.get(SplashActivity.this, "fowardUrl", ""));
                // One missing value is enough to show login; e.g. a stored token without fowardUrl
                // still opens LoginActivity.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userResultJson) || TextUtils.isEmpty(token) || TextUtils.isEmpty(fowardUrl)) {
                    startActivity(LoginActivity.newIntent(SplashActivity.this));
                } else {
                    startActivity(MainActivity.newIntent(SplashActivity.this, "主页面", userResultJson, token, fowardUrl));
                }
                // Finishes in both branches so back does not return to the splash.
                finish();
            }
        }, 500);
    }


    @Override
    public void finish() {
        super.finish();
        // Set in finish so every exit, including the delayed one, uses the fade transition.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
}
