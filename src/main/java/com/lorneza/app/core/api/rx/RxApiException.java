package com.lorneza.app.core.api.rx;

/**
 * A failed request as the loaders see it: the server's (or the app's) error code as text, and
 * the message to show.
 */
public class RxApiException extends Exception {
    private final String code;

    public RxApiException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
