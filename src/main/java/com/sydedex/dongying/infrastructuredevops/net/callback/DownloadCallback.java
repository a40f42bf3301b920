/*
 * DownloadTask calls onResponse(Response, id) first, which fixes the file name when none was
 * given. The name is the decoded extended filename* value if there is one, else the plain filename
 * parameter, else the last URL path segment, cut down to a base name. parseNetworkResponse then
 * streams the body into that file under dir on OkHttp's thread, posts each progress fraction
 * through ExecutorProvider, and returns the File as the result.
 */
package com.sydedex.dongying.infrastructuredevops.net.callback;

import android.text.TextUtils;

import com.sydedex.dongying.infrastructuredevops.net.util.ExecutorProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * 把响应体写入 dir 下的文件，过程中报告进度，最后交出该文件；
 * 未给文件名时取 Content-Disposition 的 filename，否则取地址的最后一段
 */
public abstract class DownloadCallback<T> extends HttpCallback<T> {
    /**
     * For filename*=UTF-8''a%20b.pdf this captures a%20b.pdf, stopping at a semicolon; URLDecoder
     * later makes it "a b.pdf".
     */
    private static final Pattern EXTENDED_NAME = Pattern.compile("filename\\*=UTF-8''([^;]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Captures filename="x.apk" or filename=x.apk up to a quote or semicolon. It cannot match
     * filename*=, because the = must follow filename directly.
     */
    private static final Pattern NAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);
    private final String dir;
    /**
     * Not final: onResponse fills it in when the constructor got none.
     */
    private String fileName;

    public DownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public DownloadCallback(String dir) {
        this(dir, null);
    }

    public void onProgress(float progress) {
    }

    @Override
    public void onResponse(Response response, int id) {
        if (TextUtils.isEmpty(fileName)) {
            // A missing header becomes "null", which matches neither pattern, so the URL path
            // segment is used.
            String disposition = String.valueOf(response.header("Content-Disposition"));
            Matcher extended = EXTENDED_NAME.matcher(disposition);
            Matcher plain = NAME.matcher(disposition);
            List<String> segments = response.request().url().pathSegments();
            try {
                fileName = extended.find() ? URLDecoder.decode(extended.group(1), "UTF-8")
                        : plain.find() ? plain.group(1) : segments.get(segments.size() - 1);
            } catch (UnsupportedEncodingException e) {
                // The UTF-8 charset is always available on Java platforms, so this branch does not
                // run in practice.
                throw new IllegalStateException(e);
            }
            // Keeps only the base name, so ../../x.apk or a/b.apk becomes x.apk or b.apk, placed
            // directly in dir.
            fileName = new File(fileName).getName();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        File file = new File(dir, fileName);
        // Creates dir when it is missing. If that fails, opening the FileOutputStream throws, and
        // DownloadTask sends the exception to onError.
        file.getParentFile().mkdirs();
        // contentLength is -1 when the server sends no length, and then every reported progress
        // value is 0.
        long total = response.body().contentLength();
        long written = 0;
        byte[] buffer = new byte[8192];
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                written += read;
                // Fraction of 0 to 1: after 4096 of 8192 bytes it is 0.5. It is copied into a
                // final local so the posted Runnable sees this chunk's value.
                final float progress = total > 0 ? written / (float) total : 0f;
                // One post per 8 KB chunk. This loop runs on OkHttp's thread, and progress is
                // posted the same way DownloadTask posts its result.
                ExecutorProvider.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        onProgress(progress);
                    }
                });
            }
        } finally {
            // In finally, so a failed read or write still releases the file and the body stream.
            out.close();
            in.close();
        }
        // Unchecked cast: a subclass's T must be File or a supertype of it.
        return (T) file;
    }
}
