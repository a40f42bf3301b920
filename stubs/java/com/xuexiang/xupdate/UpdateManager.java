// Stand-in for the XUpdate library (com.xuexiang.xupdate): runs one check, then downloads and installs a newer version.
package com.xuexiang.xupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the library, there is no prompt dialog or progress UI: a newer version is downloaded and
 * handed to the system installer straight away. All callbacks are expected on the main thread.
 */
public final class UpdateManager {
    private final XUpdate xUpdate = XUpdate.get();
    private final Context context;
    private final String updateUrl;

    private UpdateManager(Context context, String updateUrl) {
        this.context = context;
        this.updateUrl = updateUrl;
    }

    private void update() {
        IUpdateHttpService service = xUpdate.httpService;
        if (service == null) {
            xUpdate.fail(UpdateError.CHECK_NO_HTTP_SERVICE, "no IUpdateHttpService set");
            return;
        }
        xUpdate.log("检查版本更新: " + updateUrl);
        Map<String, Object> params = new LinkedHashMap<>(xUpdate.params);
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                onCheckResult(result);
            }

            @Override
            public void onError(Throwable throwable) {
                xUpdate.fail(UpdateError.CHECK_NET_REQUEST, String.valueOf(throwable));
            }
        };
        try {
            if (xUpdate.isGet) {
                service.asyncGet(updateUrl, params, callback);
            } else {
                service.asyncPost(updateUrl, params, callback);
            }
        } catch (RuntimeException e) {
            xUpdate.fail(UpdateError.CHECK_NET_REQUEST, String.valueOf(e));
        }
    }

    private void onCheckResult(String result) {
        if (result == null || result.trim().isEmpty()) {
            xUpdate.fail(UpdateError.CHECK_JSON_EMPTY, "empty answer");
            return;
        }
        int code;
        int updateStatus;
        int versionCode;
        String downloadUrl;
        try {
            JSONObject json = JSON.parseObject(result);
            if (json == null) {
                xUpdate.fail(UpdateError.CHECK_PARSE, result);
                return;
            }
            code = json.getIntValue("Code");
            updateStatus = json.getIntValue("UpdateStatus");
            versionCode = json.getIntValue("VersionCode");
            downloadUrl = json.getString("DownloadUrl");
        } catch (RuntimeException e) {
            xUpdate.fail(UpdateError.CHECK_PARSE, e + ": " + result);
            return;
        }
        if (code != 0) {
            xUpdate.fail(UpdateError.CHECK_SERVER_ERROR, "Code " + code + ": " + result);
        } else if (updateStatus == 0 || versionCode <= UpdateUtils.getVersionCode(context)) {
            xUpdate.fail(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本");
        } else if (downloadUrl == null || downloadUrl.trim().isEmpty()) {
            xUpdate.fail(UpdateError.CHECK_NO_DOWNLOAD_URL, result);
        } else {
            download(downloadUrl.trim());
        }
    }

    private void download(String url) {
        File dir = new File(context.getCacheDir(), "xupdate");
        dir.mkdirs();
        String fileName = Uri.parse(url).getLastPathSegment();
        if (fileName == null || fileName.isEmpty()) {
            fileName = "update.apk";
        }
        xUpdate.log("下载新版本: " + url + " -> " + new File(dir, fileName));
        try {
            xUpdate.httpService.download(url, dir.getAbsolutePath(), fileName,
                    new IUpdateHttpService.DownloadCallback() {
                        @Override
                        public void onStart() {
                            xUpdate.log("开始下载");
                        }

                        @Override
                        public void onProgress(float progress) {
                            xUpdate.log("下载进度: " + progress);
                        }

                        @Override
                        public void onSuccess(File file) {
                            install(file);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            xUpdate.fail(UpdateError.DOWNLOAD_FAILED, String.valueOf(throwable));
                        }
                    });
        } catch (RuntimeException e) {
            xUpdate.fail(UpdateError.DOWNLOAD_FAILED, String.valueOf(e));
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // e.g. FileUriExposedException or ActivityNotFoundException.
            xUpdate.fail(UpdateError.INSTALL_FAILED, String.valueOf(e));
        }
    }

    public static final class Builder {
        private final Context context;
        private String updateUrl;

        Builder(Context context) {
            // The application context: the check can outlive the caller, e.g. an Activity.
            Context app = XUpdate.get().context;
            this.context = app != null ? app : context.getApplicationContext();
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public void update() {
            new UpdateManager(context, updateUrl).update();
        }
    }
}
