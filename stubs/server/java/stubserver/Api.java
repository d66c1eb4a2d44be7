// Part of the stand-in server: the app's /api endpoints for login, account, identity, relations and chat rules.
// The other areas register theirs from the classes named in register().
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

/** Where the app reads an answer into a bean (attention, blacklist, mute, logout, report), data stays null. */
class Api {
    /**
     * Draws the four-digit SMS and image codes and the dice value; "%04d" pads, so a draw of 7
     * becomes "0007".
     */
    static final Random RANDOM = new Random();
    /** City names by id, as in the app's city picker data (assets CityDatas.json). */
    static final java.util.Map<Long, String> CITIES = java.util.Map.of(110100L, "北京", 310100L, "上海", 330100L, "杭州",
            330200L, "宁波", 440100L, "广州", 440300L, "深圳");

    /**
     * This class's three areas register first, then each other area; chat() also writes the two
     * service accounts into the user table as it runs.
     */
    static void register(StubServer s) {
        account(s);
        relations(s);
        chat(s);
        ApiBottle.register(s);
        ApiQuestion.register(s);
        ApiPhoto.register(s);
        ApiGame.register(s);
        ApiArticle.register(s);
        ApiWallet.register(s);
    }

    /** Friend = User + the relation fields as the viewer sees them. */
    static Row friend(User viewer, User u) {
        Row f = new Row();
        f.putAll(u);
        f.remove("token");
        f.set("attention", viewer != null && viewer.follows.contains(u.uid()) ? 1 : 0)
                .set("loveVal", 0).set("answerQuestionCount", 0)
                .set("soundOff", viewer != null && viewer.soundOff.contains(u.uid()) ? 1 : 0);
        return f;
    }

    /** The IM messages between two users. */
    static List<Row> chats(Db db, User a, User b) {
        // The im rows hold from and to as strings, so the uids are turned into strings once; the
        // filter matches both directions of the conversation.
        String x = "" + a.uid(), y = "" + b.uid();
        return db.where("im", m -> m.str("from").equals(x) && m.str("to").equals(y) || m.str("from").equals(y) && m.str("to").equals(x));
    }

    /** Checks the SMS code sent for this phone; a code is used once. */
    static void checkCode(Db db, String phoneNo, String code) {
        // An empty phone, a wrong code or no code on record all fail with code 1, since equals
        // against a missing map entry is false. Removing the entry only after a match makes a
        // correct code work once, while wrong tries leave it in place.
        if (phoneNo.isEmpty() || !code.equals(db.smsCodes.get(phoneNo))) throw new Fail(1, "验证码错误");
        db.smsCodes.remove(phoneNo);
    }

    /** Login answer: 1001 while the profile is not complete (the user is still handed over). */
    static Object loginAnswer(User u) {
        // The 1001 failure carries the user as its payload, so the app still gets the account
        // while it is sent to fill in a nickname and a sex.
        if (u.nick().isEmpty() || u.num("sex") == 0) throw new Fail(1001, "请完善资料", u);
        return u;
    }

