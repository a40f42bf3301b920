/*
 * Lists permission request outcomes, each with an int code from getValue(): 0 for granted, -1 for
 * denied, -2 for ignored.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

/**权限申请状态
 */
public enum PermissionState {
    GRANT(0),//授予权限
    DENIED(-1),//禁止权限
    IGNORE(-2);//忽略权限

    private int type;

    PermissionState(int type) {
        this.type = type;
    }

    public final int getValue() {
        return type;
    }
}
