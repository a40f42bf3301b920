/*
 * Carries one permission request through three stages on a single instance. askRequester walks the
 * permission list one index at a time, askSystem handles whatever remains, and complete reports
 * the outcome. Progress is kept in fields: states holds each decided result, toAsk holds
 * permissions still waiting on the system, and the static pending points at the instance awaiting
 * a system answer. setHandler starts the work, so permissions, requesters and mode must be set
 * before calling it.
 */
package com.sydedex.dongying.infrastructuredevops.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请链：先依次询问各权限的 PermissionRequester（NEXT 继续、IGNORE 跳过、STOP 取消），
 * 再向系统申请尚未授予的权限，最后把每个权限的状态交给 PermissionHandler。
 * 系统的结果经页面的 onRequestPermissionsResult 传回 {@link #onRequestPermissionsResult}。
 */
public class PermissionRequest {
    /**
     * Lets onRequestPermissionsResult ignore answers to any other request the activity made.
     */
    static final int REQUEST_CODE = 0x2f1;
    /**
     * Static, because the activity's result callback has no reference to the instance. Only one
     * request can wait at a time: starting a second before the first is answered replaces it.
     */
    private static PermissionRequest pending;

    private final Activity activity;
    private Permissions.Mode mode = Permissions.Mode.DEFAULT;
    private final List<String> permissions = new ArrayList<>();
    private final Map<String, PermissionRequester> requesters = new HashMap<>();
    /**
     * Insertion-ordered; filled by IGNORE choices, permissions already granted and system answers.
     */
    private final Map<String, PermissionState> states = new LinkedHashMap<>();
    /**
     * Permissions that passed their requester, or had none, and still need the system check.
     */
    private final List<String> toAsk = new ArrayList<>();
    private PermissionHandler handler;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest setMode(Permissions.Mode mode) {
        this.mode = mode;
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        for (String permission : permissions) {
            // Duplicates are dropped, so a permission listed twice is handled once, at its first
            // position.
            if (!this.permissions.contains(permission)) {
                this.permissions.add(permission);
            }
        }
        return this;
    }

    public PermissionRequest addRequester(String permission, PermissionRequester requester) {
        // Also adds the permission to the list, keeping its earlier position if it was already
        // there.
        permissions(permission);
        requesters.put(permission, requester);
        return this;
    }

    /**
     * 设置处理器并开始申请
     */
    public void setHandler(PermissionHandler handler) {
        this.handler = handler;
        PermissionUtils.checkManifestPermissions(activity, permissions);
        askRequester(0);
    }

    private void askRequester(final int index) {
        // Every permission has passed its requester; the system step follows.
        if (index == permissions.size()) {
            askSystem();
            return;
        }
        final String permission = permissions.get(index);
        PermissionRequester requester = requesters.get(permission);
        // Without a requester, the permission goes straight to the system queue.
        if (requester == null) {
            toAsk.add(permission);
            askRequester(index + 1);
            return;
        }
        // The chain waits for this callback, so a requester can first show an explanation. If it
        // never calls back, the request never completes.
        requester.request(new PermissionCallback() {
            @Override
            public void onResult(int result) {
                if (result == ChainAction.STOP) {
                    // STOP ends the whole request: later permissions are not asked and complete is
                    // never reached.
                    handler.onCancel();
                    return;
                }
                if (result == ChainAction.IGNORE) {
                    // IGNORE records the permission as decided without asking the system.
                    states.put(permission, PermissionState.IGNORE);
                } else {
                    // NEXT, and any other value that is neither STOP nor IGNORE, queues the
                    // permission for the system.
                    toAsk.add(permission);
                }
                askRequester(index + 1);
            }
        });
    }

    private void askSystem() {
        List<String> denied = new ArrayList<>();
        // Iterates over a copy because granted entries are removed from toAsk inside the loop.
        for (String permission : new ArrayList<>(toAsk)) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                states.put(permission, PermissionState.GRANT);
                toAsk.remove(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            complete();
            return;
        }
        // DEFAULT asks only the first denied permission; its answer brings askSystem back for the
        // rest. With CAMERA and LOCATION denied, DEFAULT asks CAMERA and then LOCATION, while ALL
        // asks both at once.
        List<String> ask = mode == Permissions.Mode.ALL ? denied : denied.subList(0, 1);
        // Set before asking, so the result callback can find this instance.
        pending = this;
        ActivityCompat.requestPermissions(activity, ask.toArray(new String[0]), REQUEST_CODE);
    }

    private void complete() {
        Map<String, PermissionState> result = new LinkedHashMap<>();
        for (String permission : permissions) {
            // The result follows the order in which permissions were added, not the order in which
            // answers came in.
            result.put(permission, states.get(permission));
        }
        handler.onComplete(result);
    }

    /**
     * 系统申请结果，由页面的 onRequestPermissionsResult 调用
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pending;
        // Other request codes, or no pending request, are ignored here.
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // Cleared first, so a repeated callback for the same answer is not applied twice.
        pending = null;
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied.
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            request.states.put(permissions[i], granted ? PermissionState.GRANT : PermissionState.DENIED);
        }
        // Drops what the system answered. In DEFAULT mode the rest is still queued and goes back
        // through askSystem.
        request.toAsk.removeAll(Arrays.asList(permissions));
        if (request.toAsk.isEmpty()) {
            request.complete();
        } else {
            request.askSystem();
        }
    }
}
