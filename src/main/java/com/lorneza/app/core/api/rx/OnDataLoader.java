/*
 * Callback base for a request: subclasses implement start, success and failure, may override the
 * no-op onCancel, and can keep the parsed result.
 */
package com.lorneza.app.core.api.rx;

public abstract class OnDataLoader<T> {

    private AbstractResult result;

    protected AbstractResult getParserResult() {
        return result;
    }
    protected void setParserResult(AbstractResult result) {
        this.result = result;
    }

    public abstract void onStart();

    public abstract void onSuccess(T data);

    public abstract void onFailure(String code, String msg);

    protected void onCancel(String code, String msg) {
    }
}