    private static void account(StubServer s) {
        Db db = s.db;
        // The phone must be eleven digits starting with 1. The loop keeps the last matching sms
        // row, which is the latest one as long as rows are appended in send order.
        s.on("/api/sms/sendCode", r -> {
            String phone = r.s("phoneNo");
            if (!phone.matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号");
            Row sent = null;
            for (Row c : db.t("sms")) if (c.str("phoneNo").equals(phone)) sent = c;
            // A second code within a minute needs the image captcha.
            if (sent != null && System.currentTimeMillis() - sent.num("time") < 60_000) {
                // If no image code was requested for this phone, want is null and equalsIgnoreCase
                // fails, so the answer is 1005 even when a code was typed.
                String want = db.smsCodes.get("img:" + phone);
                if (r.s("imageCode").isEmpty()) throw new Fail(1004, "请输入图形验证码");
                if (!r.s("imageCode").equalsIgnoreCase(want)) throw new Fail(1005, "图形验证码错误");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            // A new code replaces the earlier one for the phone, so only the latest code passes
            // checkCode.
            db.smsCodes.put(phone, code);
            db.add("sms", new Row().set("phoneNo", phone).set("type", r.i("type")).set("time", System.currentTimeMillis()));
            System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
            return "验证码已发送";
        });
        // The code is kept under an "img:" key in the same map as the SMS codes, so it cannot
        // replace the phone's SMS code. It is only printed; the returned image is built from a
        // fixed colour and does not show the code.
        s.on("/api/image/getCode", r -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            db.smsCodes.put("img:" + r.s("phoneNo"), code);
            System.out.println("[stand-in server] image code for " + r.s("phoneNo") + ": " + code);
            return Png.gif(0x2dd5f6);
        });
        s.on("/api/user_auths/phoneLogin", r -> {
            // The password field carries the SMS code. A phone with no account gets a new user, so
            // the first login also registers.
            checkCode(db, r.s("phoneNo"), r.s("password"));
            User u = db.byPhone(r.s("phoneNo"));
            if (u == null) u = db.newUser(r.s("phoneNo"));
            return loginAnswer(u);
        });
        s.on("/api/user_auths/wxLogin", r -> {
            if (r.s("code").isEmpty()) throw new Fail(1, "微信授权失败");
            User u = null;
            // A user whose stored wxCode equals the given code is reused, the last match winning.
            // Otherwise a new user with no phone is made, and 1003 is answered with that user
            // until a phone is bound through phoneBinding.
            for (User x : db.users.values()) if (r.s("code").equals(x.get("wxCode"))) u = x;
            if (u == null) u = db.newUser("");
            u.put("wxCode", r.s("code"));
            if (u.phoneNo.isEmpty()) throw new Fail(1003, "请绑定手机号", u);
            return loginAnswer(u);
        });
        s.on("/api/user_auths/phoneBinding", r -> {
            User u = r.me();
            checkCode(db, r.s("phoneNo"), r.s("password"));
            u.phoneNo = r.s("phoneNo");
            return loginAnswer(u);
        });
        // Filling in nickname and sex here is what lets loginAnswer return the user without 1001
        // from then on.
        s.on("/api/user/saveBaseInfo", r -> {
            User u = r.me();
            if (r.s("nickname").isEmpty() || r.i("sex") == 0) throw new Fail(1, "请填写昵称和性别");
            u.set("nickname", r.s("nickname")).set("sex", r.i("sex")).set("oaid", r.s("oaid")).set("fromChannel", r.s("fromChannel"));
            return u;
        });
        s.on("/api/user/updateInfo", r -> {
            User u = r.me();
            // Only a positive cityId changes the city. The name comes from the city parameter when
            // it is sent, else from CITIES, else it is empty, so an unknown id without a name
            // stores an empty city.
            if (r.l("cityId") > 0) {
                u.set("cityId", r.l("cityId"));
                u.set("city", r.p.containsKey("city") ? r.s("city") : CITIES.getOrDefault(r.l("cityId"), ""));
            }
            if (!r.s("nickname").isEmpty()) u.set("nickname", r.s("nickname"));
            // The signature can be cleared by sending it empty, while an empty nickname is
            // ignored.
            if (r.p.containsKey("signature")) u.set("signature", r.s("signature"));
            return u;
        });
        s.on("/api/user/info", r -> {
            User me = r.me();
            // With no targetUid the full own record, token included, is returned. For another user
            // loveVal is the number of IM messages between the two, and answerQuestionCount counts
            // the target's questions rows having status 1 and type 1.
            if (r.l("targetUid") == 0) return me;
            User t = db.user(r.l("targetUid"));
            return friend(me, t).set("loveVal", chats(db, me, t).size()).set("answerQuestionCount",
                    db.where("questions", q -> q.num("answerUid") == t.uid() && q.num("status") == 1 && q.num("type") == 1).size());
        });
        s.on("/api/user/uploadHeadImg", r -> {
            User u = r.me();
            // Only the first uploaded file is used; further files are ignored.
            if (r.files.isEmpty()) throw new Fail(1, "请选择图片");
            u.set("headUrl", r.files.get(0));
            return r.files.get(0);
        });
        s.on("/api/user/getPhoneNo", r -> new Row().set("phoneNo", r.me().phoneNo));
        s.on("/api/user/updatePhoneNo", r -> {
            User u = r.me();
            checkCode(db, r.s("phoneNo"), r.s("password"));
            u.phoneNo = r.s("phoneNo");
            return "修改成功";
        });
        s.on("/api/user_auths/logout", r -> {
            // An emptied token is what logs the user out.
            r.me().set("token", "");
            return null;
        });
        s.on("/api/user_auths/unregister", r -> {
            // Only the user entry is removed; rows the user made elsewhere stay, and lists such as
            // the article list skip authors missing from db.users.
            db.users.remove(r.me().uid());
            return "注销成功";
        });
        s.on("/api/jubao/add", r -> {
            db.add("reports", new Row().set("uid", r.me().uid()).set("targetUid", r.l("targetUid"))
                    .set("contents", r.s("contents")).set("pics", r.s("pics")).set("type", r.i("type")));
            return null;
        });
        s.on("/api/app_version/check", r -> {
            r.me();
            // versionNo values are compared as strings, and the first row in table order that
            // sorts after the app's version is returned; null means no update.
            for (Row v : db.t("versions")) {
                if (v.str("versionNo").compareTo(r.s("versionNo")) > 0) return v;
            }
            return null;
        });
        // identity: the name and ID number are kept; the face check is a plain stand-in that passes.
        s.on("/api/user_identity_auth/idCard", r -> {
            User u = r.me();
            // The ID number must be 17 digits followed by a digit or X. After a valid card is
            // stored the call still answers 9200, sending the app on to the face check.
            if (r.s("cartName").isEmpty() || !r.s("cartNo").matches("\\d{17}[\\dXx]")) throw new Fail(1, "请输入正确的姓名和身份证号");
            u.set("cartName", r.s("cartName")).set("cartNo", r.s("cartNo"));
            throw new Fail(9200, "请进行人脸认证");
        });
        s.on("/api/user_identity_auth/getIdCardInfo", r -> idCard(r.me()));
        // Face check order: idCard stores the card, createFaceId gives a certifyId (9100 without a
        // card), and verifyFace marks the user verified once a certifyId exists. Each createFaceId
        // call issues a new certifyId.
        s.on("/api/user_identity_auth/createFaceId", r -> {
            User u = r.me();
            if (u.str("cartNo").isEmpty()) throw new Fail(9100, "请先进行实名认证");
            u.set("certifyId", "cert" + db.id());
            return idCard(u);
        });
        s.on("/api/user_identity_auth/verifyFace", r -> {
            User u = r.me();
            if (u.str("certifyId").isEmpty()) throw new Fail(1, "认证未开始");
            u.verified = true;
            return idCard(u);
        });
    }

    /** status 1 once the ID card is on record; needFaceAuth 1 while the face check is still to pass. */
    static Row idCard(User u) {
        boolean card = !u.str("cartNo").isEmpty();
        return new Row().set("cartName", u.str("cartName")).set("cartNo", u.str("cartNo"))
                .set("status", card ? 1 : 0).set("certifyId", u.str("certifyId"))
                .set("needFaceAuth", card && !u.verified ? 1 : 0);
    }

    private static void relations(StubServer s) {
        Db db = s.db;
        s.on("/api/user_relation/attention", r -> {
            User me = r.me();
            User t = db.user(r.l("targetUid"));
            // Following someone who already follows back makes the two friends on both sides; a
            // one-way follow changes only the follower's set.
            me.follows.add(t.uid());
            if (t.follows.contains(me.uid())) {
                me.friends.add(t.uid());
                t.friends.add(me.uid());
            }
            return null;
        });
        s.on("/api/user_relation/unAttention", r -> {
            User me = r.me();
            // Unfollowing ends the friendship on both sides, but the target's follow of this user
            // is kept.
            me.follows.remove(r.l("targetUid"));
            me.friends.remove(r.l("targetUid"));
            db.user(r.l("targetUid")).friends.remove(me.uid());
            return "已取消关注";
        });
        s.on("/api/user_relation/addBacklist", r -> {
            r.me().blacklist.add(db.user(r.l("targetUid")).uid());
            return null;
        });
        s.on("/api/user_relation/removeBacklist", r -> {
            r.me().blacklist.remove(r.l("targetUid"));
            return "已移出黑名单";
        });
        // type 1 lists whom the viewer follows, 2 who follows the viewer, 3 the viewer's friends,
        // and any other value the viewer's blacklist; each entry's loveVal is their message count.
        s.on("/api/user_relation/userList", r -> {
            User me = r.me();
            List<Row> out = new ArrayList<>();
            for (User u : db.users.values()) {
                boolean in;
                switch (r.i("type")) {
                    case 1: in = me.follows.contains(u.uid()); break;
                    case 2: in = u.follows.contains(me.uid()); break;
                    case 3: in = me.friends.contains(u.uid()); break;
                    default: in = me.blacklist.contains(u.uid());
                }
                if (in) out.add(friend(me, u).set("loveVal", chats(db, me, u).size()));
            }
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/user_relation/setMessageSound", r -> {
            User me = r.me();
            // Only 1 mutes; any other value unmutes. friend() reports the result as soundOff.
            if (r.i("isSoundOff") == 1) me.soundOff.add(r.l("targetUid"));
            else me.soundOff.remove(r.l("targetUid"));
            return null;
        });
        s.on("/api/user_love/info", r -> {
            User me = r.me();
            User t = db.user(r.l("targetUid"));
            // intimacy: one point a message between the two; a record per day they chatted
            java.util.Map<String, Row> days = new java.util.LinkedHashMap<>();
            for (Row m : chats(db, me, t)) {
                String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(m.num("time")));
                Row d = days.computeIfAbsent(day, k -> new Row().set("title", "互相聊天").set("loveVal", 0).set("createTimeStr", k));
                d.set("loveVal", d.num("loveVal") + 1);
            }
            List<Row> records = new ArrayList<>(days.values());
            // With no messages, days is still 1 and fromDate is today's date from Db.now().
            return new Row().set("days", Math.max(1, days.size())).set("fromDate", records.isEmpty() ? Db.now().substring(0, 10) : records.get(0).str("createTimeStr"))
                    .set("headUrl", me.str("headUrl")).set("targetHeadUrl", t.str("headUrl")).set("targetNickname", t.nick())
                    .set("loveVal", chats(db, me, t).size()).set("recordList", records);
        });
        s.on("/api/user_friend_apply/add", r -> {
            User me = r.me();
            User t = db.user(r.l("toUid"));
            // 6001: the app shows msg as a tip with a button to write to the user
            if (me.friends.contains(t.uid())) throw new Fail(6001, "你们已经是好友了，去私信TA吧");
            if (!db.where("friendApply", a -> a.num("fromUid") == me.uid() && a.num("toUid") == t.uid() && a.num("status") == 0)
                    .isEmpty()) throw new Fail(6001, "你已申请加TA为好友，等待对方同意，可以先私信TA");
            Row a = db.add("friendApply", new Row().set("fromUid", me.uid()).set("toUid", t.uid()).set("status", 0));
            // The push (type 1050) carries the new request's id, which the recipient then sends to
            // getDetail and check.
            db.push(me.uid(), t.uid(), 1050, new Row().set("friendApplyId", a.num("id")).set("nickname", me.nick())
                    .set("fromText", "你的好友申请已发出").set("toText", me.nick() + "申请加你为好友"));
            return "申请已发送";
        });
        s.on("/api/user_friend_apply/getDetail", r -> {
            Row a = db.find("friendApply", r.l("id"));
            Row u = friend(r.me(), db.user(a.num("fromUid")));
            // Shows the applicant as the viewer sees them, with the request's status.
            return u.set("status", a.num("status"));
        });
        s.on("/api/user_friend_apply/check", r -> {
            User me = r.me();
            Row a = db.find("friendApply", r.l("id"));
            // Only the recipient may answer. Status 1 makes both users friends; any other value is
            // only stored on the request.
            if (a.num("toUid") != me.uid()) throw new Fail(1, "无权操作");
            a.set("status", r.i("status"));
            if (r.i("status") == 1) {
                me.friends.add(a.num("fromUid"));
                db.user(a.num("fromUid")).friends.add(me.uid());
            }
            return "";
        });
    }

