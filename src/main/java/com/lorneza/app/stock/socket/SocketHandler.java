/*
 * Base for one socket exchange. Subclasses serialize the request in writeTo and parse replies in
 * readFrom, and lifecycle events are reported through the notify methods. Each notify builds a
 * Message. enqueue then either posts it to a main-looper Handler or, when none exists, calls
 * dispatch at once on the calling thread. dispatch maps the negative codes to the on… callbacks
 * that subclasses override. stop sets a flag that others read through isStopped.
 */
package com.lorneza.app.stock.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class SocketHandler {

    private static class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }
    }

    /**
     * The base class reserves negative codes, so subclasses can use 0 and up, for example
     * MSG_RECEIVE = 0.
     */
    protected final static int MSG_ERROR = -1;
    protected final static int MSG_STOP = -2;
    protected final static int MSG_FINISH = -3;
    protected final static int MSG_START = -4;

    private MainThreadHandler handler;

    protected boolean stopped = false;

    protected Object readLock;
    protected Object writeLock;

    public SocketHandler() {
        // The test checks the constructing thread's looper, but messages are always posted to the
        // main looper. A handler built on a thread without a looper runs its callbacks
        // synchronously on whichever thread notifies.
        if (Looper.myLooper() != null) {
            handler = new MainThreadHandler() {
                @Override
                public void handleMessage(Message msg) {
                    dispatch(msg);
                }
            };
        }
        readLock = new Object();
        writeLock = new Object();
    }

    protected void enqueue(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        } else {
            dispatch(msg);
        }
    }

    protected Message obtainMessage(int what, Object obj) {
        if (handler != null) {
            // This takes a pooled Message whose target is already this handler.
            return handler.obtainMessage(what, obj);
        } else {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            return msg;
        }
    }

    protected Message obtainMessage(int what, int arg1, int arg2, Object obj) {
        if (handler != null) {
            return handler.obtainMessage(what, arg1, arg2, obj);
        } else {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            return msg;
        }
    }

    protected void dispatch(Message msg) {
        switch (msg.what) {
            case MSG_ERROR:
                // obj must be an Object[] with the data at index 0 and a Throwable at index 1.
                // notifyError passes its argument straight through as obj, so callers must supply
                // such an array. The Throwable becomes the cause of a new Exception.
                reportError(((Object[]) msg.obj)[0], new Exception((Throwable) ((Object[]) msg.obj)[1]));
                break;
            case MSG_STOP:
                dispatchStop();
                break;
            case MSG_FINISH:
                dispatchFinish();
                break;
            case MSG_START:
                dispatchStart();
                break;
            default:
                break;
        }
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onFinish() {
    }

    public void notifyError(Object data) {
        enqueue(obtainMessage(MSG_ERROR, data));
    }

    public void notifyStart() {
        enqueue(obtainMessage(MSG_START, null));
    }

    public void notifyStop() {
        enqueue(obtainMessage(MSG_STOP, null));
    }

    public void notifyFinish() {
        enqueue(obtainMessage(MSG_FINISH, null));
    }

    protected void reportError(Object data, Exception e) {
        onError(data, e);
    }

    protected void dispatchStart() {
        onStart();
    }

    protected void dispatchStop() {
        onStop();
    }

    protected void dispatchFinish() {
        onFinish();
    }

    protected abstract void onError(Object data, Exception e);

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        // This only sets the flag; it does not interrupt any I/O.
        stopped = true;
    }

    public abstract boolean readFrom(DataInputStream dis) throws IOException, ClassNotFoundException;

    public abstract boolean writeTo(DataOutputStream dos) throws IOException;

    protected abstract Object getRequest();

}
