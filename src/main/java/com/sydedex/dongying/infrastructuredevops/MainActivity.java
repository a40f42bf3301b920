/*
 * Hosts a web application inside a bridge-enabled WebView loaded from the URL passed in the
 * launching intent, and registers named native handlers that the page calls for location, image
 * and file pickers, user info, progress dialogs, re-login, logout and file downloads. The picker
 * handlers keep the page's reply callback and its upload type in fields; the chosen files arrive
 * later in onActivityResult, are posted to the server's batch upload endpoint with the intent's
 * token as a Bearer header, and the server's reply goes back to the page through the kept
 * callback. Downloads are saved to external storage and opened in another app. The lifecycle
 * overrides pass pause and resume on to the WebView and, on destroy, tear down both the WebView
 * and the location client.
 */
package com.sydedex.dongying.infrastructuredevops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.sydedex.dongying.infrastructuredevops.base.BaseActivity;
import com.sydedex.dongying.infrastructuredevops.net.ApiFactory;
import com.sydedex.dongying.infrastructuredevops.net.callback.DownloadCallback;
import com.sydedex.dongying.infrastructuredevops.net.callback.HttpCallback;
import com.sydedex.dongying.infrastructuredevops.net.request.GetRequest;
import com.sydedex.dongying.infrastructuredevops.net.request.PostRequest;
import com.sydedex.dongying.infrastructuredevops.net.task.DownloadTask;
import com.sydedex.dongying.infrastructuredevops.util.JsonUtils;
import com.sydedex.dongying.infrastructuredevops.util.LocationHelper;
import com.sydedex.dongying.infrastructuredevops.util.SpUtils;
import com.sydedex.dongying.infrastructuredevops.util.StringUtils;
import com.sydedex.dongying.infrastructuredevops.util.ToastUtils;
import com.sydedex.dongying.infrastructuredevops.view.ConfirmDialog;
import com.sydedex.dongying.infrastructuredevops.view.Html5WebView;
import com.xuexiang.xupdate.XUpdate;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.rosuh.filepicker.config.FilePickerManager;

public class MainActivity  extends BaseActivity {
    /**
     * Container from the layout that the WebView is added to at runtime; onDestroy removes the
     * WebView from its parent, which is this layout.
     */
    private FrameLayout contentLayout;
    /**
     * Created in code rather than inflated, so it only exists once initView has got past the URL
     * check; onDestroy sets it back to null.
     */
    private BridgeWebView webView;
    /**
     * Start page read from INTENT_URL; downloadIO also uses it as one of the two origins that may
     * receive the Authorization header.
     */
    private String url;
    private ProgressBar progressBar;
    /**
     * Created in initData; its callback field doubles as a flag for a location request in
     * progress, and onDestroy releases its client.
     */
    LocationHelper locationHelper;
    //图片上传的类型参数
    String uploadType;
    //文件回调
    CallBackFunction fileCallback;
    /**
     * Reply channel of the last "openfile" call, kept until the CHOOSE_REQUEST result has been
     * uploaded and the server's answer can be sent to the page.
     */
    CallBackFunction imageCallback;
    //设置可以上传的文件类型
    String fileType;
    String downloadPath;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Builds the launch intent; the URL, user and token extras are read back by initView, the
     * "userinfo" handler and every request that needs authorization, so these key strings must
     * stay in step with those reads.
     */
    public static Intent newIntent(Context context, String title,String loginuser,String token, String url) {
        return new Intent(context, MainActivity.class).putExtra("INTENT_TITLE", title).putExtra("INTENT_USER", loginuser).putExtra("INTENT_TOKEN", token).putExtra("INTENT_URL", url);
    }


