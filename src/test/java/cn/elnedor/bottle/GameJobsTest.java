/*
 * Robolectric tests of the guess-the-song matches, which are reached from the find tab and run
 * against the stub server's games and gamePlays tables. game() creates a match timed from now and
 * play() a joined entry, both while holding server.db's monitor. level() registers every song clip
 * with ShadowMediaPlayer and then enters a running match from the match list. Tests shift a
 * match's startMs or gamePlaySeconds while its page is open to make it start or end. answer()
 * types a guess and waits for the level result dialog.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.ActivitysFragment;
import cn.elnedor.bottle.ui.find.GameResultFragment;
import cn.elnedor.bottle.ui.find.GuessSongFragment;
import cn.elnedor.bottle.ui.find.RankFragment;
import cn.elnedor.bottle.ui.find.RankingFragment;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.ApiGame;
import stubserver.Db;

/** Jobs J1-J4: guess the song. */
public class GameJobsTest extends AppTest {

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A 话费赛 match starting that many ms from now (negative: running), an hour long. */
    private Db.Row game(String title, long startIn) {
        // startMs is absolute. For example, startIn -7200_000 puts the start two hours back, which
        // with 3600 seconds of play means the match is over, and 600_000 puts it ten minutes
        // ahead.
        synchronized (server.db) {
            // The awards are listed by place, and the ranking test expects first, second and third
            // to get them in that order.
            return server.db.add("games", new Db.Row().set("type", 1).set("title", title).set("subTitle", "冠军奖励50元话费")
                    .set("beanAmount", 5).set("startMs", System.currentTimeMillis() + startIn).set("gamePlaySeconds", 3600)
                    .set("awards", List.of("50元话费", "30元话费", "10元话费")));
        }
    }

    /** An entry as joinIn makes it. */
    private Db.Row play(Db.Row g, Db.User u, int score, long spendTime) {
        synchronized (server.db) {
            // rightNum is score / 10, so a score of 30 gives 3 right answers and none wrong.
            return server.db.add("gamePlays", new Db.Row().set("gameId", g.num("id")).set("uid", u.uid()).set("level", 1)
                    .set("rightNum", score / 10).set("wrongNum", 0).set("score", score).set("spendTime", spendTime).set("levelAt", 0L));
        }
    }

    /** 欢乐猜歌 from the find tab. */
    private Activity games() {
        Activity main = launch(MainActivity.class);
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(2).performClick();
        // The games entry row appears only after the find tab loads.
        waitShown("find rows", () -> main.findViewById(R.id.rl_menu2).getVisibility() == View.VISIBLE);
        click(root(main), R.id.rl_menu2);
        Activity a = next(main);
        assertTrue(page(a) instanceof ActivitysFragment);
        return a;
    }

