// Part of the stand-in server: wallet, products, orders (payment is a stand-in: orders stay unpaid; one marked
// paid in the store is credited on the next wallet request, as a payment callback would),
// red packets, bills, VIP, the find-tab data and sharing.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

class ApiWallet {
    static Row wallet(Db db, User u) {
        credit(db, u);
        return new Row().set("leftBean", u.bean).set("leftDiamond", u.diamond).set("leftMoney", u.money)
                .set("vip", u.get("vip")).set("vipEndDate", u.get("vipEndDate"))
                .set("redpackNum", db.where("redpacks", p -> p.num("uid") == u.uid() && p.num("status") == 0).size())
                .set("idCardUrl", db.base + "/web/idcard.html");
    }

    /** A bill row of the user: type 1 recharge, 2 income, 3 receive. */
    static void bill(Db db, User u, int type, String title, long num) {
        db.add("bills", new Row().set("uid", u.uid()).set("type", type).set("title", title).set("num", num)
                .set("createTimeStr", Db.now()).set("loveVal", 0));
    }

    static final List<Row> products = new ArrayList<>();
    static final List<Row> vipProducts = Arrays.asList(
            new Row().set("id", 11).set("title", "1个月").set("amount", 1).set("freeAmount", 0).set("price", 30).set("note", "").set("content", "").set("iconUrl", ""),
            new Row().set("id", 12).set("title", "3个月").set("amount", 3).set("freeAmount", 0).set("price", 78).set("note", "").set("content", "").set("iconUrl", ""));

    static {
        int[][] beans = {{60, 6}, {300, 30}, {980, 98}};
        for (int[] b : beans) {
            products.add(new Row().set("id", products.size() + 1).set("title", b[0] + "暖豆").set("amount", b[0])
                    .set("freeAmount", b[0] / 10).set("price", b[1]).set("note", "").set("content", "").set("iconUrl", ""));
        }
    }

