/*
 * Drives the app's chat screens end to end under Robolectric against the test server. It covers
 * the conversation list and its badge, the one-to-one chat kit page with its more panel, the older
 * chat page, dice, the customer service chat, notice messages and image deletion on the upload
 * page. Each test starts from the base class's helpers, which sign in two users and open the
 * messages tab. It then seeds messages or account flags straight into the server database and
 * waits on the UI or on the rows the server stored. Server rows are read under the database's
 * lock, and after IM work the tests wait for the IM client to go idle before checking them.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.core.bean.PageSwitchBean;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderDiceSend;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FunMeetDetailFragment;
import cn.elnedor.bottle.ui.find.FunMeetUploadFragment;
import cn.elnedor.bottle.ui.luckpan.LuckPanSendFragment;
import cn.elnedor.bottle.ui.pwdgift.PwdGiftFragment;
import cn.elnedor.bottle.ui.question.HisQuestionFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoGiftFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteFragment;
import cn.elnedor.bottle.ui.secretmsg.FriendApplyFragment;
import cn.elnedor.bottle.ui.secretmsg.SecretMsgFragment;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFragment;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.ui.message.FriendsFragment;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.dialog.ChatAllowDialog;
import cn.elnedor.bottle.view.dialog.LoadingDialog;

import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder.NormalChatBaseMessageViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubserver.Db;
import stubserver.StubServer;

/** Conversations and chat (E1-E8). */
public class ChatJobsTest extends ChatTest {

    @Test
    public void e1_conversationList() {
        // the tab opens before the IM's login sync has ended (here: before the IM login, in a fresh process)
        ReflectionHelpers.setField(LoginSyncDataStatusObserver.getInstance(), "status", null);
        // start(false) signs in but leaves the IM logged out, so the loading dialog is the latest
        // dialog when the tab opens.
        MainActivity main = start(false);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof LoadingDialog && spinner.isShowing());
        imLogin();
        waitUntil("the spinner goes with the sync", () -> !spinner.isShowing());
        Db.User other = newUser("老王", 1);
        say(other, me, "早");
        say(her, me, "你好呀");
        RecyclerView list = main.findViewById(R.id.rv_recent);
        // Two senders give two rows; her message came last, so her row is expected on top, and the
        // list texts include an unread count of 1.
        waitUntil("both conversations", () -> list.getChildCount() == 2);
        List<String> shown = texts(list);
        assertEquals("小红", shown.get(0));
        assertTrue(shown.containsAll(List.of("你好呀", "1", "老王", "早")));
        // The tab tagged 1 is the messages tab chosen by start(); its badge counts the unread
        // messages of both conversations, here 1 + 1 = 2.
        View badge = main.findViewById(R.id.tab_main).findViewWithTag(1).findViewById(R.id.custom_tab_notification_mark);
        waitUntil("tab badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((android.widget.TextView) badge).getText().toString());

        Activity chat = openChat(main, "小红");
        waitUntil("her message in the chat", () -> texts(kit(chat).chatView).contains("你好呀"));
        assertEquals("小红", ((ChatSessionFragment) page(chat)).getTitleString());
        // Opening the chat marks her message read; waiting for the IM client to go idle lets that
        // receipt reach the server before its row is checked.
        NIMClient.awaitIdle();
        synchronized (server.db) {
            assertEquals("read", server.db.where("im", m -> m.str("to").equals("" + me.uid()) && m.str("content").equals("你好呀")).get(0).str("status"));
        }

        // A message arriving while the chat is open must still update the conversation list behind
        // it.
        say(her, me, "在吗");
        waitUntil("the list follows", () -> texts(list).contains("在吗"));
        click(main.findViewById(android.R.id.content), R.id.tv_friends);
        assertEquals(FriendsFragment.class, page(next(main)).getClass());
    }

    @Test
    public void e2_chatOneToOne() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        type(chat, "在吗");
        // sent() counts the rows the server stored from me, so this waits until the text has
        // passed through the IM.
        waitUntil("my text on the server", () -> sent(me).size() == 1);
        assertEquals("在吗", sent(me).get(0).str("content"));
        // After one text to her the balance is expected to be 19, one less than the 20 that e6
        // expects after a message to the service account.
        assertEquals(19, me.bean);
        say(her, me, "在的");
        waitUntil("her answer", () -> texts(kit(chat).chatView).containsAll(List.of("你好呀", "在吗", "在的")));