    /** Enters a running match the user joined, with every song playable. */
    private Activity level(Db.Row g) {
        // Each clip URL is song_<index in SONGS>.wav under the server's files path. Giving each
        // one a 60 000 ms length with no prepare delay lets the shadow player play whichever song
        // a level picks.
        for (String name : ApiGame.SONGS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/files/song_"
                    + List.of(ApiGame.SONGS).indexOf(name) + ".wav"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        Activity list = games();
        row(root(list), g.str("title")).findViewById(R.id.ll_op).performClick();
        // The level page opens only after the app reacts to the click, so the test waits for a
        // started activity before taking it.
        waitUntil("level", () -> shadowOf(list).peekNextStartedActivity() != null);
        Activity a = next(list);
        assertTrue(page(a) instanceof GuessSongFragment);
        return a;
    }

    private void answer(Activity a, String text) {
        ((EditText) a.findViewById(R.id.ev_game_name)).setText(text);
        click(root(a), R.id.bt_go_zone);
        // A right guess and a wrong one both end in a dialog offering the next level.
        waitShown("answer", () -> ShadowDialog.getLatestDialog() != null && withText(dialog(), "下一关") != null);
    }

    @Test
    public void j1_browseAndJoinMatches() {
        Db.User me = signIn("小明", 1);
        Db.Row over = game("昨日猜歌J1", -7200_000);
        // In the finished match 小红 is the only player, so she takes the first prize named in the
        // congratulation line.
        play(over, newUser("小红", 2), 30, 9000);
        Db.Row g = game("午间猜歌J1", 600_000);
        Activity a = games();
        waitText(root(a), "恭喜小红在昨日猜歌J1中获得50元话费");
        View r = row(root(a), "午间猜歌J1");
        assertTrue(texts(r).containsAll(List.of("即将开赛", "报名", " x 5")));

        r.findViewById(R.id.rl_des).performClick();
        waitShown("details", () -> ShadowDialog.getLatestDialog() != null && withText(dialog(), "赛事名次:午间猜歌J1") != null);
        // The participant count is 0 because nobody has joined this match yet.
        assertTrue(texts(dialog()).containsAll(List.of("报名条件:消耗5暖豆", "参与人数:0", "50元话费")));
        ShadowDialog.getLatestDialog().dismiss();

        r.findViewById(R.id.ll_op).performClick();
        assertTrue(texts(dialog()).contains("确定要消耗5暖豆报名么？"));
        click(dialog(), R.id.btn_ok);
        waitShown("joined", () -> withText(dialog(), "你已成功参加比赛！") != null);
        // After paying the 5-bean entry the asserts expect a balance of 15.
        assertEquals(15, me.bean);
        click(dialog(), R.id.btn_ok);

        // time passes: the match has started, and the user comes back to it
        synchronized (server.db) {
            // Moving startMs one second into the past makes the joined match a running one without
            // waiting.
            g.set("startMs", System.currentTimeMillis() - 1000);
        }
        waitText(root(level(g)), "关卡 1/5");
    }

    @Test
    public void j2_playLevelsUntilTimeIsUp() {
        Db.User me = signIn("小明", 1);
        Db.Row g = game("欢乐猜歌J2", -1000);
        play(g, me, 0, 0);
        Activity a = level(g);
        GuessSongFragment f = (GuessSongFragment) page(a);
        waitText(root(a), "关卡 1/5");
        waitShown("music", () -> {
            // The fragment's mPlayer field is read by reflection to confirm the clip is actually
            // playing.
            MusicPlayer p = ReflectionHelpers.getField(f, "mPlayer");
            return p.isPlaying();
        });

        click(root(a), R.id.tv_tip_num);
        click(dialog(), R.id.btn_ok);
        // ApiGame.song(g, 1) is level 1's answer, and the tip must give its length in characters.
        String song = ApiGame.song(g, 1);
        waitShown("tip", () -> ShadowToast.getLatestToast() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("歌名是" + song.length() + "个字"));
        // The paid length tip leaves the balance the assert expects, 18 beans.
        assertEquals(18, me.bean);

        answer(a, song);
        // A right answer at level 1 scores 10.
        assertTrue(texts(dialog()).containsAll(List.of(song, "当前关卡1/5", "当前得分：10")));
        click(dialog(), R.id.btn_submit);
        waitText(root(a), "关卡 2/5");

        answer(a, "不知道");
        // A wrong answer leaves the score at 10 and moves on to level 2.
        assertTrue(texts(dialog()).containsAll(List.of("当前关卡2/5", "当前得分：10")));
        synchronized (server.db) {
            // gamePlaySeconds becomes the seconds since startMs plus two, so the match ends about
            // two seconds later. For example, 40 seconds in it becomes 42.
            g.set("gamePlaySeconds", (System.currentTimeMillis() - g.num("startMs")) / 1000 + 2);
        }
        click(dialog(), R.id.btn_submit);
        waitShown("time up", () -> withText(dialog(), "答题时间已结束") != null);
        click(dialog(), R.id.btn_ok);
        Activity result = next(a);
        assertTrue(page(result) instanceof GameResultFragment);
        // The result page totals the one right answer and the one wrong answer, worth 10 points.
        assertTrue(texts(root(result)).containsAll(List.of("总得分：10分", "回答正确：1", "回答错误：1")));
        click(root(result), R.id.tv_rank);
        assertTrue(page(next(result)) instanceof RankingFragment);
    }

    @Test
    public void j3_shareSongToWeChat() throws Exception {
        Db.User me = signIn("小明", 1);
        Db.Row g = game("欢乐猜歌J3", -1000);
        play(g, me, 0, 0);
        // WeChat is installed, signed with the certificate the SDK checks it by (the SDK holds it)
        String sdk = new String(ReflectionHelpers.class.getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), "ISO-8859-1");
        java.util.regex.Matcher cert = java.util.regex.Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(cert.find());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(cert.group())};
        // The package is installed in the shadow package manager under WeChat's name with that
        // certificate, so the app sees WeChat as present.
        shadowOf(BottleApplication.getApp().getPackageManager()).installPackage(wx);

