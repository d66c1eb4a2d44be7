// Part of the stand-in server: questions with paid voice answers, and secret messages.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

class ApiQuestion {
    static final int QUESTION_PRICE = 10, LISTEN_PRICE = 2;

    @SuppressWarnings("unchecked")
    static List<Long> ids(Row r, String k) {
        return (List<Long>) r.get(k);
    }

    /** Question / Answer as the viewer sees it; "mine" lists show the other party and the price paid. */
    static Row answer(Db db, Row q, User me, boolean mine) {
        User asker = db.user(q.num("askUid")), ans = db.user(q.num("answerUid"));
        User shown = mine && asker == me ? ans : asker;
        boolean paid = asker == me || ans == me || ids(q, "payers").contains(me.uid());
        return new Row().set("id", q.num("id")).set("type", q.num("type")).set("status", q.num("status"))
                .set("title", q.str("title")).set("nickname", shown.nick()).set("headUrl", shown.str("headUrl"))
                .set("createTimeStr", q.str("createTimeStr")).set("beanCount", mine ? q.num("beanCount") : LISTEN_PRICE)
                .set("diamondCount", q.num("diamondCount")).set("payPlayCount", ids(q, "payers").size())
                .set("answerHeadUrl", ans.str("headUrl")).set("answerNickname", ans.nick())
                .set("answerNote", "回答可获得" + q.num("diamondCount") + "钻石").set("answerId", q.num("answerId"))
                .set("answerUid", ans.uid()).set("payStatus", paid ? 1 : 0).set("praiseCount", ids(q, "praisers").size())
                .set("voiceUrl", paid ? q.str("voiceUrl") : "").set("duration", q.num("duration"))
                .set("hasPraise", ids(q, "praisers").contains(me.uid()) ? 1 : 0);
    }

    static Row list(Db db, StubServer.Req r, boolean mine, Predicate<Row> p) {
        User me = r.me();
        List<Row> out = new ArrayList<>();
        for (Row q : db.where("questions", p)) out.add(0, answer(db, q, me, mine));
        return db.page(out, r.i("pageNumber"));
    }

    static Row byAnswer(Db db, long answerId) {
        for (Row q : db.t("questions")) if (answerId > 0 && q.num("answerId") == answerId) return q;
        throw new Fail(404, "回答不存在");
    }

    static Row party(Db db, StubServer.Req r) {
        Row q = db.find("questions", r.l("questionId"));
        if (q.num("askUid") != r.me().uid() && q.num("answerUid") != r.me().uid()) throw new Fail(1, "无权操作");
        return q;
    }

