package com.sydedex.dongying.infrastructuredevops.callback;

/**
 * 接收请求返回的 JSON 字符串，没有应答时为 null
 */
public interface JsonCallback {
    void onResult(String result);
}
