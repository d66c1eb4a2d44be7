/*
 * Tests secret messages and friend applications against the stub server. The helpers secretMsg and
 * applied write the same rows and IM pushes that the server's endpoints would, so a test can start
 * with a message or application already received. onTab logs in to IM before launching so pushes
 * reach the conversation list, and openNotice follows such a push from that list through the chat
 * into the page it opens. Test-side reads and writes of server.db are done under synchronized
 * (server.db), so they don't interleave with other code that locks the same object.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FunMeetHisFragment;
import cn.elnedor.bottle.ui.secretmsg.FriendApplyFragment;
import cn.elnedor.bottle.ui.secretmsg.MySecretMsgFragment;
import cn.elnedor.bottle.ui.secretmsg.SecretMsgFragment;
import cn.elnedor.bottle.utils.UIJumper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.Db;
import stubserver.StubServer;

/** Secret messages and friend applications (D1-D3). */
public class SecretMsgJobsTest extends AppTest {

    /**
     * Filters by direction only, so A-to-B and B-to-A messages are counted separately.
     */
    private List<Db.Row> secretMsgs(Db.User from, Db.User to) {
        synchronized (server.db) {
            return server.db.where("secretMsgs", m -> m.num("fromUid") == from.uid() && m.num("toUid") == to.uid());
        }
    }

    /** What /secret_msg/send stores and pushes, sent earlier by another user. */
    private void secretMsg(Db.User from, Db.User to, String text) {
        synchronized (server.db) {
            // Rows start with read 0; the inbox and badge tests count these unread rows.
            server.db.add("secretMsgs", new Db.Row().set("fromUid", from.uid()).set("toUid", to.uid()).set("content", text)
                    .set("read", 0).set("createTimeStr", Db.now()));
            // The push carries the sender's uid as questionId, and its toText is the exact notice
            // text that openNotice later taps.
            server.db.push(from.uid(), to.uid(), 1030, new Db.Row().set("nickname", from.nick()).set("questionId", from.uid())
                    .set("fromText", "你给对方发了一条私信").set("toText", from.nick() + "给你发了一条私信，点击查看"));
        }
    }

    /** What /user_friend_apply/add stores and pushes. */
    private Db.Row applied(Db.User from, Db.User to) {
        synchronized (server.db) {
            // The returned row carries the id the table assigned, which both the push and
            // UIJumper.openFriendApply use to locate the application.
            Db.Row a = server.db.add("friendApply", new Db.Row().set("fromUid", from.uid()).set("toUid", to.uid()).set("status", 0));
            server.db.push(from.uid(), to.uid(), 1050, new Db.Row().set("friendApplyId", a.num("id")).set("nickname", from.nick())
                    .set("fromText", "你的好友申请已发出").set("toText", from.nick() + "申请加你为好友"));
            return a;
        }
    }

