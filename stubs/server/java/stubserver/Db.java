// Part of the stand-in server: the in-memory store (users, tokens, uploaded files, rows of every kind, IM messages).
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Db {
    public static final int PAGE_SIZE = 10;

    /** A stored record; it is written to JSON as it is. */
    public static class Row extends LinkedHashMap<String, Object> {
        public Row set(String k, Object v) {
            put(k, v);
            return this;
        }

        public String str(String k) {
            Object v = get(k);
            return v == null ? "" : v.toString();
        }

        public long num(String k) {
            Object v = get(k);
            return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
        }
    }

    /** A user: the map is what the app sees (User / Friend); the fields are the server's own. */
    public static class User extends Row {
        public String phoneNo = "", imToken = "", funNickname = "", funHeadUrl = "";
        public long bean = 20, diamond = 0, money = 0;
        public boolean verified;
        public final Set<Long> follows = new HashSet<>(), blacklist = new HashSet<>(), friends = new HashSet<>(), soundOff = new HashSet<>();

        public long uid() {
            return num("uid");
        }

        public String token() {
            return str("token");
        }

        public String nick() {
            return str("nickname");
        }

        /** Takes beans, or answers 2003 when the balance is short. */
        public void pay(long beans) {
            if (bean < beans) throw new StubServer.Fail(2003, "暖豆不足，请充值");
            bean -= beans;
        }
    }

    public String base = "";
    private long seq = 1000;
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Every other kind of row, by table name. */
    public final Map<String, List<Row>> tables = new HashMap<>();

    public synchronized long id() {
        return ++seq;
    }

    public synchronized List<Row> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized Row add(String table, Row row) {
        if (!row.containsKey("id")) row.put("id", id());
        t(table).add(row);
        return row;
    }

    public synchronized Row find(String table, long id) {
        for (Row r : t(table)) if (r.num("id") == id) return r;
        throw new StubServer.Fail(404, "内容不存在");
    }

    public synchronized List<Row> where(String table, Predicate<Row> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    public synchronized User newUser(String phoneNo) {
        User u = new User();
        long uid = 100000 + users.size() + 1;
        u.set("uid", uid).set("token", UUID.randomUUID().toString().replace("-", ""))
                .set("nickname", "").set("headUrl", "").set("sex", 0).set("city", "").set("cityId", 0)
                .set("signature", "").set("vip", 0).set("vipEndDate", "").set("msgCount", 0).set("status", 0);
        u.phoneNo = phoneNo;
        users.put(uid, u);
        return u;
    }

    public User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token())) return u;
        return null;
    }

    public User user(long uid) {
        User u = users.get(uid);
        if (u == null) throw new StubServer.Fail(404, "用户不存在");
        return u;
    }

    public User byPhone(String phoneNo) {
        for (User u : users.values()) if (phoneNo.equals(u.phoneNo)) return u;
        return null;
    }

    /** Keeps the uploaded bytes and gives the URL they are served back under. */
    public synchronized String storeFile(String name, byte[] content) {
        String key = id() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, content);
        return base + "/files/" + key;
    }

    /** A page of rows as the app's ListResponse: {list, pageNumber, totalPage, totalRow, lastPage}. */
    public Row page(Collection<? extends Map<String, Object>> all, int pageNumber) {
        List<Map<String, Object>> rows = new ArrayList<>(all);
        int page = Math.max(1, pageNumber);
        int totalPage = (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return new Row().set("list", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)))
                .set("pageNumber", page).set("totalPage", totalPage).set("totalRow", rows.size())
                .set("lastPage", page >= totalPage);
    }

    /** Stores an IM message; the IM part serves it to both sides. */
    public synchronized Row imMessage(long from, long to, String msgType, String content, String attach) {
        Row m = new Row().set("id", id()).set("uuid", UUID.randomUUID().toString()).set("from", String.valueOf(from))
                .set("to", String.valueOf(to)).set("fromNick", users.containsKey(from) ? users.get(from).nick() : "")
                .set("sessionType", "P2P").set("msgType", msgType).set("content", content).set("attach", attach)
                .set("remoteExt", new Row()).set("localExt", new Row()).set("time", System.currentTimeMillis())
                .set("status", "unread");
        t("im").add(m);
        return m;
    }

    /** Pushes an app custom message (flat JSON with msgType, as the app's CustomAttachParser reads it). */
    public Row push(long from, long to, int msgType, Row fields) {
        fields.put("msgType", msgType);
        return imMessage(from, to, "custom", "", Json.write(fields));
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }
}
