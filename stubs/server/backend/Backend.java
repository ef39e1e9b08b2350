// The backend replacement: a small in-process HTTP server on 127.0.0.1 that serves the app's API
// (POST /atl/api?apiName=<name> with form params, POST /atlFileServer/upload multipart, and the files it publishes:
// the app's package, uploads, event banners) on in-memory state
// seeded from seed.json, answering the envelope {"code","desc","retData","commParam"} that the app parses.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    /** One API: reads the call's params and answers a reply. */
    public interface Api {
        Reply call(Call call);
    }

    /** One request: its form params and the staff member who made it (null when not logged in). */
    public static class Call {
        public final String apiName;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public Seed.Staff user;

        Call(String apiName, Map<String, String> params, Map<String, byte[]> files) {
            this.apiName = apiName;
            this.params = params;
            this.files = files;
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }
    }

    /** The envelope's code, desc and retData, plus the sign and user id the commParam carries. */
    public static class Reply {
        public String code;
        public String desc;
        public Object retData;
        public String sign;
        public Long loginUserId;

        public static Reply ok(Object retData) {
            Reply r = new Reply();
            r.code = "0000";
            r.desc = "成功";
            r.retData = retData == null ? new HashMap<String, Object>() : retData;
            return r;
        }

        public static Reply fail(String code, String desc) {
            Reply r = new Reply();
            r.code = code;
            r.desc = desc;
            r.retData = new HashMap<String, Object>();
            return r;
        }
    }

    /** APIs that a caller may use without a login. */
    private static final List<String> OPEN_APIS = List.of("mc.comm.upgrade", "mc.user.login", "mc.comm.checkcode.get",
            "mc.comm.checkcode.verify", "mc.user.forgotPassword");

    /** The published app's package, served at the upgrade's downLink: a few bytes stand for the APK. */
    public static final byte[] APK = "PK\3\4atl399".getBytes(StandardCharsets.UTF_8);

    private static Backend running;

    public final Seed seed;
    public final Map<String, Api> apis = new HashMap<String, Api>();
    /** The SMS each phone received, newest last: what a user reads on the phone. */
    public final Map<String, List<String>> sms = new ConcurrentHashMap<String, List<String>>();
    /** Codes issued per phone and type. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Uploaded files by md5. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    /** Every call served, for tests that check what reached the server. */
    public final List<Call> calls = new ArrayList<Call>();
    /** How many replies have been sent whole. */
    public volatile int replied;
    /** The JPush notifications the server sent: {"alias", "extras": the JSON text of JPushInterface.EXTRA_EXTRA}. */
    public final List<Map<String, Object>> pushes = new ArrayList<Map<String, Object>>();
    private final Random random = new Random();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;

    public Backend() {
        seed = Seed.load();
        CoreApis.register(this);
        CarpoolApis.register(this);
        CallcarApis.register(this);
        UserApis.register(this);
    }

    /** The server of this JVM, started on the first call. */
    public static synchronized Backend shared() {
        if (running == null) {
            Backend backend = new Backend();
            backend.start();
            running = backend;
        }
        return running;
    }

    public void start() {
        try {
            System.setProperty("sun.net.httpserver.nodelay", "true");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Puts the seed state back, so each test starts from the same data. */
    public synchronized void reset() {
        seed.reload();
        sms.clear();
        codes.clear();
        uploads.clear();
        calls.clear();
        replied = 0;
        pushes.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        byte[] file = path.equals(seed.upgrade.get("downLink")) ? APK
                : path.startsWith("/atlFileServer/file/") ? uploads.get(path.substring(20))
                : path.startsWith("/resource/") ? picture(path) : null;
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, params, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String apiName = path.equals("/atlFileServer/upload") ? "fs.file.upload" : params.get("apiName");
        byte[] answer;
        int status = 200;
        synchronized (this) {
            Api api = apiName == null ? null : apis.get(apiName);
            if (!path.equals("/atl/api") && !path.equals("/atlFileServer/upload") || api == null) {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                Call call = new Call(apiName, params, files);
                calls.add(call);
                try {
                    answer = gson.toJson(envelope(call, serve(api, call))).getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    status = 500;
                    answer = new byte[0];
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        replied++;
    }

    /** A picture the server publishes (an event's banner), from the resource folder beside seed.json; null if none. */
    private static byte[] picture(String path) throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/backend" + path);
        return in == null ? null : readAll(in);
    }

    private Reply serve(Api api, Call call) {
        String userId = call.params.get("loginUserId");
        call.user = userId == null ? null : seed.staff(userId);
        // A driver's answer (updateStatus, userType 1) comes from the driver app, which has no staff login.
        boolean driver = call.apiName.equals("mc.callcar.updateStatus") && call.param("userType").equals("1");
        if (!OPEN_APIS.contains(call.apiName) && !driver) {
            if (call.user == null) {
                return Reply.fail("0001", "会话已结束，请重新登录");
            }
            if (call.user.sign == null || !call.user.sign.equals(call.params.get("sign"))) {
                return Reply.fail("9002", "账号在其他设备登录");
            }
        }
        return api.call(call);
    }

    private Map<String, Object> envelope(Call call, Reply reply) {
        Map<String, Object> commParam = new LinkedHashMap<String, Object>();
        commParam.put("transmissionId", call.param("transmissionId"));
        commParam.put("userId", reply.loginUserId);
        commParam.put("loginUserId", reply.loginUserId);
        commParam.put("apiName", call.apiName);
        commParam.put("deviceId", call.param("deviceId"));
        commParam.put("auth", call.param("auth"));
        commParam.put("sign", reply.sign == null ? call.param("sign") : reply.sign);
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", reply.code);
        envelope.put("desc", reply.desc);
        envelope.put("retData", reply.retData);
        envelope.put("commParam", commParam);
        return envelope;
    }

    /** Issues a code for the phone and type, and sends it by SMS. */
    public String issueCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        sms.computeIfAbsent(phone, k -> new ArrayList<String>()).add("【399】您的验证码是" + code + "，请勿告诉他人。");
        return code;
    }

    /** True once for the code last issued to the phone for the type. */
    public boolean checkCode(String phone, String type, String code) {
        String issued = codes.get(phone + "/" + type);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        codes.remove(phone + "/" + type);
        return true;
    }

    /** The code in the newest SMS the phone received, as the user reads it. */
    public String lastSmsCode(String phone) {
        List<String> received = sms.get(phone);
        return received == null ? null : received.get(received.size() - 1).replaceAll("\\D+", "").substring(3);
    }

    /**
     * Records the JPush notification sent to the user's alias (the bound phone and the IMEI of the device of the last
     * login, as the app registers it): extras {"msgid", "extra_key": McPushModel JSON with msg as JSON text}.
     */
    public void push(String userId, String msgid, String type, String msg) {
        Seed.Staff user = seed.staff(userId);
        Map<String, String> mcPush = new LinkedHashMap<String, String>();
        mcPush.put("type", type);
        mcPush.put("msg", msg);
        mcPush.put("time", Seed.time(0));
        mcPush.put("seq", String.valueOf(pushes.size() + 1));
        Map<String, String> extras = new LinkedHashMap<String, String>();
        extras.put("msgid", msgid);
        extras.put("extra_key", gson.toJson(mcPush));
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("alias", user.mobilePhone + (user.device == null ? "" : user.device));
        entry.put("extras", gson.toJson(extras));
        pushes.add(entry);
    }

    public String newSign(Seed.Staff user) {
        user.sign = md5(user.userId + System.nanoTime() + random.nextInt());
        return user.sign;
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's password encoding of a password whose md5 is known, for one transmissionId. */
    public static String encodePassword(String passwordMd5, String transmissionId) {
        String encoded = md5(transmissionId) + passwordMd5.substring(6) + passwordMd5.substring(0, 6);
        return encoded.substring(6) + encoded.substring(0, 6);
    }

    /** The md5 of the password inside the app's encoding (it holds the md5 whole, rotated). */
    public static String passwordMd5Of(String encoded) {
        if (encoded.length() != 64) {
            return "";
        }
        String unrotated = encoded.substring(58) + encoded.substring(0, 58);
        return unrotated.substring(58) + unrotated.substring(32, 58);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static InputStreamReader resource(String name) {
        return new InputStreamReader(Backend.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }
}
