/*
 * Runs an accept thread that starts a daemon reader thread for each TLS connection, plus one
 * two-thread scheduler shared by all connections: every 15 seconds it sends a heartbeat to each
 * listed connection, and every second it calls push. The reader parses length-prefixed frames,
 * logs each message id and ReqID, answers quote requests, and keeps Sub On requests keyed by ReqID
 * until push resends them. Because the reader and the timer threads both write to one stream, send
 * is synchronized so frames do not interleave. A failed write or read calls close, which removes
 * the connection from the list and clears its subscriptions.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocketFactory;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorneza.app.stock.protobuf.BaseProto;
import com.lorneza.app.stock.protobuf.MsgIDProto.EnumMsgID;
import com.lorneza.app.stock.protobuf.quote.Service;

/**
 * The quote socket (quotes.stockapp.example:9999, TLS): frames of a 4-byte big-endian length and
 * a BaseProto.BaseMsg. Each Msg_Quotation_Req* gets its reply under the next message id with the
 * request's ReqID, computed from {@link Market} at that moment; a request with Sub On is pushed
 * again at its frequency (1 s for Frequency0) until Sub Off or the connection ends. The server
 * sends Msg_Heartbeat every HEARTBEAT_SECONDS.
 */
final class QuoteSocketServer {
    static final int HEARTBEAT_SECONDS = 15;

    private final QuoteReplies replies;
    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "stubserver-quote-push");
        t.setDaemon(true);
        return t;
    });

    QuoteSocketServer(Market market, SSLServerSocketFactory factory, InetAddress address, int port) throws IOException {
        this.replies = new QuoteReplies(market);
        this.serverSocket = factory.createServerSocket(port, 50, address);
    }

    void start() {
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Connection c = new Connection(serverSocket.accept());
                    connections.add(c);
                    Thread t = new Thread(c, "stubserver-quote");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stubserver-quote-accept");
        accept.setDaemon(true);
        accept.start();
        timer.scheduleAtFixedRate(() -> {
            for (Connection c : connections) {
                c.send(BaseProto.BaseMsg.newBuilder()
                        .setHead(BaseProto.BaseHead.newBuilder().setReqID(0).setMsgID(EnumMsgID.Msg_Heartbeat))
                        .build());
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        timer.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();
            for (Connection c : connections) {
                c.push(now);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    void close() {
        timer.shutdownNow();
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    /** Ends every open connection, as a server going away would (the app then reconnects). */
    void dropConnections() {
        for (Connection c : connections) {
            c.close();
        }
    }

    List<String> received() {
        return new ArrayList<>(received);
    }

    /** A request with Sub On, pushed every interval seconds. */
    private static final class Subscription {
        final EnumMsgID msgId;
        final ByteString request;
        final int interval;
        long lastPush;

        Subscription(EnumMsgID msgId, ByteString request, int interval, long now) {
            this.msgId = msgId;
            this.request = request;
            this.interval = Math.max(1, interval);
            this.lastPush = now;
        }
    }

    private final class Connection implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final Map<Long, Subscription> subscriptions = new ConcurrentHashMap<>();

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    handle(BaseProto.BaseMsg.parseFrom(frame));
                }
            } catch (EOFException | SocketException e) {
                // the client went away
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        private void handle(BaseProto.BaseMsg msg) throws InvalidProtocolBufferException {
            long reqId = msg.getHead().getReqID();
            EnumMsgID id = msg.getHead().getMsgID();
            received.add(id.getNumber() + " " + reqId);
            EnumMsgID reply = EnumMsgID.forNumber(id.getNumber() + 1);
            if (id.getNumber() <= EnumMsgID.Msg_Quotation_Start.getNumber() || reply == null) {
                return; // the client's heartbeat answer and other non-quote messages need no reply
            }
            ByteString data = msg.getBody().getMsgData();
            // every quote request starts with Instrument, Market, Sub and Frequency
            Service.RequestDyna head = Service.RequestDyna.parseFrom(data);
            long now = System.currentTimeMillis();
            if (head.getSub() == Service.SubType.SubOff) {
                subscriptions.remove(reqId);
            } else if (head.getSub() == Service.SubType.SubOn && id != EnumMsgID.Msg_Quotation_ReqInstrumentList) {
                subscriptions.put(reqId, new Subscription(id, data, head.getFrequency().getNumber(), now));
            }
            send(frame(reqId, reply, replies.reply(id, data, Market.now(), false)));
        }

        void push(long now) {
            for (Map.Entry<Long, Subscription> e : subscriptions.entrySet()) {
                Subscription s = e.getValue();
                // counted in whole seconds, as quote times are: a push carries a later time than
                // the reply or push before it (900 ms after could fall in the same second)
                if (now / 1000 - s.lastPush / 1000 >= s.interval) {
                    s.lastPush = now;
                    try {
                        send(frame(e.getKey(), EnumMsgID.forNumber(s.msgId.getNumber() + 1),
                                replies.reply(s.msgId, s.request, Market.now(), true)));
                    } catch (InvalidProtocolBufferException ex) {
                        subscriptions.remove(e.getKey());
                    }
                }
            }
        }

        synchronized void send(BaseProto.BaseMsg msg) {
            try {
                out.writeInt(msg.getSerializedSize());
                msg.writeTo(out);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            subscriptions.clear();
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static BaseProto.BaseMsg frame(long reqId, EnumMsgID msgId, ByteString body) {
        return BaseProto.BaseMsg.newBuilder()
                .setHead(BaseProto.BaseHead.newBuilder().setReqID(reqId).setMsgID(msgId))
                .setBody(BaseProto.BaseBody.newBuilder().setMsgData(body))
                .build();
    }
}
