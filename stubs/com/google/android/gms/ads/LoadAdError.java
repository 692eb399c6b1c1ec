// Stand-in for the Google Mobile Ads SDK's LoadAdError: code, message, domain and an optional
// underlying cause of a failed ad load.
package com.google.android.gms.ads;

public class LoadAdError {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final int code;
    private final String message;
    private final String domain;
    private final LoadAdError cause;

    public LoadAdError(int code, String message, String domain, LoadAdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public LoadAdError getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return String.format("%d (%s): %s", code, domain, message);
    }
}
