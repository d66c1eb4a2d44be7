// Part of the stand-in server: album and selfie photos, photo invites, flash images, password gifts
// (speech is not recognised: a recording with a duration counts as the password said) and the lucky wheel.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

class ApiPhoto {
    static final String[] GIFT_NAMES = {"玫瑰", "棒棒糖", "冰淇淋", "蛋糕", "钻戒", "跑车"};
    static final int[] GIFT_BEANS = {2, 5, 10, 20, 52, 99};
    static final int UNLOCK_PRICE = 5, BOTTLE_SELFIE_REWARD = 3;

    static List<Row> gifts(Db db) throws IOException {
        List<Row> out = new ArrayList<>();
        for (int i = 0; i < GIFT_NAMES.length; i++) {
            String key = "gift_" + (i + 1) + ".png";
            if (!db.files.containsKey(key)) db.files.put(key, Png.of(0xff000000 | (0x2dd5f6 * (i + 3)) & 0xffffff));
            out.add(new Row().set("id", i + 1).set("name", GIFT_NAMES[i]).set("imgUrl", db.base + "/files/" + key)
                    .set("beanCount", GIFT_BEANS[i]).set("loveVal", GIFT_BEANS[i]));
        }
        return out;
    }

    static Row gift(Db db, long id) throws IOException {
        if (id < 1 || id > GIFT_NAMES.length) throw new Fail(404, "礼物不存在");
        return gifts(db).get((int) id - 1);
    }

    /** Photo as the app reads it; a locked one shows a grey placeholder instead of the picture. */
    static Row photo(Db db, Row p, long inviteId, boolean lock) throws IOException {
        if (lock && !db.files.containsKey("locked.png")) db.files.put("locked.png", Png.of(0xffdddddd));
        return new Row().set("id", p.num("id")).set("key", p.str("key")).set("picUrl", lock ? db.base + "/files/locked.png" : p.str("picUrl"))
                .set("lock", lock ? 1 : 0).set("tip", lock ? "私密照片" : "").set("userPhotoInviteId", inviteId);
    }

    static List<Row> store(Db db, StubServer.Req r, String kind, int type) {
        User me = r.me();
        if (r.files.isEmpty()) throw new Fail(1, "请选择图片");
        List<Row> out = new ArrayList<>();
        for (String url : r.files) {
            out.add(db.add("photos", new Row().set("uid", me.uid()).set("kind", kind).set("type", type).set("picUrl", url)
                    .set("key", url.substring(url.lastIndexOf('/') + 1))));
        }
        return out;
    }

    static Row album(Db db, User me) throws IOException {
        List<Row> pub = new ArrayList<>(), pri = new ArrayList<>();
        for (Row p : db.where("photos", p -> p.num("uid") == me.uid() && "album".equals(p.str("kind")))) {
            (p.num("type") == 1 ? pub : pri).add(photo(db, p, 0, false));
        }
        return new Row().set("publicPhotos", pub).set("privatePhotos", pri);
    }

    static Row own(Db db, StubServer.Req r, String kind) {
        Row p = db.find("photos", r.l("photoId"));
        if (p.num("uid") != r.me().uid() || !kind.equals(p.str("kind"))) throw new Fail(1, "无权操作");
        return p;
    }

    static boolean unlocked(Db db, User me, Row p) {
        return !db.where("unlocks", u -> u.num("uid") == me.uid() && u.num("photoId") == p.num("id")).isEmpty();
    }

    static Row photoMsg(long inviteId, String picUrl, String fromText, String toText) {
        return new Row().set("userPhotoInviteId", inviteId).set("picUrl", picUrl).set("status", 0).set("showSeconds", 5)
                .set("catalog", "").set("chartlet", "").set("fromText", fromText).set("toText", toText);
    }

