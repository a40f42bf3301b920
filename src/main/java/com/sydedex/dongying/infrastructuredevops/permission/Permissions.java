/*
 * Holds the Mode enum that PermissionRequest uses to pace its system requests.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

public final class Permissions {

    /**
     * 向系统申请权限的方式
     */
    public enum Mode {
        // 逐个申请，每个得到结果后再申请下一个
        DEFAULT,
        // 一次申请全部未授予的权限
        ALL
    }
}