    /** A text to someone who is not a friend costs this many 暖豆 (the intimacy is not enough). */
    static final int MSG_PRICE = 1;

    /** Whether the user may send each kind of chat message to the target. */
    static Row chatStatus(User me, User t) {
        // Returns a code and errMsg for the whole chat plus one row for each message kind. If the
        // target has blacklisted the viewer, the whole chat and every kind get 2006.
        Row ok = new Row().set("code", 0).set("errMsg", "");
        Row st = new Row().set("code", 0).set("errMsg", "");
        if (t.blacklist.contains(me.uid())) st.set("code", 2006).set("errMsg", "对方已将你拉黑");
        // Every kind shares the same row object, and each == ok tests that reference to find the
        // not-blacklisted case; textMsg then gets its own row, so the shared one is never altered.
        Row each = t.blacklist.contains(me.uid()) ? new Row().set("code", 2006).set("errMsg", "对方已将你拉黑") : ok;
        for (String k : new String[]{"textMsg", "voiceMsg", "videoMsg", "questionMsg", "photoInviteMsg", "photoMsg", "flashMsg", "giftMsg"}) {
            st.set(k, each);
        }
        // Example: a non-friend with 0 beans writing to uid 20000 gets 2003 on textMsg only, while
        // the top-level code stays 0 and the other kinds stay allowed.
        if (each == ok && !me.friends.contains(t.uid()) && t.uid() > 10001 && me.bean < MSG_PRICE) {
            st.set("textMsg", new Row().set("code", 2003).set("errMsg", "暖豆不足，亲密度不够时发消息需要消耗暖豆"));
        }
        return st;
    }

