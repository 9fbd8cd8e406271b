/*
 * Frames protobuf BaseMsg messages on the socket stream and delivers each unpacked reply with its
 * request id. writeTo sends the BaseMsg from getRequest as a 4-byte big-endian length followed by
 * its bytes. readFrom reads one such frame, passes it to unpack, and receive posts the result as
 * MSG_RECEIVE. dispatch then turns that message into onReceive.
 */
package com.lorneza.app.stock.socket;

import android.os.Message;

import com.lorneza.app.stock.protobuf.BaseProto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;

import mobi.brisatia.mobile.logging.Log;

public abstract class SocketProtobufHandler extends SocketHandler {
    private static final boolean ENABLED = true;
    private static final String TAG = "SocketProtobufHandler";

    protected static final int MSG_RECEIVE = 0;

    private byte[] buffer;

    /**
     * The request id travels in arg1, and arg2 is unused.
     */
    public void receive(int req_id, Object data) {
        enqueue(obtainMessage(MSG_RECEIVE, req_id, 0, data));
    }

    public abstract void onReceive(int req_id, Object data);

    protected void dispatchReceive(int req_id, Object data) {
        onReceive(req_id, data);
    }

    @Override
    protected void dispatch(Message msg) {
        // The base class handles the negative codes first; code 0 falls through its default case.
        super.dispatch(msg);
        switch (msg.what) {
            case MSG_RECEIVE:
                try {
                    dispatchReceive(msg.arg1, msg.obj);
                } catch (OutOfMemoryError e) {
                    if (ENABLED) {
                        Log.e(TAG, "handleReceiveMessage OutOfMemoryError=", e);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean writeTo(DataOutputStream dos) throws IOException {
        BaseProto.BaseMsg baseMsg;
        try {
            // A request that is not a BaseMsg hits the ClassCastException and returns false, with
            // nothing written.
            baseMsg = (BaseProto.BaseMsg) getRequest();
            if (baseMsg == null || dos == null) {
                return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        writeMsg(baseMsg, dos);
        return true;
    }

    @Override
    public boolean readFrom(DataInputStream dis) throws IOException,
            OutOfMemoryError {
        if (dis == null) {
            return false;
        }
        BaseProto.BaseMsg baseMsg = readMsg(dis);
        if (baseMsg == null) {
            return false;
        }
        Object obj = unpack(baseMsg);
        // The header's request id is narrowed with an int cast before it is posted.
        receive((int) baseMsg.getHead().getReqID(), obj);
        return true;
    }

    private void writeMsg(BaseProto.BaseMsg baseMsg, DataOutputStream dos)
            throws IOException {

        if (baseMsg != null) {
            // Example: a 120-byte message puts 4 + 120 = 124 bytes on the stream.
            dos.writeInt(baseMsg.getSerializedSize());
            baseMsg.writeTo(dos);
        }
    }

    private BaseProto.BaseMsg readMsg(DataInputStream dis) throws IOException,
            OutOfMemoryError {
        try {
            int msgLen = dis.readInt();
            // A new buffer is allocated for each message, sized from the length prefix just read.
            buffer = new byte[msgLen];
            dis.readFully(buffer);
            return BaseProto.BaseMsg.parseFrom(buffer);
        } catch (OutOfMemoryError e) {
            if (ENABLED) {
                Log.e(TAG, "OutOfMemoryError=", e);
            }
            // Allocation failure is reported as a ConnectException, so callers handle it like any
            // other I/O failure.
            throw new ConnectException("read");
        }

    }

    public abstract Object unpack(BaseProto.BaseMsg baseMsg);

}
