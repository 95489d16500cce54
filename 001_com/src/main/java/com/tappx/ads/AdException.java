/*
 * Exception for ad failures carrying an optional AdErrorInfo; error stays null unless the
 * AdErrorInfo constructor is used.
 */
package com.tappx.ads;

public class AdException extends Exception {

    public final AdErrorInfo error;
    private long timestamp;

    public AdException() {
        this.error = null;
    }

    public AdException(AdErrorInfo error) {
        this.error = error;
    }

    public AdException(Throwable cause) {
        super(cause);
        this.error = null;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
