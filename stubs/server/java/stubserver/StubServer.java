// Stand-in for the app's backend and its IM server: one small JDK HTTP server on 127.0.0.1 that keeps
// everything in memory. Runnable on its own (main: optional port) or started in-process by the start and the tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.concurrent.Executors;

public class StubServer {
    /** The app's BaseDM signs with this key: sign = md5(appkey + timestamp + token). */
    static final String APP_KEY = "YOUR_APP_KEY";

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A request: form or multipart fields, uploaded files, and the user its token names. */
    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        public final List<String> files = new ArrayList<>();
        public Db.User user;

        public String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public long l(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        }

        public int i(String k) {
            return (int) l(k);
        }

        public Db.User me() {
            if (user == null) throw new Fail(-200, "登录已过期，请重新登录");
            return user;
        }
    }

    /** An answer with a code other than 0; data may still be carried (e.g. 3003). */
    public static class Fail extends RuntimeException {
        final int code;
        final Object data;

        public Fail(int code, String msg) {
            this(code, msg, null);
        }

        public Fail(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public final Db db = new Db();
    final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    public String base;

    public StubServer() {
        Api.register(this);
        Im.register(this);
    }

    public void on(String path, Handler h) {
        routes.put(path, h);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8, job -> {
            Thread t = new Thread(job);
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db.base = base;
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + s.base);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] b = db.files.get(path.substring(7));
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "application/octet-stream");
                return;
            }
            Req r = new Req();
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            }
            Handler h = routes.get(path);
            if (h == null) {
                // web pages (agreements, rules): a plain page naming what was asked for
                String page = "<html><body><h3>" + path + "</h3></body></html>";
                send(ex, path.startsWith("/api/") ? 404 : 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            byte[] answer;
            synchronized (db) {
                try {
                    checkSign(r);
                    Object data = h.handle(r);
                    if (data instanceof byte[]) {
                        send(ex, 200, (byte[]) data, ((byte[]) data)[0] == 'G' ? "image/gif" : "image/png");
                        return;
                    }
                    env.put("code", 0);
                    env.put("msg", "");
                    env.put("data", data);
                } catch (Fail f) {
                    env.put("code", f.code);
                    env.put("msg", f.getMessage());
                    env.put("data", f.data);
                }
                answer = Json.write(env).getBytes(StandardCharsets.UTF_8); // rows are live: written while no one changes them
            }
            send(ex, 200, answer, "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** A signed request names its user by token; the sign must be md5(appkey + timestamp + token). */
    private void checkSign(Req r) {
        String sign = r.p.get("sign");
        if (sign == null) return;
        String token = r.s("token");
        if (!sign.equalsIgnoreCase(md5(APP_KEY + r.s("timestamp") + token))) throw new Fail(1, "签名错误");
        r.user = db.byToken(token);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> out) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            out.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts become fields, file parts are stored and served back under /files/. */
    private void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                r.files.add(db.storeFile(filename, content));
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