        kit(chat).chatView.getMoreButton().performClick();
        List<String> actions = texts(kit(chat).chatView.getMorePanel());
        // The exact order of the nine actions for a chat with another user; the service chat in e6
        // shows only the first two.
        assertEquals(List.of("相册", "拍摄", "口令礼物", "真心话", "约自拍", "闪图", "幸运转盘", "骰子", "视频"), actions);

        RecyclerView list = kit(chat).chatView.getMessageListView();
        ((NormalChatBaseMessageViewHolder) list.findViewHolderForAdapterPosition(1)).getMessageContainer().performLongClick();
        tapInDialog("删除");
        idle(100);
        // Each remaining message contributes its sender's nickname and its text, so her two
        // messages give four strings.
        assertEquals(List.of("小红", "你好呀", "小红", "在的"), texts(list));
    }

    @Test
    public void e2_morePanelActionsOpenTheirPages() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        // Each action in the map must start the page of that class with her uid as targetUid;
        // getNextStartedActivity consumes the intent, so each pass sees only its own start.
        Map<String, Class<?>> pages = Map.of("口令礼物", PwdGiftFragment.class, "真心话", HisQuestionFragment.class,
                "约自拍", PhotoGiftFragment.class, "闪图", PhotoInviteFragment.class, "幸运转盘", LuckPanSendFragment.class);
        pages.forEach((action, page) -> {
            kit(chat).chatView.getMoreButton().performClick();
            tap(kit(chat).chatView.getMorePanel(), action);
            Intent opened = shadowOf(chat).getNextStartedActivity();
            assertEquals(action, page.getName(), pageName(opened));
            assertEquals(her.uid(), pageArgs(opened).getLong("targetUid"));
        });

        her.blacklist.add(me.uid());
        ((ChatSessionFragment) page(chat)).queryChatStatus();
        idle(300);
        kit(chat).chatView.getMoreButton().performClick();
        assertFalse(texts(kit(chat).chatView.getMorePanel()).contains("闪图"));
        tap(kit(chat).chatView.getMorePanel(), "约自拍");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("对方已将你拉黑"));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void e2_morePanelBeforeTheChatStatusArrives() {
        MainActivity main = start();
        say(her, me, "你好呀");
        RecyclerView list = main.findViewById(R.id.rv_recent);
        waitUntil("the conversation", () -> withText(list, "小红") != null);
        // the server holds the chat status back until the panel has been used
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        StubServer.Handler isAllow = routes.get("/api/user_chat/isAllow");
        CountDownLatch held = new CountDownLatch(1);
        // The wrapper blocks the request until the latch opens, so the chat page has no status yet
        // when the first action is tapped.
        server.on("/api/user_chat/isAllow", r -> {
            held.await();
            return isAllow.handle(r);
        });
        try {
            tap(list, "小红");
            Activity chat = next(main);
            moreAction(chat, "口令礼物");
            // Without a chat status the tap starts no page.
            assertNull(shadowOf(chat).getNextStartedActivity());
            held.countDown();
            waitUntil("chat status", () -> ReflectionHelpers.getField(page(chat), "mChatStatus") != null);
            moreAction(chat, "口令礼物");
            assertEquals(PwdGiftFragment.class.getName(), pageName(shadowOf(chat).getNextStartedActivity()));
        } finally {
            // The latch opens and the original handler is restored even if an assertion fails, so
            // no request stays blocked; a second countDown on an open latch has no effect.
            held.countDown();
            server.on("/api/user_chat/isAllow", isAllow);
        }
    }

    @Test
    public void e2_refusedMessagesGoToTheAppsDialogs() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        // Three refusals in turn: no beans, then a required identity check, then her blacklist.
        // Each is expected to show one of the app's dialogs, and none of the texts reaches the
        // server.
        me.bean = 0;
        type(chat, "在吗");
        waitUntil("recharge dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatAllowDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("去充值"));
        ShadowDialog.getLatestDialog().dismiss();

        me.bean = 20;
        me.put("needIdAuth", true);
        type(chat, "在吗");
        waitUntil("identity dialog", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点击去认证") != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点击去认证");
        // Tapping the dialog's link opens the identity auth page.
        assertEquals(UserIdentityAuthFragment.class, page(next(chat)).getClass());

        me.remove("needIdAuth");
        her.blacklist.add(me.uid());
        type(chat, "在吗");
        waitUntil("refusal", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "对方已将你拉黑") != null);
        // All three attempts were refused, so the server holds no message from me at all.
        assertTrue(sent(me).isEmpty());
    }

    @Test
    public void e3_olderChatPage() throws Exception {
        MainActivity main = start();
        say(her, me, "你好呀");
        // UIJumper opens the older chat page rather than the chat kit one, with the rl_warm tip
        // showing on a first visit.
        UIJumper.startChatting(main, "" + her.uid());
        Activity chat = next(main);
        View root = page(chat).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_warm).getVisibility());
        click(root, R.id.btn_warm_close);
        assertEquals(View.GONE, root.findViewById(R.id.rl_warm).getVisibility());
        waitUntil("history", () -> texts(root).contains("你好呀"));

        first(root, EditText.class).setText("在吗");
        tap(root, "发送");
        waitUntil("text through user_chat/sendTextMsg, then the IM", () -> sent(me).size() == 1);
        assertEquals("在吗", sent(me).get(0).str("content"));

        // The picture's bytes don't matter to the checks; only the image message stored afterwards
        // is checked.
        File picture = new File(chat.getCacheDir(), "p.png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Storage permission is granted ahead, so the album action goes straight to the content
        // picker checked below.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(root, "+");
        tap(root, "相册");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker is answered with RESULT_OK and the file's Uri, as a gallery app would return
        // it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("picture through user_chat/sendPicMsg (7001), then the IM", () -> sent(me).size() == 2);
        assertEquals("image", sent(me).get(1).str("msgType"));

        // the next visit remembers the closed tip
        UIJumper.startChatting(main, "" + her.uid());
        assertEquals(View.GONE, page(next(main)).getView().findViewById(R.id.rl_warm).getVisibility());
    }

    @Test
    public void e3_actionsGatedByTheChatStatus() {
        MainActivity main = start();
        her.blacklist.add(me.uid());
        UIJumper.startChatting(main, "" + her.uid());
        Activity chat = next(main);
        View root = page(chat).getView();
        // The wait lets the chat status, already showing the blacklist, arrive before any action
        // is tapped.
        idle(300);
        tap(root, "+");
        tap(root, "口令礼物");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("对方已将你拉黑"));
        assertNull(shadowOf(chat).getNextStartedActivity());
        first(root, EditText.class).setText("在吗");
        tap(root, "发送");
        idle(300);
        // Sending is gated as well: the typed text never reaches the server.
        assertTrue(sent(me).isEmpty());
    }

    @Test
    public void e4_sendDice() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        kit(chat).chatView.getMoreButton().performClick();
        tap(kit(chat).chatView.getMorePanel(), "骰子");
        RecyclerView list = kit(chat).chatView.getMessageListView();
        // Two items: her greeting and my dice.
        waitUntil("the dice in the chat", () -> list.getAdapter().getItemCount() == 2);
        idle(200);
        // The extra idle lets the list lay out and bind the holder at position 1.
        assertTrue(list.findViewHolderForAdapterPosition(1) instanceof MsgViewHolderDiceSend);
        Db.Row dice = sent(me).get(0);
        assertTrue(dice.str("attach").contains("\"msgType\":8001"));
        NIMClient.awaitIdle();
        // Once the IM settles, the stored dice row carries hasRead 1, read back as a long from its
        // local extension map.
        assertEquals(1L, ((Map<?, ?>) dice.get("localExt")).get("hasRead"));

        kit(chat).chatView.getMoreButton().performClick();
        tap(kit(chat).chatView.getMorePanel(), "骰子");
        // A second dice right after the first is refused with the two-second interval toast, so
        // only one dice is stored.
        assertEquals("发送消息间隔时间不能少于2秒", ShadowToast.getTextOfLatestToast());
        idle(300);
        assertEquals(1, sent(me).size());
    }

    @Test
    public void e6_contactCustomerService() {
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3, false);
        idle(300);
        tap(main.findViewById(R.id.lv), "官方客服");
        Activity chat = next(main);
        assertEquals("官方客服", ((ChatSessionFragment) page(chat)).getTitleString());
        idle(300);
        kit(chat).chatView.getMoreButton().performClick();
        // The service chat's panel offers only the album and the camera.
        assertEquals(List.of("相册", "拍摄"), texts(kit(chat).chatView.getMorePanel()));
        type(chat, "你好，我想咨询");
        waitUntil("the question reaches the service account", () -> sent(me).size() == 1);
        // The question goes to account 10001, and the balance stays 20, unlike the 19 after a text
        // to her in e2.
        assertEquals("10001", sent(me).get(0).str("to"));
        assertEquals(20, me.bean);
    }

    @Test
    public void e6_whileTheImIsOutTheServiceChatOpensAfterTheLogin() {
        MainActivity main = start();
        // With the IM logged out, tapping the service entry shows a waiting toast with the IM
        // status instead of opening the chat.
        NIMClient.getService(AuthService.class).logout();
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3, false);
        idle(300);
        tap(main.findViewById(R.id.lv), "官方客服");
        assertEquals("聊天服务器登陆中（UNLOGIN），请稍候", ShadowToast.getTextOfLatestToast());
        waitUntil("IM back", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        // Two seconds of main-looper time run the delayed work posted on the main thread, after
        // which the chat page is expected to have opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ChatSessionFragment.class, page(next(main)).getClass());
    }

    @Test
    public void e7_openNoticesInChat() {
        MainActivity main = start();
        synchronized (server.db) {
            // Four notice messages of custom types 1030 to 1060 come from her, each with its
            // display text and the ids its tap needs.
            server.db.push(her.uid(), me.uid(), 1030, new Db.Row().set("questionId", her.uid()).set("nickname", "小红").set("toText", "小红给你发了密信"));
            server.db.push(her.uid(), me.uid(), 1040, new Db.Row().set("articleId", 5).set("articleType", 2).set("toText", "小红评论了你的动态"));
            server.db.push(her.uid(), me.uid(), 1050, new Db.Row().set("friendApplyId", 7).set("toText", "小红申请加你为好友"));
            server.db.push(her.uid(), me.uid(), 1060, new Db.Row().set("toText", "喜欢的话给个好评吧"));
        }
        Activity chat = openChat(main, "小红");
        View messages = kit(chat).chatView.getMessageListView();
        waitUntil("the notices", () -> texts(messages).contains("喜欢的话给个好评吧"));
        tap(messages, "小红给你发了密信");
        Intent secret = shadowOf(chat).getNextStartedActivity();
        assertEquals(SecretMsgFragment.class.getName(), pageName(secret));
        assertEquals(her.uid(), pageArgs(secret).getLong("targetUid"));
        tap(messages, "小红评论了你的动态");
        Intent post = shadowOf(chat).getNextStartedActivity();
        assertEquals(FunMeetDetailFragment.class.getName(), pageName(post));
        assertEquals(5, pageArgs(post).getLong("articleId"));
        tap(messages, "小红申请加你为好友");
        Intent apply = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendApplyFragment.class.getName(), pageName(apply));
        // The apply notice passes its friendApplyId 7 on as the targetUid argument.
        assertEquals(7, pageArgs(apply).getLong("targetUid"));
        tap(messages, "喜欢的话给个好评吧");
        Intent store = shadowOf(chat).getNextStartedActivity();
        // The last notice opens a store listing through a market URI aimed at one store app's
        // package.
        assertEquals("market://details?id=cn.elnedor.bottle&th_name=need_comment", store.getDataString());
        assertEquals("com.bbk.appstore", store.getPackage());
    }

    @Test
    public void e8_deleteAnImageWhereAllowed() throws Exception {
        MainActivity main = start();
        Bundle category = new Bundle();
        category.putLong("articleCategoryId", 1);
        category.putString("title", "晒照");
        // as the photo entry of a post category opens the upload page
        UIJumper.openPage(main, FunMeetUploadFragment.class.getName(), category, false, true);
        Activity upload = next(main);
        ViewGroup album = upload.findViewById(R.id.ll_album_container2);
        ((RecyclerView) album.getChildAt(0)).getChildAt(0).findViewById(R.id.iv_album).performClick();
        tapInDialog("拍照");
        takePicture(upload);
        idle(100);
        RecyclerView grid = (RecyclerView) album.getChildAt(0);
        // Two items after the capture: the taken picture and the add cell.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.iv_album).performClick();
        Activity viewer = next(upload);
        // On this upload page the viewer is expected to offer deletion.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_del).getVisibility());
        click(viewer.findViewById(R.id.ll_title), R.id.btn_del);
        tapInDialog("删除");
        assertTrue(viewer.isFinishing());
        // Deleting finishes the viewer, and the grid drops back to its single add cell.
        assertEquals(1, ((RecyclerView) album.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void e2_sendingWhileTheImIsOutLogsItInAgain() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        // With the IM logged out, sending shows the reconnect toast and starts a new login, which
        // the test waits for before sending again.
        NIMClient.getService(AuthService.class).logout();
        type(chat, "在吗");
        idle(100);
        assertEquals("网络重连中，请稍候", ShadowToast.getTextOfLatestToast());
        waitUntil("IM back", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertFalse(me.imToken.isEmpty());
        type(chat, "在吗");
        waitUntil("sent after the login", () -> sent(me).size() == 1);
    }
}
