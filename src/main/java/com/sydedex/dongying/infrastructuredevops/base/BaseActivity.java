/*
 * Registers each screen with ActivityStack before its layout is set and unregisters it in
 * onDestroy. Keeps one reusable, blocking progress dialog, reads the server address from SpUtils
 * with a built-in fallback, and passes permission results on to PermissionRequest so a pending
 * request chain can go on. Subclasses supply getLayoutId and override whichever init hooks they
 * need.
 */
package com.sydedex.dongying.infrastructuredevops.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.sydedex.dongying.infrastructuredevops.permission.PermissionRequest;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;

/**
 * 页面基类：设置布局后依次初始化状态栏、视图、数据、监听和生命周期；
 * initView 中结束页面时不再继续
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created on first show and reused for every later message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.Holder.getInstance().push(this);
        setContentView(getLayoutId());
        initStatusBar();
        initView();
        // initView can call finish, for example when a required extra is missing. This check keeps
        // data loading and listener setup from running on a closing screen.
        if (isFinishing()) {
            return;
        }
        initData();
        initListeners();
        initLifecycle();
    }

    public abstract int getLayoutId();

    public void initStatusBar() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    public void initLifecycle() {
    }

    /**
     * 服务器地址，设置项 serverUrl，以 / 结尾
     */
    public String serverUrl() {
        // String.valueOf turns a null from SpUtils into the text "null" rather than a null
        // reference.
        return String.valueOf(SpUtils.get(this, "serverUrl", "http://203.0.113.10:9010/"));
    }

    public void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so the dialog stays up until dismissProgressDialog is called.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 收到消息时的处理，由子类覆盖
     */
    public void onMessage(Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, a PermissionRequest started from this activity never gets the
        // system's answer and never completes.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away, so no showing dialog is left attached
        // to a destroyed activity.
        dismissProgressDialog();
        ActivityStack.Holder.getInstance().remove(this);
        super.onDestroy();
    }
}
