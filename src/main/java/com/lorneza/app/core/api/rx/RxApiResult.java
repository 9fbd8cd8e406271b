package com.lorneza.app.core.api.rx;

/**
 * The CRM envelope read by Gson: code 1 means success, result holds the payload and message the
 * text.
 */
public class RxApiResult<T> {
    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
