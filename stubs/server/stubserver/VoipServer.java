/*
 * Stand-in for the backend's call signalling (see Main): UDP discovery on 9001 and the TCP
 * signalling server on 9000 (notes/voip.md section 2). The relay named in query replies is not run.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

public class VoipServer {
    public static final int UDP_PORT = 9001, TCP_PORT = 9000, RELAY_PORT = 9002, BAK_PORT = 9003;
    private static final Map<String, Conn> conns = new ConcurrentHashMap<>();
    private static final AtomicInteger sessions = new AtomicInteger(1000);

    public static void start() throws Exception {
        DatagramSocket udp = new DatagramSocket(UDP_PORT);
        Conn.daemon(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String m = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                System.out.println("voip udp <- " + m);
                // step 0 (head.type 0) is pointed back here, step 1 at the TCP server; one extra trailing char
                boolean second;
                try {
                    second = JsonParser.parseString(m).getAsJsonObject().getAsJsonObject("head").get("type").getAsInt() == 1;
                } catch (RuntimeException e) {
                    second = false;
                }
                JsonObject b = new JsonObject();
                b.addProperty("ip", "127.0.0.1");
                b.addProperty("port", second ? TCP_PORT : UDP_PORT);
                byte[] r = (reply(null, 0, b) + "\0").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            }
        });
        Conn.listen(TCP_PORT, 200, VoipServer::handle, c -> { if (c.itel != null) conns.remove(c.itel, c); });
    }

    /** Whether a connection is logged in as this number (for tests). */
    public static boolean online(String itel) {
        return itel != null && conns.containsKey(itel);
    }

    /** Closes this number's connection without notice, as a server dropping it (for tests). */
    public static void drop(String itel) {
        Conn c = conns.remove(itel);
        if (c != null) c.close();
    }

    static void handle(Conn c, JsonObject m) {
        JsonObject head = m.getAsJsonObject("head");
        JsonObject body = m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
        switch (head.get("type").getAsInt()) {
        case 2: {
            c.itel = body.get("srcaccount").getAsString();
            Conn old = conns.put(c.itel, c);
            c.send(reply(head, 65538, new JsonObject()));
            if (old != null && old != c) {
                old.send(reply(null, 6, new JsonObject()));
                old.close();
            }
            break;
        }
        case 5:
            if (c.itel != null) conns.remove(c.itel, c);
            break;
        case 3: {
            String num = body.get("destaccount").getAsString();
            boolean exists = Store.user(num) != null;
            JsonObject b = new JsonObject();
            b.addProperty("description", exists ? "0" : "1");
            b.addProperty("destaccount", exists && conns.containsKey(num) ? num : "");
            b.addProperty("relayip", "127.0.0.1");
            b.addProperty("relayport", RELAY_PORT);
            b.addProperty("bakport", BAK_PORT);
            b.addProperty("sessionid", sessions.getAndAdd(2));
            c.send(reply(head, 65539, b));
            break;
        }
        case 4: {
            Conn to = conns.get(body.get("destaccount").getAsString());
            JsonElement d = body.get("data");
            if (to != null) to.send(d.isJsonPrimitive() ? d.getAsString() : d.toString());
            break;
        }
        default: // 0 heartbeat: not answered (voip.md 2.2)
        }
    }

    /** {"head":{"seq","type","status":0},"body"}, seq echoed from the request head. */
    static JsonObject reply(JsonObject req, int type, JsonObject body) {
        JsonObject h = new JsonObject(), r = new JsonObject();
        h.add("seq", req != null && req.has("seq") ? req.get("seq") : new JsonPrimitive(0));
        h.addProperty("type", type);
        h.addProperty("status", 0);
        r.add("head", h);
        r.add("body", body);
        return r;
    }

    /** One framed connection: [u16 big-endian L][JSON][0x00], L counting the NUL (both servers). */
    public static class Conn {
        interface Io { void run() throws Exception; }
        final Socket s;
        final long gap;
        long last;
        volatile String itel;

        Conn(Socket s, long gap) throws IOException {
            this.s = s;
            this.gap = gap;
            s.setTcpNoDelay(true);
        }

        public static byte[] frame(String json) {
            byte[] b = json.getBytes(StandardCharsets.UTF_8);
            return ByteBuffer.allocate(b.length + 3).putShort((short) (b.length + 1)).put(b).put((byte) 0).array();
        }

        /** Reads one whole frame and returns its JSON. */
        public static String read(DataInputStream in) throws IOException {
            byte[] b = new byte[in.readUnsignedShort()];
            in.readFully(b);
            int n = b.length;
            while (n > 0 && b[n - 1] == 0) n--;
            return new String(b, 0, n, StandardCharsets.UTF_8);
        }

        /** Writes one frame in one write, at least gap ms after the previous one. */
        synchronized void send(Object json) {
            try {
                long wait = last + gap - System.currentTimeMillis();
                if (wait > 0) Thread.sleep(wait);
                System.out.println(s.getLocalPort() + " -> " + itel + ": " + json);
                s.getOutputStream().write(frame(json.toString()));
                last = System.currentTimeMillis();
            } catch (Exception e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException e) {
            }
        }

        static void daemon(Io r) {
            Thread t = new Thread(() -> {
                try {
                    r.run();
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
        }

        static ServerSocket listen(int port, long gap, BiConsumer<Conn, JsonObject> on, java.util.function.Consumer<Conn> closed) throws IOException {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(port));
            daemon(() -> {
                while (true) {
                    Conn c = new Conn(ss.accept(), gap);
                    daemon(() -> {
                        try (DataInputStream in = new DataInputStream(new BufferedInputStream(c.s.getInputStream()))) {
                            while (true) {
                                String m = read(in);
                                System.out.println(port + " <- " + c.itel + ": " + m);
                                try {
                                    on.accept(c, JsonParser.parseString(m).getAsJsonObject());
                                } catch (RuntimeException e) {
                                    System.out.println(port + " bad message: " + e);
                                }
                            }
                        } finally {
                            c.close();
                            closed.accept(c);
                        }
                    });
                }
            });
            return ss;
        }
    }
}
