// Part of the stand-in server: the topic section: categories, voice and photo posts (paid to unlock), comments,
// praises and the section's own nickname and avatar.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

class ApiArticle {
    /** Beans to unlock a post (the voice, or the photos after the first); the author gets as many diamonds. */
    static final int PRICE = 5, HOT = 5;

    /**
     * The section nickname and avatar fall back to the main profile while they are empty.
     */
    static String funNick(User u) {
        return u.funNickname.isEmpty() ? u.nick() : u.funNickname;
    }

    static String funHead(User u) {
        return u.funHeadUrl.isEmpty() ? u.str("headUrl") : u.funHeadUrl;
    }

    static List<Row> praises(Db db, long articleId) {
        return db.where("articlePraises", p -> p.num("articleId") == articleId);
    }

    /** An Article as the viewer sees it: the author's own posts and paid ones are unlocked; the first photo is free. */
    @SuppressWarnings("unchecked")
    static Row view(Db db, Row a, User me) {
        User au = db.user(a.num("uid"));
        Row c = db.find("articleCategories", a.num("articleCategoryId"));
        boolean paid = au == me || ((List<Long>) a.get("paid")).contains(me.uid());
        List<Row> photos = new ArrayList<>();
        List<String> pics = (List<String>) a.get("pics");
        for (int i = 0; i < pics.size(); i++) {
            boolean free = paid || i == 0;
            photos.add(new Row().set("picUrl", free ? pics.get(i) : "").set("content", "").set("payStatus", free ? 1 : 0)
                    .set("payPlayTips", free ? "" : "支付" + PRICE + "暖豆查看全部照片"));
        }
        boolean voice = a.num("type") == 1;
        List<Row> ps = praises(db, a.num("id"));
        return new Row().set("id", a.num("id")).set("uid", au.uid()).set("nickname", funNick(au)).set("headUrl", funHead(au))
                .set("type", a.num("type")).set("textContent", a.str("textContent")).set("subTitle", c.str("subTitle"))
                .set("articleCategoryId", c.num("id")).set("articleCategoryTitle", c.str("title")).set("photos", photos)
                .set("voiceUrl", voice && paid ? a.str("voice") : "").set("duration", a.num("duration"))
                .set("payStatus", paid || !voice && pics.size() <= 1 ? 1 : 0)
                .set("payPlayTips", voice ? "支付" + PRICE + "暖豆收听" : "支付" + PRICE + "暖豆查看全部照片")
                .set("praiseCount", ps.size()).set("commentCount", db.where("articleComments", x -> x.num("articleId") == a.num("id")).size())
                .set("hasPraise", ps.stream().anyMatch(p -> p.num("uid") == me.uid()) ? 1 : 0).set("hot", ps.size() >= HOT ? 1 : 0)
                .set("publishRegion", a.str("publishRegion")).set("createTimeStr", a.str("createTimeStr"));
    }

    /** An ArticleComment row: the section nickname and avatar of whoever commented or praised. */
    static Row comment(Db db, Row x) {
        User u = db.user(x.num("uid"));
        return new Row().set("id", x.num("id")).set("uid", u.uid()).set("nickname", funNick(u)).set("headUrl", funHead(u))
                .set("content", x.str("content")).set("createTimeStr", x.str("createTimeStr")).set("publishRegion", u.str("city"))
                .set("replyTargetNickname", x.num("replyTargetUid") > 0 ? funNick(db.user(x.num("replyTargetUid"))) : "");
    }

    static Row post(Db db, User me, StubServer.Req r, int type, String noFile) {
        Row c = db.find("articleCategories", r.l("articleCategoryId"));
        // The category must exist and match the post type (1 voice, 2 photo), and at least one
        // file is needed.
        if (c.num("type") != type) throw new Fail(1, "请选择趣类");
        if (r.files.isEmpty()) throw new Fail(1, noFile);
        // The row starts with empty media and paid lists; callers then fill pics or voice into the
        // returned row.
        return db.add("articles", new Row().set("uid", me.uid()).set("type", type).set("articleCategoryId", c.num("id"))
                .set("textContent", r.s("textContent")).set("publishRegion", me.str("city")).set("createTimeStr", Db.now())
                .set("pics", new ArrayList<String>()).set("voice", "").set("duration", 0).set("paid", new ArrayList<Long>()));
    }