    static boolean visible(Row m, long me) {
        return (m.num("fromUid") == me && !Boolean.TRUE.equals(m.get("fromDel"))) || (m.num("toUid") == me && !Boolean.TRUE.equals(m.get("toDel")));
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on("/api/question/getQuestionAddVdata", r -> {
            r.me();
            return new Row().set("beanCount", QUESTION_PRICE).set("questionAddNote", "对方拒绝回答时，暖豆将退回");
        });
        s.on("/api/question/add", r -> {
            User me = r.me();
            User t = db.user(r.l("answerUid"));
            if (r.s("title").trim().isEmpty()) throw new Fail(1, "请输入提问内容");
            ApiBottle.allow(me, t);
            ApiBottle.spend(db, me, QUESTION_PRICE, "提问");
            Row q = db.add("questions", new Row().set("askUid", me.uid()).set("answerUid", t.uid()).set("title", r.s("title"))
                    .set("type", r.i("type") == 2 ? 2 : 1).set("status", 0).set("createTimeStr", Db.now())
                    .set("beanCount", QUESTION_PRICE).set("diamondCount", QUESTION_PRICE).set("fromType", r.i("fromType"))
                    .set("answerId", 0L).set("voiceUrl", "").set("duration", 0L)
                    .set("payers", new ArrayList<Long>()).set("praisers", new ArrayList<Long>()));
            db.push(me.uid(), t.uid(), 20, new Row().set("questionId", q.num("id")).set("title", q.str("title"))
                    .set("diamondCount", q.num("diamondCount")).set("fromText", "你向对方提了一个问题")
                    .set("toText", me.nick() + "向你提了一个问题"));
            return "提问成功";
        });
        s.on("/api/question/detail", r -> answer(db, db.find("questions", r.l("questionId")), r.me(), false));
        s.on("/api/question/answerUpload", r -> {
            User me = r.me();
            Row q = db.find("questions", r.l("questionId"));
            if (q.num("answerUid") != me.uid()) throw new Fail(1, "无权回答");
            if (q.num("status") != 0) throw new Fail(1, "该问题已处理");
            if (r.files.isEmpty()) throw new Fail(1, "请先录音");
            q.set("status", 1).set("voiceUrl", r.files.get(0)).set("duration", r.l("duration")).set("answerId", db.id());
            ApiBottle.earn(db, me, q.num("diamondCount"), "回答问题");
            db.push(me.uid(), q.num("askUid"), 21, new Row().set("questionId", q.num("id")).set("title", q.str("title"))
                    .set("diamondCount", q.num("diamondCount")).set("fromText", "你回答了对方的问题")
                    .set("toText", me.nick() + "回答了你的问题"));
            return "回答成功";
        });
        s.on("/api/question/rejectAnswer", r -> {
            User me = r.me();
            Row q = db.find("questions", r.l("questionId"));
            if (q.num("answerUid") != me.uid()) throw new Fail(1, "无权操作");
            if (q.num("status") != 0) throw new Fail(1, "该问题已处理");
            q.set("status", 2);
            User asker = db.user(q.num("askUid"));
            asker.bean += q.num("beanCount");
            ApiWallet.bill(db, asker, 1, "提问被拒退回", q.num("beanCount"));
            return "已拒绝";
        });
        s.on("/api/question/answerPlay", r -> {
            User me = r.me();
            Row q = byAnswer(db, r.l("answerId"));
            if (answer(db, q, me, false).num("payStatus") == 0) {
                ApiBottle.spend(db, me, LISTEN_PRICE, "偷偷听");
                ids(q, "payers").add(me.uid());
            }
            return answer(db, q, me, false);
        });
        s.on("/api/question/praiseAnswer", r -> {
            User me = r.me();
            List<Long> p = ids(byAnswer(db, r.l("answerId")), "praisers");
            if (!p.contains(me.uid())) p.add(me.uid());
            return "点赞成功";
        });
        s.on("/api/question/setPrivacy", r -> {
            party(db, r).set("type", 2);
            return "已设为私密";
        });
        s.on("/api/question/remove", r -> {
            db.t("questions").remove(party(db, r));
            return "删除成功";
        });
        s.on("/api/question/listOpenQuestions", r -> list(db, r, false,
                q -> q.num("answerUid") == r.l("answerUid") && q.num("status") == 1 && q.num("type") == 1));
        s.on("/api/question/listRecommendQuestions", r -> list(db, r, false, q -> q.num("status") == 1 && q.num("type") == 1));
        s.on("/api/question/myQuestions", r -> list(db, r, true, q -> q.num("askUid") == r.me().uid()));
        s.on("/api/question/myAnswerQuestions", r -> list(db, r, true, q -> q.num("answerUid") == r.me().uid()));

        s.on("/api/secret_msg/getUserlist", r -> {
            User me = r.me();
            List<Row> mine = db.where("secretMsgs", m -> visible(m, me.uid()));
            Map<Long, Row> users = new LinkedHashMap<>();
            for (int i = mine.size() - 1; i >= 0; i--) {
                Row m = mine.get(i);
                long peer = m.num("fromUid") == me.uid() ? m.num("toUid") : m.num("fromUid");
                User u = db.users.get(peer);
                if (u == null || users.containsKey(peer)) continue;
                Row x = new Row();
                x.putAll(u);
                x.remove("token");
                users.put(peer, x.set("msgCount", mine.stream().filter(n -> n.num("fromUid") == peer && n.num("read") == 0).count()));
            }
            return db.page(users.values(), r.i("pageNumber"));
        });
        s.on("/api/secret_msg/list", r -> {
            User me = r.me();
            long t = r.l("targetId");
            List<Row> out = new ArrayList<>();
            for (Row m : db.where("secretMsgs", x -> visible(x, me.uid()) && (x.num("fromUid") == t || x.num("toUid") == t))) {
                if (m.num("toUid") == me.uid()) m.set("read", 1);
                User u = db.users.get(m.num("fromUid"));
                out.add(0, new Row().set("uid", m.num("fromUid")).set("headUrl", u == null ? "" : u.str("headUrl"))
                        .set("content", m.str("content")).set("createTimeStr", m.str("createTimeStr")));
            }
            Row page = db.page(out, r.i("pageNumber"));
            Collections.reverse((List<?>) page.get("list"));
            return page;
        });
        s.on("/api/secret_msg/getSendVdata", r -> {
            r.me();
            return new Row().set("sendNote", "悄悄说点什么吧（80字以内）");
        });
        s.on("/api/secret_msg/send", r -> {
            User me = r.me();
            User t = db.user(r.l("toUid"));
            String content = r.s("content");
            if (content.trim().isEmpty() || content.length() > 80) throw new Fail(1, "私信内容需为1到80个字");
            ApiBottle.allow(me, t);
            db.add("secretMsgs", new Row().set("fromUid", me.uid()).set("toUid", t.uid()).set("content", content)
                    .set("read", 0).set("createTimeStr", Db.now()));
            db.push(me.uid(), t.uid(), 1030, new Row().set("nickname", me.nick()).set("questionId", me.uid())
                    .set("fromText", "你给对方发了一条私信").set("toText", me.nick() + "给你发了一条私信，点击查看"));
            return "发送成功";
        });
        s.on("/api/secret_msg/remove", r -> {
            User me = r.me();
            long t = r.l("targetUid");
            for (Row m : db.t("secretMsgs")) {
                if (m.num("fromUid") == me.uid() && m.num("toUid") == t) m.set("fromDel", true);
                if (m.num("toUid") == me.uid() && m.num("fromUid") == t) m.set("toDel", true).set("read", 1);
            }
            return "删除成功";
        });
    }
}
