/*
 * Drives the bottle features through tab 0 of MainActivity: throwing each kind, text-length
 * checks, the city and identity gates, the bean charge, fishing and its refusals, replying,
 * throwing back and answering a selfie request. The compose and fish helpers do the taps and
 * return the latest dialog. Each test reads the result from the server's tables, the user's bean
 * balance, Robolectric's latest toast and dialog, and the next started activity. Each test starts
 * with an empty sea, on top of AppTest's reset of users, IM login and screens.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFaceFragment;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFragment;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.ui.persion.UserInfoFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteFragment;
import cn.elnedor.bottle.view.dialog.BottleAdapterDialog;
import cn.elnedor.bottle.view.dialog.BottleDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Db;

/** Bottles (B1-B6). */
public class BottleJobsTest extends AppTest {

    @Before
    public void emptySea() {
        // The server's threads use the same tables, so every read and write here holds the db
        // lock.
        synchronized (server.db) {
            server.db.t("bottles").clear();
        }
    }

    /**
     * Called again and again inside waitUntil, so each call reads the table anew under the lock.
     */
    private List<Db.Row> bottles(Db.User from) {
        synchronized (server.db) {
            return server.db.where("bottles", b -> b.num("fromUid") == from.uid());
        }
    }

    /** A bottle another user threw earlier. */
    private Db.Row thrown(Db.User from, int type, String text) {
        // The row starts in the sea: pickerUid 0 means no one holds it, and pickedBy is the list
        // of users who already fished it, which b3 fills by hand.
        synchronized (server.db) {
            return server.db.add("bottles", new Db.Row().set("fromUid", from.uid()).set("type", type).set("msgContent", text)
                    .set("createTimeStr", Db.now()).set("pickerUid", 0L).set("replied", false).set("pickedBy", new ArrayList<Long>()));
        }
    }

