package com.sydedex.dongying.infrastructuredevops.permission;

import java.util.Map;

/**权限请求处理器
 */
public abstract class PermissionHandler {

    /**
     * 权限请求完成的处理
     * @param map 各权限的申请状态
     */
    public abstract void onComplete(Map<String, PermissionState> map);

    /**
     *权限请求被取消的处理
     */
    public abstract void onCancel();
}
