/*
 * Robolectric tests that drive the chat screens through password gifts and the lucky wheel. Each
 * test starts the app signed in as me, seeds server data through say or call, opens the chat with
 * her, and drives the pages and dialogs. It then checks toasts, dialog texts, rows in server.db
 * and the pushes recorded for the other user. The me and her users and the server come from
 * ChatTest. Every read of server.db here holds its monitor. begin has to run first in most tests
 * so that the two permissions are already granted before any page opens.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.luckpan.LuckPanSendFragment;
import cn.elnedor.bottle.ui.luckpan.LuckPanSettingFragment;
import cn.elnedor.bottle.ui.message.MessagesFragment;
import cn.elnedor.bottle.ui.pwdgift.GotPwdGiftDetailsFragment;
import cn.elnedor.bottle.ui.pwdgift.PwdGiftFragment;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.dialog.GettingPwdGiftDialog;
import cn.elnedor.bottle.view.dialog.LuckPanGetDialog;

import com.netease.nimlib.sdk.NIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.Db;

/** Password gifts (H1-H3) and the lucky wheel (I1-I3). */
public class GiftJobsTest extends ChatTest {
    /**
     * A fixed 3200-byte body, posted as the recording when a test claims a gift directly through
     * /api/gift/take rather than through the dialog.
     */
    private static final byte[] VOICE = new byte[3200];

    /**
     * Starts the app through ChatTest.start, then grants storage and recording at the application
     * level. Code that checks those permissions later then finds them granted, with no prompt to
     * answer.
     */
    private MainActivity begin() {
        MainActivity main = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return main;
    }

    /**
     * Returns the giftSends rows whose fromUid equals the user's uid. Callers use get(0), so in
     * these tests it is the only gift that user sent.
     */
    private List<Db.Row> giftsFrom(Db.User u) {
        // Holds the same lock as every other db read in this class while filtering the table.
        synchronized (server.db) {
            return server.db.where("giftSends", g -> g.num("fromUid") == u.uid());
        }
    }

    /**
     * The chat's message list, found through kit(chat). All text lookups and taps on chat messages
     * go through it.
     */
    private static View messages(Activity chat) {
        return kit(chat).chatView.getMessageListView();
    }

