/*
 * Exchanges Java-serialized objects over the socket stream, with no length prefix. writeTo writes
 * the object from getRequest through a fresh ObjectOutputStream. readFrom reads one object through
 * an ObjectInputStream that limits which classes load. send then posts the object as MSG_RECEIVE,
 * and dispatch passes it through fail to onReceive.
 */
package com.lorneza.app.stock.socket;

import android.annotation.SuppressLint;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;

@SuppressLint("LongLogTag")
public abstract class SocketSerializableHandler extends SocketHandler {
    protected static final boolean ENABLED = false;
    private static final String TAG = "SocketSerializableHandler";
    protected static final int MSG_RECEIVE = 0;

    public void send(Serializable data) {
        enqueue(obtainMessage(MSG_RECEIVE, data));
    }

    public abstract void onReceive(Serializable data);

    protected void fail(Serializable data) {
        onReceive(data);
    }

    protected void writeSerializable(OutputStream out, Serializable data)
            throws IOException {
        // Each call opens a new stream and so writes its own stream header. readSerializable
        // matches this by creating a new ObjectInputStream for each read. The underlying stream is
        // flushed but never closed here.
        ObjectOutputStream o = new ObjectOutputStream(
                new BufferedOutputStream(out));
        o.writeObject(data);
        // push the buffered bytes through to the underlying stream
        o.flush();
    }

    protected Serializable readSerializable(DataInputStream dis)
            throws IOException, ClassNotFoundException {
        ObjectInputStream i = new ObjectInputStream(dis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the JDK's and the app's own classes are read, arrays of them included;
                // a stream naming any other class is refused before that class is loaded.
                String name = desc.getName().replaceFirst("^\\[+L?", "");
                if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("com.lorneza.")
                        && !name.startsWith("mobi.brisatia.")) {
                    throw new InvalidClassException(desc.getName(), "not allowed");
                }
                return super.resolveClass(desc);
            }
        };
        return (Serializable) i.readObject();
    }

    @Override
    protected void dispatch(Message msg) {
        super.dispatch(msg);
        switch (msg.what) {
            case MSG_RECEIVE:
                // fail simply forwards the object to onReceive.
                fail((Serializable) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean writeTo(DataOutputStream dos) throws IOException {
        // A request that is not Serializable throws ClassCastException from this cast; this method
        // does not catch it.
        Serializable data = (Serializable) getRequest();
        if (data != null && dos != null) {
            writeSerializable(dos, data);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean readFrom(DataInputStream dis) throws IOException,
            ClassNotFoundException {
        if (dis == null) {
            return false;
        }
        // Any read or class-resolution exception propagates to the caller, and send runs only
        // after a successful read.
        Serializable data = readSerializable(dis);
        send(data);
        return true;
    }

}