    static Row giftMsg(Row gs, Row g, String fromText, String toText) {
        return new Row().set("giftSendId", gs.num("id")).set("giftName", g.str("name")).set("imgUrl", g.str("imgUrl"))
                .set("wordCommand", gs.str("wordCommand")).set("fromText", fromText).set("toText", toText);
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on("/api/user_photo/getMyPhotos", r -> album(db, r.me()));
        // type 1 public, 2 private, as the app's album editor sends them (EditFragment PHOTO_PUBLIC / PHOTO_PRIVATE)
        s.on("/api/user_photo/upload", r -> photo(db, store(db, r, "album", r.i("type") == 1 ? 1 : 2).get(0), 0, false));
        s.on("/api/user_photo/remove", r -> {
            for (String id : r.s("photoId").split(",")) { // the editor sends every removed id, comma-joined
                r.p.put("photoId", id);
                db.t("photos").remove(own(db, r, "album"));
            }
            return album(db, r.me());
        });
        s.on("/api/user_photo/list", r -> {
            User me = r.me();
            long t = r.l("targetUid");
            List<Row> out = new ArrayList<>();
            for (Row p : db.where("photos", p -> p.num("uid") == t && "album".equals(p.str("kind")))) {
                out.add(photo(db, p, 0, p.num("type") == 2 && t != me.uid() && !unlocked(db, me, p)));
            }
            return out;
        });
        s.on("/api/upload/uploadPic", r -> photo(db, store(db, r, "pic", 0).get(0), 0, false));

        s.on("/api/user_photo_invite/giftList", r -> gifts(db));
        s.on("/api/user_photo_invite/sendInviteMsg", r -> {
            User me = r.me();
            User t = db.user(r.l("toUid"));
            Row g = gift(db, r.l("giftId"));
            ApiBottle.allow(me, t);
            ApiBottle.spend(db, me, g.num("beanCount"), "邀请自拍");
            Row inv = db.add("photoInvites", new Row().set("fromUid", me.uid()).set("toUid", t.uid()).set("giftId", g.num("id"))
                    .set("bottleId", 0L).set("photoId", 0L).set("status", 0));
            db.push(me.uid(), t.uid(), 60, photoMsg(inv.num("id"), "", "你送出" + g.str("name") + "，邀请对方拍一张自拍照",
                    me.nick() + "送你" + g.str("name") + "，邀请你拍一张自拍照"));
            return "邀请已发送";
        });
        s.on("/api/user_photo_invite/detail", r -> {
            Row d = new Row().set("title", "邀请自拍").set("giftName", "").set("giftPicUrl", "").set("imgUrl", "").set("status", 0);
            if (r.l("bottleId") > 0) return d.set("title", "自拍要求：" + db.find("bottles", r.l("bottleId")).str("msgContent"));
            Row inv = db.find("photoInvites", r.l("userPhotoInviteId"));
            Row g = gift(db, inv.num("giftId"));
            return d.set("giftName", g.str("name")).set("giftPicUrl", g.str("imgUrl")).set("status", inv.num("status"))
                    .set("imgUrl", inv.num("photoId") > 0 ? db.find("photos", inv.num("photoId")).str("picUrl") : "");
        });
        s.on("/api/user_photo_invite/uploadPhoto", r -> photo(db, store(db, r, r.i("fromType") == 3 ? "flash" : "selfie", 0).get(0), 0, false));
        s.on("/api/user_photo_invite/sendPhotoMsg", r -> {
            User me = r.me();
            Row p = db.find("photos", r.l("photoId"));
            if (p.num("uid") != me.uid()) throw new Fail(1, "无权操作");
            if (r.l("userPhotoInviteId") > 0) {
                Row inv = db.find("photoInvites", r.l("userPhotoInviteId"));
                if (inv.num("toUid") != me.uid()) throw new Fail(1, "无权操作");
                if (inv.num("status") != 0) throw new Fail(1, "你已发送过自拍照");
                inv.set("photoId", p.num("id")).set("status", 1);
                ApiBottle.earn(db, me, gift(db, inv.num("giftId")).num("beanCount"), "自拍收到礼物");
                db.push(me.uid(), inv.num("fromUid"), 61, photoMsg(inv.num("id"), p.str("picUrl"), "你发送了自拍照", me.nick() + "给你发送了自拍照"));
            } else if (r.l("bottleId") > 0) {
                Row b = db.find("bottles", r.l("bottleId"));
                if (b.num("type") != 3 || b.num("fromUid") == me.uid()) throw new Fail(1, "这不是邀请自拍瓶");
                Row inv = db.add("photoInvites", new Row().set("fromUid", b.num("fromUid")).set("toUid", me.uid()).set("giftId", 0L)
                        .set("bottleId", b.num("id")).set("photoId", p.num("id")).set("status", 1));
                if (b.num("pickerUid") == me.uid()) b.set("pickerUid", 0L);
                ApiBottle.earn(db, me, BOTTLE_SELFIE_REWARD, "自拍瓶奖励");
                // the bottle's thrower hears of each selfie from the system account (the results page lists them all)
                db.push(10000, b.num("fromUid"), 61, photoMsg(inv.num("id"), p.str("picUrl"), "", "你的自拍瓶收到了" + me.nick() + "的自拍照"));
            } else {
                User t = db.user(r.l("targetUid"));
                ApiBottle.allow(me, t);
                Row inv = db.add("photoInvites", new Row().set("fromUid", me.uid()).set("toUid", t.uid()).set("giftId", 0L)
                        .set("bottleId", 0L).set("photoId", p.num("id")).set("status", 0));
                db.push(me.uid(), t.uid(), 7001, photoMsg(inv.num("id"), "", "[闪图]", me.nick() + "给你发送了一张闪图"));
            }
            return "发送成功";
        });
        s.on("/api/user_photo_invite/unlockPhoto", r -> {
            User me = r.me();
            Row inv = r.l("userPhotoInviteId") > 0 ? db.find("photoInvites", r.l("userPhotoInviteId")) : null;
            Row p = db.find("photos", r.l("userPhotoId") > 0 || inv == null ? r.l("userPhotoId") : inv.num("photoId"));
            // free for its owner and once unlocked; the owner hears of it (62)
            if (p.num("uid") != me.uid() && !unlocked(db, me, p)) {
                ApiBottle.spend(db, me, UNLOCK_PRICE, "支付暖豆偷看图片");
                db.add("unlocks", new Row().set("uid", me.uid()).set("photoId", p.num("id")));
                db.push(me.uid(), p.num("uid"), 62, photoMsg(inv == null ? 0 : inv.num("id"), p.str("picUrl"),
                        "你解锁了" + db.user(p.num("uid")).nick() + "的照片", me.nick() + "解锁了你的照片"));
            }
            return photo(db, p, inv == null ? 0 : inv.num("id"), false);
        });
        s.on("/api/user_photo_invite/getFlashImg", r -> {
            User me = r.me();
            Row inv = db.find("photoInvites", r.l("userPhotoInviteId"));
            if (inv.num("toUid") != me.uid()) throw new Fail(1, "只有对方可查看");
            Row d = new Row().set("title", "闪图").set("giftName", "").set("giftPicUrl", "").set("imgUrl", "").set("status", 1);
            if (inv.num("status") != 0) return d;
            inv.set("status", 1);
            return d.set("imgUrl", db.find("photos", inv.num("photoId")).str("picUrl")).set("status", 0);
        });
        s.on("/api/user_photo_invite/listUserPhotosByInvite", r -> {
            User me = r.me();
            Row inv = db.find("photoInvites", r.l("userPhotoInviteId"));
            if (inv.num("fromUid") != me.uid() && inv.num("toUid") != me.uid()) throw new Fail(1, "无权查看");
            List<Row> out = new ArrayList<>();
            // a selfie bottle has one invite per answer: all of them are its results
            for (Row i : inv.num("bottleId") > 0 ? db.where("photoInvites", i -> i.num("bottleId") == inv.num("bottleId")) : List.of(inv)) {
                if (i.num("photoId") > 0) out.add(photo(db, db.find("photos", i.num("photoId")), i.num("id"), false));
            }
            return out;
        });
        s.on("/api/user_photo_invite/getMySelfPhotos", r -> {
            User me = r.me();
            List<Row> out = new ArrayList<>();
            for (Row p : db.where("photos", p -> p.num("uid") == me.uid() && "selfie".equals(p.str("kind")))) out.add(0, photo(db, p, 0, false));
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/user_photo_invite/removePhoto", r -> {
            db.t("photos").remove(own(db, r, "selfie"));
            return "删除成功";
        });

        s.on("/api/gift/list", r -> gifts(db));
        s.on("/api/gift/send", r -> {
            User me = r.me();
            User t = db.user(r.l("targetId"));
            Row g = gift(db, r.l("giftId"));
            int count = Math.max(1, r.i("giftCount"));
            if (r.s("wordCommand").trim().isEmpty()) throw new Fail(1, "请输入口令");
            ApiBottle.allow(me, t);
            ApiBottle.spend(db, me, g.num("beanCount") * count, "赠送" + g.str("name"));
            Row gs = db.add("giftSends", new Row().set("fromUid", me.uid()).set("toUid", t.uid()).set("giftId", g.num("id"))
                    .set("giftCount", count).set("wordCommand", r.s("wordCommand")).set("takeCount", 0).set("createTimeStr", Db.now()));
            db.push(me.uid(), t.uid(), 10, giftMsg(gs, g, "你送出了口令礼物" + g.str("name"), me.nick() + "送你口令礼物" + g.str("name") + "，说出口令即可领取"));
            return "赠送成功";
        });
        s.on("/api/gift/take", r -> {
            User me = r.me();
            Row gs = db.find("giftSends", r.l("giftSendId"));
            Row g = gift(db, gs.num("giftId"));
            if (gs.num("toUid") != me.uid()) throw new Fail(1, "这不是送给你的礼物");
            if (gs.num("takeCount") > 0) throw new Fail(1, "你已领取过这个礼物");
            if (r.files.isEmpty() || r.l("duration") <= 0) throw new Fail(1, "没有听清口令，请再说一遍");
            long diamonds = g.num("beanCount") * gs.num("giftCount");
            gs.set("takeCount", gs.num("giftCount"));
            db.add("giftTakes", new Row().set("giftSendId", gs.num("id")).set("uid", me.uid()).set("duration", r.l("duration"))
                    .set("voiceUrl", r.files.get(0)).set("takeTimeStr", Db.now()));
            ApiBottle.earn(db, me, diamonds, "领取口令礼物" + g.str("name"));
            db.push(me.uid(), gs.num("fromUid"), 11, giftMsg(gs, g, "你领取了口令礼物" + g.str("name"), me.nick() + "领取了你的口令礼物" + g.str("name")));
            return new Row().set("diamondCount", diamonds);
        });
        s.on("/api/gift/takeDetail", r -> {
            r.me();
            Row gs = db.find("giftSends", r.l("giftSendId"));
            Row g = gift(db, gs.num("giftId"));
            User from = db.user(gs.num("fromUid"));
            return new Row().set("nickname", from.nick()).set("headUrl", from.str("headUrl")).set("giftName", g.str("name"))
                    .set("giftImgUrl", g.str("imgUrl")).set("giftCount", gs.num("giftCount")).set("takeCount", gs.num("takeCount"));
        });
        s.on("/api/gift/takeUserList", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            for (Row t : db.where("giftTakes", t -> t.num("giftSendId") == r.l("giftSendId"))) {
                User u = db.users.get(t.num("uid"));
                out.add(new Row().set("nickname", u == null ? "" : u.nick()).set("headUrl", u == null ? "" : u.str("headUrl"))
                        .set("takeTimeStr", t.str("takeTimeStr")).set("duration", t.num("duration")).set("voiceUrl", t.str("voiceUrl")));
            }
            Collections.reverse(out);
            return db.page(out, r.i("pageNumber"));
        });

        s.on("/api/luck_pan/sendMsg", r -> {
            User me = r.me();
            User t = db.user(r.l("targetUid"));
            if (r.s("luckDatas").replace(",", "").trim().isEmpty()) throw new Fail(1, "请设置转盘内容");
            ApiBottle.allow(me, t);
            db.push(me.uid(), t.uid(), 8002, new Row().set("luckDatas", r.s("luckDatas")).set("status", 0)
                    .set("fromText", "你发起了冒险转盘").set("toText", me.nick() + "邀请你转冒险转盘"));
            return "发送成功";
        });
        s.on("/api/luck_pan/sendResult", r -> {
            User me = r.me();
            User t = db.user(r.l("targetUid"));
            db.push(me.uid(), t.uid(), 8003, new Row().set("luckHit", r.s("luckHit")).set("status", 0)
                    .set("fromText", "你转到了" + r.s("luckHit")).set("toText", me.nick() + "转到了" + r.s("luckHit")));
            return "";
        });
    }
}
