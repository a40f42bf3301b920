/*
 * Drives the login screen: it prefills the last username from preferences, settles a device ID on
 * a background thread, and requests phone, location and storage permissions, showing a blocking
 * dialog for each one denied. Pressing the button checks both fields and posts a password-grant
 * token request. On success it stores the user JSON, username and token, fetches forward URLs with
 * the bearer token, then opens MainActivity and rebinds a push alias. The four preference keys
 * written here (userLoginName, userResultJson, token, fowardUrl) are exactly those SplashActivity
 * checks to decide whether to skip this screen.
 */
package com.sydedex.dongying.infrastructuredevops;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydedex.dongying.infrastructuredevops.async.AsyncRequest;
import com.sydedex.dongying.infrastructuredevops.base.BaseActivity;
import com.sydedex.dongying.infrastructuredevops.callback.JsonCallback;
import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.net.callback.HttpCallback;
import com.sydedex.dongying.infrastructuredevops.net.request.GetRequest;
import com.sydedex.dongying.infrastructuredevops.permission.ChainAction;
import com.sydedex.dongying.infrastructuredevops.permission.Permissions;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionCallback;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionHandler;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionRequest;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionRequester;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionSettings;
import com.sydedex.dongying.infrastructuredevops.permission.PermissionState;
import com.sydedex.dongying.infrastructuredevops.util.CryptoUtils;
import com.sydedex.dongying.infrastructuredevops.util.DeviceUtils;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;
import com.sydedex.dongying.infrastructuredevops.util.ToastUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Shared between initData, which fills it from the saved login name, and the button handler,
     * which overwrites it from the input field before use.
     */
    String userName;
    String password;
    EditText emailInput;
    EditText passwordInput;
    private Button loginButton;
    protected boolean initialized = false;
    protected boolean enabled = true;


    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    public void initView() {
        super.initView();
        emailInput = findViewById(R.id.emailView);
        passwordInput = findViewById(R.id.passwordView);
        loginButton = findViewById(R.id.loginButton);
    }

    @Override
    public void initData() {
        super.initData();
        // The empty default leaves the field blank on a first launch; only a non-empty saved name
        // is copied into the input.
        userName = (String) SpUtils.get(LoginActivity.this, "userLoginName", "");
        if (!TextUtils.isEmpty(userName)) {
            emailInput.setText(userName);
        }
        // Runs off the main thread, so its result lands only in the DEVICEID preference and
        // nothing in this activity waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String readDeviceId = DeviceUtils.readDeviceId(LoginActivity.this);
                    // The stored value defaults to the freshly read ID, so when nothing is stored
                    // the two compare equal and no restore happens.
                    String SPDeviceId = String.valueOf(SpUtils.get(LoginActivity.this, "DEVICEID",
                            readDeviceId));
                    // Restores from preferences only when DeviceUtils returned an empty ID but a
                    // different, non-empty one was stored earlier; e.g. read "" and stored "abc"
                    // writes "abc" back through saveDeviceId and uses it.
                    if (SPDeviceId != null && TextUtils.isEmpty(readDeviceId)) {
                        if (!SPDeviceId.equals(readDeviceId)) {
                            if (TextUtils.isEmpty(readDeviceId) && !TextUtils.isEmpty(SPDeviceId)) {
                                DeviceUtils.saveDeviceId(SPDeviceId, LoginActivity.this);
                                readDeviceId = SPDeviceId;
                            }
                        }
                    }
                    // Neither source had an ID, so it falls back to getDeviceId; whatever results
                    // is saved under DEVICEID for the next launch.
                    if (TextUtils.isEmpty(readDeviceId)) {
                        readDeviceId = DeviceUtils.getDeviceId(LoginActivity.this);
                    }
                    SpUtils.put(LoginActivity.this, "DEVICEID", readDeviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The builder gets two setMode calls; ALL is the last one applied before the requesters
        // are added.
        new PermissionRequest(this)
                .setMode(Permissions.Mode.DEFAULT)
                .permissions(Manifest.permission.READ_PHONE_STATE)
                .setMode(Permissions.Mode.ALL)
                .addRequester(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionRequester() {
                    @Override
                    public void request(PermissionCallback permissionCallback) {
                        permissionCallback.onResult(ChainAction.NEXT);
                    }
                })
                .addRequester(Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionRequester() {
                    @Override
                    public void request(PermissionCallback permissionCallback) {
                        permissionCallback.onResult(ChainAction.NEXT);
                    }
                })
                .addRequester(Manifest.permission.READ_PHONE_STATE, new PermissionRequester() {
                    @Override
                    public void request(PermissionCallback permissionCallback) {
                        permissionCallback.onResult(ChainAction.NEXT);
                    }
                })
                .addRequester(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionRequester() {
                    @Override
                    public void request(PermissionCallback permissionCallback) {
                        permissionCallback.onResult(ChainAction.NEXT);
                    }
                })
                .addRequester(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionRequester() {
                    @Override
                    public void request(PermissionCallback permissionCallback) {
                        permissionCallback.onResult(ChainAction.NEXT);
                    }
                })
                .setHandler(new PermissionHandler() {
                    @Override
                    public void onComplete(Map<String, PermissionState> map) {
                        Set<Map.Entry<String, PermissionState>> entries = map.entrySet();
                        // A new dialog is built for each DENIED entry, so two denied permissions
                        // stack two dialogs.
                        for (Map.Entry<String, PermissionState> entry : entries) {
                            PermissionState state = entry.getValue();
                            if (state.equals(PermissionState.DENIED)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("提示");
                                // The message says the app lacks required permissions and asks the
                                // user to enable them under Settings, Permissions.
                                builder.setMessage("当前应用缺少必要权限。\r\n请点击\"设置\"-\"权限\"-打开所需权限。");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Choosing "Cancel" finishes the login screen outright.
                                        finish();
                                    }
                                });
                                builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // "Settings" hands off to the system settings page; the
                                        // dialog closes but this activity stays open.
                                        PermissionSettings.openSettings(LoginActivity.this);
                                    }
                                });

                                // Not cancelable, so back or an outside tap cannot dismiss it; the
                                // user must pick one of the two buttons.
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.show();
                                // getButton returns the buttons only after show(), which is why
                                // the colors are set after it.
                                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                btnPositive.setTextColor(Color.GRAY);
                                Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                btnNegative.setTextColor(Color.GRAY);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void initListeners() {
        super.initListeners();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at click time; the username is checked first, so at most one
                // error toast appears.
                userName = emailInput.getText().toString();
                password = passwordInput.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.show(LoginActivity.this, "用户名不能为空");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(LoginActivity.this, "密码不能为空");
                } else {
                    // Failures while showing the progress dialog are swallowed so the request
                    // still goes out.
                    try {
                        showProgressDialog(LoginActivity.this.getResources().getString(R.string.logging));
                    } catch (Exception e) {
                    }
                    // The returned ID is not used; the request parameters below do not include it.
                    DeviceUtils.getDeviceId(LoginActivity.this);
                    JsonCallback jsonCallback = new JsonCallback() {
                        @Override
                        public void onResult(String result) {
                            try {
                                if (result != null) {
                                    JSONObject response = new JSONObject(result);
                                    // An error_description key that is present and non-null means
                                    // the server rejected the login; its text is shown as is.
                                    if (!response.isNull("error_description")) {
                                        dismissProgressDialog();
                                        String error = response.getString("error_description");
                                        ToastUtils.show(LoginActivity.this, error);
                                    } else {
                                        // Copied into a final local so the nested callbacks can
                                        // hand it to MainActivity.
                                        final String userResultJson = result;
                                        String token = response.getString("access_token");
                                        JSONObject userInfoJson = response.getJSONObject("userInfo");
                                        // These three keys are written before the forward request,
                                        // so they stay stored even if that request later fails.
                                        SpUtils.put(LoginActivity.this, "userLoginName", userInfoJson.getString
                                                ("username"));
                                        SpUtils.put(LoginActivity.this, "userResultJson", userResultJson);
                                        SpUtils.put(LoginActivity.this, "token", token);

                                        GetRequest getRequest = ApiFactory.get();
                                        Map<String, String> header = new HashMap<>();
                                        // Authorization uses the OAuth bearer scheme with the
                                        // token just received.
                                        header.put("Authorization", "Bearer " + token);
                                        getRequest.url(serverUrl() + "example-app-operationapp/app/login/forward")
                                                .headers(header)
                                                .build().execute(new HttpCallback() {
                                            @Override
                                            public void onResponse(Object result) {
                                                // Dismissed first so every outcome of the forward
                                                // request clears the dialog.
                                                dismissProgressDialog();
                                                String resultJson = (String) result;
                                                try {
                                                    JSONObject resultData = new JSONObject(resultJson);
                                                    int resultCode = resultData.getInt("status");
                                                    // Only a status field of 200 in the JSON body counts
                                                    // as success; the data string is stored unchanged as
                                                    // fowardUrl, the last of the four keys
                                                    // SplashActivity needs.
                                                    if (resultCode == 200) {
                                                        final String fowardUrls = resultData.getString("data");
                                                        SpUtils.put(LoginActivity.this, "fowardUrl", fowardUrls);
                                                        // The launch is posted to the UI thread, and
                                                        // finish() is called right after posting rather than
                                                        // inside the runnable.
                                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                Intent it = MainActivity.newIntent(LoginActivity
                                                                        .this, "主页面", userResultJson, token,
                                                                        fowardUrls);
                                                                LoginActivity.this.startActivity(it);
                                                            }
                                                        });
                                                        LoginActivity.this.finish();
                                                    } else {
                                                        ToastUtils.show(LoginActivity.this, "跳转链接数据获取失败！");
                                                    }
                                                } catch (JSONException e) {
                                                    ToastUtils.show(LoginActivity.this, "跳转链接数据解析失败！");
                                                }
                                            }

                                            @Override
                                            public void onError(Exception exception) {
                                                dismissProgressDialog();
                                                ToastUtils.show(LoginActivity.this, "获取跳转地址失败！");
                                            }

                                            @Override
                                            public String parseString(Response response) throws IOException {
                                                return response.body().string();
                                            }

                                            @Override
                                            public Object parseNetworkResponse(Response response, int tag) throws Exception {
                                                return response.body().string();
                                            }
                                        });
                                        // Called right after the forward request is issued,
                                        // without waiting for its result, so the alias is bound
                                        // even if fetching the forward URLs fails.
                                        setPushAlias(LoginActivity.this, userName);
                                    }
                                } else {
                                    dismissProgressDialog();
                                    ToastUtils.show(LoginActivity.this, "用户信息获取失败！");
                                }
                            } catch (JSONException e) {
                                dismissProgressDialog();
                                ToastUtils.show(LoginActivity.this, "用户信息数据解析失败！");
                            }
                        }
                    };
                    Map<String, String> params = new HashMap<>();
                    params.put("username", userName);
                    // The password goes through CryptoUtils.encrypt while the username is sent as
                    // typed; grant_type and scope follow the OAuth password-grant form.
                    params.put("password", CryptoUtils.encrypt(password));
                    params.put("grant_type", "password");
                    params.put("scope", "app");

                    AsyncRequest asyncRequest = AsyncRequest.getInstance();
                    // RequestAsyncTask is an inner class, so it is created through the shared
                    // AsyncRequest instance.
                    asyncRequest.new RequestAsyncTask(serverUrl() + "example-admin-auth/oauth/token", params, jsonCallback).execute();
                }
            }
        });
    }

    /**
     * SplashActivity uses this when any stored login value is missing.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * An empty alias only shows a toast; otherwise the alias of type "自有id" is deleted first and
     * set again only if deletion succeeds, and the result of setting it is ignored.
     */
    private void setPushAlias(Context context, final String alias) {
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(context, "别名信息为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final PushAgent instance = PushAgent.getInstance(context);
        instance.deleteAlias(alias, "自有id", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                if (isSuccess) {
                    instance.setAlias(alias, "自有id", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                        }
                    });
                }
            }
        });
    }

}
