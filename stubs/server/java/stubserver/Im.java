// Part of the stand-in server: the IM server that the stand-in NetEase IM SDK talks to (accounts are uids).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Db.Row;
import stubserver.Db.User;

class Im {
    static void register(StubServer s) {
        Db db = s.db;
        s.on("/im/login", r -> {
            auth(db, r);
            return new Row().set("account", r.s("account"));
        });
        s.on("/im/send", r -> {
            User u = auth(db, r);
            @SuppressWarnings("unchecked")
            Map<String, Object> msg = (Map<String, Object>) Json.read(r.s("msg"));
            Row m = db.imMessage(u.uid(), Long.parseLong(String.valueOf(msg.get("to"))), String.valueOf(msg.get("msgType")),
                    str(msg.get("content")), str(msg.get("attach")));
            if (msg.get("uuid") != null) m.put("uuid", msg.get("uuid"));
            if (msg.get("remoteExt") != null) m.put("remoteExt", msg.get("remoteExt"));
            return m;
        });
        s.on("/im/poll", r -> {
            String me = String.valueOf(auth(db, r).uid());
            long after = r.l("after");
            List<Row> out = new ArrayList<>();
            for (Row m : db.t("im")) {
                if (m.num("id") > after && (me.equals(m.str("to")) || me.equals(m.str("from")))) out.add(m);
            }
            return new Row().set("messages", out).set("notifications", new ArrayList<>());
        });
        s.on("/im/history", r -> {
            String me = String.valueOf(auth(db, r).uid());
            String peer = r.s("peer");
            List<Row> out = new ArrayList<>();
            for (Row m : db.t("im")) if (between(m, me, peer)) out.add(m);
            int limit = r.i("limit") > 0 ? r.i("limit") : 100;
            return out.subList(Math.max(0, out.size() - limit), out.size());
        });
        s.on("/im/recent", r -> {
            String me = String.valueOf(auth(db, r).uid());
            Map<String, Row> recent = new LinkedHashMap<>();
            for (Row m : db.t("im")) {
                String peer = me.equals(m.str("from")) ? m.str("to") : me.equals(m.str("to")) ? m.str("from") : null;
                if (peer == null) continue;
                Row c = recent.remove(peer);
                long unread = c == null ? 0 : c.num("unreadCount");
                if (me.equals(m.str("to")) && "unread".equals(m.str("status"))) unread++;
                User other = db.users.get(Long.parseLong(peer));
                recent.put(peer, new Row().set("contactId", peer).set("fromAccount", m.str("from"))
                        .set("fromNick", other == null ? "" : other.nick()).set("content", m.str("content"))
                        .set("msgType", m.str("msgType")).set("attach", m.str("attach")).set("time", m.num("time"))
                        .set("unreadCount", unread).set("recentMessageId", m.str("uuid")));
            }
            List<Row> out = new ArrayList<>(recent.values());
            java.util.Collections.reverse(out);
            return out;
        });
        s.on("/im/read", r -> {
            String me = String.valueOf(auth(db, r).uid());
            for (Row m : db.t("im")) {
                if (me.equals(m.str("to")) && r.s("peer").equals(m.str("from"))) m.put("status", "read");
            }
            return "";
        });
        s.on("/im/update", r -> {
            auth(db, r);
            @SuppressWarnings("unchecked")
            Map<String, Object> msg = (Map<String, Object>) Json.read(r.s("msg"));
            for (Row m : db.t("im")) {
                if (m.str("uuid").equals(msg.get("uuid")) && msg.get("localExt") != null) m.put("localExt", msg.get("localExt"));
            }
            return "";
        });
    }

    /** The account is a uid; its token is the user's app token or IM token. */
    static User auth(Db db, StubServer.Req r) {
        User u;
        try {
            u = db.users.get(Long.parseLong(r.s("account")));
        } catch (NumberFormatException e) {
            u = null;
        }
        String token = r.s("token");
        if (u == null || token.isEmpty() || !(token.equals(u.token()) || token.equals(u.imToken))) {
            throw new StubServer.Fail(302, "账号或密码错误");
        }
        return u;
    }

    private static boolean between(Row m, String a, String b) {
        return (a.equals(m.str("from")) && b.equals(m.str("to"))) || (b.equals(m.str("from")) && a.equals(m.str("to")));
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
