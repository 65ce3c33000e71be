/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * An error answer: becomes {"err":{"code","msg"}} in the HTTP envelope. Codes are the app's
 * ApiErrorCode values (-6 no token, -7 invalid token, -3 not found, -8 access denied, ...).
 */
package net.brabevel.stubserver;

public class ApiError extends RuntimeException {
    public static final int NOT_FOUND = -3;
    public static final int NO_TOKEN = -6;
    public static final int INVALID_TOKEN = -7;
    public static final int ACCESS_DENIED = -8;
    public static final int INVALID_PARAM = -4;
    public static final int ALREADY_EXISTS = -2;
    public static final int EXISTS_PHONE = -24;
    public static final int EXISTS_EMAIL = -25;
    public static final int MISS_MATCH = -31;
    public static final int MUST_AUTH_CALL = -33;
    public static final int NOT_EXISTS_ACCOUNT = -53;
    public static final int BLOCKED_FRIEND = -3002;

    public final int code;
    public final int status;

    public ApiError(int code, String msg) {
        this(code, msg, 200);
    }

    public ApiError(int code, String msg, int status) {
        super(msg);
        this.code = code;
        this.status = status;
    }
}
