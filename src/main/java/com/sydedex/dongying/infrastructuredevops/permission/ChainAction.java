/*
 * Holds three int codes for how a chain of actions proceeds. values() returns a clone, so the
 * private array cannot be changed.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

/**
 * 描述：操作链的处理模式
 */
public final class ChainAction {

    /** 忽略*/
    public final static int IGNORE = 1;

    /** 下一个*/
    public final static int NEXT = 2;

    /** 停止*/
    public final static int STOP = 3;

    private final static int[] VALUES = {IGNORE, NEXT, STOP};

    public static int[] values() {
        return VALUES.clone();
    }

    protected ChainAction() {
    }
}