    /**
     * Any kind of dialog may be the latest, so callers check its class.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog's views are found under its decor view, which click and texts walk.
     */
    private static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /**
     * Advances the main looper's clock by ms, running every delayed post due in that span; the 3 s
     * animations end this way.
     */
    private static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Tab 0: throw, pick the kind, write the text and press 扔出去. */
    private Dialog compose(MainActivity main, int kind, String text) {
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle1);
        Dialog kinds = dialog();
        assertTrue(kinds instanceof BottleAdapterDialog);
        // Kind 1 picks iv_bottle1, 2 picks iv_bottle2, and any other value picks iv_bottle3.
        click(root(kinds), kind == 1 ? R.id.iv_bottle1 : kind == 2 ? R.id.iv_bottle2 : R.id.iv_bottle3);
        // The compose dialog can open only after the kind is checked, as b2 shows when the beans
        // run short, so the test waits for it.
        waitUntil("the compose dialog", () -> dialog() instanceof BottleDialog);
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_content)).setText(text);
        click(root(d), R.id.btn_replay);
        // The dialog is returned whether or not the send closed it, so callers can change the text
        // and press again.
        return d;
    }

    /** Tab 0: fish; the net animation plays for 3 s, then the bottle's dialog opens. */
    private Dialog fish(MainActivity main) {
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle2);
        ImageView anim = main.findViewById(R.id.iv_op_anim);
        // The GIF is set and shown after the tap, so the 3 s are counted only from then.
        waitUntil("the fishing animation", () -> anim.getDrawable() instanceof GifDrawable && anim.getVisibility() == View.VISIBLE);
        passTime(3000);
        assertEquals(View.GONE, anim.getVisibility());
        return dialog();
    }

    /**
     * Same as AppTest.imLogin but without waiting for the IM client to go idle.
     */
    private void imOnline() {
        BottleApplication.getApp().initAllSdk();
        waitUntil("IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
    }

    @Test
    public void b1_throwABottle() {
        Db.User me = signIn("阿海", 2);
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle1);
        // For this user the kinds dialog hides the third kind; it is dismissed so that compose can
        // open it again.
        assertEquals(View.GONE, dialog().findViewById(R.id.ll_bottle3).getVisibility());
        dialog().dismiss();

        Dialog d = compose(main, 1, "今天天气真好");
        // Kind 1 is stored with type 1 and the written text.
        waitUntil("the bottle in the sea", () -> bottles(me).size() == 1);
        assertEquals("今天天气真好", bottles(me).get(0).str("msgContent"));
        assertEquals(1L, bottles(me).get(0).num("type"));
        ImageView anim = main.findViewById(R.id.iv_op_anim);
        waitUntil("the throw animation", () -> anim.getDrawable() instanceof GifDrawable && anim.getVisibility() == View.VISIBLE);
        // By the time the throw animation shows, the compose dialog has closed.
        assertFalse(d.isShowing());
        passTime(3000);
        assertEquals(View.GONE, anim.getVisibility());
    }

    @Test
    public void b1_textMustBe3To120Characters() {
        Db.User me = signIn("阿海", 2);
        MainActivity main = launch(MainActivity.class);
        Dialog d = compose(main, 2, "");
        assertEquals("请输入话题内容", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.edt_content)).setText("你好");
        click(root(d), R.id.btn_replay);
        assertEquals("至少输入3个字", ShadowToast.getTextOfLatestToast());
        // 300 ms lets any request run; the dialog stays open and nothing is stored for a
        // two-character text.
        idle(300);
        assertTrue(d.isShowing());
        assertTrue(bottles(me).isEmpty());

        ((EditText) d.findViewById(R.id.edt_content)).setText("好".repeat(120));
        click(root(d), R.id.btn_throw);
        waitUntil("the 120-character bottle", () -> bottles(me).size() == 1);
    }

    @Test
    public void b1_missingCityAndIdentityOpenTheirPages() {
        Db.User me = signIn("阿海", 2);
        // The change is made in the server's record, so the app learns it when it checks with the
        // server.
        me.set("cityId", 0);
        MainActivity main = launch(MainActivity.class);
        Dialog d = compose(main, 1, "今天天气真好");
        waitUntil("the city dialog", () -> dialog() instanceof ConfirmDialog);
        assertTrue(texts(root(dialog())).contains("请先完善城市信息"));
        click(root(dialog()), R.id.btn_ok);
        // next opens the activity MainActivity asked for, and page gives the fragment it holds.
        assertEquals(UserInfoFragment.class, page(next(main)).getClass());

        // The compose dialog stays open after each gate, so the same dialog is sent again once the
        // record changes.
        me.set("cityId", 330100).put("needIdAuth", true);
        assertTrue(d.isShowing());
        click(root(d), R.id.btn_replay);
        waitUntil("the identity dialog", () -> dialog() instanceof ConfirmDialog && dialog().isShowing());
        assertTrue(texts(root(dialog())).contains("点击去认证"));
        click(root(dialog()), R.id.btn_ok);
        assertEquals(UserIdentityAuthFragment.class, page(next(main)).getClass());

        // With an ID number on record, the next send asks for face verification instead.
        me.set("cartNo", "330100199001011234");
        click(root(d), R.id.btn_replay);
        waitUntil("the face dialog", () -> dialog() instanceof ConfirmDialog && dialog().isShowing());
        click(root(dialog()), R.id.btn_ok);
        assertEquals(UserIdentityAuthFaceFragment.class, page(next(main)).getClass());
        // None of the three sends stored a bottle.
        assertTrue(bottles(me).isEmpty());
    }

    @Test
    public void b2_throwASelfieRequestBottle() {
        Db.User me = signIn("阿强", 1);
        MainActivity main = launch(MainActivity.class);
        Dialog d = compose(main, 3, "来张自拍看看");
        waitUntil("the price", () -> dialog() instanceof ConfirmDialog);
        assertTrue(texts(root(dialog())).contains("扔一次邀请自拍瓶需支付6暖豆（24小时内未收到两张自拍照则退回）"));
        click(root(dialog()), R.id.btn_ok);
        waitUntil("the selfie bottle in the sea", () -> bottles(me).size() == 1);
        assertEquals(3L, bottles(me).get(0).num("type"));
        // The server took the 6-bean price when the bottle was stored, leaving 14.
        assertEquals(14, me.bean);
        waitUntil("the compose dialog closes", () -> !d.isShowing());
    }

    @Test
    public void b2_shortOfBeansTheKindIsRefused() {
        Db.User me = signIn("阿强", 1);
        // 5 beans is below the 6-bean price of the third kind.
        me.bean = 5;
        MainActivity main = launch(MainActivity.class);
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle1);
        Dialog kinds = dialog();
        click(root(kinds), R.id.iv_bottle3);
        // The kinds dialog closes on the server's answer, no compose dialog opens and the balance
        // stays 5.
        waitUntil("the answer", () -> !kinds.isShowing());
        assertEquals("暖豆不足，请充值", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog() instanceof BottleDialog);
        assertEquals(5, me.bean);
    }

    @Test
    public void b3_fishABottle() {
        Db.User her = newUser("小鱼", 2);
        her.set("city", "厦门");
        Db.Row b = thrown(her, 1, "有人在吗");
        Db.User me = signIn("阿海", 1);
        // My own bottle is also in the sea, yet fishing must return hers.
        thrown(me, 1, "我自己的瓶子");
        MainActivity main = launch(MainActivity.class);
        Dialog d = fish(main);
        assertTrue(d instanceof BottleDialog && d.isShowing());
        List<String> shown = texts(root(d));
        assertTrue(shown.toString(), shown.containsAll(List.of("小鱼", "厦门", "有人在吗", "回复")));
        // Fishing makes the server record me as the bottle's holder.
        assertEquals(me.uid(), b.num("pickerUid"));
    }

    @Test
    public void b3_emptySeaAlreadyPickedAndNoChancesLeft() {
        Db.User me = signIn("阿海", 1);
        MainActivity main = launch(MainActivity.class);
        // The sea is empty (emptySea), so after the net animation the toast reports nothing
        // caught.
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle2);
        ImageView anim = main.findViewById(R.id.iv_op_anim);
        waitUntil("the empty net", () -> anim.getDrawable() instanceof GifDrawable);
        passTime(3000);
        assertEquals("什么也没捞到", ShadowToast.getTextOfLatestToast());

        Db.Row b = thrown(newUser("小鱼", 2), 1, "有人在吗");
        ((List<Long>) b.get("pickedBy")).add(me.uid());
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle2);
        waitUntil("the star toast", () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("海里的瓶子你都捞过啦，过会儿再来吧"));

        synchronized (server.db) {
            // Ten take records dated today use up the day's chances.
            for (int i = 0; i < 10; i++) server.db.add("bottleTakes", new Db.Row().set("uid", me.uid()).set("day", LocalDate.now().toString()));
        }
        click(main.findViewById(R.id.vp_main), R.id.bottle_bottle2);
        waitUntil("no chances left", () -> "今天的捞瓶次数已用完，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog() instanceof BottleDialog);
    }

    @Test
    public void b4_replyToABottle() {
        Db.User her = newUser("小鱼", 2);
        Db.Row b = thrown(her, 2, "有人陪我聊天吗");
        Db.User me = signIn("阿海", 1);
        // The IM is online before the reply, so the chat page can open at once.
        imOnline();
        MainActivity main = launch(MainActivity.class);
        Dialog d = fish(main);
        click(root(d), R.id.btn_replay);
        // The chat page is started after an asynchronous step, so the test waits for it.
        waitUntil("the chat page", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity chat = next(main);
        assertEquals(ChatSessionFragment.class, page(chat).getClass());
        assertEquals(her.uid(), page(chat).getArguments().getLong("targetUid"));
        assertFalse(d.isShowing());
        // Replying marks the bottle, and the server holds exactly one IM record of the bottle's
        // text sent from her to me.
        assertEquals(true, b.get("replied"));
        synchronized (server.db) {
            assertEquals(1, server.db.where("im", m -> m.str("from").equals("" + her.uid()) && m.str("to").equals("" + me.uid())
                    && m.str("content").equals("有人陪我聊天吗")).size());
        }
    }

    @Test
    public void b4_whileTheImIsOutTheReplyWaits() {
        Db.User her = newUser("小鱼", 2);
        thrown(her, 1, "有人陪我聊天吗");
        // No IM login here, so the reply finds the IM still out.
        signIn("阿海", 1);
        MainActivity main = launch(MainActivity.class);
        Dialog d = fish(main);
        click(root(d), R.id.btn_replay);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("聊天服务器登陆中"));
        idle(300);
        // The wait runs on the looper clock: 300 ms of real time start nothing, and only after the
        // clock moves 2 s does the chat page open.
        assertNull(shadowOf(main).peekNextStartedActivity());
        passTime(2000);
        waitUntil("the chat page after the wait", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ChatSessionFragment.class, page(next(main)).getClass());
    }

    @Test
    public void b5_throwABottleBack() {
        Db.User her = newUser("小鱼", 2);
        Db.Row b = thrown(her, 1, "有人在吗");
        Db.User me = signIn("阿海", 1);
        MainActivity main = launch(MainActivity.class);
        Dialog d = fish(main);
        assertEquals(me.uid(), b.num("pickerUid"));
        click(root(d), R.id.btn_throw);
        assertFalse(d.isShowing());
        ImageView anim = main.findViewById(R.id.iv_op_anim);
        // pickerUid back at 0 means the bottle is in the sea again.
        waitUntil("back in the sea", () -> b.num("pickerUid") == 0);
        waitUntil("the throw animation", () -> anim.getDrawable() instanceof GifDrawable && anim.getVisibility() == View.VISIBLE);
        passTime(3000);
        assertEquals(View.GONE, anim.getVisibility());
        // Throwing back opens no new bottle dialog.
        assertFalse(dialog() instanceof BottleDialog && dialog().isShowing());
    }

    @Test
    public void b6_answerASelfieRequestBottle() throws Exception {
        Db.User him = newUser("阿强", 1);
        Db.Row b = thrown(him, 3, "来张自拍看看");
        Db.User me = signIn("小鱼", 2);
        MainActivity main = launch(MainActivity.class);
        Dialog d = fish(main);
        assertTrue(texts(root(d)).contains("去自拍得奖励"));
        click(root(d), R.id.btn_replay);
        // The reply on a selfie-request bottle opens the photo page, not a chat.
        Activity take = next(main);
        assertEquals(PhotoInviteFragment.class, page(take).getClass());
        View screen = page(take).getView();
        waitUntil("the request's text", () -> texts(screen).contains("自拍要求：来张自拍看看"));

        // FileProvider keeps the roots it found first; each Robolectric test has its own files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // With both permissions granted, the tap goes straight to the camera intent.
        shadowOf(take.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(screen, R.id.ll_take_photo);
        // The camera intent is started for a result, and its EXTRA_OUTPUT URI names the file the
        // app expects.
        Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where the URI points, with a 40 by 40 JPEG at quality 90 standing
        // in for the camera's shot.
        File shot = new File(take.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, so the app must read the file it named itself.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        click(screen, R.id.btn_photo_invite_submit);
        // The page finishes only after the photo is compressed, uploaded and the message sent.
        waitUntil("compressed, uploaded and sent", take::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        synchronized (server.db) {
            List<Db.Row> toHim = server.db.where("im", m -> m.str("from").equals("10000") && m.str("to").equals("" + him.uid()));
            assertEquals(1, toHim.size());
            // Exactly one IM record goes to him from sender 10000, and its attachment has msgType
            // 61, the type AppStartTest maps to MsgViewHolderPhotoSend.
            assertTrue(toHim.get(0).str("attach").contains("\"msgType\":61"));
            // One selfie photo is stored for me.
            assertEquals(1, server.db.where("photos", p -> p.num("uid") == me.uid() && "selfie".equals(p.str("kind"))).size());
        }
        assertFalse(d.isShowing());
        // Answering releases the bottle: pickerUid is 0 again and the dialog is closed.
        assertEquals(0, b.num("pickerUid"));
    }
}
