/*
 * Completes a POST. With no files, params go out as a url-encoded form. After addFile has been
 * called, the body is multipart/form-data: every param as a text part first, then the file parts
 * in the order they were added.
 */
package com.sydedex.dongying.infrastructuredevops.net.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST 请求：只有参数时为表单，有文件时为 multipart，参数作为文件旁的表单项
 */
public class PostRequest extends BaseRequest {
    /**
     * Every file is sent with this generic type, whatever its real content.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostRequest addFile(String name, String fileName, File file) {
        // OkHttp reads the file when the body is written, not here, so the file must still exist
        // when the request runs.
        files.add(MultipartBody.Part.createFormData(name, fileName, RequestBody.create(OCTET_STREAM, file)));
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        // Params a=1 and b=2 alone give the body a=1&b=2.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            // FORM gives the multipart/form-data content type that file-upload endpoints read.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (MultipartBody.Part file : files) {
                multipart.addPart(file);
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }
}
