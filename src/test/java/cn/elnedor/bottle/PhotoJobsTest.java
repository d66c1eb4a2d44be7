/*
 * Robolectric tests that drive the app's selfie invitations, selfie answers, locked-photo
 * unlocking, bottle selfie results and flash images through its real screens, with users and
 * payments played by a shared stub server. Each test starts the app, seeds server state with
 * call(...) as the other user's app would, then walks chat, dialog and activity screens with the
 * ChatTest helpers. The test checks the outcome on the UI with toasts, visibility and list counts.
 * It also reads the server's rows, such as the IM messages pushed through pushed and the users'
 * bean and diamond balances. Server reads are synchronized on server.db because the stub server
 * works on it concurrently.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.ui.message.ImagesFragment;
import cn.elnedor.bottle.ui.fragment.WebFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoGiftFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteResultFragment;
import cn.elnedor.bottle.view.dialog.FlashImgGetDialog;

import com.netease.nimlib.sdk.NIMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.List;

import stubserver.Db;
import stubserver.Json;

/** Selfie invitations and photos (G1-G4) and the flash image (E5). */
public class PhotoJobsTest extends ChatTest {

    /**
     * Returns the IM rows sent by the given user whose attach JSON text contains "msgType":
     * followed by the number, so a test can count what a flow pushed by message type; the uid is
     * compared as a string because rows store it as text.
     */
    private List<Db.Row> pushed(Db.User from, int msgType) {
        synchronized (server.db) {
            // The lock keeps the stub server from changing the table while where(...) filters it.
            return server.db.where("im", m -> m.str("from").equals("" + from.uid()) && m.str("attach").contains("\"msgType\":" + msgType));
        }
    }

