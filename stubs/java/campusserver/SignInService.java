// Stand-in for the campus server: the sign-in API behind POST/GET /NEWOA/appLogin.
// It decrypts the app's "cyphertext" (AES/CBC/PKCS5Padding + Base64, the app's own key and iv),
// runs the action (ddsz = set the sign-in point, qdztcx = sign-in status, qdtj = sign in / sign
// out) against per-user state held in memory, and returns the encrypted JSON reply (Xsxx_M shape).
package campusserver;

import com.galrerio.utils.AES;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class SignInService {

    /** Same key and iv as com.galrerio.utils.OkHttpUtil. */
    static final String KEY = "YOUR_AES_KEY_16B";
    static final String IV = "YOUR_AES_IV_16BY";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /** Per-user state, guarded by this. */
    private final Map<String, User> users = new HashMap<String, User>();

    private static final class User {
        double jd;          // longitude of the sign-in point
        double wd;          // latitude
        double dwbj;        // radius in metres
        String qddd;        // address
        boolean pointSet;
        String day;         // the day signIn/signOut belong to (yyyy-MM-dd)
        String signIn;      // HH:mm:ss or null
        String signOut;     // HH:mm:ss or null
    }

    /** Takes the raw cyphertext parameter (may be null) and returns the encrypted reply body. */
    String handle(String cyphertext) throws Exception {
        return AES.Encrypt(gson.toJson(reply(cyphertext)), KEY, IV);
    }

    private Map<String, Object> reply(String cyphertext) {
        if (cyphertext == null || cyphertext.trim().isEmpty()) {
            return fail("请求缺少参数cyphertext");
        }
        String plain;
        try {
            // A '+' sent unescaped in a query string arrives as a space; Base64 has no spaces.
            plain = AES.Decrypt(cyphertext.trim().replace(' ', '+'), KEY, IV);
        } catch (Exception e) {
            return fail("请求无法解密");
        }
        JsonObject request = parseObject(plain);
        if (request == null) {
            return fail("请求格式错误");
        }
        String action = str(request, "action");
        JsonObject key = null;
        JsonElement k = request.get("key");
        if (k != null && k.isJsonObject()) {
            key = k.getAsJsonObject();
        } else if (k != null && k.isJsonPrimitive()) {
            key = parseObject(k.getAsString());
        }
        if (action == null) {
            return fail("请求缺少操作类型action");
        }
        if (!"ddsz".equals(action) && !"qdztcx".equals(action) && !"qdtj".equals(action)) {
            return fail("未知的操作：" + action);
        }
        if (key == null) {
            return fail("请求缺少签到信息key");
        }
        String userId = str(key, "userId");
        if (userId == null) {
            return fail("缺少用户ID");
        }
        synchronized (this) {
            if ("ddsz".equals(action)) {
                return setPoint(userId, key);
            } else if ("qdztcx".equals(action)) {
                return status(userId);
            } else {
                return sign(userId, str(key, "state"));
            }
        }
    }

    private Map<String, Object> setPoint(String userId, JsonObject key) {
        if (str(key, "jd") == null || str(key, "wd") == null) {
            return fail("缺少签到地点的经纬度");
        }
        Double jd = num(key, "jd");
        Double wd = num(key, "wd");
        if (jd == null || wd == null || Math.abs(jd) > 180 || Math.abs(wd) > 90) {
            return fail("签到地点的经纬度无效");
        }
        Double dwbj = num(key, "dwbj");
        if (dwbj == null || dwbj <= 0) {
            return fail("签到半径无效，请输入大于0的米数");
        }
        User u = user(userId);
        u.jd = jd;
        u.wd = wd;
        u.dwbj = dwbj;
        u.qddd = str(key, "qddd");
        u.pointSet = true;
        Map<String, Object> r = ok((u.qddd == null ? "设置成功" : "设置成功：" + u.qddd)
                + "，签到半径" + plain(dwbj) + "米");
        putPoint(r, u);
        return r;
    }

    private Map<String, Object> status(String userId) {
        User u = users.get(userId);
        if (u == null || !u.pointSet) {
            return fail("未设置签到地点");
        }
        rollDay(u);
        if (u.signOut != null) {
            Map<String, Object> r = fail("今日已签到（" + u.signIn + "）并已签退（" + u.signOut + "）");
            r.put("state", "1");
            r.put("time", u.signOut);
            return r;
        }
        Map<String, Object> r;
        if (u.signIn != null) {
            r = ok("今日已于" + u.signIn + "签到，可以签退");
            r.put("state", "3");
            r.put("time", u.signIn);
        } else {
            r = ok("今日尚未签到，可以签到");
            r.put("state", "2");
        }
        putPoint(r, u);
        return r;
    }

    private Map<String, Object> sign(String userId, String state) {
        User u = users.get(userId);
        if (u == null || !u.pointSet) {
            return fail("未设置签到地点");
        }
        rollDay(u);
        String now = LocalTime.now().format(TIME);
        if ("2".equals(state)) {
            if (u.signIn != null) {
                return fail("今日已于" + u.signIn + "签到，不能重复签到");
            }
            u.signIn = now;
            return signed("签到成功", "0", now);
        } else if ("3".equals(state)) {
            if (u.signIn == null) {
                return fail("今日尚未签到，不能签退");
            }
            if (u.signOut != null) {
                return fail("今日已于" + u.signOut + "签退，不能重复签退");
            }
            u.signOut = now;
            return signed("签退成功", "1", now);
        }
        return fail(state == null ? "缺少签到状态，请重新定位后再试" : "签到状态无效：" + state);
    }

    /** A recorded sign-in ("0") or sign-out ("1") with its time. */
    private Map<String, Object> signed(String msg, String state, String time) {
        Map<String, Object> r = ok(msg);
        r.put("state", state);
        r.put("time", time);
        return r;
    }

    private User user(String userId) {
        User u = users.get(userId);
        if (u == null) {
            u = new User();
            users.put(userId, u);
        }
        return u;
    }

    /** A new day on the server's clock clears the sign-in and sign-out times. */
    private static void rollDay(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.signIn = null;
            u.signOut = null;
        }
    }

    private static void putPoint(Map<String, Object> r, User u) {
        r.put("qdjd", plain(u.jd));
        r.put("qdwd", plain(u.wd));
        r.put("qdfw", plain(u.dwbj));
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("success", true);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("success", false);
        r.put("msg", msg);
        return r;
    }

    /** A plain numeric string: 100.0 becomes "100", 114.5123 stays "114.5123". */
    private static String plain(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The member as trimmed text, or null when absent, null, not a primitive or empty. */
    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    /** The member as a finite number (JSON number or numeric string), or null. */
    private static Double num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            double d = p.isNumber() ? p.getAsDouble() : Double.parseDouble(p.getAsString().trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
