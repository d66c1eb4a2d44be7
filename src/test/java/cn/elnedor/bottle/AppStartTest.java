/*
 * Checks what application start sets up before each test: the table of custom message types to
 * chat view holders, and the parser and unread observer that serve an IM login made later. The
 * first test logs in and has the server push two custom messages, then reads their parsed
 * attachments and the unread count posted on the EventBus. The second signs in, opens MainActivity
 * and checks that the find tab's title and the me tab's avatar sit below the last view added to
 * the content frame.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.message.SecretMsgAttachment;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderDiceSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderLuckPanResultSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderLuckPanSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoInvit;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPwdGift;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPwdGiftNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderQuestion;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderQuestionNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderSecretMsg;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderSticker;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FindFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Db;

/** BottleApplication.onCreate (run by Robolectric from the manifest before each test) through the library stand-ins. */
public class AppStartTest extends AppTest {
    /**
     * Each UpdateUnreadMsgEvent's count is appended in arrival order while this test object is
     * registered; the test only asks whether some event reported 2.
     */
    private final List<Integer> unread = new ArrayList<>();

    @Subscribe
    public void onEvent(Event.UpdateUnreadMsgEvent event) {
        unread.add(event.unReadCount);
    }

    @Test
    public void appStartRegistersTheCustomMessages() {
        // A non-null WX API shows that start-up reached the point where it is created.
        assertNotNull(BottleApplication.getApp().getWXApi());
        // Map.ofEntries throws on a duplicate key, so each type is listed once; several types
        // share a holder, such as 61 and 7001, and 1030 to 1060.
        Map<Integer, Class<?>> holders = Map.ofEntries(Map.entry(10, MsgViewHolderPwdGift.class),
                Map.entry(11, MsgViewHolderPwdGiftNotification.class), Map.entry(20, MsgViewHolderQuestion.class),
                Map.entry(21, MsgViewHolderQuestionNotification.class), Map.entry(60, MsgViewHolderPhotoInvit.class),
                Map.entry(61, MsgViewHolderPhotoSend.class), Map.entry(62, MsgViewHolderPhotoNotification.class),
                Map.entry(7001, MsgViewHolderPhotoSend.class), Map.entry(8001, MsgViewHolderDiceSend.class),
                Map.entry(8002, MsgViewHolderLuckPanSend.class), Map.entry(8003, MsgViewHolderLuckPanResultSend.class),
                Map.entry(9001, MsgViewHolderSticker.class), Map.entry(1030, MsgViewHolderSecretMsg.class),
                Map.entry(1040, MsgViewHolderSecretMsg.class), Map.entry(1050, MsgViewHolderSecretMsg.class),
                Map.entry(1060, MsgViewHolderSecretMsg.class));
        // The message carries the type, so a failure names the entry that differs.
        holders.forEach((type, holder) -> assertEquals("holder of " + type, holder, ChatKitClient.getCustomViewHolder(type)));

        // the parser and the unread observer registered at the start serve a later login
        Db.User me = newUser("阿明", 1), her = newUser("小红", 2);
        List<IMMessage> received = new ArrayList<>();
        // The observer is registered before login, so no message delivered right after login is
        // missed.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(received::addAll, true);
        // Registered before the pushes so that the unread event they cause is caught; it is
        // unregistered at the end, since endTest only unregisters activities and fragments.
        EventBus.getDefault().register(this);
        // The IM account is the uid as a string and the password is the user's token.
        NIMClient.getService(AuthService.class).login(new LoginInfo("" + me.uid(), me.token()));
        waitUntil("IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        NIMClient.awaitIdle();
        // server.db is shared with the server's threads, so writes take the same lock that newUser
        // uses.
        synchronized (server.db) {
            server.db.push(her.uid(), me.uid(), 60, new Db.Row().set("userPhotoInviteId", 3).set("toText", "小红邀请你自拍"));
            server.db.push(her.uid(), me.uid(), 1050, new Db.Row().set("friendApplyId", 4).set("toText", "小红申请加你为好友"));
        }
        waitUntil("both messages", () -> received.size() == 2);
        // Index 0 is the type-60 push and index 1 the type-1050 push, so this relies on delivery
        // in push order.
        assertEquals(3, ((PhotoAttachment) received.get(0).getAttachment()).getUserPhotoInviteId());
        assertEquals(4, ((SecretMsgAttachment) received.get(1).getAttachment()).getFriendApplyId());
        // Two unread messages from her give a count of 2.
        waitUntil("unread count", () -> unread.contains(2));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void titleAndAvatarBelowTheStatusBarStrip() {
        // The saved login makes MainActivity start as a signed-in user.
        signIn("小雨", 2);
        Activity main = launch(MainActivity.class);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The strip is taken as the last child added to the content frame, drawn over the pages.
        View strip = content.getChildAt(content.getChildCount() - 1);
        View title = withText(tab(main, 2, FindFragment.class).getView(), "发现");
        View avatar = tab(main, 3, OwnerFragment.class).getView().findViewById(R.id.iv_avatar);
        // waitShown advances the clock so layout runs; heights stay 0 until then.
        waitShown("laid out", () -> strip.getHeight() > 0 && avatar.getHeight() > 0);
        int[] stripAt = new int[2];
        strip.getLocationInWindow(stripAt);
        for (View v : List.of(title, avatar)) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // In window coordinates, each view's top must be at or below the strip's bottom edge.
            assertTrue(at[1] >= stripAt[1] + strip.getHeight());
        }
    }
}
