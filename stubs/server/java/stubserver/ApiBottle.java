// Part of the stand-in server: drift bottles (throw, fish, throw back, reply) and the helpers for paying,
// earning and chat permission that the other areas share.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

class ApiBottle {
    static final int PHOTO_BOTTLE_PRICE = 6, TAKES_A_DAY = 10;

    /** Takes beans (2003 when short) and records the spending. */
    static void spend(Db db, User u, long beans, String title) {
        u.pay(beans);
        ApiWallet.bill(db, u, 1, title, -beans);
    }

    static void earn(Db db, User u, long diamonds, String title) {
        u.diamond += diamonds;
        ApiWallet.bill(db, u, 2, title, diamonds);
    }

    /** The target must not have blacklisted the sender. */
    static void allow(User me, User t) {
        Row st = Api.chatStatus(me, t);
        if (st.num("code") != 0) throw new Fail((int) st.num("code"), st.str("errMsg"));
    }

    /** 9100/9200 only for a user flagged "needIdAuth" who has not passed the face check. */
    static void identity(User u) {
        if (!Boolean.TRUE.equals(u.get("needIdAuth")) || u.verified) return;
        if (u.str("cartNo").isEmpty()) throw new Fail(9100, "为了保障交友安全，请先完成实名认证");
        throw new Fail(9200, "为了保障交友安全，请先完成人脸认证");
    }

    static Row bottle(Db db, Row b) {
        User u = db.user(b.num("fromUid"));
        return new Row().set("id", b.num("id")).set("fromUid", u.uid()).set("nickname", u.nick()).set("headUrl", u.str("headUrl"))
                .set("sex", u.num("sex")).set("city", u.str("city")).set("createTimeStr", b.str("createTimeStr"))
                .set("msgContent", b.str("msgContent")).set("type", b.num("type"));
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on("/api/bottle/check", r -> {
            User me = r.me();
            if (r.i("type") < 1 || r.i("type") > 3) throw new Fail(1, "瓶子类型错误");
            if (r.i("type") == 3 && me.bean < PHOTO_BOTTLE_PRICE) throw new Fail(2003, "暖豆不足，请充值");
            return 0;
        });
        s.on("/api/bottle/put", r -> {
            User me = r.me();
            int type = r.i("type");
            String text = r.s("msgContent");
            if (type < 1 || type > 3) throw new Fail(1, "瓶子类型错误");
            if (text.length() < 3 || text.length() > 120) throw new Fail(1, "内容需为3到120个字");
            if (me.num("cityId") == 0) throw new Fail(2007, "请先完善城市信息");
            identity(me);
            if (type == 3) spend(db, me, PHOTO_BOTTLE_PRICE, "扔邀请自拍瓶");
            db.add("bottles", new Row().set("fromUid", me.uid()).set("type", type).set("msgContent", text)
                    .set("createTimeStr", Db.now()).set("pickerUid", 0L).set("replied", false).set("pickedBy", new ArrayList<Long>()));
            return "瓶子已扔出";
        });
        s.on("/api/bottle/take", r -> {
            User me = r.me();
            identity(me);
            String today = LocalDate.now().toString();
            boolean vip = "true".equals(me.str("vip")) || "1".equals(me.str("vip"));
            if (db.where("bottleTakes", t -> t.num("uid") == me.uid() && today.equals(t.str("day"))).size() >= (vip ? 2 : 1) * TAKES_A_DAY) {
                throw new Fail(2004, "今天的捞瓶次数已用完，明天再来吧");
            }
            List<Row> sea = db.where("bottles", b -> b.num("fromUid") != me.uid() && b.num("pickerUid") == 0 && !Boolean.TRUE.equals(b.get("replied")));
            if (sea.isEmpty()) throw new Fail(2002, "什么也没捞到");
            sea.removeIf(b -> ((List<?>) b.get("pickedBy")).contains(me.uid()));
            if (sea.isEmpty()) throw new Fail(2001, "海里的瓶子你都捞过啦，过会儿再来吧");
            Row b = sea.get(Api.RANDOM.nextInt(sea.size()));
            b.set("pickerUid", me.uid());
            @SuppressWarnings("unchecked") List<Long> by = (List<Long>) b.get("pickedBy");
            by.add(me.uid());
            db.add("bottleTakes", new Row().set("uid", me.uid()).set("day", today));
            return bottle(db, b);
        });
        s.on("/api/bottle/giveUp", r -> {
            User me = r.me();
            Row b = db.find("bottles", r.l("bottleId"));
            if (b.num("pickerUid") == me.uid()) b.set("pickerUid", 0L);
            return "瓶子已扔回大海";
        });
        s.on("/api/bottle/reply", r -> {
            User me = r.me();
            Row b = db.find("bottles", r.l("bottleId"));
            if (b.num("pickerUid") != me.uid()) throw new Fail(1, "这个瓶子已不在你手上");
            b.set("replied", true);
            db.imMessage(b.num("fromUid"), me.uid(), "text", b.str("msgContent"), "");
            return "";
        });
    }
}
