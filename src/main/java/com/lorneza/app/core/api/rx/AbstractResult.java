package com.lorneza.app.core.api.rx;

import java.util.List;

/**
 * A parsed reply envelope. A subclass reads one back end's envelope in parserResult and fills
 * success, code and message, and on success the payload: a single object (T), a list, and for
 * paged replies the page (E). source keeps the raw reply for callers that read it themselves.
 */
public abstract class AbstractResult<T, E> {
    private boolean success;
    private String code;
    private String message;
    private String source;
    private T object;
    private List<T> list;
    private E page;

    /**
     * Fills this result from the reply. clazz is the payload type, listArrayName the key of the
     * payload inside the data (null for the data itself).
     */
    public abstract void parserResult(Class clazz, Object response, String listArrayName);

    /**
     * Turns the raw reply into the form parserResult reads.
     */
    public abstract Object handleResponse(Object response);

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setPage(E page) {
        this.page = page;
    }
}
