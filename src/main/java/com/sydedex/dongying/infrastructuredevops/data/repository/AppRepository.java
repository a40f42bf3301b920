/*
 * Keeps the ContextHolder passed to its constructor in a final field and exposes nothing else.
 */
package com.sydedex.dongying.infrastructuredevops.data.repository;

import com.sydedex.dongying.infrastructuredevops.data.repository.source.ContextHolder;

public class AppRepository {
    private final ContextHolder contextHolder;

    public AppRepository(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }
}
