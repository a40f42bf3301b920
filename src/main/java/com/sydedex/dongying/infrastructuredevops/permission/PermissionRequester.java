package com.sydedex.dongying.infrastructuredevops.permission;

/**
 * 描述：检查权限并请求权限的接口
 */
public interface PermissionRequester {

    /**
     * 发起权限请求
     *
     * @param callback 权限请求结果的回调函数
     */
    void request(PermissionCallback callback);

}
