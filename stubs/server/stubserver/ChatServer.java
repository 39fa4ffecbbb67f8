/*
 * Stand-in for the backend's chat socket (see Main): port 23433, the framing of VoipServer.Conn,
 * the message types of notes/im.md section 2. Messages are kept in memory, read or not.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import stubserver.VoipServer.Conn;

public class ChatServer {
    public static final int PORT = 23433;
    private static final Map<String, Conn> conns = new ConcurrentHashMap<>();
    private static final List<Msg> msgs = new CopyOnWriteArrayList<>();
    private static ServerSocket server;

    static class Msg {
        int id;
        String from, to, content;
        long time = System.currentTimeMillis();
        volatile boolean read;
    }

    public static synchronized void start() throws Exception {
        if (server == null) server = Conn.listen(PORT, 0, ChatServer::handle, c -> { if (c.itel != null) conns.remove(c.itel, c); });
    }

    /** Closes the listener and every connection, as a server going down; start() brings it back (for tests). */
    public static synchronized void stop() throws IOException {
        if (server != null) server.close();
        server = null;
        conns.values().forEach(Conn::close);
        conns.clear();
    }

    /** Whether a connection is logged in as this number (for tests). */
    public static boolean online(String itel) {
        return itel != null && conns.containsKey(itel);
    }

    static void handle(Conn c, JsonObject m) {
        JsonObject head = m.getAsJsonObject("head");
        JsonObject body = m.get("body") != null && m.get("body").isJsonObject() ? m.getAsJsonObject("body") : new JsonObject();
        String me = c.itel != null ? c.itel : str(body, "account", str(body, "srcaccount", str(head, "account", null)));
        JsonObject b = new JsonObject();
        switch (head.get("type").getAsInt()) {
        case 0:
            c.send(reply(head, 65536, me, b));
            break;
        case 4097: {
            c.itel = me;
            Conn old = conns.put(me, c);
            c.send(reply(head, 1052673, me, b));
            if (old != null && old != c) {
                old.send(reply(null, 4099, me, new JsonObject()));
                old.close();
            }
            break;
        }
        case 4098:
            if (me != null) conns.remove(me, c);
            c.send(reply(head, 1052674, me, b));
            break;
        case 4100: {
            Msg g = new Msg();
            g.from = me != null ? me : "";
            g.to = str(body, "destaccount", "");
            g.content = str(body, "content", "");
            synchronized (msgs) {
                g.id = msgs.size() + 1;
                msgs.add(g);
            }
            b.addProperty("msgid", g.id);
            c.send(reply(head, 1052676, me, b));
            Conn to = conns.get(g.to);
            if (to != null) {
                JsonObject p = new JsonObject();
                p.addProperty("srcaccount", g.from);
                p.addProperty("destaccount", g.to);
                p.addProperty("content", g.content);
                p.addProperty("msgid", g.id);
                to.send(reply(head, 4100, me, p));
            }
            break;
        }
        case 4104: {
            String peer = str(body, "destaccount", "");
            for (Msg g : msgs) if (g.from.equals(peer) && g.to.equals(me)) g.read = true;
            break;
        }
        case 4105: {
            Map<String, Msg> last = new LinkedHashMap<>();
            for (Msg g : msgs) if (g.from.equals(me) || g.to.equals(me)) last.put(g.from.equals(me) ? g.to : g.from, g);
            JsonArray a = new JsonArray();
            for (Map.Entry<String, Msg> e : last.entrySet()) {
                int unread = 0;
                for (Msg g : msgs) if (g.from.equals(e.getKey()) && g.to.equals(me) && !g.read) unread++;
                JsonObject u = Store.user(e.getKey()), o = item(e.getValue());
                o.addProperty("account", e.getKey());
                o.addProperty("photopic", str(u, "photo_file_name", ""));
                o.addProperty("nickname", str(u, "nick_name", ""));
                o.addProperty("unreadamount", String.valueOf(unread));
                a.add(o);
            }
            b.add("content", a);
            c.send(reply(head, 1052681, me, b));
            break;
        }
        case 4106: {
            String peer = str(body, "destaccount", "");
            List<Msg> l = new ArrayList<>();
            for (Msg g : msgs) if (g.from.equals(me) && g.to.equals(peer) || g.from.equals(peer) && g.to.equals(me)) l.add(0, g);
            int start = body.has("start") ? body.get("start").getAsInt() : 0, limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
            JsonArray a = new JsonArray();
            for (int i = start; i < l.size() && i < start + limit; i++) a.add(item(l.get(i)));
            b.add("content", a);
            c.send(reply(head, 1052682, me, b));
            break;
        }
        default:
        }
    }

    /** A stored message as the list and history replies give it; time in epoch ms. */
    static JsonObject item(Msg g) {
        JsonObject o = new JsonObject();
        o.addProperty("content", g.content);
        o.addProperty("msgid", String.valueOf(g.id));
        o.addProperty("fromitelnum", g.from);
        o.addProperty("toitelnum", g.to);
        o.addProperty("time", String.valueOf(g.time));
        o.addProperty("peerread", g.read);
        return o;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    /** {"head":{"seq","type","status":0,"account"},"body"}, seq echoed from the request head. */
    static JsonObject reply(JsonObject req, int type, String account, JsonObject body) {
        JsonObject r = VoipServer.reply(req, type, body);
        r.getAsJsonObject("head").addProperty("account", account);
        return r;
    }
}
