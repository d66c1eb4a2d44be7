/*
 * Robolectric tests for the "me" tab and the pages it leads to: profile, album, wallet, VIP,
 * income, red packets, records, settings and about. Each test signs in a user, sometimes seeds
 * server.db rows or balances directly, and launches MainActivity. It then walks the pages with
 * next() on each started activity and asserts on texts, toasts, stored preferences and server
 * rows. Helpers shared across tests build the paths: owner, openRow, settings, albumEditor and
 * pick. Others build inputs: image, bigImage, bill and drag. Writes to the db are done under its
 * lock, though some reads and row updates here are not.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.db.AppDatabase;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.ModuleActivity;
import cn.elnedor.bottle.ui.fragment.WebFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.ui.persion.VipCenterFragment;
import cn.elnedor.bottle.utils.SDCardUtils;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.SwitchButton;
import cn.elnedor.bottle.view.adapter.PhotoAdapter;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import com.netease.nim.uikit.bottle.config.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** My page, wallet, VIP, records, settings (L1-L11). */
public class MineJobsTest extends AppTest {

    /** MainActivity with its "me" tab shown. */
    private OwnerFragment owner(Activity main) {
        // The "me" tab sits at index 3 of MainActivity's tabs.
        return tab(main, 3, OwnerFragment.class);
    }

    /** The page (ModuleActivity) that the row opens. */
    private Activity openRow(String row) {
        // Launches the main page, waits until the row list has loaded the label, taps it, and
        // returns the ModuleActivity that the tap started.
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        waitUntil("rows", () -> texts(owner.getView()).contains(row));
        tapRow(owner.getView().findViewById(R.id.lv), row);
        return next(main);
    }

    @Test
    public void l1_myPage() {
        Db.User me = signIn("小雨", 2);
        me.bean = 120;
        me.diamond = 30;
        synchronized (server.db) {
            server.db.add("secretMsgs", new Db.Row().set("toUid", me.uid()).set("read", 0));
        }
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        waitUntil("wallet and badge", () -> texts(owner.getView()).containsAll(List.of("120 暖豆", "30 钻石", "0 个", "1")));
        assertTrue(texts(owner.getView()).containsAll(List.of("小雨", "杭州", "我的收益", "我回答的", "官方客服")));
    }

    @Test
    public void l1_menAskInsteadOfIncome() {
        signIn("阿明", 1);
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        waitUntil("rows", () -> texts(owner.getView()).contains("我提问的"));
        assertFalse(texts(owner.getView()).contains("我的收益"));
        assertFalse(texts(owner.getView()).contains("我回答的"));
    }

