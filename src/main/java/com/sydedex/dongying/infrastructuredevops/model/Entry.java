/*
 * Generic key/value pair whose public final fields are set once by the constructor and can go
 * through Java serialization.
 */
package com.sydedex.dongying.infrastructuredevops.model;

import java.io.Serializable;

/**
 * 可序列化的键值对
 */
public class Entry<K, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    public final K key;
    public final V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
