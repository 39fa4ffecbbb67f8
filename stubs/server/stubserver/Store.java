/* In-memory data of the stand-in server (see Main). */
package stubserver;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {
    /** Accounts by itel number; each a JSON object of the user's fields (password, nickname, ...). */
    public static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Session token -> itel. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Codes that would have been sent: SMS by phone number, e-mail by itel, captcha text by token. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public static final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** E-mail address waiting for its code, by itel. */
    public static final Map<String, String> pendingMail = new ConcurrentHashMap<>();
    /** Numbers reserved by a registration that has not sent its SMS code yet. */
    public static final Set<String> reserved = ConcurrentHashMap.newKeySet();
    /** Security questions and answers by itel: question1..3, answer1..3. */
    public static final Map<String, JsonObject> protection = new ConcurrentHashMap<>();
    /** Friends by itel: friend itel -> alias. */
    public static final Map<String, Map<String, String>> friends = new ConcurrentHashMap<>();
    public static final Map<String, Set<String>> blacklist = new ConcurrentHashMap<>();
    /** Friend requests {from, to, date, delivered}. */
    public static final List<JsonObject> applies = new CopyOnWriteArrayList<>();
    /** Cameras (CameraBean fields). */
    public static final List<JsonObject> cameras = new CopyOnWriteArrayList<>();
    /** Push bindings by itel (the parameters of push/relationItel.json) and the pushes sent to each itel. */
    public static final Map<String, JsonObject> pushBindings = new ConcurrentHashMap<>();
    public static final Map<String, List<JsonObject>> pushes = new ConcurrentHashMap<>();
    /** Uploaded files by path (served on any host). */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Newest app version {version, update_url, name, update_level, update_description}; null: none newer. */
    public static volatile JsonObject latestVersion;
    /** Newest camera app version {ver_num, upd_lev, down_add, upd_desc}; null: none newer. */
    public static volatile JsonObject latestCameraVersion;
    /** The yellow pages directory (fixed seed: the app cannot create entries). */
    public static final List<JsonObject> yellowPages = new CopyOnWriteArrayList<>();
    static final AtomicInteger ids = new AtomicInteger();
    static volatile int nextFree = 80000000;

    static {
        String[] names = {"City taxi", "Green pharmacy", "Corner bakery", "Train tickets", "Post office", "Water supply",
                "Flower shop", "Car repair", "Dental clinic", "Book store", "Pizza delivery", "Cinema"};
        for (int i = 0; i < names.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("itel", String.format("115%05d", i + 1));
            o.addProperty("nick_name", names[i]);
            o.addProperty("photo_file_name", "");
            o.addProperty("mail", "info" + (i + 1) + "@yellow.example");
            o.addProperty("phone", String.format("138000%05d", i + 1));
            o.addProperty("home_page", "http://yellow.example/" + (i + 1));
            o.addProperty("recommend", names[i] + ", open daily");
            yellowPages.add(o);
        }
    }

    /** The account with this itel, or null. */
    public static JsonObject user(String itel) {
        return itel == null ? null : users.get(itel);
    }

    /** The account with this server userId, or null. */
    public static JsonObject userById(String id) {
        for (JsonObject u : users.values()) if (u.get("userId").getAsString().equals(id)) return u;
        return null;
    }

    /** Adds a camera of owner u (as camera/addCamera.json does); password is the hash the app sends. */
    public static JsonObject newCamera(JsonObject u, String itel, String name, String password) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ids.incrementAndGet());
        c.addProperty("user_id", u.get("userId").getAsInt());
        for (String[] kv : new String[][]{{"itel", itel}, {"camera_name", name}, {"account", itel}, {"password", password}, {"ispublic", "0"},
                {"ispassword", "0"}, {"accesspwd", ""}, {"istalk", "1"}, {"istakepic", "1"}, {"isreplay", "1"}, {"iscontrol", "1"},
                {"shopitel", u.get("itel").getAsString()}, {"picpath", ""}}) c.addProperty(kv[0], kv[1]);
        cameras.add(c);
        return c;
    }

    /** Makes an account; password is the hash the app sends. Tests may call it directly. */
    public static JsonObject newUser(String itel, String password, String phone, String userType) {
        JsonObject u = new JsonObject();
        int id = ids.incrementAndGet();
        u.addProperty("id", id);
        u.addProperty("userId", id);
        u.addProperty("itel", itel);
        for (String k : new String[]{"nick_name", "photo_file_name", "recommend", "birthday", "area_code", "mail", "qq_num", "home_page"})
            u.addProperty(k, "");
        u.addProperty("sex", 0);
        u.addProperty("phone", phone);
        u.addProperty("user_type", userType);
        u.addProperty("password", password);
        u.addProperty("domain", "server.example");
        u.addProperty("port", 9001);
        u.addProperty("stun_server", "server.example");
        u.addProperty("sessiontoken", "");
        for (String k : new String[]{"is_voi", "is_shake", "is_sms", "is_call", "is_search"}) u.addProperty(k, "1");
        u.addProperty("is_scall", "0");
        u.addProperty("is_harry", "0");
        users.put(itel, u);
        return u;
    }
}