    /** Holds the record button for that long, as a finger does. */
    private void hold(View button, long millis) {
        // Both events share the down time t, and the UP event is stamped t + millis, so the press
        // lasts exactly millis. For example, 1500 gives a long press and 300 a short one.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper by the hold time between DOWN and UP, so any timers the button
        // starts on press get to run before the release.
        idle(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void h1_sendAPasswordGift() {
        MainActivity main = begin();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        moreAction(chat, "口令礼物");
        Activity page = next(chat);
        assertEquals(PwdGiftFragment.class, page(page).getClass());
        View root = page(page).getView();
        // The gift grid loads asynchronously, so the test waits for the lollipop item before
        // typing or tapping.
        waitUntil("the gifts", () -> withText(root, "棒棒糖") != null);
        ((EditText) root.findViewById(R.id.edt_pwd)).setText("芝麻开门");
        tap(root, "棒棒糖");
        click(root, R.id.btn_pwd_gift_submit);
        assertTrue(texts(dialogView()).contains("确定花费5暖豆送给小红棒棒糖吗？"));
        click(dialogView(), R.id.btn_ok);
        // The page closing is the signal that the server accepted the send. The toast and db
        // checks are only valid after it.
        waitUntil("sent", page::isFinishing);
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("芝麻开门", giftsFrom(me).get(0).str("wordCommand"));
        // Expects 15 beans left after the 5-bean cost shown in the confirm dialog.
        assertEquals(15, me.bean);
        assertEquals(1, pushedTo(her, 10).size());
    }

    @Test
    public void h1_aGiftAChinesePasswordAndTheBeansAreNeeded() {
        MainActivity main = begin();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        moreAction(chat, "口令礼物");
        Activity page = next(chat);
        View root = page(page).getView();
        waitUntil("the gifts", () -> withText(root, "钻戒") != null);
        click(root, R.id.btn_pwd_gift_submit);
        assertEquals("请选择要赠送的礼物", ShadowToast.getTextOfLatestToast());
        tap(root, "钻戒");
        EditText password = root.findViewById(R.id.edt_pwd);
        password.setText("abc 123");
        // The password field drops input such as "abc 123" entirely, so the submit that follows
        // fails on an empty password.
        assertEquals("", password.getText().toString());
        click(root, R.id.btn_pwd_gift_submit);
        assertEquals("请输入口令", ShadowToast.getTextOfLatestToast());
        password.setText("open芝麻!");
        // From "open芝麻!" only the two Chinese characters survive. In these cases the field keeps
        // Chinese characters and drops Latin letters, digits, spaces and punctuation.
        assertEquals("芝麻", password.getText().toString());
        click(root, R.id.btn_pwd_gift_submit);
        click(dialogView(), R.id.btn_ok);
        waitUntil("refused", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(giftsFrom(me).isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void h2_claimAGiftBySpeakingItsPassword() throws Exception {
        MainActivity main = begin();
        call(her, "/api/gift/send", null, "giftCount", "1", "giftId", "3", "targetId", "" + me.uid(), "wordCommand", "芝麻开门");
        Activity chat = openChat(main, "小红");
        waitUntil("the gift in the chat", () -> withText(messages(chat), "口令礼物") != null);
        tap(messages(chat), "口令礼物");
        assertTrue(ShadowDialog.getLatestDialog() instanceof GettingPwdGiftDialog);
        View box = dialogView();
        // The dialog shows the giver, the password wrapped in literal double quotes, and the
        // hold-to-speak hint. The second list entry therefore includes the quote characters.
        waitUntil("the giver", () -> texts(box).containsAll(List.of("小红", "\"芝麻开门\"", "按住说出口令领取礼物")));
        microphone();
        hold(box.findViewById(R.id.btn_record), 1500);
        // The bottom panel turning visible marks a successful claim.
        waitUntil("opened", () -> box.findViewById(R.id.ll_open_bottom).getVisibility() == View.VISIBLE);
        assertTrue(texts(box).contains("10"));
        assertEquals(10, me.diamond);
        assertEquals(1, giftsFrom(her).get(0).num("takeCount"));
        assertEquals(1, pushedTo(her, 11).size());
    }

    @Test
    public void h2_shortRecordingsSendNothingAndASecondClaimShowsTheError() throws Exception {
        MainActivity main = begin();
        call(her, "/api/gift/send", null, "giftCount", "1", "giftId", "1", "targetId", "" + me.uid(), "wordCommand", "芝麻开门");
        Activity chat = openChat(main, "小红");
        waitUntil("the gift in the chat", () -> withText(messages(chat), "口令礼物") != null);
        tap(messages(chat), "口令礼物");
        View box = dialogView();
        microphone();
        hold(box.findViewById(R.id.btn_record), 300);
        waitUntil("too short", () -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, giftsFrom(her).get(0).num("takeCount"));

        // Claims as me through the API with VOICE and a 2 s duration, so the dialog's next claim
        // is a repeat.
        call(me, "/api/gift/take", VOICE, "giftSendId", "" + giftsFrom(her).get(0).num("id"), "duration", "2");
        hold(box.findViewById(R.id.btn_record), 1500);
        waitUntil("the refusal", () -> texts(box).contains("你已领取过这个礼物"));
        assertEquals(View.GONE, box.findViewById(R.id.ll_open_bottom).getVisibility());
    }

    @Test
    public void h3_whoClaimedMyGift() throws Exception {
        MainActivity main = begin();
        call(me, "/api/gift/send", null, "giftCount", "1", "giftId", "1", "targetId", "" + her.uid(), "wordCommand", "芝麻开门");
        call(her, "/api/gift/take", VOICE, "giftSendId", "" + giftsFrom(me).get(0).num("id"), "duration", "3");
        Activity chat = openChat(main, "小红");
        waitUntil("her notice", () -> withText(messages(chat), "小红领取了你的口令礼物") != null);
        tap(messages(chat), "小红领取了你的口令礼物");
        Activity details = next(chat);
        assertEquals(GotPwdGiftDetailsFragment.class, page(details).getClass());
        View root = page(details).getView();
        waitUntil("the claims", () -> texts(root).containsAll(List.of("阿明", "玫瑰", "1个礼物，已被领完", "小红", "3\"")));
        synchronized (server.db) {
            // The voice URL she uploaded is read from her giftTakes row, under the db lock, and
            // passed to speaker.
            speaker(server.db.where("giftTakes", t -> t.num("uid") == her.uid()).get(0).str("voiceUrl"));
        }
        tap(root, "3\"");
        View icon = root.findViewById(R.id.iv_play_record);
        // Playback is judged by the play icon's background becoming an AnimationDrawable that is
        // running.
        waitUntil("playing", () -> icon.getBackground() instanceof AnimationDrawable && ((AnimationDrawable) icon.getBackground()).isRunning());
        // a claim that came in since: pulling down reloads the list from its first page
        Db.User lan = newUser("小兰", 2);
        synchronized (server.db) {
            // The row is written straight into the db with an empty voice URL and the current
            // time. The refresh that follows is the only way the page can learn of it.
            server.db.add("giftTakes", new Db.Row().set("giftSendId", giftsFrom(me).get(0).num("id")).set("uid", lan.uid())
                    .set("duration", 5).set("voiceUrl", "").set("takeTimeStr", Db.now()));
        }
        ((GotPwdGiftDetailsFragment) page(details)).onRefresh();
        waitUntil("the new claim", () -> texts(root).containsAll(List.of("小兰", "小红")));

        // The gift-name message in the chat is a second route to the same details page.
        tap(messages(chat), "玫瑰");
        assertEquals(GotPwdGiftDetailsFragment.class, page(next(chat)).getClass());
    }

    @Test
    public void i1_sendALuckyWheel() {
        MainActivity main = begin();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        moreAction(chat, "幸运转盘");
        Activity page = next(chat);
        assertEquals(LuckPanSendFragment.class, page(page).getClass());
        click(page(page).getView(), R.id.btn_submit);
        waitUntil("sent", page::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Db.Row> wheels = pushedTo(her, 8002);
        assertEquals(1, wheels.size());
        assertTrue(wheels.get(0).str("attach").contains("哼首曲,说说你的糗事,语音对我撒娇,发一张生活照,说出你的三围,发一张私密照"));
        waitUntil("my wheel in the chat", () -> withText(messages(chat), "冒险转盘") != null);
        tap(messages(chat), "冒险转盘");
        assertEquals("只有对方可打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void i1_aWomanSendsTheItemsForMen() {
        her = signIn("小红", 2);
        me = newUser("阿明", 1);
        imLogin();
        say(me, her, "你好呀");
        MainActivity main = launch(MainActivity.class);
        // After launching as her, the messages tab at index 1 is opened explicitly before the chat
        // with him is looked up.
        tab(main, 1, MessagesFragment.class);
        Activity chat = openChat(main, "阿明");
        moreAction(chat, "幸运转盘");
        Activity page = next(chat);
        click(page(page).getView(), R.id.btn_submit);
        waitUntil("sent", page::isFinishing);
        assertTrue(pushedTo(me, 8002).get(0).str("attach").contains("哼首曲,发一张帅照,语音夸我,发一张生活照,送我一朵玫瑰,发一张私密照"));
    }

    /** The wheel's settings page, opened from the send page in the chat with her. */
    private Activity wheelSettings() {
        // Builds the path used by both i2 tests: chat with her, the wheel's send page, then its
        // gear icon. It returns the settings activity that the gear starts.
        MainActivity main = begin();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        moreAction(chat, "幸运转盘");
        Activity send = next(chat);
        click(page(send).getView(), R.id.img_setting);
        return next(send);
    }

    @Test
    public void i2_editTheWheelsItems() {
        Activity setting = wheelSettings();
        assertEquals(LuckPanSettingFragment.class, page(setting).getClass());
        View root = page(setting).getView();
        EditText third = root.findViewById(R.id.edt_pwd_3);
        assertEquals("语音对我撒娇", third.getText().toString());
        third.setText("唱首歌");
        click(root, R.id.btn_sumbit);
        waitUntil("saved", setting::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("哼首曲,说说你的糗事,唱首歌,发一张生活照,说出你的三围,发一张私密照", SPHelper.getLuckPanDatas());
        assertTrue(pushedTo(her, 8002).get(0).str("attach").contains("唱首歌"));
    }

    @Test
    public void i2_emptyOrRepeatedItemsAreRefused() {
        View root = page(wheelSettings()).getView();
        EditText sixth = root.findViewById(R.id.edt_pwd_6);
        sixth.setText("");
        click(root, R.id.btn_sumbit);
        assertEquals("请填写转盘数据6", ShadowToast.getTextOfLatestToast());
        sixth.setText("哼首曲");
        click(root, R.id.btn_sumbit);
        assertEquals("转盘数据项内容不能重复", ShadowToast.getTextOfLatestToast());
        // Allows 300 ms for any send that might have started, so the empty-push check cannot pass
        // just because it ran too early.
        idle(300);
        assertTrue(pushedTo(her, 8002).isEmpty());
        assertEquals("", SPHelper.getLuckPanDatas());
    }

    @Test
    public void i3_spinAReceivedWheel() throws Exception {
        MainActivity main = begin();
        call(her, "/api/luck_pan/sendMsg", null, "targetUid", "" + me.uid(), "luckDatas", "唱歌,跳舞,讲笑话,做鬼脸,学猫叫,夸夸我");
        Activity chat = openChat(main, "小红");
        waitUntil("the wheel in the chat", () -> withText(messages(chat), "冒险转盘") != null);
        tap(messages(chat), "冒险转盘");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LuckPanGetDialog);
        click(dialogView(), R.id.img_start);
        // Advances the main looper five seconds so the spin animation can finish and report its
        // hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil("the result sent", () -> pushedTo(her, 8003).size() == 1);
        // Pulls the luckHit value out of the attach JSON text. For example, an attach holding
        // "luckHit":"跳舞" gives 跳舞. Without a match, replaceAll returns the whole attach, which
        // then fails the next assertion.
        String hit = pushedTo(her, 8003).get(0).str("attach").replaceAll(".*\"luckHit\":\"([^\"]*)\".*", "$1");
        // The assertion accepts any of the items except the first one.
        assertTrue(List.of("跳舞", "讲笑话", "做鬼脸", "学猫叫", "夸夸我").contains(hit));
        waitUntil("marked drawn", () -> withText(messages(chat), "冒险转盘-已抽") != null);
        // Two more seconds let the dialog close on its own after showing the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("her wheel's result in the chat", () -> texts(messages(chat)).contains("【" + hit + "】"));

        tap(messages(chat), "冒险转盘-已抽");
        assertEquals("已抽过", ShadowToast.getTextOfLatestToast());
        // Waits for the IM client's pending work, so the stored message already carries its
        // updated local extension when it is read.
        NIMClient.awaitIdle();
        synchronized (server.db) {
            assertTrue(server.db.where("im", m -> m.str("attach").contains("\"msgType\":8002") && m.str("to").equals("" + me.uid()))
                    .get(0).get("localExt").toString().contains("hasRead"));
        }
    }
}
