/*
 * Holds one error code shared across threads; it starts at OK.
 */
package net.pelnetia.SDK.config;

/**
 * Keeps the last error code that the ad server answered, so that the next init reports it.
 */
public class SdkCodeStore {
    /** The server's code for success: no error to report. */
    public static final int OK = 8000;
    /**
     * volatile because the worker thread writes it while another thread may read it.
     */
    private static volatile Integer errorCode = Integer.valueOf(OK);

    public static Integer getErrorCode() {
        return errorCode;
    }

    public static void setErrorCode(final Integer code) {
        errorCode = code;
    }
}
