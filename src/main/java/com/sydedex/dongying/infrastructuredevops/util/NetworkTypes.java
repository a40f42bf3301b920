package com.sydedex.dongying.infrastructuredevops.util;

/**
 * 网络类型
 */
public final class NetworkTypes {
    /**
     * NET_UNKNOWN covers any connection that fits none of the other kinds.
     */
    public enum NetworkType {
        // 无网
        NET_NO,
        // 2G 蜂窝网络
        NET_2G,
        // 3G 蜂窝网络
        NET_3G,
        // 4G 蜂窝网络
        NET_4G,
        // WIFI无线网络
        NET_WIFI,
        // 未知网络
        NET_UNKNOWN
    }
}