    @Test
    public void l2_editProfile() throws Exception {
        Db.User me = signIn("小雨", 2);
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        click(owner.getView(), R.id.iv_avatar);
        Activity info = next(main);
        // nickname
        click(info.getWindow().getDecorView(), R.id.tv_nickname);
        Activity edit = next(info);
        ((EditText) edit.findViewById(R.id.edt_nickname)).setText("小雪");
        click(edit.getWindow().getDecorView(), R.id.btn_title_menu);
        waitUntil("nickname saved", () -> edit.isFinishing());
        assertEquals("小雪", me.nick());
        waitUntil("my page", () -> texts(owner.getView()).contains("小雪"));
        // signature
        click(info.getWindow().getDecorView(), R.id.tv_signature);
        Activity sign = next(info);
        EditText edt = sign.findViewById(R.id.edt_signature);
        edt.setText("今天天气不错");
        click(sign.getWindow().getDecorView(), R.id.btn_title_menu);
        waitUntil("signature saved", () -> sign.isFinishing());
        assertEquals("今天天气不错", me.str("signature"));
        waitUntil("my info follows", () -> texts(info.getWindow().getDecorView()).containsAll(List.of("小雪", "今天天气不错")));
        // city
        click(info.getWindow().getDecorView(), R.id.tv_addr);
        // The city picker opens as a dialog. Its province and city wheels are dragged 3 rows and 1
        // row before OK is pressed.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        drag(dialog.findViewById(R.id.wv_pro), 3);
        drag(dialog.findViewById(R.id.wv_city), 1);
        click(dialog, R.id.tv_ok);
        // 440300 is the id the city wheel gives after those drags. The page must show 深圳 for it.
        waitUntil("city saved", () -> me.num("cityId") == 440300);
        assertEquals("小雪", me.nick());
        assertEquals("今天天气不错", me.str("signature"));
        waitUntil("my info", () -> texts(info.getWindow().getDecorView()).containsAll(List.of("小雪", "今天天气不错", "深圳")));
        waitUntil("my page", () -> texts(owner.getView()).contains("深圳"));
        // avatar: from the album, then the crop page
        click(info.getWindow().getDecorView(), R.id.iv_avatar);
        idle(100);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_dialog), "相册");
        idle(100);
        // The album choice starts a picker for a result. The test answers it with a file Uri of a
        // generated image.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File img = image(info);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle(300);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop request carries an output Uri. The test writes the cropped file itself under
        // that Uri's last segment in the external files dir, then reports success, so the upload
        // finds a real file.
        Uri out = crop.intent.getParcelableExtra("output"); // external_files/<name>
        Files.copy(img.toPath(), new File(info.getExternalFilesDir(null), out.getLastPathSegment()).toPath());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // A successful upload leaves headUrl pointing under the server's /files/ path.
        waitUntil("avatar uploaded", () -> me.str("headUrl").startsWith(server.base + "/files/"));
    }

    /** A small picture file, as a gallery would give. */
    static File image(Activity a) throws Exception {
        // An 8x8 PNG in the cache dir. The nanoTime suffix keeps the names of several calls in one
        // test apart.
        File f = new File(a.getCacheDir(), "picked" + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void l2_emptyNicknameRefusedSignatureCappedAt24() {
        Db.User me = signIn("小雨", 2);
        Activity main = launch(MainActivity.class);
        click(owner(main).getView(), R.id.iv_avatar);
        Activity info = next(main);
        click(info.getWindow().getDecorView(), R.id.tv_nickname);
        Activity edit = next(info);
        click(edit.getWindow().getDecorView(), R.id.iv_del);
        click(edit.getWindow().getDecorView(), R.id.btn_title_menu);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        click(info.getWindow().getDecorView(), R.id.tv_signature);
        Activity sign = next(info);
        ((EditText) sign.findViewById(R.id.edt_signature)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
        assertTrue(texts(sign.getWindow().getDecorView()).contains("24/24"));
        click(sign.getWindow().getDecorView(), R.id.btn_title_menu);
        waitUntil("signature saved", () -> sign.isFinishing());
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四", me.str("signature"));
        assertEquals("小雨", me.nick());
    }

    @Test
    public void l3_manageAlbum() throws Exception {
        Db.User me = signIn("小雨", 2);
        Db.Row old = oldPhoto(me);
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        click(owner.getView(), R.id.iv_avatar);
        Activity info = next(main);
        Activity edit = albumEditor(info);
        View root = edit.getWindow().getDecorView();
        // The first child of the first album container is the public album's RecyclerView. The add
        // tile and the delete icons are found inside it.
        RecyclerView pub = (RecyclerView) ((ViewGroup) edit.findViewById(R.id.ll_album_container1)).getChildAt(0);
        // add two public photos from the gallery, one by one: one under Luban's 100 KB, one over
        for (File picture : new File[]{image(edit), bigImage(edit)}) {
            // The count is taken again on each pass, so each upload must add exactly one row.
            int before = myPhotos(me).size();
            pick(edit, pub, picture);
            waitUntil("photo uploaded", () -> myPhotos(me).size() == before + 1);
            // An item with id 0 and a local path is a preview not yet replaced by the stored
            // photo. Waiting until none is left keeps the next pick from racing the previous
            // upload.
            waitUntil("the page has the stored photo", () -> ((PhotoAdapter) pub.getAdapter()).getData().stream()
                    .noneMatch(p -> p.getId() == 0 && p.getLocalPath() != null));
        }
        // remove the old one, then finish editing
        click(pub.getChildAt(0), R.id.iv_del);
        click(root, R.id.btn_title_menu); // 完成
        // Compares the same Row object that oldPhoto added, so it passes once that row leaves the
        // photos table.
        waitUntil("old photo removed", () -> !server.db.t("photos").contains(old));
        idle(500);
        // The 500 ms idle gives any late or repeated upload time to land before the exact count of
        // 2 (the two new photos, with the old one gone).
        assertEquals(2, myPhotos(me).size());
        waitShown("my info shows the two", () -> info.findViewById(R.id.iv_album2).getVisibility() == View.VISIBLE
                && info.findViewById(R.id.iv_album3).getVisibility() != View.VISIBLE);
    }

    @Test
    public void l3_finishBeforeTheUploadAnswersStoresThePhotoOnce() throws Exception {
        Db.User me = signIn("小雨", 2);
        oldPhoto(me);
        Activity main = launch(MainActivity.class);
        click(owner(main).getView(), R.id.iv_avatar);
        Activity edit = albumEditor(next(main));
        RecyclerView pub = (RecyclerView) ((ViewGroup) edit.findViewById(R.id.ll_album_container1)).getChildAt(0);
        pick(edit, pub, image(edit));
        // one main-thread task at a time, so that 完成 comes right after the preview, before the upload answers
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 10-second wall-clock limit, checked on each step, so a preview that never appears
        // fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 10_000;
        while (((PhotoAdapter) pub.getAdapter()).getData().stream().noneMatch(p -> p.getId() == 0 && p.getLocalPath() != null)) {
            assertTrue("the preview", System.currentTimeMillis() < end);
            // When the main looper is empty, a 5 ms sleep lets background threads post their
            // results. Otherwise exactly one task runs, so no later task gets ahead of the finish
            // tap.
            if (looper.isIdle()) Thread.sleep(5);
            else looper.runOneTask();
        }
        click(edit.getWindow().getDecorView(), R.id.btn_title_menu); // 完成
        waitUntil("photo uploaded", () -> myPhotos(me).size() > 1);
        idle(500);
        assertEquals(2, myPhotos(me).size());
    }

    private Db.Row oldPhoto(Db.User me) {
        // Type 1 matches the filter in myPhotos, so the seeded photo counts among my photos until
        // it is deleted.
        synchronized (server.db) {
            return server.db.add("photos", new Db.Row().set("uid", me.uid()).set("kind", "album").set("type", 1).set("picUrl", server.base + "/files/old.png"));
        }
    }

    /** The album editor, opened from my info's album and switched to 编辑. */
    private Activity albumEditor(Activity info) {
        // Waits for my info's first album tile, opens the album page, waits for its containers and
        // switches it to edit mode. Storage permission is granted only after the switch.
        waitUntil("album shown", () -> info.findViewById(R.id.iv_album1).getVisibility() == View.VISIBLE);
        click(info.getWindow().getDecorView(), R.id.iv_album1);
        Activity edit = next(info);
        waitUntil("albums", () -> ((ViewGroup) edit.findViewById(R.id.ll_album_container1)).getChildCount() > 0);
        click(edit.getWindow().getDecorView(), R.id.btn_title_menu); // 编辑
        idle(100);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return edit;
    }

    /** The add tile, 从相册选择, and the gallery's answer with the picture. */
    private void pick(Activity edit, RecyclerView album, File picture) {
        // The add tile is the last child only once every adapter item is bound as a child. That is
        // why the two counts must match before tapping.
        waitShown("the add tile", () -> album.getChildCount() == album.getAdapter().getItemCount());
        // The last tile is the add tile; tapping it opens the menu that offers the gallery.
        click(album.getChildAt(album.getChildCount() - 1), R.id.iv_album);
        idle(100);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_dialog), "从相册选择");
        idle(100);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Lists my type-1 photos on the server, read under the db lock.
     */
    private List<Db.Row> myPhotos(Db.User me) {
        synchronized (server.db) {
            return server.db.where("photos", p -> p.num("uid") == me.uid() && p.num("type") == 1);
        }
    }

    /** A picture over Luban's 100 KB. */
    private static File bigImage(Activity a) throws Exception {
        // Random opaque pixels from a fixed seed give the same file on every run. OR-ing with
        // 0xff000000 forces full alpha. Noise compresses poorly, so the 256x256 PNG stays near its
        // 262144 raw bytes and above the 102400 asserted below.
        File f = new File(a.getCacheDir(), "big" + System.nanoTime() + ".png");
        Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) b.setPixel(x, y, random.nextInt() | 0xff000000);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(f.length() > 100 * 1024);
        return f;
    }

    /** Taps the product until the pay types have loaded and its dialog opens, then picks the pay type. */
    private void pay(Activity page, String product, String payType) {
        // A tap before the pay types have loaded opens no dialog. The product is therefore tapped
        // again on each poll, with the looper idled each time, until a dialog is showing.
        waitUntil("pay types", () -> {
            tapRow(page.findViewById(R.id.lv), product);
            ShadowLooper.idleMainLooper();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_dialog), payType);
    }

    @Test
    public void l4_rechargeBeansStaysUnpaid() {
        Db.User me = signIn("阿明", 1);
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        waitUntil("rows", () -> texts(owner.getView()).contains("我的暖豆"));
        tapRow(owner.getView().findViewById(R.id.lv), "我的暖豆");
        ActivityController<ModuleActivity> c = keep(Robolectric.buildActivity(ModuleActivity.class, shadowOf(main).getNextStartedActivity())).setup();
        Activity gold = c.get();
        View root = gold.getWindow().getDecorView();
        waitUntil("products and balance", () -> texts(root).containsAll(List.of("20", "300+30暖豆")));
        // The three products on the page are also stored in the local database.
        assertEquals(3, AppDatabase.getInstance().findAll(Product.class).size());
        pay(gold, "300+30暖豆", "支付宝");
        waitUntil("Alipay answered", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The newest order is the last row in the orders table.
        Db.Row order = server.db.t("orders").get(server.db.t("orders").size() - 1);
        assertEquals(2, order.num("productId"));
        assertEquals(20, me.bean);
        // the payment side marks the order paid; back on the page the balance follows
        order.set("paid", true);
        c.pause().resume();
        waitUntil("balance credited", () -> texts(root).contains("350"));
        assertEquals(350, me.bean);
    }

    @Test
    public void l4_otherPayTypesOpenTheSchemeUrl() {
        signIn("阿明", 1);
        Activity gold = openRow("我的暖豆");
        waitUntil("products", () -> texts(gold.getWindow().getDecorView()).contains("60+6暖豆"));
        pay(gold, "60+6暖豆", "微信支付");
        waitUntil("browser", () -> shadowOf(gold).peekNextStartedActivity() != null);
        Db.Row order = server.db.t("orders").get(server.db.t("orders").size() - 1);
        assertEquals(server.base + "/web/pay.html?order=" + order.num("id"), shadowOf(gold).getNextStartedActivity().getDataString());
        assertEquals(1, order.num("payType"));
    }

    @Test
    public void l5_buyVipStaysUnpaid() {
        Db.User me = signIn("阿明", 1);
        Activity main = launch(MainActivity.class);
        UIJumper.openPage(main, VipCenterFragment.class.getName());
        Activity vip = next(main);
        View root = vip.getWindow().getDecorView();
        waitUntil("products and privileges", () -> texts(root).containsAll(List.of("3个月", "￥78", "专属身份标识")));
        pay(vip, "3个月", "支付宝");
        waitUntil("Alipay answered", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        Db.Row order = server.db.t("orders").get(server.db.t("orders").size() - 1);
        assertEquals("vip", order.str("kind"));
        assertEquals(0, me.num("vip"));
        // once paid, the wallet the my page fetches carries the VIP end date the page shows
        order.set("paid", true);
        // Shows the "me" tab again, which starts the wallet fetch that carries the VIP end date.
        owner(main);
        waitUntil("vip credited", () -> UserDM.getInstance().getLoginUser().getVipEndDate().length() > 0);
        UIJumper.openPage(main, VipCenterFragment.class.getName());
        Activity again = next(main);
        // LocalDate.toString gives year-month-day, which the page is expected to match inside its
        // brackets.
        assertEquals("(到期时间" + LocalDate.now().plusMonths(3) + ")", ((TextView) again.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void l6_incomeAndExchange() {
        Db.User me = signIn("小雨", 2);
        me.diamond = 250;
        me.verified = true;
        Activity income = openRow("我的收益");
        View root = income.getWindow().getDecorView();
        waitUntil("balance", () -> texts(root).contains("250"));
        click(root, R.id.tv_request);
        waitUntil("exchanged", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换成功"));
        assertTrue(texts(root).contains("50"));
        assertEquals(50, me.diamond);
        assertEquals("2元红包", server.db.where("redpacks", p -> p.num("uid") == me.uid()).get(0).str("title"));
    }

    @Test
    public void l6_exchangeBranchesAndRulePages() {
        Db.User me = signIn("小雨", 2);
        me.diamond = 250;
        Activity income = openRow("我的收益");
        View root = income.getWindow().getDecorView();
        click(root, R.id.tv_request); // 5001: the real-name page first
        waitUntil("real-name page", () -> shadowOf(income).peekNextStartedActivity() != null);
        assertEquals(List.of("实名认证", server.base + "/web/idcard.html"), web(next(income)));
        me.verified = true;
        me.diamond = 99;
        click(root, R.id.tv_request);
        waitUntil("refused", () -> "钻石不足100，无法兑换".equals(ShadowToast.getTextOfLatestToast()));
        click(root, R.id.tv_check_exchange);
        assertEquals("兑换规则", web(next(income)).get(0));
        click(root, R.id.ll_menu1);
        // This address uses a fixed host rather than server.base.
        assertEquals("http://api.app.example/web/html/strategy.html", web(next(income)).get(1));
    }

    @Test
    public void l7_redPackets() {
        Db.User me = signIn("小雨", 2);
        synchronized (server.db) {
            server.db.add("redpacks", new Db.Row().set("uid", me.uid()).set("status", 0).set("title", "2元红包").set("takeType", 2).set("password", "rp7"));
            server.db.add("redpacks", new Db.Row().set("uid", me.uid()).set("status", 1).set("title", "1元红包").set("takeType", 2)
                    .set("takeTimeStr", "2024-05-01 10:00").set("password", "rp6"));
        }
        Activity red = openRow("我的红包");
        View root = red.getWindow().getDecorView();
        waitUntil("waiting tab", () -> texts(root).containsAll(List.of("2元红包", "rp7")));
        tap(root, "rp7");
        assertEquals("rp7", ((ClipboardManager) red.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        List<String> page = web(next(red));
        assertEquals("红包提现", page.get(0));
        assertTrue(page.get(1).contains("password=rp7&token=" + me.token()));
        ((SmartTabLayout) red.findViewById(R.id.tab_red)).getTabAt(1).performClick();
        waitUntil("received tab", () -> texts(root).contains("领取时间：2024-05-01 10:00"));
    }

    @Test
    public void l8_billRecords() {
        Db.User me = signIn("阿明", 1);
        synchronized (server.db) {
            for (int i = 1; i <= 12; i++) bill(me, 1, "充值" + i, i * 10);
        }
        Activity main = launch(MainActivity.class);
        OwnerFragment owner = owner(main);
        waitUntil("rows", () -> texts(owner.getView()).contains("我的暖豆"));
        tapRow(owner.getView().findViewById(R.id.lv), "我的暖豆");
        Activity gold = next(main);
        click(gold.getWindow().getDecorView(), R.id.btn_title_menu); // 明细
        Activity records = next(gold);
        RecyclerView lv = records.findViewById(R.id.lv);
        waitUntil("newest first", () -> lv.getChildCount() > 0 && texts(lv.getChildAt(0)).contains("+120暖豆"));
        // swipe the newest row left and tap 删除
        View row = lv.getChildAt(0);
        // Touches run along the vertical middle of the top row. w is the list's width, so the
        // swipe starts 10 px in from its right edge.
        float y = row.getTop() + row.getHeight() / 2f, w = lv.getWidth();
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        // Ten moves of 40 px, 20 ms apart, carry the finger from w-10 to w-410. The UP below ends
        // the swipe at that point.
        for (int i = 1; i <= 10; i++) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w - 10 - i * 40, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w - 410, y, 0));
        // Lets the swiped row settle open before the tap.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A separate tap, 500 ms later, near the right edge where the swipe has uncovered the
        // delete action.
        lv.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, w - 20, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, w - 20, y, 0));
        waitUntil("bill removed", () -> server.db.where("bills", b -> b.num("uid") == me.uid()).size() == 11);
        waitUntil("row gone", () -> texts(lv.getChildAt(0)).contains("+110暖豆"));
    }

    @Test
    public void l8_incomeRecordsInDiamondsAndPaged() {
        Db.User me = signIn("小雨", 2);
        synchronized (server.db) {
            bill(me, 3, "领取红包", 200);
            for (int i = 1; i <= 12; i++) bill(me, 2, "聊天收益" + i, i);
        }
        Activity income = openRow("我的收益");
        click(income.getWindow().getDecorView(), R.id.btn_title_menu); // 更多
        idle(100);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_dialog), "兑换记录");
        Activity received = next(income);
        // The page opened from the exchange-records menu item is expected to be titled with the
        // receive-records heading and to list the 200-diamond bill.
        waitUntil("receive records", () -> texts(received.getWindow().getDecorView()).containsAll(List.of("领取记录", "200钻石")));
        click(income.getWindow().getDecorView(), R.id.btn_title_menu);
        idle(100);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_dialog), "收益明细");
        Activity earned = next(income);
        RecyclerView lv = earned.findViewById(R.id.lv);
        waitUntil("first page", () -> texts(earned.getWindow().getDecorView()).containsAll(List.of("收益明细", "12钻石")));
        lv.scrollToPosition(10);
        waitUntil("second page", () -> lv.getAdapter().getItemCount() >= 12);
    }

    /** The settings page, from the gear of my page. */
    private Activity settings() {
        Activity main = launch(MainActivity.class);
        // The gear icon on my page starts the settings page, which is returned.
        click(owner(main).getView(), R.id.iv_setting);
        return next(main);
    }

    @Test
    public void l9_notificationSettings() {
        signIn("阿明", 1);
        Activity setting = settings();
        click(setting.getWindow().getDecorView(), R.id.layout_setting_notify);
        Activity notify = next(setting);
        View root = notify.getWindow().getDecorView();
        SwitchButton all = root.findViewById(R.id.sb_toggle1), sound = root.findViewById(R.id.sb_toggle2), shake = root.findViewById(R.id.sb_toggle3);
        assertTrue(all.isChecked() && sound.isChecked() && shake.isChecked());
        all.performClick(); // off: sound and shake go off with it
        assertFalse(sound.isChecked() || shake.isChecked());
        // A default of true means each call returns false only if false was actually stored.
        assertFalse(SPHelper.get("enableNotify", true) || SPHelper.get("enableSound", true) || SPHelper.get("enableShake", true));
        assertFalse(NIMClient.getService(MixPushService.class).isEnable());
        sound.performClick(); // a child on turns the whole switch on again
        // Here the defaults are false, so true proves the values were stored.
        assertTrue(all.isChecked() && SPHelper.get("enableNotify", false) && SPHelper.get("enableSound", false));
        assertTrue(UserPreferences.getStatusConfig().ring);
        assertFalse(UserPreferences.getStatusConfig().vibrate);
    }

    @Test
    public void l10_clearCache() throws Exception {
        signIn("阿明", 1);
        Activity setting = settings();
        File cached = new File(SDCardUtils.getWriteDir(setting), "pics/a.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        click(setting.getWindow().getDecorView(), R.id.layout_setting_clear);
        assertEquals("正在清空缓存...", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }

    @Test
    public void l11_about() {
        signIn("阿明", 1);
        Activity setting = settings();
        click(setting.getWindow().getDecorView(), R.id.layout_setting_about);
        Activity about = next(setting);
        View root = about.getWindow().getDecorView();
        idle(300);
        assertTrue(texts(root).contains("当前版本 V1.18.2"));
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.tv_version_tip).getVisibility()); // no newer version stored
        click(root, R.id.tv_agreement_user);
        assertEquals(List.of("用户协议", "http://service.example/agreement/detail?type=register"), web(next(about)));
        click(root, R.id.tv_agreement_privacy);
        assertEquals("隐私政策", web(next(about)).get(0));
        click(root, R.id.tv_ba);
        assertEquals("https://beian.miit.gov.cn", shadowOf(about).getNextStartedActivity().getDataString());
    }

    /**
     * Adds a bills row with a fixed creation time and a loveVal of 0. Both callers hold the db
     * lock around it.
     */
    static void bill(Db.User u, int type, String title, long num) {
        server.db.add("bills", new Db.Row().set("uid", u.uid()).set("type", type).set("title", title).set("num", num)
                .set("createTimeStr", "2024-05-01 10:00").set("loveVal", 0));
    }

    /** The title and address of the web page an activity shows. */
    static List<String> web(Activity a) {
        // Fails unless the activity hosts a WebFragment. Returns its title and url arguments in
        // that order.
        assertTrue(page(a) instanceof WebFragment);
        return List.of(page(a).getArguments().getString("title"), page(a).getArguments().getString("url"));
    }

    /** Drags a wheel up by the given number of rows, slowly, and lets it settle. */
    static void drag(View wheel, int rows) {
        // step is 40 dp in pixels. x and y are the wheel's center, where the drag starts.
        float step = 40 * wheel.getResources().getDisplayMetrics().density, x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves up a quarter step at a time, 100 ms apart, for rows * 4 moves. For example, rows =
        // 3 gives 12 moves ending at y - 3 * step by t + 1200.
        for (int i = 1; i <= rows * 4; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * step / 4, 0));
        }
        // A last move at the same point one second later, followed by the UP, means the release
        // carries little speed. The wheel should then stop near the dragged row rather than fling
        // past it.
        long end = t + rows * 400 + 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, x, y - rows * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, x, y - rows * step, 0));
        // Lets the wheel's settling animation finish before the caller reads or confirms its
        // choice.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