        Activity a = level(g);
        waitText(root(a), "关卡 1/5");
        click(root(a), R.id.tv_share);
        click(dialog(), R.id.ll_share_weixin);
        // The share intent is looked for among the activities started on the application.
        waitUntil("WeChat", () -> shadowOf(BottleApplication.getApp()).peekNextStartedActivity() != null);
        Intent sent = shadowOf(BottleApplication.getApp()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // WeChat reads the request: a music message to a chat, with the level's clip
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The title joins the match title with the level number, and the music URL is level 1's
        // clip on the stub server.
        assertEquals("欢乐猜歌J3第1关，这首歌叫什么？", req.message.title);
        String clip = server.base + "/files/song_" + List.of(ApiGame.SONGS).indexOf(ApiGame.song(g, 1)) + ".wav";
        assertEquals(clip, ((WXMusicObject) req.message.mediaObject).musicUrl);
    }

    @Test
    public void j4_resultsAndRankings() {
        Db.User me = signIn("小明", 1);
        Db.Row g = game("昨日猜歌J4", -7200_000);
        // The seeded rows give 小明 40 points in 12000 ms, 小刚 30 in 8000 and 小红 30 in 9000. Places
        // follow score, and the tie at 30 goes to the shorter time, so 小刚 is second and 小红 third.
        play(g, newUser("小红", 2), 30, 9000);
        play(g, me, 40, 12000);
        play(g, newUser("小刚", 1), 30, 8000);
        Activity a = games();
        click(root(a), R.id.btn_title_menu);
        Activity ranking = next(a);
        assertTrue(page(ranking) instanceof RankingFragment);
        row(root(ranking), "昨日猜歌J4").performClick();
        Activity rank = next(ranking);
        assertTrue(page(rank) instanceof RankFragment);
        View first = row(root(rank), "小明");
        // The 12000 ms spend time is shown in seconds with one decimal, as 12.0秒.
        assertTrue(texts(first).containsAll(List.of("第1名", "40分", "12.0秒", "50元话费")));
        assertTrue(texts(row(root(rank), "小刚")).containsAll(List.of("第2名", "30元话费")));
        assertTrue(texts(row(root(rank), "小红")).containsAll(List.of("第3名", "10元话费")));
    }

    @Test
    public void joinWithoutEnoughBeansIsRefused() {
        Db.User me = signIn("小明", 1);
        // Two beans is below the 5-bean entry cost.
        me.bean = 2;
        Db.Row g = game("午间猜歌R1", 600_000);
        Activity a = games();
        row(root(a), "午间猜歌R1").findViewById(R.id.ll_op).performClick();
        click(dialog(), R.id.btn_ok);
        waitShown("refused", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, me.bean);
        // The refusal leaves the balance unchanged and creates no gamePlays row for the match.
        assertTrue(server.db.where("gamePlays", p -> p.num("gameId") == g.num("id")).isEmpty());
    }

    /** An empty answer is not sent; a hint is paid once, then shown free. */
    @Test
    public void emptyAnswerAndPaidHintOnce() {
        Db.User me = signIn("小明", 1);
        Db.Row g = game("欢乐猜歌R2", -1000);
        Db.Row p = play(g, me, 0, 0);
        Activity a = level(g);
        waitText(root(a), "关卡 1/5");
        click(root(a), R.id.bt_go_zone);
        idle(200);
        assertEquals("请输入你猜到的歌名", ShadowToast.getTextOfLatestToast());
        // The empty guess is stopped with a toast, so the entry's level stays at 1.
        assertEquals(1, p.num("level"));

        // The first character of level 1's answer is what the name hint must reveal.
        String first = ApiGame.song(g, 1).substring(0, 1);
        ShadowToast.reset();
        click(root(a), R.id.tv_tip_name);
        click(dialog(), R.id.btn_ok);
        waitUntil("the paid hint", () -> ShadowToast.getLatestToast() != null);
        // The first name hint is paid for, and the asserts expect 18 beans afterwards.
        assertEquals(18, me.bean);
        ShadowToast.reset();
        click(root(a), R.id.tv_tip_name);
        idle(200);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("歌名第一个字：" + first));
        // Asking again shows the same hint while the balance stays at 18.
        assertEquals(18, me.bean);
    }
}
