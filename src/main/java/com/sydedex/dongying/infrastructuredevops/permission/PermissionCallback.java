package com.sydedex.dongying.infrastructuredevops.permission;

/**
 * 描述：权限请求结果的回调函数
 */
public interface PermissionCallback {

    /**
     * 请求结果的回调
     *
     * @param result 请求结果
     */
    void onResult(int result);
}
