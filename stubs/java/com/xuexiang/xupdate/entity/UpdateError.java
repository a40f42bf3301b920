// Stand-in for the XUpdate library (com.xuexiang.xupdate): why an update check or download failed.
package com.xuexiang.xupdate.entity;

import android.content.Context;

public class UpdateError {
    /** No IUpdateHttpService was set before the check. */
    public static final int CHECK_NO_HTTP_SERVICE = 2000;
    /** The service's request reported an error. */
    public static final int CHECK_NET_REQUEST = 2002;
    /** The server's answer was empty. */
    public static final int CHECK_JSON_EMPTY = 2003;
    /** The server's answer was not the expected JSON object. */
    public static final int CHECK_PARSE = 2004;
    /** The answer's Code was not 0. */
    public static final int CHECK_SERVER_ERROR = 2005;
    /** UpdateStatus was 0 or VersionCode was not above the installed one. */
    public static final int CHECK_NO_NEW_VERSION = 2006;
    /** A newer version was offered without a DownloadUrl. */
    public static final int CHECK_NO_DOWNLOAD_URL = 2007;
    /** The service's download reported an error. */
    public static final int DOWNLOAD_FAILED = 3000;
    /** The downloaded package could not be handed to the installer. */
    public static final int INSTALL_FAILED = 4000;

    private final int code;
    private final String detail;

    public UpdateError(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    /**
     * Called by XUpdate.init. The library loads its localized messages here; this stand-in's
     * messages are fixed strings, so there is nothing to load.
     */
    public static void init(Context context) {
    }

    public int getCode() {
        return code;
    }

    public String getDetailMsg() {
        return detail;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", detail=" + detail + "}";
    }
}