    /**
     * Keeps the bridge client's page handling by calling super first, and ties the progress bar's
     * visibility to page loads.
     */
    final class ProgressWebViewClient extends BridgeWebViewClient {
        public ProgressWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // Shown on every page start, including in-page navigations, and hidden again in
            // onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 允许https页面加载http资源
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            }
        }
    }

    /**
     * Feeds load progress (0 to 100) into the progress bar and replaces the page's JavaScript
     * alert with the app's own dialog.
     */
    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // The dialog is posted to the UI thread before it is built and shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new ConfirmDialog(MainActivity.this, "提示信息", message, false, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onResult(boolean confirm) {
                            // The page's script stays paused until the JsResult is confirmed, so
                            // confirm is called whichever way the dialog closes.
                            result.confirm();
                        }
                    }).show();
                }
            });
            // Returning true tells the WebView the alert is handled here, so it shows no dialog of
            // its own.
            return true;

        }
    }


    @Override
    public final void initView() {
        super.initView();
        url = getIntent().getStringExtra("INTENT_URL");
        // A missing or blank URL closes the activity at once; the return skips building the
        // WebView, so webView stays null in that case.
        if (!StringUtils.isNotBlank(url, true)) {
            ToastUtils.show(MainActivity.this, "参数错误");
            finish();
            return;
        }
        contentLayout = findViewById(R.id.content);
        LinearLayout.LayoutParams webViewParame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context rather than the activity.
        webView = new Html5WebView(getApplicationContext());
        webView.setDefaultHandler(new DefaultHandler());
        webView.setLayoutParams(webViewParame);
        contentLayout.addView(webView);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new ProgressWebViewClient(webView));
        // Links that start a download inside the page are handed to an outside browsable app as a
        // VIEW intent; if no app takes it, the failure is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.w("MainActivity", "onDownloadStart: " + e.getMessage());
                }
            }
        });   //用于接受下载请求
        // Looked up after the WebView is attached; the clients above only reach it once pages
        // start loading.
        progressBar = findViewById(R.id.pbWebView);
    }

    @Override
    public final void initData() {
        super.initData();
        //加载请求
        webView.loadUrl(url);
        //地址信息获取
        locationHelper = new LocationHelper(this);
        // Replies through the bridge callback kept in locationHelper; a non-null callback there
        // means a request is already pending, so a second call is ignored and the first caller
        // keeps the reply.
        webView.registerHandler("location", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // 已有定位请求在进行时不再重复发起
                    if (locationHelper.callback == null) {
                        locationHelper.callback = function;
                        locationHelper.locationClient.setLocationOption(locationHelper.locationOption);
                        locationHelper.locationClient.startLocation();
                    }
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "位置信息获取失败");
                }
            }
        });
        //文件上传选框
        webView.registerHandler("openfile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON with "param" (picker source) and "type" (sent later as the
                    // upload's type field); both are stored before the picker opens because the
                    // result only arrives in onActivityResult.
                    JSONObject dataJSONObject = JsonUtils.parseObject(data);
                    String typeSource = dataJSONObject.getString("param");
                    uploadType = dataJSONObject.getString("type");
                    imageCallback = function;
                    // Source "1" opens the gallery for images only without a camera button, "2"
                    // goes straight to the camera, and anything else opens all media types with a
                    // camera button; all three report back under CHOOSE_REQUEST. If "param" is
                    // absent, typeSource is null, equals throws, and the NullPointerException
                    // branch shows its toast.
                    if (typeSource.equals("1")) {
                        PictureSelector.create(MainActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(9)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .enablePreviewAudio(true) // 是否可播放音频
                                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                                .isCamera(false)// 是否显示拍照按钮
                                .enableCrop(false)// 是否裁剪
                                .compress(true)// 是否压缩
                                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    } else if (typeSource.equals("2")) {
                        PictureSelector.create(MainActivity.this).openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    } else {
                        PictureSelector.create(MainActivity.this)
                                .openGallery(PictureMimeType.ofAll())
                                .maxSelectNum(9)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(true)// 是否可预览视频
                                .enablePreviewAudio(true) // 是否可播放音频
                                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                                .isCamera(true)// 是否显示拍照按钮
                                .enableCrop(false)// 是否裁剪
                                .compress(true)// 是否压缩
                                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(PictureConfig.CHOOSE_REQUEST);

                    }
                } catch (JSONException e) {
                    ToastUtils.show(MainActivity.this, "JSON解析失败");
                } catch (NullPointerException e) {
                    ToastUtils.show(MainActivity.this, "空指针异常,参数传递错误");
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "未知异常");
                }
            }
        });
        //获取用户信息
        webView.registerHandler("userinfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // The user data passed in the launch intent is returned to the page unchanged;
                    // when it is empty, the page gets no reply, only a toast.
                    String loginuser = MainActivity.this.getIntent().getStringExtra("INTENT_USER");
                    if (TextUtils.isEmpty(loginuser)) {
                        ToastUtils.show(MainActivity.this, "用户信息获取失败");
                    } else {
                        function.onCallBack(loginuser);
                    }
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "用户信息获取失败");
                }
            }
        });
        //打开进度条
        webView.registerHandler("showProgressDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject dataJSONObject = JsonUtils.parseObject(data);
                    String toastMsg = dataJSONObject.getString("param");
                    // An empty or absent "param" falls back to a default loading message.
                    if (TextUtils.isEmpty(toastMsg)) {
                        toastMsg = "正在加载，请稍后...";
                    }
                    MainActivity.this.showProgressDialog(toastMsg);
                } catch (JSONException e) {
                    ToastUtils.show(MainActivity.this, "JSON解析失败");
                } catch (NullPointerException e) {
                    ToastUtils.show(MainActivity.this, "空指针异常,参数传递错误");
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "未知异常");
                }
            }
        });
        //关闭进度条
        webView.registerHandler("dismissProgressDialog", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Pairs with "showProgressDialog"; the page is expected to call this when its
                    // own work ends.
                    MainActivity.this.dismissProgressDialog();
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "进度条关闭失败");
                }
            }
        });
        //重新登陆
        webView.registerHandler("relogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Clears the same four stored login keys that logout clears before going back
                    // to the login screen; the key names must match what the login flow writes.
                    SpUtils.remove(MainActivity.this, "userLoginName");
                    SpUtils.remove(MainActivity.this, "userResultJson");
                    SpUtils.remove(MainActivity.this, "token");
                    SpUtils.remove(MainActivity.this, "fowardUrl");
                    startActivity(LoginActivity.newIntent(MainActivity.this));
                    MainActivity.this.finish();
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "重新登陆异常");
                }
            }
        });
        //登出
        webView.registerHandler("logout", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction callback) {
                try {
                    // Nothing happens until the user confirms; cancelling the dialog leaves the
                    // session and stored keys untouched.
                    new ConfirmDialog(MainActivity.this, null, "确定退出登陆吗？", true, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onResult(boolean confirm) {
                            if (confirm) {
                                SpUtils.remove(MainActivity.this, "userLoginName");
                                SpUtils.remove(MainActivity.this, "userResultJson");
                                SpUtils.remove(MainActivity.this, "token");
                                SpUtils.remove(MainActivity.this, "fowardUrl");
                                // Stored keys are removed before the server call, so the local
                                // session is gone even if the request fails.
                                String urlLogout = serverUrl() + "example-admin-auth/exit" + "?access_token=" + MainActivity.this.getIntent().getStringExtra("INTENT_TOKEN");
                                ApiFactory.get().url(urlLogout).build().execute(new HttpCallback() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        String callBackLogoutResult = (String) response;
                                        // Only a successful call sends the server's answer back to
                                        // the page; on error the user still lands on the login
                                        // screen, but the page gets no reply.
                                        callback.onCallBack(callBackLogoutResult);
                                        startActivity(LoginActivity.newIntent(MainActivity.this));
                                        MainActivity.this.finish();
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        startActivity(LoginActivity.newIntent(MainActivity.this));
                                        MainActivity.this.finish();
                                    }
                                });
                            }
                        }
                    }).show();
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "登出异常");
                }
            }
        });
        //打开文件选择器
        webView.registerHandler("chooseFiles", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // Expects JSON whose "type" becomes the upload's type field; the type and
                    // callback are stored for uploadFiles, which runs after the picker returns
                    // under request code 10401.
                    JSONObject dataJSONObject = JsonUtils.parseObject(data);
                    fileType = dataJSONObject.getString("type");
                    fileCallback = function;
                    FilePickerManager.INSTANCE
                            .from(MainActivity.this)
                            .maxSelectable(9)
                            .forResult(10401);
                } catch (JSONException e) {
                    ToastUtils.show(MainActivity.this, "JSON解析失败");
                } catch (NullPointerException e) {
                    ToastUtils.show(MainActivity.this, "空指针异常,参数传递错误");
                } catch (Exception e) {
                    ToastUtils.show(MainActivity.this, "未知异常");
                }
            }
        });
        //下载文件
        webView.registerHandler("downloadIO", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Expects JSON with "url"; this handler has no try/catch, so bad input is not
                // turned into a toast here.
                JSONObject dataJSONObject = JsonUtils.parseObject(data);
                String downloadURL = dataJSONObject.getString("url");
                showProgressDialog("正在下载文件");
                GetRequest downloadRequest = ApiFactory.download();
                // 创建Map集合装请求头的值
                Map<String, String> headersMap = new HashMap<String, String>();
                // The Bearer token is attached only when the download shares scheme, host and port
                // with either the start page or serverUrl(); any other host gets the request with
                // no Authorization header.
                if (isSameOrigin(downloadURL, url) || isSameOrigin(downloadURL, serverUrl())) {
                    headersMap.put("Authorization", "Bearer " + MainActivity.this.getIntent().getStringExtra("INTENT_TOKEN"));
                }
                downloadPath = "";
                DownloadTask downloadTask = downloadRequest.url(downloadURL).headers(headersMap).build();
                // Files go into a fixed folder under the external storage root, which is created
                // with a single mkdir when it does not yet exist.
                String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "downloadIOFile";
                File dirFile = new File(downloadDir);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                downloadTask.execute(new DownloadCallback(downloadDir) {
                    @Override
                    public void onSuccess(Object data){
                        File responseVal = (File) data;
                        MainActivity.this.dismissProgressDialog();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uriPath;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uriPath = FileProvider.getUriForFile(MainActivity.this.getBaseContext(), "com.mapbac.devops.downloadio.file", responseVal);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予临时读取权限
                        } else {
                            uriPath = Uri.fromFile(responseVal);
                        }
                        // Needed because the intent may be started with the base context used for
                        // the provider lookup, not an activity task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String name = responseVal.getName();
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
                        intent.setDataAndType(uriPath, type == null ? "*/*" : type);
                        try {
                            MainActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show(MainActivity.this, "没有可以打开该文件的应用");
                        }

                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure only the dialog and a toast are shown; the page is not told.
                        MainActivity.this.dismissProgressDialog();
                        ToastUtils.show(MainActivity.this, "文件下载失败");
                    }
                });
            }
        });
        //版本
        XUpdate.newBuild(this).updateUrl(String.valueOf(SpUtils.get(this, "updateUrl", "https://update.example:9597/appupdata/mobile/devops.json"))).update();
    }

    @Override
    public final void initLifecycle() {
        super.initLifecycle();
    }

    @Override
    public final void initStatusBar() {
        super.initStatusBar();
        // White status bar with dark icons and a black navigation bar; fitsSystemWindows keeps the
        // layout out from under the status bar.
        ImmersionBar.with(MainActivity.this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true)
                .navigationBarColorInt(Color.BLACK)
                .autoDarkModeEnable(true, 0.2f)
                .init();
    }

    public void onReturnClick(View view) {
        finish();
    }

    /**
     * The back key walks the WebView's history first and only leaves the activity once there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();//点击返回键时，返回上一页面
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView stops its timers and media while the activity is in the background;
        // onResume reverses this.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is blanked, its history cleared and the view detached before destroy,
            // then the field is nulled; the null check covers an activity that finished early in
            // initView.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        // The location client is released after super.onDestroy and its fields are nulled, so a
        // later start through the "location" handler would not find a client.
        if (locationHelper != null && locationHelper.locationClient != null) {
            locationHelper.locationClient.onDestroy();
            locationHelper.locationClient = null;
            locationHelper.locationOption = null;
        }

    }

    /**
     * Sends data to a bridge callback unchanged.
     */
    public static void sendCallback(String data, CallBackFunction cb) {
        cb.onCallBack(data);
    }

    private static boolean isSameOrigin(String target, String reference) {
        if (target == null || reference == null) {
            return false;
        }
        Uri a = Uri.parse(target);
        Uri b = Uri.parse(reference);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns a result other than RESULT_OK and is ignored, so
        // the page's stored callback is never called in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:  //图片文件
                    // Images use the uploadType and imageCallback saved by "openfile"; an empty
                    // selection sends nothing.
                    List<LocalMedia> selectListImages = PictureSelector.obtainMultipleResult(data);
                    if (selectListImages.size() > 0) {
                        showProgressDialog("正在上传文件");
                        //Post只需要传入文件列表即可
                        PostRequest postFileRequest = ApiFactory.upload();
                        Map<String, String> headersMap = new HashMap<String, String>();
                        headersMap.put("Authorization", "Bearer " + MainActivity.this.getIntent().getStringExtra("INTENT_TOKEN"));
                        //添加请求参数
                        Map<String, String> paramsMap = new HashMap<String, String>();
                        // The "type" form field carries the page-supplied type, or "normal" when
                        // the page gave none.
                        if (!TextUtils.isEmpty(uploadType)) {
                            paramsMap.put("type", uploadType);
                            postFileRequest.params(paramsMap);

                        } else {
                            paramsMap.put("type", "normal");
                            postFileRequest.params(paramsMap);
                        }
                        for (LocalMedia img : selectListImages) {
                            //循环选择的文件---设置上传的参数
                            File imgFile;
                            // A compressed copy is uploaded when one exists, otherwise the
                            // original. One missing file stops the whole batch: the dialog is
                            // closed, a toast is shown, and neither the server nor the page hears
                            // anything.
                            if (img.isCompressed()) {
                                imgFile = new File(img.getCompressPath());
                            } else {
                                imgFile = new File(img.getPath());
                            }
                            if (!imgFile.exists()) {
                                MainActivity.this.dismissProgressDialog();
                                Toast.makeText(MainActivity.this, "文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //设置上传的参数名、文件名、文件
                            postFileRequest.addFile("files", imgFile.getName(), imgFile);
                        }
                        postFileRequest.url(serverUrl() + "example-app-operationapp/file/batchUpload").headers(headersMap).build().execute(new HttpCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                String callBackUploadResult = (String) response;
                                MainActivity.this.dismissProgressDialog();
                                // The server's raw response string is handed to the page;
                                // PictureSelector's cache directory is emptied on both success and
                                // error.
                                MainActivity.this.imageCallback.onCallBack(callBackUploadResult);
                                PictureFileUtils.deleteCacheDirFile(MainActivity.this);
                            }

                            @Override
                            public void onError(Exception e) {
                                MainActivity.this.dismissProgressDialog();
                                ToastUtils.show(MainActivity.this, "上传图片失败");
                                PictureFileUtils.deleteCacheDirFile(MainActivity.this);
                            }
                        });
                    }
                    break;
                // Results of the generic file picker started by "chooseFiles"; the selected paths
                // are uploaded by uploadFiles.
                case 10401: //文件选择器
                    List<String> list = FilePickerManager.INSTANCE.obtainData();
                    if (list.size() > 0) {
                        uploadFiles(list);
                    }
                    break;
            }
        }
    }

    /**
     * Same multipart upload as the image branch, but it uses fileType and fileCallback set by
     * "chooseFiles" and reads paths rather than media entries.
     */
    private void uploadFiles(List<String> list) {
        showProgressDialog("正在上传文件");
        PostRequest postFileRequest = ApiFactory.upload();
        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("Authorization", "Bearer " + MainActivity.this.getIntent().getStringExtra("INTENT_TOKEN"));
        //添加请求参数
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(fileType)) {
            paramsMap.put("type", fileType);
            postFileRequest.params(paramsMap);
        } else {
            paramsMap.put("type", "normal");
            postFileRequest.params(paramsMap);
        }
        for (String filePath : list) {
            //循环选择的文件---设置上传的参数
            File uploadFile = null;
            // An empty path leaves uploadFile null, so besides its own toast it also hits the
            // check below and ends the whole upload.
            if (!TextUtils.isEmpty(filePath)) {
                uploadFile = new File(filePath);
            } else {
                ToastUtils.show(MainActivity.this, "文件路径获取失败");
            }
            if (uploadFile == null || !uploadFile.exists()) {
                MainActivity.this.dismissProgressDialog();
                Toast.makeText(MainActivity.this, "文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            //设置上传的参数名、文件名、文件
            postFileRequest.addFile("files", uploadFile.getName(), uploadFile);
        }
        postFileRequest.url(serverUrl() + "example-app-operationapp/file/batchUpload").headers(headersMap).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                String callBackUploadResult = (String) response;
                MainActivity.this.dismissProgressDialog();
                // Only the success path replies to the page, and only if a callback was stored; an
                // error shows a toast and the page gets nothing.
                if (MainActivity.this.fileCallback != null) {
                    MainActivity.this.fileCallback.onCallBack(callBackUploadResult);
                }
            }

            @Override
            public void onError(Exception e) {
                MainActivity.this.dismissProgressDialog();
                ToastUtils.show(MainActivity.this, "上传文件失败");
            }
        });
    }

    @Override
    public void onMessage(Intent intent) {
        // No handling of its own; it only passes the intent to the base activity.
        super.onMessage(intent);
    }


}