    @Test
    public void g1_inviteASelfieWithAGift() {
        MainActivity main = start();
        // A greeting from her creates the conversation that openChat looks for by her name.
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        kit(chat).chatView.getMoreButton().performClick();
        tap(kit(chat).chatView.getMorePanel(), "约自拍");
        // The gift picker is the next activity started from the chat after the "约自拍" entry of the
        // more panel is tapped.
        Activity gifts = next(chat);
        assertTrue(page(gifts) instanceof PhotoGiftFragment);
        View root = page(gifts).getView();
        waitUntil("the gifts", () -> withText(root, "蛋糕") != null);
        // Submitting before any gift is picked must be refused with the "请选择要赠送的礼物" toast, and no
        // invite should be pushed yet.
        click(root, R.id.btn_submit);
        assertEquals("请选择要赠送的礼物", ShadowToast.getTextOfLatestToast());

        tap(root, "棒棒糖");
        click(root, R.id.btn_submit);
        waitUntil("invite sent", () -> gifts.isFinishing());
        assertEquals("您已发送邀请", ShadowToast.getTextOfLatestToast());
        // The balance checked after paying for the lollipop gift; the invite is charged as soon as
        // it is sent.
        assertEquals(15, me.bean);
        List<Db.Row> invite = pushed(me, 60);
        assertEquals(1, invite.size());
        assertEquals("" + her.uid(), invite.get(0).str("to"));
        RecyclerView list = kit(chat).chatView.getMessageListView();
        // Two items are expected in the list: her greeting and my own invite message.
        waitUntil("the invite in my chat", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void g1_rulesPageAndShortBeans() {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        kit(chat).chatView.getMoreButton().performClick();
        tap(kit(chat).chatView.getMorePanel(), "约自拍");
        Activity gifts = next(chat);
        // The title-bar menu of the gift page opens the rules page, which loads a server URL
        // carrying my token.
        click(gifts.getWindow().getDecorView(), R.id.btn_title_menu);
        Activity rules = next(gifts);
        assertTrue(page(rules) instanceof WebFragment);
        String url = shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL is passed as the assertion message so a failure shows what was loaded.
        assertTrue(url, url.endsWith("/api/user_photo_invite/play_info?token=" + me.token()));

        // With a single bean the gift cannot be paid, so the server refuses and nothing must be
        // pushed.
        me.bean = 1;
        View root = page(gifts).getView();
        waitUntil("the gifts", () -> withText(root, "棒棒糖") != null);
        tap(root, "棒棒糖");
        click(root, R.id.btn_submit);
        waitUntil("refusal", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pushed(me, 60).isEmpty());
    }

    /** Her invitation to me (she chose the rose), as her app sends it. */
    private void herInvite() throws Exception {
        // Gift id 1 is the rose that openInvite waits to see on the invite page.
        call(her, "/api/user_photo_invite/sendInviteMsg", null, "toUid", "" + me.uid(), "giftId", "1");
    }

    private Activity openInvite(Activity chat) {
        // The invitation arrives asynchronously, so the list is polled before any row is tapped.
        waitUntil("the invitation", () -> kit(chat).chatView.getMessageListView().getAdapter().getItemCount() > 0);
        // A short idle lets the list lay out its rows so tapMessage can find row 0.
        idle(100);
        tapMessage(chat, 0);
        Activity invite = next(chat);
        assertTrue(page(invite) instanceof PhotoInviteFragment);
        // The gift name appearing shows that the invite details have loaded from the server.
        waitUntil("invite detail", () -> texts(page(invite).getView()).contains("玫瑰"));
        return invite;
    }

    @Test
    public void g2_answerASelfieInvitation() throws Exception {
        MainActivity main = start();
        herInvite();
        Activity invite = openInvite(openChat(main, "小红"));
        // Tapping the photo area opens a chooser dialog; "拍照" takes a new picture through
        // takePicture.
        click(page(invite).getView(), R.id.ll_take_photo);
        tapInDialog("拍照");
        takePicture(invite);
        click(page(invite).getView(), 2131297046);
        waitUntil("selfie sent", () -> invite.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Db.Row> photo = pushed(me, 61);
        assertEquals("" + her.uid(), photo.get(0).str("to"));
        assertEquals(2, me.diamond);
    }

    @Test
    public void g2_pickAnEarlierSelfieAndAnswerOnlyOnce() throws Exception {
        MainActivity main = start();
        // A selfie uploaded beforehand gives the "选择已有自拍" grid exactly one entry to pick.
        call(me, "/api/user_photo_invite/uploadPhoto", PICTURE, "fromType", "0");
        herInvite();
        Activity chat = openChat(main, "小红");
        // Round 0 answers the invitation; round 1 reopens the same invitation and tries to answer
        // again, which the server must refuse.
        for (int round = 0; round < 2; round++) {
            Activity invite = openInvite(chat);
            click(page(invite).getView(), 2131297046);
            // Sending with no picture chosen only shows the "请选择上传图片" toast.
            assertEquals("请选择上传图片", ShadowToast.getTextOfLatestToast());
            click(page(invite).getView(), R.id.ll_take_photo);
            // Picking an existing selfie opens my selfie grid; tapping its item returns to the
            // invite page, which is why mine must be finishing.
            tapInDialog("选择已有自拍");
            Activity mine = next(invite);
            RecyclerView grid = page(mine).getView().findViewById(R.id.rv_photos);
            waitUntil("my selfies", () -> grid.getChildCount() == 1);
            grid.getChildAt(0).performClick();
            assertTrue(mine.isFinishing());
            click(page(invite).getView(), 2131297046);
            // Waits for a toast other than the "choose a picture" one, since that toast is still
            // the latest from the click above.
            waitUntil("answer", () -> ShadowToast.shownToastCount() > 0 && !"请选择上传图片".equals(ShadowToast.getTextOfLatestToast()));
            // The first answer succeeds; the second gets "你已发送过自拍照" and pushes nothing.
            assertEquals(round == 0 ? "发送成功" : "你已发送过自拍照", ShadowToast.getTextOfLatestToast());
        }
        // Only one type-61 message exists after both rounds, so the repeated answer was not
        // delivered.
        assertEquals(1, pushed(me, 61).size());
    }

    @Test
    public void g3_unlockALockedPhoto() throws Exception {
        MainActivity main = start();
        call(me, "/api/user_photo_invite/sendInviteMsg", null, "toUid", "" + her.uid(), "giftId", "1");
        Object photo = call(her, "/api/user_photo_invite/uploadPhoto", PICTURE, "fromType", "0");
        String photoId = "" + ((Map<?, ?>) photo).get("id");
        // The invitation id is read from the attach JSON of my type-60 push, the same id her
        // answer must quote.
        Object inviteId = ((Map<?, ?>) Json.read(pushed(me, 60).get(0).str("attach"))).get("userPhotoInviteId");
        // Her photo answer names both the uploaded photo and my invitation.
        call(her, "/api/user_photo_invite/sendPhotoMsg", null, "photoId", photoId, "userPhotoInviteId", "" + inviteId);
        Activity chat = openChat(main, "小红");
        RecyclerView list = kit(chat).chatView.getMessageListView();
        // Two items: my invite at position 0 and her photo at position 1.
        waitUntil("invite and photo", () -> list.getAdapter().getItemCount() == 2);
        idle(100);
        // The photo bubble starts locked, and its lock icon is shown on the thumbnail.
        View lock = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_item_thumb_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());

        tapMessage(chat, 1);
        Activity viewer = next(chat);
        assertTrue(page(viewer) instanceof ImagesFragment);
        // The viewer shows the lock overlay only after a delay, so the main looper is advanced 400
        // ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_lock).getVisibility());
        tap(viewer.findViewById(R.id.ll_lock), "点击解锁");
        waitUntil("paid", () -> viewer.isFinishing());
        // Balance after the gift of the invite and the unlock payment: 20 - 2 - 5 = 13 beans.
        assertEquals(20 - 2 - 5, me.bean);
        assertEquals(1, pushed(me, 62).size());

        // After paying, the viewer closes and the chat is on top again, then a fresh viewer is
        // started showing the photo without its lock.
        assertTrue(page(chat) instanceof ChatSessionFragment);
        Activity unlocked = next(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, unlocked.findViewById(R.id.ll_lock).getVisibility());
        // Closing the unlocked viewer with the title's finish button should leave the chat bubble
        // updated to unlocked.
        click(unlocked.findViewById(R.id.ll_title), R.id.btn_finish);
        assertTrue(unlocked.isFinishing());
        waitUntil("the bubble unlocked", () -> list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.message_item_thumb_lock).getVisibility() == View.GONE);
        // Waits for the IM client's pending work so her message's local extension has been written
        // before it is read.
        NIMClient.awaitIdle();
        // Her copy of the photo message must carry the picUrl of the uploaded photo in its
        // localExt.
        assertEquals(((Map<?, ?>) photo).get("picUrl"), ((Map<?, ?>) pushed(her, 61).get(0).get("localExt")).get("picUrl"));
    }

    @Test
    public void g4_invitationResultsInTheServiceConversation() throws Exception {
        MainActivity main = start();
        // A second user lets the bottle receive two selfie answers.
        Db.User wang = newUser("老王", 1);
        // A type-3 bottle carries the selfie request that the others answer with photos.
        call(me, "/api/bottle/put", null, "type", "3", "msgContent", "来张自拍吧");
        String bottleId;
        // The bottle's id is looked up on the server under the lock, as the put call does not
        // return it here.
        synchronized (server.db) {
            bottleId = "" + server.db.where("bottles", b -> b.num("fromUid") == me.uid()).get(0).num("id");
        }
        // Each of her and the new user uploads a selfie and sends it against the bottle id.
        for (Db.User u : List.of(her, wang)) {
            Object photo = call(u, "/api/user_photo_invite/uploadPhoto", PICTURE, "fromType", "0");
            call(u, "/api/user_photo_invite/sendPhotoMsg", null, "photoId", "" + ((Map<?, ?>) photo).get("id"), "bottleId", bottleId);
        }
        // Bottle answers reach me in the system-messages conversation, one result item per answer.
        Activity chat = openChat(main, "系统消息");
        RecyclerView list = kit(chat).chatView.getMessageListView();
        waitUntil("both results", () -> list.getAdapter().getItemCount() == 2);
        idle(100);
        tapMessage(chat, 0);
        Activity results = next(chat);
        assertTrue(page(results) instanceof PhotoInviteResultFragment);
        RecyclerView grid = results.findViewById(R.id.rv_photos);
        // The result page lists both selfies received for the bottle.
        waitUntil("the selfies of the bottle", () -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick();
        Activity viewer = next(results);
        ViewPager pager = viewer.findViewById(R.id.vp_previews);
        // The preview opens at the first of the two selfies; paging to the second updates the
        // counter to 2/2.
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("收到的自拍"));
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.tv_size)).getText().toString());
        pager.setCurrentItem(1);
        idle(100);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_size)).getText().toString());
        // The bottle is removed because the server lives on and other tests fish bottles from the
        // same sea.
        synchronized (server.db) {
            server.db.t("bottles").removeIf(b -> b.num("fromUid") == me.uid()); // out of the sea the other tests fish in
        }
    }

    @Test
    public void e5_sendAFlashImage() throws Exception {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        kit(chat).chatView.getMoreButton().performClick();
        // The "闪图" entry opens the flash image page, whose photo area offers camera or album.
        tap(kit(chat).chatView.getMorePanel(), "闪图");
        Activity flash = next(chat);
        assertTrue(texts(flash.getWindow().getDecorView()).containsAll(List.of("发送闪图", "选择照片")));
        click(page(flash).getView(), R.id.ll_take_photo);
        tapInDialog("相册");
        // Choosing "相册" starts a picker for a result; the test captures that intent to answer it.
        Intent pick = shadowOf(flash).getNextStartedActivityForResult().intent;
        // The picture is written to a real file in the cache so the page can read it through the
        // returned file Uri.
        File picture = new File(flash.getCacheDir(), "album.png");
        Files.write(picture.toPath(), PICTURE);
        // Delivering RESULT_OK with the file Uri is what the album would return to the flash page.
        shadowOf(flash).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(page(flash).getView(), 2131297046);
        waitUntil("flash image sent", () -> flash.isFinishing());
        List<Db.Row> sent = pushed(me, 7001);
        // The flash image goes out as a type-7001 message addressed to her.
        assertEquals("" + her.uid(), sent.get(0).str("to"));

        RecyclerView list = kit(chat).chatView.getMessageListView();
        waitUntil("the flash image in my chat", () -> list.getAdapter().getItemCount() == 2);
        idle(100);
        // The sender cannot open their own flash image; tapping it only shows "只有对方可查看".
        tapMessage(chat, 1);
        assertEquals("只有对方可查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e5_viewAFlashImageOnce() throws Exception {
        MainActivity main = start();
        // fromType 3 marks the upload as a flash image, then she sends it straight to me with
        // targetUid.
        Object photo = call(her, "/api/user_photo_invite/uploadPhoto", PICTURE, "fromType", "3");
        // Only her flash image is in the conversation, so it is the single item at position 0.
        call(her, "/api/user_photo_invite/sendPhotoMsg", null, "photoId", "" + ((Map<?, ?>) photo).get("id"), "targetUid", "" + me.uid());
        Activity chat = openChat(main, "小红");
        RecyclerView list = kit(chat).chatView.getMessageListView();
        waitUntil("the flash image", () -> list.getAdapter().getItemCount() == 1);
        idle(100);
        // Until viewed, the bubble offers "点击查看".
        assertTrue(texts(list).contains("点击查看"));
        tapMessage(chat, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FlashImgGetDialog);
        // Only a press-down is sent, no release, so the button stays held while the image shows.
        dialog.findViewById(R.id.showImageButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitUntil("the image shows", () -> dialog.findViewById(R.id.flashImage).getVisibility() == View.VISIBLE);
        waitUntil("marked seen", () -> texts(list).contains("已看"));
        // Advancing the looper seven seconds lets the flash image time out and the dialog close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(dialog.isShowing());
        NIMClient.awaitIdle();
        // Viewing writes hasRead = 1 into her message's localExt once the IM client is idle.
        assertEquals(1L, ((Map<?, ?>) pushed(her, 7001).get(0).get("localExt")).get("hasRead"));

        // A second tap on a viewed flash image only toasts "已看过"; the latest dialog is still the
        // first one, so no new dialog opened.
        tapMessage(chat, 0);
        assertEquals("已看过", ShadowToast.getTextOfLatestToast());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