    static void notify(Db db, User me, Row a, long to, String fromText, String toText) {
        // No notice goes to oneself; others get a push of type 1040 naming the post.
        if (to == me.uid()) return;
        db.push(me.uid(), to, 1040, new Row().set("articleId", a.num("id")).set("articleType", a.num("type"))
                .set("nickname", funNick(me)).set("fromText", fromText).set("toText", toText));
    }

    static void register(StubServer s) {
        Db db = s.db;
        // Seeds three voice categories and three photo categories once, at registration.
        String[][] cats = {{"1", "深夜树洞", "说出你的心事"}, {"1", "我想对你说", "那些没说出口的话"}, {"1", "每日一笑", "分享好笑的事"},
                {"2", "晒自拍", "今天的我"}, {"2", "美食", "好吃的都在这里"}, {"2", "旅行", "路上的风景"}};
        for (String[] c : cats) {
            db.add("articleCategories", new Row().set("type", Integer.parseInt(c[0])).set("title", c[1]).set("subTitle", c[2]));
        }
        s.on("/api/article_category/getCategoryList", r -> {
            User me = r.me();
            List<Row> out = new ArrayList<>();
            for (Row c : db.where("articleCategories", c -> c.num("type") == r.l("type"))) {
                // picList: the latest posts of the category, as text (voice topics) or first photos (photo topics)
                List<Row> pics = new ArrayList<>();
                // Posts whose author is no longer in db.users are left out.
                List<Row> as = db.where("articles", a -> a.num("articleCategoryId") == c.num("id") && db.users.containsKey(a.num("uid")));
                // Walks from the newest post back and takes at most three. Voice categories show
                // text and skip posts with none; photo categories show the first photo, which is
                // always free.
                for (int i = as.size() - 1; i >= 0 && pics.size() < 3; i--) {
                    Row v = view(db, as.get(i), me);
                    @SuppressWarnings("unchecked")
                    List<Row> ph = (List<Row>) v.get("photos");
                    if (c.num("type") == 1 && !v.str("textContent").isEmpty()) {
                        pics.add(new Row().set("picUrl", "").set("content", v.str("textContent")).set("payStatus", 1).set("payPlayTips", ""));
                    } else if (c.num("type") == 2 && !ph.isEmpty()) {
                        pics.add(ph.get(0));
                    }
                }
                out.add(new Row().set("id", c.num("id")).set("title", c.str("title")).set("subTitle", c.str("subTitle")).set("picList", pics));
            }
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/article/list", r -> {
            User me = r.me();
            List<Row> out = new ArrayList<>();
            for (Row a : db.t("articles")) {
                if ((r.l("articleCategoryId") > 0 && a.num("articleCategoryId") != r.l("articleCategoryId"))
                        || (r.l("targetUid") > 0 && a.num("uid") != r.l("targetUid")) || !db.users.containsKey(a.num("uid"))) continue;
                // Inserting at the front makes the list newest first. The recommend sort orders by
                // praises, most first, and since List.sort is stable, ties stay newest first.
                out.add(0, view(db, a, me));
            }
            if (r.i("recommend") == 1) out.sort(Comparator.comparingLong(a -> -a.num("praiseCount")));
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/article/getDetail", r -> view(db, db.find("articles", r.l("articleId")), r.me()));
        s.on("/api/article/pay", r -> {
            User me = r.me();
            Row a = db.find("articles", r.l("articleId"));
            // already unlocked for this viewer (own post, paid before, or a single free photo): no charge
            if (view(db, a, me).num("payStatus") == 1) return view(db, a, me);
            // The buyer is charged and billed as type 1 with -PRICE, the author gets PRICE
            // diamonds and a type 2 bill, and only then is the buyer added to paid.
            me.pay(PRICE);
            ApiWallet.bill(db, me, 1, "解锁动态", -PRICE);
            User au = db.user(a.num("uid"));
            au.diamond += PRICE;
            ApiWallet.bill(db, au, 2, "动态被解锁", PRICE);
            @SuppressWarnings("unchecked")
            List<Long> paid = (List<Long>) a.get("paid");
            paid.add(me.uid());
            return view(db, a, me);
        });
        s.on("/api/article/uploadPhotos", r -> {
            User me = r.me();
            // The uploaded file list is copied into the post as its photos.
            post(db, me, r, 2, "请选择照片").set("pics", new ArrayList<>(r.files));
            return "发布成功";
        });
        s.on("/api/article/uploadVoice", r -> {
            User me = r.me();
            // The first file becomes the voice, and the duration is taken from the request.
            post(db, me, r, 1, "请录制语音").set("voice", r.files.get(0)).set("duration", r.l("duration"));
            return "发布成功";
        });
        s.on("/api/article/getAddVdata", r -> new Row().set("addPhotoNote", "第一张照片所有人可见，其余照片他人需支付" + PRICE + "暖豆查看，你可获得钻石收益")
                .set("addVoiceNote", "他人需支付" + PRICE + "暖豆收听你的语音，你可获得钻石收益"));
        s.on("/api/article/remove", r -> {
            User me = r.me();
            Row a = db.find("articles", r.l("articleId"));
            // Only the author may delete; the post's comments and praises are removed with it.
            if (a.num("uid") != me.uid()) throw new Fail(1, "无权操作");
            db.t("articles").remove(a);
            db.t("articleComments").removeIf(x -> x.num("articleId") == a.num("id"));
            db.t("articlePraises").removeIf(x -> x.num("articleId") == a.num("id"));
            return "删除成功";
        });
        s.on("/api/article_comment/list", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            // Comments are listed newest first.
            for (Row x : db.where("articleComments", x -> x.num("articleId") == r.l("articleId"))) out.add(0, comment(db, x));
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/article_comment/add", r -> {
            User me = r.me();
            Row a = db.find("articles", r.l("articleId"));
            if (r.s("content").trim().isEmpty()) throw new Fail(1, "评论内容不能为空");
            // A reply target is looked up through db.user before its uid is stored; 0 means no
            // reply.
            long reply = r.l("replyTargetUid") > 0 ? db.user(r.l("replyTargetUid")).uid() : 0;
            db.add("articleComments", new Row().set("articleId", a.num("id")).set("uid", me.uid()).set("content", r.s("content"))
                    .set("replyTargetUid", reply).set("createTimeStr", Db.now()));
            notify(db, me, a, a.num("uid"), "你评论了TA的动态", funNick(me) + "评论了你的动态：" + r.s("content"));
            // The replied user gets a separate notice only when they are not the author, so the
            // author never gets two for one comment.
            if (reply > 0 && reply != a.num("uid")) notify(db, me, a, reply, "你回复了TA的评论", funNick(me) + "回复了你：" + r.s("content"));
            return "评论成功";
        });
        s.on("/api/article_comment/remove", r -> {
            User me = r.me();
            Row x = db.find("articleComments", r.l("id"));
            // Only the comment's writer may delete it, not the post's author.
            if (x.num("uid") != me.uid()) throw new Fail(1, "无权操作");
            db.t("articleComments").remove(x);
            return "删除成功";
        });
        s.on("/api/article_praise/list", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            for (Row p : praises(db, r.l("articleId"))) out.add(0, comment(db, p));
            return db.page(out, r.i("pageNumber"));
        });
        s.on("/api/article_praise/add", r -> {
            User me = r.me();
            Row a = db.find("articles", r.l("articleId"));
            // Each user can praise a post once.
            if (praises(db, a.num("id")).stream().anyMatch(p -> p.num("uid") == me.uid())) throw new Fail(1, "你已经赞过了");
            db.add("articlePraises", new Row().set("articleId", a.num("id")).set("uid", me.uid()).set("createTimeStr", Db.now()));
            notify(db, me, a, a.num("uid"), "你赞了TA的动态", funNick(me) + "赞了你的动态");
            return "点赞成功";
        });
        s.on("/api/article/getUserInfo", r -> {
            User me = r.me();
            // With no targetUid the viewer's own section profile is returned.
            User u = r.l("targetUid") > 0 ? db.user(r.l("targetUid")) : me;
            return Api.friend(me, u).set("nickname", funNick(u)).set("headUrl", funHead(u));
        });
        s.on("/api/article/updateNickname", r -> {
            User me = r.me();
            if (r.s("nickname").trim().isEmpty()) throw new Fail(1, "昵称不能为空");
            // The nickname is stored trimmed, and it is only for the topic section; the main
            // nickname stays.
            me.funNickname = r.s("nickname").trim();
            return "修改成功";
        });
        s.on("/api/article/uploadHeadImg", r -> {
            User me = r.me();
            if (r.files.isEmpty()) throw new Fail(1, "请选择图片");
            // Only the first file becomes the section avatar.
            me.funHeadUrl = r.files.get(0);
            return me.funHeadUrl;
        });
    }
}
