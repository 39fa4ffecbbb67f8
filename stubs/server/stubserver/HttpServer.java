/* Stand-in for the backend's HTTP service (see Main): every path the app calls, on port 80, any Host. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class HttpServer {
    /** A request's parameters (query, form, JSON or multipart body, all as strings) and uploaded files. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface H {
        JsonObject handle(Req r) throws Exception;
    }

    static final Map<String, H> routes = new HashMap<>();
    /** Account paths answered only while the account has a session (the app sends no token there). */
    static final List<String> SIGNED_IN = List.of("user/updateUser.json", "user/turnOnOff.json", "safety/updatePassword.json",
            "safety/getPasswordProtection.json", "safety/saveOrUpdatePasswordProtection.json", "com/modifyPhone.json",
            "blacklist/removeItelBlack.json", "upload/uploadImg.json");
    static final Random rnd = new Random();
    static com.sun.net.httpserver.HttpServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(80), 50);
        server.createContext("/", HttpServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        Thread t = new Thread(server::start); // the dispatcher inherits daemon, so tests and the app can exit
        t.setDaemon(true);
        t.start();
        t.join();
    }

    static void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            Req r = parse(x);
            byte[] file = Store.files.get(path);
            if (file == null && path.endsWith(".apk")) file = ("placeholder apk " + path).getBytes(StandardCharsets.UTF_8);
            if (file != null) {
                send(x, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", file);
                return;
            }
            String name = path.replaceFirst("^/(CloudCommunity|Platform-ecommerce)/", "");
            if (name.equals("printImage.json")) {
                String text = Store.captchas.get(r.s("token"));
                if (text == null) send(x, 404, "text/plain", new byte[0]);
                else send(x, 200, "image/png", captcha(text));
                return;
            }
            H h = routes.get(name);
            if (h == null) {
                send(x, 404, "application/json;charset=UTF-8", err("404", "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply;
            String token = r.s("token");
            if (name.startsWith("contact/") && !token.isEmpty() && !Store.sessions.containsKey(token)) reply = err("499", "会话已过期，请重新登录");
            else if (SIGNED_IN.contains(name) && me(r) != null && !Store.sessions.containsValue(str(me(r), "itel"))) reply = err("499", "会话已过期，请重新登录");
            else synchronized (Store.class) {
                reply = h.handle(r);
            }
            send(x, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    /** Query string, then the body: JSON object, multipart form or url-encoded form. */
    static Req parse(HttpExchange x) throws Exception {
        Req r = new Req();
        form(r, x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.contains("multipart/")) multipart(r, body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                r.p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else form(r, text);
        return r;
    }

    static void form(Req r, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i), content = part.substring(i + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                r.files.put(name, bytes);
                r.fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static JsonObject reply(String code, int ret, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.add("data", json(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return reply("200", 0, "操作成功", data);
    }

    static JsonObject err(String code, String msg) {
        return reply(code, 1, msg, null);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString());
    }

    /** Whether version a is older than b, number by number ("1.9" before "1.10"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    static int number(String part) {
        return Integer.parseInt("0" + part.replaceAll("\\D", ""));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(rnd.nextInt(10));
        return b.toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The caller's account from userId, hostUserId or keyWord (a userId), else from itel or hostItel. */
    static JsonObject me(Req r) {
        for (String k : new String[]{"userId", "hostUserId", "keyWord"}) if (!r.s(k).isEmpty()) return Store.userById(r.s(k));
        return Store.user(r.p.containsKey("hostItel") ? r.s("hostItel") : r.s("itel"));
    }

    static JsonObject pub(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        return o;
    }

    /** A user as a ContactUserInfo seen from host. */
    static JsonObject contact(JsonObject u, String host) {
        String it = str(u, "itel");
        Map<String, String> fr = Store.friends.getOrDefault(host, Map.of());
        JsonObject c = obj("userId", u.get("userId").getAsInt(), "itel", it, "nickname", str(u, "nick_name"), "sex", str(u, "sex"),
                "user_type", str(u, "user_type"), "token", "", "phoneSecret", false, "alias", fr.getOrDefault(it, ""),
                "homepage", str(u, "home_page"), "isFriend", fr.containsKey(it), "isBlack", blocked(host, it), "version", 0);
        for (String k : new String[]{"photo_file_name", "recommend", "birthday", "area_code", "mail", "qq_num", "phone"}) c.addProperty(k, str(u, k));
        return c;
    }

    static boolean blocked(String host, String it) {
        return Store.blacklist.getOrDefault(host, java.util.Set.of()).contains(it);
    }

    static JsonArray contacts(String host, Predicate<JsonObject> keep) {
        JsonArray a = new JsonArray();
        for (JsonObject u : Store.users.values()) if (keep.test(u)) a.add(contact(u, host));
        return a;
    }

    static JsonArray page(List<JsonObject> l, int start, int end) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, start); i < Math.min(end, l.size()); i++) a.add(l.get(i));
        return a;
    }

    static byte[] captcha(String text) throws Exception {
        String font = "111101101101111010110010010111111001111100111111001111001111101101111001001111100111001111111100111101111"
                + "111001001001001111101111101111111101111001111";
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(20 * text.length() + 10, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), 40);
        g.setColor(java.awt.Color.DARK_GRAY);
        for (int n = 0; n < text.length(); n++)
            for (int c = 0; c < 15; c++)
                if (font.charAt((text.charAt(n) - '0') * 15 + c) == '1') g.fillRect(8 + n * 20 + c % 3 * 5, 7 + c / 3 * 5, 5, 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Stores an uploaded file and returns its URL. */
    static String store(byte[] data, String fileName) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
        Store.files.put(path, data);
        return "http://files.example" + path;
    }

    static JsonObject login(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.sessions.values().remove(str(u, "itel"));
        Store.sessions.put(token, str(u, "itel"));
        u.addProperty("sessiontoken", token);
        return ok(pub(u));
    }

    static JsonObject camera(String id) {
        for (JsonObject c : Store.cameras) if (str(c, "id").equals(id)) return c;
        return null;
    }

    static JsonObject cameraReply(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("user", obj("itel", str(Store.userById(str(c, "user_id")), "itel")));
        return o;
    }

    static JsonArray cameraList(Predicate<JsonObject> keep, int start, int end) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Store.cameras) if (keep.test(c)) l.add(cameraReply(c));
        return page(l, start, end);
    }

    static JsonObject checkBean(JsonObject u) {
        JsonObject q = Store.protection.getOrDefault(str(u, "itel"), new JsonObject());
        return obj("username", str(u, "itel"), "phone", str(u, "phone"), "mail", str(u, "mail"), "userId", u.get("userId").getAsInt(),
                "question1", str(q, "question1"), "question2", str(q, "question2"), "question3", str(q, "question3"));
    }

    static JsonObject sms(String phone) {
        String c = code(6);
        Store.smsCodes.put(phone, c);
        System.out.println("[stub server] SMS code for " + phone + ": " + c);
        return ok(null);
    }

    static boolean smsOk(Req r) {
        String c = Store.smsCodes.get(r.s("phone"));
        if (c == null || !c.equals(r.s("captcha"))) return false;
        Store.smsCodes.remove(r.s("phone"));
        return true;
    }

    static JsonObject push(Req r) {
        // a call push ("04") wakes the callee, itel, and names the caller, targetitel; other pushes go the other way
        boolean call = "04".equals(r.s("pushtype"));
        String to = call ? r.s("itel") : r.s("targetitel"), from = call ? r.s("targetitel") : r.s("itel");
        if (Store.user(to) == null || !Store.pushBindings.containsKey(to)) return reply("408", 1, "对方不在线", null);
        String t = now(), title = "03".equals(r.s("pushtype")) ? "未接来电" : "来电提醒";
        Store.pushes.computeIfAbsent(to, k -> new CopyOnWriteArrayList<>()).add(obj("type", r.s("pushtype"),
                "itel", r.s("itel"), "targetitel", r.s("targetitel"), "isvid", r.s("isvid"), "time", t,
                "title", title, "content", title + "：" + from + "，请回拨"));
        return ok(obj("datetime", t));
    }

    static void on(H h, String... names) {
        for (String n : names) routes.put(n, h);
    }

    static {
        // session
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            if (u == null) return err("201", "该iTel号码不存在");
            if (!str(u, "password").equals(r.s("password"))) return err("202", "密码错误");
            return login(u);
        }, "login.json");
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            if (u == null || !r.s("itel").equals(Store.sessions.get(r.s("sessiontoken")))) return err("499", "会话已过期，请重新登录");
            return login(u);
        }, "loginBySessiontoken.json", "loginbysessiontokenandtype.json");
        on(r -> {
            Store.sessions.values().remove(r.s("itel"));
            return ok(null);
        }, "logoutSuccess.json", "loginout.json");
        on(r -> {
            String itel = Store.sessions.get(r.s("sessiontoken"));
            if (itel == null) return err("499", "会话已过期，请重新登录");
            String t = UUID.randomUUID().toString().replace("-", "");
            Store.sessions.put(t, itel);
            return ok(obj("sessiontoken", t));
        }, "appSwtching.json", "swtchingapptoanother.json");
        on(r -> ok(Store.latestVersion == null ? new JsonArray() : Store.latestVersion), "safety/checkUpdates.json");
        on(r -> ok(obj("down_add", "http://files.example/download/" + ("01".equals(r.s("app_type")) ? "app/zhuanqianbao.apk" : "camera/camera.apk"))),
                "version/queryLatestVersion.json");
        on(r -> {
            JsonObject v = Store.latestCameraVersion;
            if (v == null || !older(r.s("ver_num"), str(v, "ver_num"))) return ok(obj("is_latest", 1, "upd_lev", 0, "down_add", "http://files.example/download/camera/camera.apk", "upd_desc", ""));
            JsonObject o = v.deepCopy();
            o.addProperty("is_latest", 0);
            return ok(o);
        }, "version/getLatestVersion.json");
        // registration and recovery
        on(r -> {
            JsonArray a = new JsonArray();
            while (a.size() < 12) {
                String n = String.valueOf(Store.nextFree++);
                if (!Store.users.containsKey(n) && !Store.reserved.contains(n)) a.add(n);
            }
            return ok(a);
        }, "register/getItelList.json");
        on(r -> {
            String n = r.s("itelCode");
            if (!n.matches("\\d{7,11}")) return err("201", "itel号码长度为7-11位！");
            if (Store.users.containsKey(n)) return err("202", "该iTel号码已被注册");
            Store.reserved.add(n);
            return ok(null);
        }, "register/registerSubmitByJson.json");
        on(r -> Store.users.containsKey(r.s("itelCode")) ? err("202", "该iTel号码已被注册") : sms(r.s("phone")), "register/checkPhoneByJson.json");
        on(r -> {
            if (Store.users.containsKey(r.s("itelCode"))) return err("202", "该iTel号码已被注册");
            if (!smsOk(r)) return err("203", "验证码错误");
            Store.reserved.remove(r.s("itelCode"));
            return ok(pub(Store.newUser(r.s("itelCode"), r.s("password"), r.s("phone"), r.s("type").isEmpty() ? "0" : r.s("type"))));
        }, "register/submitPhoneOkByJson.json");
        on(r -> sms(r.s("phone")), "com/sendMassageByPhone.json");
        on(r -> smsOk(r) ? ok(null) : err("203", "验证码错误"), "com/checkPhoneCode.json");
        on(r -> {
            String t = UUID.randomUUID().toString().replace("-", "");
            Store.captchas.put(t, code(4));
            System.out.println("[stub server] captcha for token " + t + ": " + Store.captchas.get(t));
            return ok(obj("token", t));
        }, "initToken.json");
        on(r -> {
            String c = Store.captchas.remove(r.s("token"));
            if (c == null || !c.equalsIgnoreCase(r.s("verifycode"))) return err("204", "验证码错误");
            JsonObject u = Store.user(r.s("itel"));
            return u == null ? err("201", "该iTel号码不存在") : ok(checkBean(u));
        }, "safety/checkImgCodeItel.json");
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            if (u == null) return err("201", "该iTel号码不存在");
            u.addProperty("password", r.s("password"));
            return ok(null);
        }, "safety/resetPassword.json");
        on(r -> {
            JsonObject u = me(r), q = u == null ? null : Store.protection.get(str(u, "itel"));
            if (q != null) for (int i = 1; i <= 3; i++)
                if (str(q, "question" + i).equals(r.s("question")) && str(q, "answer" + i).equals(r.s("answer"))) return ok(null);
            return err("205", "答案错误");
        }, "safety/checkPasswordProtection.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null || !Store.protection.containsKey(str(u, "itel"))) return err("206", "未设置密码保护");
            return ok(checkBean(u));
        }, "safety/getPasswordProtection.json");
        on(r -> {
            JsonObject u = me(r), q = new JsonObject();
            if (u == null) return err("201", "用户不存在");
            for (int i = 1; i <= 3; i++) {
                q.addProperty("question" + i, r.s("question" + i));
                q.addProperty("answer" + i, r.s("answer" + i));
            }
            Store.protection.put(str(u, "itel"), q);
            return ok(null);
        }, "safety/saveOrUpdatePasswordProtection.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null) return err("201", "用户不存在");
            if (!str(u, "password").equals(r.s("oldPassword"))) return err("202", "原密码错误");
            u.addProperty("password", r.s("newPassword"));
            return ok(null);
        }, "safety/updatePassword.json");
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            if (u == null) return err("201", "该iTel号码不存在");
            String to = r.p.containsKey("toEmail") ? r.s("toEmail") : str(u, "mail");
            if (to.isEmpty()) return err("207", "未绑定邮箱");
            String c = code(6);
            Store.emailCodes.put(r.s("itel"), c);
            Store.pendingMail.put(r.s("itel"), to);
            System.out.println("[stub server] e-mail code for " + r.s("itel") + " to " + to + ": " + c);
            return ok(null);
        }, "user/sendEmailCode.json");
        H mail = r -> {
            String c = Store.emailCodes.get(r.s("itel"));
            if (c == null || !c.equals(r.s("code"))) return err("203", "验证码错误");
            Store.emailCodes.remove(r.s("itel"));
            return null;
        };
        on(r -> {
            JsonObject e = mail.handle(r);
            if (e == null) Store.user(r.s("itel")).addProperty("mail", Store.pendingMail.remove(r.s("itel")));
            return e == null ? ok(null) : e;
        }, "user/checkedEmailCode.json");
        on(r -> {
            JsonObject e = mail.handle(r);
            return e == null ? ok(null) : e;
        }, "user/passwordEmailCode.json");
        // profile and settings
        on(r -> {
            JsonObject u = me(r);
            String k = r.s("key");
            if (u == null || !List.of("recommend", "nick_name", "sex", "birthday", "area_code", "mail", "qq_num").contains(k))
                return err("201", "修改失败");
            if (k.equals("sex")) u.addProperty(k, r.i("value", 0));
            else u.addProperty(k, r.s("value"));
            return ok(null);
        }, "user/updateUser.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null || !r.s("key").matches("is_(voi|shake|sms|call|search|scall|harry)")) return err("201", "设置失败");
            u.addProperty(r.s("key"), r.s("value"));
            return ok(null);
        }, "user/turnOnOff.json");
        on(r -> {
            for (JsonObject u : Store.users.values())
                if (str(u, "phone").equals(r.s("phone")) && !str(u, "itel").equals(r.s("itelCode"))) return err("208", "该手机号码已被绑定");
            return ok(null);
        }, "com/isRepeatPhone.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null) return err("201", "用户不存在");
            if (!smsOk(r)) return err("203", "验证码错误");
            u.addProperty("phone", r.s("phone"));
            return ok(null);
        }, "com/modifyPhone.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null || r.files.isEmpty()) return err("201", "上传失败");
            String f = r.files.keySet().iterator().next(), url = store(r.files.get(f), r.fileNames.get(f));
            u.addProperty("photo_file_name", url);
            return ok(obj("url", url, "photo_file_name", url));
        }, "upload/uploadImg.json");
        // contacts, blacklist, friend requests
        on(r -> {
            JsonObject u = me(r);
            if (u == null) return err("201", "用户不存在");
            String host = str(u, "itel");
            return ok(obj("list", contacts(host, c -> blocked(host, str(c, "itel")))));
        }, "blacklist/loadItelBlackLists.json");
        on(r -> {
            JsonObject u = me(r);
            if (u == null) return err("201", "用户不存在");
            String host = str(u, "itel");
            Map<String, String> fr = Store.friends.getOrDefault(host, Map.of());
            return ok(obj("list", contacts(host, c -> fr.containsKey(str(c, "itel")) && !blocked(host, str(c, "itel")))));
        }, "contact/loadItelContacts.json");
        on(r -> {
            JsonObject u = Store.userById(r.s("hostUserId"));
            String host = str(u, "itel"), k = r.s("keyWord");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : Store.users.values())
                if (!str(c, "itel").equals(host) && !"0".equals(str(c, "is_search")) && !k.isEmpty()
                        && (str(c, "itel").contains(k) || str(c, "nick_name").contains(k))) found.add(contact(c, host));
            return ok(obj("list", page(found, r.i("start", 0), r.i("start", 0) + r.i("limit", 10000))));
        }, "contact/searchUser.json");
        on(r -> {
            String host = str(Store.userById(r.s("hostUserId")), "itel");
            List<String> nums = List.of(r.s("numbers").split(","));
            return ok(contacts(host, c -> !str(c, "phone").isEmpty() && nums.contains(str(c, "phone"))));
        }, "contact/matchLocalContactsUser.json", "contact/matchLocalContactsUserJson.json");
        on(r -> {
            JsonObject o = new JsonObject();
            for (String p : r.s("phones").split(","))
                if (!p.isEmpty()) {
                    boolean f = false;
                    for (JsonObject u : Store.users.values()) f |= str(u, "phone").equals(p);
                    o.addProperty(p, String.valueOf(f));
                }
            return ok(o);
        }, "user/searchPhonesJson.json");
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            return ok(obj("contact", u == null ? null : contact(u, str(Store.userById(r.s("hostUserId")), "itel"))));
        }, "contact/searchAccurUser.json");
        on(r -> {
            String h = r.s("hostItel"), t = r.s("targetItel");
            JsonObject target = Store.user(t);
            if (target == null) return err("413", "该iTel号码不存在");
            if (h.equals(t) || Store.friends.getOrDefault(h, Map.of()).containsKey(t)) return err("209", "该用户已是您的好友");
            for (JsonObject a : Store.applies) if (str(a, "from").equals(h) && str(a, "to").equals(t)) return err("210", "已发送过好友申请");
            Store.applies.add(obj("from", h, "to", t, "date", now(), "delivered", false));
            return ok(contact(target, h));
        }, "contact/addContact.json");
        on(r -> {
            String h = r.s("hostItel"), t = r.s("targetItel");
            JsonObject apply = null;
            for (JsonObject a : Store.applies) if (str(a, "from").equals(t) && str(a, "to").equals(h)) apply = a;
            if (apply == null) return err("211", "好友申请不存在");
            Store.applies.remove(apply);
            if ("1".equals(r.s("status"))) {
                Store.friends.computeIfAbsent(h, k -> new ConcurrentHashMap<>()).put(t, "");
                Store.friends.computeIfAbsent(t, k -> new ConcurrentHashMap<>()).put(h, "");
            }
            return ok(null);
        }, "contact/submitApply.json");
        on(r -> {
            JsonArray a = new JsonArray();
            for (JsonObject ap : Store.applies)
                if (str(ap, "to").equals(r.s("itel")) && !ap.get("delivered").getAsBoolean()) {
                    ap.addProperty("delivered", true);
                    JsonObject from = Store.user(str(ap, "from"));
                    a.add(obj("date", str(ap, "date"), "hostUserItel", str(ap, "from"), "msg", "请求添加您为好友", "contact",
                            obj("nickname", str(from, "nick_name"), "photo_file_name", str(from, "photo_file_name"), "itel", str(ap, "from"))));
                }
            return ok(a);
        }, "contact/getApplyMsg.json");
        on(r -> {
            int n = 0;
            for (JsonObject ap : Store.applies) if (str(ap, "to").equals(r.s("itel")) && !ap.get("delivered").getAsBoolean()) n++;
            return n > 0 ? ok(n) : reply("201", 1, "没有新的好友申请", 0);
        }, "contact/isApplyMsg.json");
        on(r -> {
            Map<String, String> fr = Store.friends.get(r.s("hostItel")), back = Store.friends.get(r.s("targetItel"));
            if (fr == null || fr.remove(r.s("targetItel")) == null) return err("212", "该用户不是您的好友");
            if (back != null) back.remove(r.s("hostItel"));
            return ok(null);
        }, "contact/removeItelFriend.json");
        on(r -> {
            Map<String, String> fr = Store.friends.get(r.s("hostItel"));
            if (fr == null || !fr.containsKey(r.s("targetItel"))) return err("212", "该用户不是您的好友");
            fr.put(r.s("targetItel"), r.s("alias"));
            return ok(null);
        }, "contact/updateItelFriend.json");
        on(r -> {
            if (Store.user(r.s("targetItel")) == null) return err("413", "该iTel号码不存在");
            Store.blacklist.computeIfAbsent(r.s("hostItel"), k -> ConcurrentHashMap.newKeySet()).add(r.s("targetItel"));
            return ok(null);
        }, "blacklist/addItelBlack.json");
        on(r -> {
            java.util.Set<String> b = Store.blacklist.get(r.s("hostItel"));
            return b != null && b.remove(r.s("targetItel")) ? ok(null) : err("213", "该用户不在黑名单中");
        }, "blacklist/removeItelBlack.json");
        // push
        on(HttpServer::push, "push/push.json");
        on(r -> {
            if (Store.user(r.s("itel")) == null) return err("201", "该iTel号码不存在");
            JsonObject b = new JsonObject();
            r.p.forEach(b::addProperty);
            Store.pushBindings.put(r.s("itel"), b);
            return ok(null);
        }, "push/relationItel.json");
        on(r -> { // the push service's side: a channel's undelivered messages, for the push SDK stand-in
            JsonArray a = new JsonArray();
            Store.pushBindings.forEach((itel, b) -> {
                if (str(b, "channelId").equals(r.s("channel_id")))
                    for (JsonObject p : Store.pushes.getOrDefault(itel, List.of()))
                        if (!p.has("delivered")) {
                            p.addProperty("delivered", true);
                            a.add(p);
                        }
            });
            return ok(a);
        }, "/pushservice/messages.json");
        // cameras
        on(r -> {
            JsonObject u = me(r);
            if (u == null) return err("201", "用户不存在");
            for (JsonObject c : Store.cameras) if (str(c, "itel").equals(r.s("itel"))) return err("214", "该摄像头已被添加");
            return ok(cameraReply(Store.newCamera(u, r.s("itel"), r.s("cameraName"), r.s("password"))));
        }, "camera/addCamera.json", "camera/addmycamera.json");
        on(r -> ok(cameraList(c -> "1".equals(str(c, "ispublic")), r.i("start", 0), r.i("limit", Integer.MAX_VALUE))),
                "camera/getAllCameraList.json", "camera/getpubliccameralist.json");
        on(r -> ok(cameraList(c -> str(c, "user_id").equals(r.s("userId")), 0, Integer.MAX_VALUE)), "camera/getCameraList.json", "camera/getmyameralist.json");
        on(r -> {
            JsonObject c = camera(r.s("cameraId"));
            if (c == null || !str(c, "user_id").equals(r.s("userId"))) return err("215", "摄像头不存在");
            Store.cameras.remove(c);
            return ok(null);
        }, "camera/removeCamera.json");
        on(r -> {
            JsonObject c = camera(r.s("cameraId"));
            if (c == null) return err("215", "摄像头不存在");
            String[] keys = r.s("key").split(","), values = r.s("value").split(",", -1),
                    names = {"camera_name", "ispublic", "ispassword", "istalk", "istakepic", "isreplay", "iscontrol", "accesspwd"};
            for (int i = 0; i < keys.length && i < values.length; i++) c.addProperty(names[Integer.parseInt(keys[i].trim())], values[i]);
            return ok(cameraReply(c));
        }, "camera/updateCamera.json", "camera/modifymycamera.json");
        H get = r -> {
            for (JsonObject c : Store.cameras)
                if (str(c, "itel").equals(r.s("itel"))) {
                    if (r.p.containsKey("accessPasspwd") ? !str(c, "accesspwd").equals(r.s("accessPasspwd")) : "1".equals(str(c, "ispassword")))
                        return r.p.containsKey("accessPasspwd") ? err("216", "访问密码错误") : err("202", "请输入访问密码");
                    return "1".equals(r.s("type")) ? ok(obj("itel", str(c, "shopitel"))) : ok(cameraReply(c));
                }
            return err("215", "摄像头不存在");
        };
        on(get, "camera/getCamera.json", "camera/getcamerainfo.json", "camera/checkAcessPwd.json", "camera/accesscheckpassword.json");
        on(r -> {
            JsonObject c = camera(r.s("cameraId"));
            if (c == null || r.files.isEmpty()) return err("215", "上传失败");
            String f = r.files.keySet().iterator().next(), url = store(r.files.get(f), r.fileNames.get(f));
            c.addProperty("picpath", url);
            return ok(obj("url", url, "picpath", url));
        }, "camera/uploadpic.json");
        // yellow pages
        on(r -> {
            List<JsonObject> found = new ArrayList<>();
            String k = r.s("itel");
            for (JsonObject y : Store.yellowPages) if (str(y, "itel").contains(k) || str(y, "nick_name").contains(k)) found.add(y);
            return ok(page(found, r.i("start", 0), r.i("start", 0) + r.i("limit", 10)));
        }, "user/searchItel.json");
        // chat
        on(r -> {
            JsonObject u = Store.user(r.s("itel"));
            return u == null ? err("201", "该iTel号码不存在") : ok(obj("photo_file_name", str(u, "photo_file_name"), "nick_name", str(u, "nick_name")));
        }, "user/getphoto.json");
        on(r -> {
            JsonArray a = new JsonArray();
            for (String f : r.files.keySet()) {
                String url = store(r.files.get(f), r.fileNames.get(f));
                a.add(obj("thumb", url, "origin", url, "filePath", url, "parameter", r.s("parameter")));
            }
            return a.size() == 0 ? err("201", "上传失败") : ok(a);
        }, "commonUploadMultiplePictures.do", "commonUploadMultipleFiles.do");
        on(r -> {
            if (r.files.isEmpty()) return err("201", "上传失败");
            String f = r.files.keySet().iterator().next();
            return ok(obj("filePath", store(r.files.get(f), r.fileNames.get(f)), "parameter", r.s("parameter")));
        }, "uploadMutipleFileWithSuffix.json");
    }
}
