/*
 * Runs one socket session on a pool thread. That thread connects, checks the certificate's host
 * for TLS, starts a writer task on the same pool, then loops reading frames. The socket is shared
 * through a volatile field, and either side may close it. A closed socket makes the other side's
 * pending I/O fail, which ends the session. The handler's readLock and writeLock are held around
 * each single read or write, so other code synchronizing on them never overlaps a frame in
 * progress. The finally block cancels the writer, closes the socket and calls notifyFinish last.
 */
package com.lorneza.app.stock.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import mobi.brisatia.mobile.logging.Log;

/**
 * One socket connection: connects (TLS when secure), then reads frames on this thread through
 * handler.readFrom and writes the handler's requests on a second thread of the pool until the
 * handler is stopped or the connection fails. The handler hears notifyStop once connected and
 * notifyFinish when the connection is over.
 */
public class SocketRequest implements Runnable {
    private static final String TAG = "SocketRequest";
    /**
     * Pause of the writer when the handler has nothing to send.
     */
    private static final long IDLE_WRITE_MS = 20;

    private final String host;
    private final int port;
    private final boolean secure;
    private final int timeOut;
    private final ExecutorService pool;
    private final SocketHandler handler;
    /**
     * Volatile because run sets it and the writer thread reads it in close().
     */
    private volatile Socket socket;

    public SocketRequest(String host, int port, boolean secure, int timeOut, ExecutorService pool, SocketHandler handler) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.timeOut = timeOut;
        this.pool = pool;
        this.handler = handler;
    }

    @Override
    public void run() {
        Future<?> writer = null;
        try {
            handler.notifyStart();
            socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            // The timeout is in milliseconds; per the JDK a timeout of 0 waits without limit.
            socket.connect(new InetSocketAddress(host, port), timeOut);
            socket.setTcpNoDelay(true);
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, ((SSLSocket) socket).getSession())) {
                    throw new SSLPeerUnverifiedException("certificate does not match " + host);
                }
            }
            final DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            final DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            Log.i(TAG, "connected " + host + ":" + port);
            // Sent only after the connection, handshake and stream setup succeed, and before any
            // frame is written.
            handler.notifyStop();
            // Writes go out only once the pool runs this task, so they need a second free thread
            // beside the reader.
            writer = pool.submit(new Runnable() {
                @Override
                public void run() {
                    writeLoop(dos);
                }
            });
            // Ends when the handler is stopped or readFrom returns false; the lock is held only
            // for one readFrom at a time.
            while (!handler.isStopped()) {
                boolean read;
                synchronized (handler.readLock) {
                    read = handler.readFrom(dis);
                }
                if (!read) {
                    break;
                }
            }
        } catch (Exception e) {
            // Once the handler is stopped, failures are expected and not reported. An example is
            // the read failing after the writer closed the socket on stop.
            if (!handler.isStopped()) {
                Log.e(TAG, "socket " + host + ":" + port, e);
                handler.notifyError(new Object[]{0, e});
            }
        } finally {
            if (writer != null) {
                // The finally block runs on every path. writer is null when connecting failed;
                // otherwise cancel(true) interrupts a writer asleep between writes.
                writer.cancel(true);
            }
            close();
            // Comes after close(), so the handler hears of the end only once the socket is closed.
            handler.notifyFinish();
        }
    }

    private void writeLoop(DataOutputStream dos) {
        try {
            while (!handler.isStopped() && !Thread.currentThread().isInterrupted()) {
                boolean written;
                synchronized (handler.writeLock) {
                    written = handler.writeTo(dos);
                    if (written) {
                        // Flushing inside the lock sends the whole frame before another writer can
                        // take writeLock.
                        dos.flush();
                    }
                }
                if (!written) {
                    // When there is nothing to send, a 20 ms pause keeps the thread from spinning
                    // and delays a new request by at most about that long.
                    Thread.sleep(IDLE_WRITE_MS);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt comes from cancel in run, whose finally block closes the socket, so the
            // writer returns without closing it.
            return;
        } catch (IOException e) {
            Log.e(TAG, "write " + host + ":" + port, e);
        }
        // a stopped handler or a failed write ends the connection, which also ends the reader
        close();
    }

    private void close() {
        // A local copy of the volatile field. close() can run twice, from the writer and from
        // run's finally block, and closing an already closed socket has no effect.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Log.d(TAG, "close " + e);
            }
        }
    }
}