    private MainActivity onTab(int tab) {
        // The SDKs are initialised, and IM login is awaited, before launch, so pushes already
        // stored can show up as conversations.
        BottleApplication.getApp().initAllSdk();
        waitUntil("IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(tab, false);
        idle(300);
        return main;
    }

    /** The shown view under root with exactly this text, or null. */
    private static View shown(View root, String text) {
        // Depth-first search: a non-visible view cuts off its whole subtree, only an exact
        // full-text match counts, and the first match in child order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the conversation with that user in the messages tab, then the notice in the chat. */
    private Activity openNotice(MainActivity main, String nick, String notice) {
        RecyclerView recent = main.findViewById(R.id.rv_recent);
        waitUntil("conversation with " + nick, () -> shown(recent, nick) != null);
        View row = shown(recent, nick);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Activity chat = next(main);
        View page = chat.getWindow().getDecorView();
        waitUntil("the notice", () -> shown(page, notice) != null);
        shown(page, notice).performClick();
        // Returns the page opened by the notice, not the chat.
        return next(chat);
    }

    @Test
    public void d1_sendSecretMessages() {
        Db.User her = newUser("小红", 2);
        Db.User me = signIn("阿明", 1);
        MainActivity main = launch(MainActivity.class);
        UIJumper.OpenFunByUID(main, her.uid());
        Activity home = next(main);
        // OpenFunByUID lands on the user's home page, whose tv_chat button leads to the
        // secret-message screen.
        assertEquals(FunMeetHisFragment.class, page(home).getClass());
        waitUntil("her home", () -> texts(page(home).getView()).contains("小红"));
        click(page(home).getView(), R.id.tv_chat);
        Activity secret = next(home);
        assertEquals(SecretMsgFragment.class, page(secret).getClass());
        assertEquals("小红", ((TextView) secret.findViewById(R.id.tv_title)).getText().toString());
        View screen = page(secret).getView();
        EditText input = screen.findViewById(R.id.ev_Message);
        // The send hint is awaited so that messages are typed only once the screen has finished
        // setting up.
        waitUntil("the send note", () -> "悄悄说点什么吧（80字以内）".equals(String.valueOf(input.getHint())));

        input.setText("周末一起去看海吗");
        click(screen, R.id.btn_secret_send);
        ListView list = screen.findViewById(R.id.lv);
        waitUntil("my message", () -> texts(list).contains("周末一起去看海吗"));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        input.setText("等你回复");
        click(screen, R.id.btn_secret_send);
        waitUntil("the second", () -> texts(list).contains("等你回复"));
        // Only the two sent messages are listed; no earlier history exists for this pair.
        assertEquals(2, list.getAdapter().getCount());

        assertEquals(2, secretMsgs(me, her).size());
        synchronized (server.db) {
            // Each send has to store a row and also push an IM notice of msgType 1030 to her; both
            // rows stay unread until she opens them.
            List<Db.Row> notices = server.db.where("im", m -> m.str("to").equals("" + her.uid()) && m.str("attach").contains("\"msgType\":1030"));
            assertEquals(2, notices.size());
            assertEquals(2, server.db.where("secretMsgs", m -> m.num("toUid") == her.uid() && m.num("read") == 0).size());
        }
    }

    @Test
    public void d1_emptyOrTooLongTextIsNotSent() {
        Db.User her = newUser("小红", 2);
        Db.User me = signIn("阿明", 1);
        MainActivity main = launch(MainActivity.class);
        UIJumper.openSecretMsg(main, her.uid(), her.nick());
        View screen = page(next(main)).getView();
        // The first tap sends with the input still empty; the second tries 81 characters, one over
        // the 80 limit.
        click(screen, R.id.btn_secret_send);
        ((EditText) screen.findViewById(R.id.ev_Message)).setText("好".repeat(81));
        click(screen, R.id.btn_secret_send);
        assertEquals("发送内容不能超过80长度", ShadowToast.getTextOfLatestToast());
        idle(300);
        // Neither the empty nor the too-long attempt may reach the server.
        assertTrue(secretMsgs(me, her).isEmpty());
    }

    @Test
    public void d1_anAnswerWithoutDataIsNoNetworkFailure() {
        Db.User her = newUser("小红", 2);
        signIn("阿明", 1);
        // The registered handler is read from the server's private routes map so it can be
        // restored in the finally block.
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        StubServer.Handler list = routes.get("/api/secret_msg/list");
        // A handler returning null makes the list request come back without data.
        server.on("/api/secret_msg/list", r -> null);
        try {
            MainActivity main = launch(MainActivity.class);
            UIJumper.openSecretMsg(main, her.uid(), her.nick());
            View screen = page(next(main)).getView();
            waitUntil("the send note", () -> ((EditText) screen.findViewById(R.id.ev_Message)).getHint() != null);
            idle(300);
            // With no data in the answer, the screen still loads and shows no toast at all.
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.on("/api/secret_msg/list", list);
        }
    }

    @Test
    public void d1_theNoticeOpensTheSecretChat() {
        Db.User him = newUser("阿明", 1);
        Db.User me = signIn("小红", 2);
        secretMsg(him, me, "周末一起去看海吗");
        // Tab 1 is the messages tab, whose rv_recent list holds the conversations.
        MainActivity main = onTab(1);
        Activity secret = openNotice(main, "阿明", "阿明给你发了一条私信，点击查看");
        assertEquals(SecretMsgFragment.class, page(secret).getClass());
        // The notice must open the chat with the sender, passed as the targetUid argument.
        assertEquals(him.uid(), page(secret).getArguments().getLong("targetUid"));
        View screen = page(secret).getView();
        ListView list = screen.findViewById(R.id.lv);
        waitUntil("his message", () -> texts(list).contains("周末一起去看海吗"));
        // His message is drawn in the left-hand bubble, the one used for the other user.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_left_msg).getVisibility());
        // Opening the chat marks his message read on the server.
        assertEquals(1L, secretMsgs(him, me).get(0).num("read"));
    }

    @Test
    public void d2_secretMessageInbox() {
        Db.User him = newUser("阿明", 1), other = newUser("老王", 1);
        Db.User me = signIn("小红", 2);
        secretMsg(him, me, "周末一起去看海吗");
        secretMsg(him, me, "等你回复");
        secretMsg(other, me, "你好");
        MainActivity main = onTab(3);
        // The tab's custom view is found by its index tag 3, and the badge inside it has to total
        // the three unread messages.
        View badge = main.findViewById(R.id.tab_main).findViewWithTag(3).findViewById(R.id.custom_tab_notification_mark);
        waitUntil("the tab badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) badge).getText().toString());
        ListView menu = main.findViewById(R.id.lv);
        waitUntil("the row's count", () -> {
            View label = shown(menu, "我的密信");
            // The count sits in a sibling of the "我的密信" label, so the label's parent is searched.
            return label != null && texts((View) label.getParent()).contains("3");
        });
        View row = shown(menu, "我的密信");
        while (row.getParent() != menu) row = (View) row.getParent();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
        Activity inbox = next(main);
        assertEquals(MySecretMsgFragment.class, page(inbox).getClass());
        RecyclerView users = page(inbox).getView().findViewById(R.id.lv);
        // Expected order and counts: 老王 with 1 unread first, then 阿明 with 2.
        waitUntil("both senders", () -> texts(users).equals(List.of("老王", "1", "阿明", "2")));

        // swipe 老王's row left and tap 删除
        View first = users.getChildAt(0);
        // The touch is aimed at the vertical middle of the first row, and x positions are counted
        // back from its right edge.
        float y = first.getTop() + first.getHeight() / 2f, right = first.getRight();
        touch(users, MotionEvent.ACTION_DOWN, right - 20, y);
        // Ten moves of 40 px each drag from right-20 to right-420, a 400 px swipe to the left.
        for (int i = 1; i <= 10; i++) touch(users, MotionEvent.ACTION_MOVE, right - 20 - i * 40, y);
        touch(users, MotionEvent.ACTION_UP, right - 420, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the row has slid open, a tap 10 px from the right edge hits the delete button.
        touch(users, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(users, MotionEvent.ACTION_UP, right - 10, y);
        waitUntil("老王 removed", () -> texts(users).equals(List.of("阿明", "2")));
        synchronized (server.db) {
            // Deleting keeps 老王's message row on the server and only sets its toDel field.
            assertTrue(server.db.where("secretMsgs", m -> m.num("fromUid") == other.uid()).get(0).get("toDel") != null);
        }

        users.getChildAt(0).performClick();
        Activity secret = next(inbox);
        assertEquals(SecretMsgFragment.class, page(secret).getClass());
        assertEquals(him.uid(), page(secret).getArguments().getLong("targetUid"));
        idle(200);
        // After 阿明's chat has been opened, his unread count is gone and only his name remains.
        assertEquals(List.of("阿明"), texts(users));
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and event time are the same instant; meta state 0 means no modifier keys.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void d3_answerAFriendApplication() {
        Db.User him = newUser("阿明", 1);
        // The city and signature are set so the application page can be checked for the
        // applicant's details.
        him.set("city", "厦门").set("signature", "爱看海");
        Db.User me = signIn("小红", 2);
        Db.Row a = applied(him, me);
        MainActivity main = onTab(1);
        Activity apply = openNotice(main, "阿明", "阿明申请加你为好友");
        assertEquals(FriendApplyFragment.class, page(apply).getClass());
        View screen = page(apply).getView();
        waitUntil("the applicant", () -> texts(screen).containsAll(List.of("阿明", "厦门", "爱看海")));
        click(screen, R.id.btn_agree);
        waitUntil("agreed", () -> texts(screen).contains("已同意该申请"));
        // Once agreed, the agree button is hidden so the application can't be answered twice.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_agree).getVisibility());
        assertEquals(1L, a.num("status"));
        // Agreeing sets status 1 and makes each user a friend of the other.
        assertTrue(me.friends.contains(him.uid()) && him.friends.contains(me.uid()));
    }

    @Test
    public void d3_refusedStaysRefused() {
        Db.User him = newUser("阿明", 1);
        Db.User me = signIn("小红", 2);
        Db.Row a = applied(him, me);
        MainActivity main = launch(MainActivity.class);
        // The application page is opened directly by id, without IM or a notice.
        UIJumper.openFriendApply(main, a.num("id"));
        View screen = page(next(main)).getView();
        waitUntil("the applicant", () -> texts(screen).contains("阿明"));
        click(screen, R.id.btn_refuse);
        waitUntil("refused", () -> texts(screen).contains("已拒绝该申请"));
        assertEquals(2L, a.num("status"));
        assertFalse(me.friends.contains(him.uid()));

        // Reopening the same id reloads its status from the server; it must still show the
        // refusal, with the refuse button hidden.
        UIJumper.openFriendApply(main, a.num("id"));
        View again = page(next(main)).getView();
        waitUntil("still refused", () -> texts(again).contains("已拒绝该申请"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_refuse).getVisibility());
    }
}
