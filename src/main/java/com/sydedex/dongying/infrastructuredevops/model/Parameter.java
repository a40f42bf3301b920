/*
 * Pairs a String key with an Object value by handing both to the Entry constructor, and adds
 * nothing else.
 */
package com.sydedex.dongying.infrastructuredevops.model;

@Deprecated
public class Parameter extends Entry<String, Object> {
    private static final long serialVersionUID = 1L;

    public Parameter(String key, Object value) {
        super(key, value);
    }
}
