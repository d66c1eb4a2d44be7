// Part of the stand-in server: the song-guess games (seeded games per type, entry, levels, tips, answers) and ranks.
// A game runs once from its start for gamePlaySeconds; each level plays a short seeded tone as its clip.
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.Db.Row;
import stubserver.Db.User;
import stubserver.StubServer.Fail;

public class ApiGame {
    public static final String[] SONGS = {"月亮代表我的心", "甜蜜蜜", "童话", "小幸运", "后来", "晴天", "稻香", "平凡之路"};
    static final int LEVELS = 5, TIPS_BEAN = 2, LEVEL_SCORE = 10;

    /** Status as ActivityMatch reads it: 0 later today, 1 starting within 30 minutes, 2 running, 3 a later day, 4 over. */
    static int status(Row g) {
        long now = System.currentTimeMillis(), start = g.num("startMs"), end = start + g.num("gamePlaySeconds") * 1000;
        if (now >= end) return 4;
        if (now >= start) return 2;
        if (start - now <= 30 * 60_000) return 1;
        return fmt("yyyyMMdd", start).equals(fmt("yyyyMMdd", now)) ? 0 : 3;
    }

    static String fmt(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** ActivityMatch: countDown is the seconds to the start (status 1) or to the end (status 2). */
    static Row match(Row g) {
        int st = status(g);
        long now = System.currentTimeMillis(), start = g.num("startMs");
        long cd = st == 1 ? start - now : st == 2 ? start + g.num("gamePlaySeconds") * 1000 - now : 0;
        return new Row().set("id", g.num("id")).set("title", g.str("title")).set("subTitle", g.str("subTitle"))
                .set("iconUrl", "").set("beanAmount", g.num("beanAmount")).set("startTime", fmt("HH:mm", start))
                .set("countDown", (cd + 999) / 1000).set("gamePlaySeconds", g.num("gamePlaySeconds")).set("status", st);
    }

    /** The app reads these lists whole, without asking for pages: one page with every row. */
    static Row all(List<Row> rows) {
        return new Row().set("list", rows).set("pageNumber", 1).set("totalPage", rows.isEmpty() ? 0 : 1)
                .set("totalRow", rows.size()).set("lastPage", true);
    }

    static Row play(Db db, long gameId, User me) {
        for (Row p : db.t("gamePlays")) if (p.num("gameId") == gameId && p.num("uid") == me.uid()) return p;
        return null;
    }

    /** The game's players, best first: score, then the shorter time. */
    static List<Row> ranked(Db db, long gameId) {
        List<Row> ps = db.where("gamePlays", p -> p.num("gameId") == gameId);
        ps.sort(Comparator.comparingLong((Row p) -> -p.num("score")).thenComparingLong(p -> p.num("spendTime")));
        return ps;
    }

    static String nick(Db db, Row p) {
        User u = db.users.get(p.num("uid"));
        return u == null ? "" : u.nick();
    }

    public static String song(Row g, int level) {
        return SONGS[(int) ((g.num("id") + level) % SONGS.length)];
    }

    /** A one-second tone of the given pitch as an 8 kHz 8-bit mono WAV: each song's stand-in clip. */
    static byte[] wav(int hz) {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return b.array();
    }

    static Row level(Db db, Row g, Row p) {
        int lv = (int) Math.min(p.num("level"), LEVELS);
        boolean over = p.num("level") > LEVELS || status(g) == 4;
        long left = g.num("startMs") + g.num("gamePlaySeconds") * 1000 - System.currentTimeMillis();
        String name = song(g, lv);
        return new Row().set("songGameId", g.num("id")).set("currentLevel", lv).set("totalLevel", LEVELS)
                .set("musicUrl", db.base + "/files/song_" + Arrays.asList(SONGS).indexOf(name) + ".wav")
                .set("firstWord", p.containsKey("tip2_" + lv) ? name.substring(0, 1) : "")
                .set("wordCount", p.containsKey("tip1_" + lv) ? name.length() : 0)
                .set("countDown", Math.max(0, left / 1000)).set("tipsBeanNum", TIPS_BEAN)
                .set("rightNum", p.num("rightNum")).set("wrongNum", p.num("wrongNum")).set("totalScore", p.num("score"))
                .set("totalSpendTime", p.num("spendTime")).set("status", over ? 2 : 0).set("title", g.str("title"))
                .set("startTimeStr", fmt("yyyy-MM-dd HH:mm", g.num("startMs")));
    }

    /** The user's entry in a running game (joined first). */
    static Row playing(Db db, Row g, User me) {
        Row p = play(db, g.num("id"), me);
        if (p == null) throw new Fail(1, "你还没有报名本场比赛");
        if (status(g) < 2 || status(g) == 3) throw new Fail(1, "比赛尚未开始");
        return p;
    }

    static void register(StubServer s) {
        Db db = s.db;
        for (int i = 0; i < SONGS.length; i++) db.files.put("song_" + i + ".wav", wav(330 + 55 * i));
        // Per type: one running, one starting in 3 minutes, one later and one over, timed from the server's start.
        String[][] prizes = {{"话费赛", "50元话费", "30元话费", "10元话费"}, {"现金红包赛", "50元红包", "20元红包", "5元红包"},
                {"实物赛", "蓝牙耳机", "充电宝", "数据线"}};
        long t0 = System.currentTimeMillis();
        long[] starts = {-5 * 60_000, 3 * 60_000, 2 * 3600_000, -3 * 3600_000};
        String[] names = {"欢乐猜歌", "午间猜歌", "晚间猜歌", "昨日猜歌"};
        for (int type = 1; type <= 3; type++) {
            String[] pz = prizes[type - 1];
            for (int k = 0; k < starts.length; k++) {
                db.add("games", new Row().set("type", type).set("title", names[k] + pz[0]).set("subTitle", "冠军奖励" + pz[1])
                        .set("beanAmount", 5 * type).set("startMs", t0 + starts[k]).set("gamePlaySeconds", 3600)
                        .set("awards", Arrays.asList(pz[1], pz[2], pz[3])));
            }
        }
        s.on("/api/song_game/list", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            for (Row g : db.where("games", g -> g.num("type") == r.l("type"))) out.add(match(g));
            return all(out);
        });
        s.on("/api/song_game/detail", r -> {
            r.me();
            Row g = db.find("games", r.l("songGameId"));
            List<Row> awards = new ArrayList<>();
            String[] ranks = {"第一名", "第二名", "第三名"};
            @SuppressWarnings("unchecked")
            List<String> az = (List<String>) g.get("awards");
            for (int i = 0; i < az.size(); i++) awards.add(new Row().set("rankingName", ranks[i]).set("awardName", az.get(i)));
            long start = g.num("startMs");
            return new Row().set("name", g.str("title")).set("joinInCondition", "消耗" + g.num("beanAmount") + "暖豆")
                    .set("joinInTime", "比赛结束前均可报名").set("joinInUserAmount", String.valueOf(ranked(db, g.num("id")).size()))
                    .set("playGameTime", fmt("HH:mm", start) + "-" + fmt("HH:mm", start + g.num("gamePlaySeconds") * 1000))
                    .set("ruleNotes", Arrays.asList("每场共" + LEVELS + "关，每关听歌猜歌名", "答对一关得" + LEVEL_SCORE + "分，答错不得分",
                            "按总得分排名，得分相同用时少者在前", "提示每次消耗" + TIPS_BEAN + "暖豆"))
                    .set("awardList", awards);
        });
        s.on("/api/song_game/userAwardShowList", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            for (Row g : db.where("games", g -> status(g) == 4)) {
                List<Row> ps = ranked(db, g.num("id"));
                @SuppressWarnings("unchecked")
                List<String> az = (List<String>) g.get("awards");
                for (int i = 0; i < Math.min(3, ps.size()); i++) {
                    out.add(new Row().set("title", "恭喜" + nick(db, ps.get(i)) + "在" + g.str("title") + "中获得" + az.get(i)));
                }
            }
            return all(out);
        });
        s.on("/api/song_game/joinIn", r -> {
            User me = r.me();
            Row g = db.find("games", r.l("songGameId"));
            if (status(g) == 4) throw new Fail(1, "比赛已结束");
            if (play(db, g.num("id"), me) != null) throw new Fail(1, "你已报名本场比赛");
            me.pay(g.num("beanAmount"));
            ApiWallet.bill(db, me, 1, "报名" + g.str("title"), -g.num("beanAmount"));
            db.add("gamePlays", new Row().set("gameId", g.num("id")).set("uid", me.uid()).set("level", 1).set("rightNum", 0)
                    .set("wrongNum", 0).set("score", 0).set("spendTime", 0).set("levelAt", 0L));
            return ApiWallet.wallet(db, me);
        });
        s.on("/api/song_game/start", r -> {
            Row g = db.find("games", r.l("songGameId"));
            Row p = playing(db, g, r.me());
            if (p.num("levelAt") == 0) p.set("levelAt", System.currentTimeMillis());
            return level(db, g, p);
        });
        s.on("/api/song_game/getTips", r -> {
            User me = r.me();
            Row g = db.find("games", r.l("songGameId"));
            Row p = playing(db, g, me);
            String key = "tip" + (r.i("type") == 1 ? 1 : 2) + "_" + r.i("level");
            if (!p.containsKey(key)) {
                me.pay(TIPS_BEAN);
                ApiWallet.bill(db, me, 1, "猜歌提示", -TIPS_BEAN);
                p.set(key, true);
            }
            // type 1: the name's length; any other: its first character
            String name = song(g, r.i("level"));
            return new Row().set("firstWord", r.i("type") == 1 ? "" : name.substring(0, 1)).set("wordCount", r.i("type") == 1 ? name.length() : 0);
        });
        s.on("/api/song_game/submitAnswer", r -> {
            Row g = db.find("games", r.l("songGameId"));
            Row p = playing(db, g, r.me());
            int lv = (int) p.num("level");
            if (status(g) == 4 || lv > LEVELS) throw new Fail(1, "比赛已结束");
            if (r.i("level") != lv) throw new Fail(1, "本关已作答");
            String name = song(g, lv);
            boolean right = r.s("answer").trim().equals(name);
            long now = System.currentTimeMillis();
            p.set(right ? "rightNum" : "wrongNum", p.num(right ? "rightNum" : "wrongNum") + 1)
                    .set("score", p.num("score") + (right ? LEVEL_SCORE : 0))
                    .set("spendTime", p.num("spendTime") + now - p.num("levelAt")).set("level", lv + 1).set("levelAt", now);
            Row ans = new Row().set("currentLevel", lv).set("totalLevel", LEVELS).set("score", p.num("score")).set("songName", name);
            if (!right) throw new Fail(3003, "回答错误", ans);
            return ans;
        });
        s.on("/api/song_game/getMusicShareContent", r -> {
            r.me();
            Row g = db.find("games", r.l("songGameId"));
            int lv = (int) Math.max(1, Math.min(r.l("level"), LEVELS));
            String page = db.base + "/web/song_game.html?songGameId=" + g.num("id") + "&level=" + lv;
            return new Row().set("title", g.str("title") + "第" + lv + "关，这首歌叫什么？").set("description", "快来帮我猜猜这首歌")
                    .set("musicUrl", db.base + "/files/song_" + Arrays.asList(SONGS).indexOf(song(g, lv)) + ".wav")
                    .set("webpageurl", page).set("linkUrl", page).set("type", 3);
        });
        s.on("/api/song_game/rankList", r -> {
            r.me();
            List<Row> out = new ArrayList<>();
            for (Row g : db.where("games", g -> status(g) == 4)) out.add(match(g));
            return all(out);
        });
        s.on("/api/song_game/userRankList", r -> {
            r.me();
            Row g = db.find("games", r.l("songGameId"));
            @SuppressWarnings("unchecked")
            List<String> az = (List<String>) g.get("awards");
            List<Row> ps = ranked(db, g.num("id")), out = new ArrayList<>();
            for (int i = 0; i < ps.size(); i++) {
                Row p = ps.get(i);
                out.add(new Row().set("rankName", "第" + (i + 1) + "名").set("nickname", nick(db, p))
                        .set("spendTime", String.format("%.1f秒", p.num("spendTime") / 1000.0)).set("score", p.num("score"))
                        .set("awardName", i < az.size() ? az.get(i) : ""));
            }
            return db.page(out, r.i("pageNumber"));
        });
    }
}