    /** Credits the user's orders that the payment side has marked paid ("paid" true), once each: beans or VIP months. */
    static void credit(Db db, User u) {
        for (Row o : db.where("orders", o -> o.num("uid") == u.uid() && Boolean.TRUE.equals(o.get("paid")) && o.get("credited") == null)) {
            o.set("credited", true);
            boolean bean = o.str("kind").equals("bean");
            Row p = null;
            for (Row x : bean ? products : vipProducts) if (x.num("id") == o.num("productId")) p = x;
            if (bean) {
                u.bean += p.num("amount") + p.num("freeAmount");
                bill(db, u, 1, "充值" + p.str("title"), p.num("amount") + p.num("freeAmount"));
            } else {
                u.set("vip", 1).set("vipEndDate", java.time.LocalDate.now().plusMonths(p.num("amount")).toString());
            }
        }
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on("/api/user_wallet/get", r -> wallet(db, r.me()));
        s.on("/api/currency_product/list", r -> products);
        s.on("/api/vip_product/list", r -> vipProducts);
        s.on("/api/vip_privilege_note/list", r -> Arrays.asList(
                new Row().set("iconUrl", "").set("content", "每日捞瓶次数翻倍"),
                new Row().set("iconUrl", "").set("content", "专属身份标识")));
        s.on("/api/orders/payTypeList", r -> Arrays.asList(
                new Row().set("id", 2).set("name", "支付宝").set("iconUrl", "").set("content", "").set("tip", "").set("value", 2),
                new Row().set("id", 1).set("name", "微信支付").set("iconUrl", "").set("content", "").set("tip", "").set("value", 1)));
        // Orders are kept unpaid: payment is a stand-in, so nothing is credited unless the store marks one paid.
        s.on("/api/orders/buyBean", r -> order(db, r, "bean"));
        s.on("/api/orders/buyVip", r -> order(db, r, "vip"));
        s.on("/api/redpack/list", r -> {
            User me = r.me();
            return db.page(db.where("redpacks", p -> p.num("uid") == me.uid() && p.num("status") == r.l("status")), r.i("pageNumber"));
        });
        s.on("/api/user_wallet/exchangeRedpack", r -> {
            User me = r.me();
            if (!me.verified) throw new Fail(5001, "请先完成实名认证", wallet(db, me));
            if (me.diamond < 100) throw new Fail(1, "钻石不足100，无法兑换");
            long yuan = me.diamond / 100;
            me.diamond -= yuan * 100;
            db.add("redpacks", new Row().set("uid", me.uid()).set("status", 0).set("title", yuan + "元红包")
                    .set("takeType", 2).set("takeTimeStr", Db.now()).set("password", "rp" + db.id()));
            bill(db, me, 2, "兑换红包", -yuan * 100);
            throw new Fail(0, "兑换成功", wallet(db, me));
        });
        s.on("/api/user_wallet/bills", r -> {
            User me = r.me();
            List<Row> rows = db.where("bills", b -> b.num("uid") == me.uid() && b.num("type") == r.l("type"));
            java.util.Collections.reverse(rows);
            return db.page(rows, r.i("pageNumber"));
        });
        s.on("/api/user_wallet/removeBill", r -> {
            User me = r.me();
            Row b = db.find("bills", r.l("billId"));
            if (b.num("uid") != me.uid()) throw new Fail(1, "无权操作");
            db.t("bills").remove(b);
            return "";
        });
        s.on("/api/vdata/getFindData", r -> {
            r.me();
            long running = db.where("games", g -> ApiGame.status(g) == 2).size();
            String today = Db.now().substring(0, 10);
            long posts = db.where("articles", a -> a.str("createTimeStr").startsWith(today)).size();
            return new Row().set("dayAwardNote", "每日聊天任务，完成可得奖励").set("dayAwardTips", "")
                    .set("inviteFriendTips", "邀请好友得钻石").set("songGameTips", running > 0 ? running + "场比赛进行中" : "")
                    .set("questionTips", "").set("answerTips", "").set("articleTips", posts > 0 ? "今日" + posts + "条新话题" : "")
                    .set("showInterest", 1).set("showQuestion", 1).set("songGameStatus", 1);
        });
        s.on("/api/share/getShareData", r -> {
            User me = r.me();
            long invited = db.users.values().stream().filter(u -> String.valueOf(me.uid()).equals(u.get("inviter"))).count();
            return new Row().set("id", me.uid()).set("title", "分享赚钻石").set("notes", "好友通过你的分享注册，你可获得钻石奖励")
                    .set("awardNotes", Arrays.asList("每邀请1位好友得10钻石")).set("invitedCount", invited)
                    .set("invitedInCome", invited * 10).set("invitedNote", "已邀请" + invited + "人")
                    .set("qrCodeUrl", db.base + "/api/image/getCode?phoneNo=qr" + me.uid());
        });
        s.on("/api/share/getShareContent", r -> new Row().set("title", "来漂流瓶，遇见有趣的人")
                .set("description", "扔一个瓶子，捞一段缘分").set("linkUrl", db.base + "/web/invite.html?uid=" + r.me().uid())
                .set("webpageurl", db.base + "/web/invite.html?uid=" + r.me().uid()).set("musicUrl", "").set("type", 1));
        s.on("/api/user/getUnReadMsgCount", r -> {
            User me = r.me();
            return new Row().set("secretMsgCount", db.where("secretMsgs", m -> m.num("toUid") == me.uid() && m.num("read") == 0).size());
        });
    }

    private static Row order(Db db, StubServer.Req r, String kind) {
        User me = r.me();
        Row o = db.add("orders", new Row().set("uid", me.uid()).set("kind", kind).set("productId", r.l("productId"))
                .set("payType", r.i("payType")).set("paid", false));
        // For Alipay (payType 2) the app receives only the order id as orderinfo, whereas Alipay's
        // app payment SDK expects a signed order string built by the merchant's server. For any
        // other pay type, schemeUrl points to a page on this server rather than carrying WeChat
        // Pay request parameters.
        return new Row().set("orderinfo", r.i("payType") == 2 ? "order_id=" + o.num("id") : "")
                .set("schemeUrl", r.i("payType") == 2 ? "" : db.base + "/web/pay.html?order=" + o.num("id"));
    }
}