    private static void chat(StubServer s) {
        Db db = s.db;
        // the service accounts: 10000 sends the system notices, 10001 is the customer service
        for (long uid : new long[]{10000, 10001}) {
            User k = db.newUser("");
            db.users.remove(k.uid());
            k.set("uid", uid).set("nickname", uid == 10000 ? "系统消息" : "官方客服").set("sex", 1);
            db.users.put(uid, k);
        }
        s.on("/api/user_chat/isAllow", r -> chatStatus(r.me(), db.user(r.l("targetUid"))));
        s.on("/api/user_chat/sendTextMsg", r -> {
            User me = r.me();
            User t = db.user(r.l("toUid"));
            ApiBottle.allow(me, t);
            ApiBottle.identity(me);
            if (r.s("content").trim().isEmpty()) throw new Fail(1, "消息不能为空");
            // The status check is repeated here, since isAllow is only advisory; a non-friend pays
            // MSG_PRICE for each text unless the target is a service account.
            if (!me.friends.contains(t.uid()) && t.uid() > 10001) {
                if (me.bean < MSG_PRICE) throw new Fail(2003, "暖豆不足，亲密度不够时发消息需要消耗暖豆");
                ApiBottle.spend(db, me, MSG_PRICE, "发送私信");
            }
            return new Row().set("content", r.s("content"));
        });
        s.on("/api/user_chat/sendPicMsg", r -> {
            Row st = chatStatus(r.me(), db.user(r.l("toUid")));
            // A message that passes the status check still ends in 7001 with an empty message.
            if (st.num("code") != 0) throw new Fail((int) st.num("code"), st.str("errMsg"));
            throw new Fail(7001, "");
        });
        s.on("/api/user_chat/sendDiceMsg", r -> {
            User me = r.me();
            User t = db.user(r.l("targetUid"));
            ApiBottle.allow(me, t);
            // v runs from 1 to 6; picUrl carries v - 1 (0 to 5) and the chartlet is named from v.
            int v = 1 + RANDOM.nextInt(6);
            db.push(me.uid(), t.uid(), 8001, new Row().set("picUrl", String.valueOf(v - 1)).set("chartlet", "dice_" + v).set("catalog", "dice").set("status", 0)
                    .set("fromText", "").set("toText", ""));
            return new Row().set("content", "dice_" + v);
        });
        s.on("/api/user_chat/refreshImToken", r -> {
            User u = r.me();
            // Every call issues a new IM token, replacing the old one.
            u.imToken = "im" + db.id();
            return new Row().set("imToken", u.imToken);
        });
        s.on("/api/user_chat/getChatSuccessData", r -> {
            User me = r.me();
            java.util.Set<String> peers = new java.util.HashSet<>();
            // Counts the distinct users this user has sent IM messages to, capped at the task size
            // of 10.
            for (Row m : db.t("im")) if (m.str("from").equals("" + me.uid())) peers.add(m.str("to"));
            return new Row().set("finishNum", Math.min(peers.size(), 10)).set("taskNum", 10);
        });
        // The price is fixed at 10 beans, and each call gets a new channel name.
        s.on("/api/voice_call/getPrice", r -> new Row().set("beanCount", 10).set("channelName", "call" + db.id())
                .set("signalingToken", "").set("token", 0));
        s.on("/api/voice_call/getSettingInfo", r -> {
            User me = r.me();
            // open is true only when setStatus last stored 1.
            return new Row().set("open", me.num("callOpen") == 1).set("allDurationMinute", 0).set("note", "开启后对方可付费与你语音通话");
        });
        s.on("/api/voice_call/getSettingList", r -> {
            User me = r.me();
            List<Row> types = new ArrayList<>();
            // Three fixed levels at 10, 20 and 30 beans a minute. hasSelected marks the id stored
            // by saveSetting.
            for (int i = 1; i <= 3; i++) {
                types.add(new Row().set("id", i).set("title", (i * 10) + "暖豆/分钟").set("subTitle", "等级" + i)
                        .set("levelStr", "LV" + i).set("hasSelected", me.num("callSetting") == i ? 1 : 0));
            }
            return db.page(types, 1);
        });
        s.on("/api/voice_call/saveSetting", r -> {
            r.me().set("callSetting", r.l("voiceCallSettingId"));
            return "保存成功";
        });
        s.on("/api/voice_call/setStatus", r -> {
            r.me().set("callOpen", r.i("status"));
            return "";
        });
    }
}
