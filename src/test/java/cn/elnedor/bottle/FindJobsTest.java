/*
 * Robolectric tests of the find tab and its posts. They run the app's pages against a stub server
 * whose Db tables the tests fill beforehand and read back afterwards. post() stores an article as
 * the server holds a published one, with dummy picture and voice files, and registers any voice
 * clip with ShadowMediaPlayer so it can play. funMeet() and compose() walk from MainActivity to
 * the post list and to a composing page. Each test chains activities through next(), clicks views,
 * and then checks both the screen and server.db rows such as beans, diamonds, comments, praises,
 * friend requests and uploaded files.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FunMeetCategoryFragment;
import cn.elnedor.bottle.ui.find.FunMeetDetailFragment;
import cn.elnedor.bottle.ui.find.FunMeetHisFragment;
import cn.elnedor.bottle.ui.find.FunMeetRecordFragment;
import cn.elnedor.bottle.ui.find.FunMeetSettingFragment;
import cn.elnedor.bottle.ui.find.FunMeetUploadFragment;
import cn.elnedor.bottle.ui.message.ReportUserFragment;
import cn.elnedor.bottle.ui.find.FunMeetFragment;
import cn.elnedor.bottle.ui.find.FunMeetListFragment;
import cn.elnedor.bottle.utils.SDCardUtils;
import cn.elnedor.bottle.view.RoundProgress;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.Db;

/** Jobs K1-K7: the find tab and posts. */
public class FindJobsTest extends AppTest {

    private static View root(Activity a) {
        // Views are searched from the decor view, so title-bar views are found as well as page
        // content.
        return a.getWindow().getDecorView();
    }

    private static View dialog() {
        // This is the decor view of the most recently shown dialog; it only makes sense after the
        // step that opens one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private Activity findTab() {
        // Tab index 2 of the main tab layout is the find tab.
        Activity main = launch(MainActivity.class);
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(2).performClick();
        return main;
    }

    private Db.Row category(String title) {
        // The lookup takes the first category with that title and throws if the title is not
        // seeded.
        return server.db.where("articleCategories", c -> c.str("title").equals(title)).get(0);
    }

    /** A post as the server stores a published one; type 1 voice, 2 photos. */
    private Db.Row post(Db.User u, String categoryTitle, String text, int pictures) {
        // The category lookup, file stores and insert all run while holding server.db's monitor,
        // so code synchronizing on the same object never sees a half-built post.
        synchronized (server.db) {
            Db.Row c = category(categoryTitle);
            List<String> pics = new ArrayList<>();
            // Each picture is a one-byte file named p0.png, p1.png and so on. The count passed in
            // is what the list later shows, for example 2 giving "共2张".
            for (int i = 0; i < pictures; i++) pics.add(server.db.storeFile("p" + i + ".png", new byte[1]));
            // Only categories of type 1 get a voice file. Other types leave voice empty, and the
            // empty value also sets duration to 0 and skips media registration.
            String voice = c.num("type") == 1 ? server.db.storeFile("v.m4a", new byte[1]) : "";
            // The clip is given a 60 000 ms length with no prepare delay, so the shadow player can
            // prepare and play the stored URL.
            if (!voice.isEmpty()) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // paid starts as an empty list, and a refused payment must leave it empty. Voice posts
            // carry a duration of 7, shown on the row as 7".
            return server.db.add("articles", new Db.Row().set("uid", u.uid()).set("type", c.num("type")).set("articleCategoryId", c.num("id"))
                    .set("textContent", text).set("publishRegion", u.str("city")).set("createTimeStr", Db.now())
                    .set("pics", pics).set("voice", voice).set("duration", voice.isEmpty() ? 0 : 7).set("paid", new ArrayList<Long>()));
        }
    }

    private Activity funMeet() {
        Activity main = findTab();
        // The row for the seventh menu entry appears only after the find tab loads, so the test
        // waits for it before clicking.
        waitShown("rows", () -> main.findViewById(R.id.rl_menu7).getVisibility() == View.VISIBLE);
        click(root(main), R.id.rl_menu7);
        Activity a = next(main);
        assertTrue(page(a) instanceof FunMeetFragment);
        return a;
    }

    @Test
    public void k1_findTabEntriesAndDailyTask() {
        Db.User me = signIn("小红", 2);
        Db.User him = newUser("小刚", 1);
        server.db.imMessage(me.uid(), him.uid(), "text", "你好", "");
        post(him, "晒自拍", "K1", 1);
        Activity main = findTab();
        // A single IM message from the user is expected to show as 1 of 10 on the daily chat task.
        waitShown("task", () -> "1/10".contentEquals(((android.widget.TextView) main.findViewById(R.id.tv_menu1_tip2)).getText()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_menu1).getVisibility());
        // The topic tip arrives by its own request, so it is awaited separately from the task
        // count. It must read as a number of new topics for today.
        waitShown("the tips, a request of their own", () -> texts(main.findViewById(R.id.rl_menu7)).stream().anyMatch(t -> t.matches("今日\\d+条新话题")));
        main.findViewById(R.id.rl_menu1).performClick();
        // Clicking the task row opens a dialog carrying the task's note, and it is dismissed
        // before the next entry is tried.
        waitShown("note", () -> ShadowDialog.getLatestDialog() != null && withText(dialog(), "每日聊天任务，完成可得奖励") != null);
        ShadowDialog.getLatestDialog().dismiss();
        click(root(main), R.id.rl_menu2);
        // The second entry leads to ActivitysFragment, which is compared here by class name.
        assertEquals("cn.elnedor.bottle.ui.find.ActivitysFragment", pageOf(next(main)));
    }

    private String pageOf(Activity a) {
        return page(a).getClass().getName();
    }

    @Test
    public void k2_browsePostsAndPayToListen() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        post(her, "深夜树洞", "睡不着K2", 0);
        Activity a = funMeet();
        View r = row(root(a), "睡不着K2");
        // The list row shows the author, the category, the 5-bean listening price and the 7-second
        // length that post() gives voice posts.
        assertTrue(texts(r).containsAll(List.of("小红", "深夜树洞", "支付5暖豆收听", "7\"")));
        // Tapping the voice area pays and plays. After one payment the asserts expect the listener
        // to hold 15 beans and the author 5 diamonds.
        r.findViewById(R.id.rl_video).performClick();
        waitText(r, "点击暂停");
        assertEquals(15, me.bean);
        assertEquals(5, her.diamond);

        // The category label opens that category's list. There the post already paid for shows the
        // play label instead of the price.
        r.findViewById(R.id.rl_category).performClick();
        Activity list = next(a);
        assertTrue(page(list) instanceof FunMeetListFragment);
        waitText(root(list), "说出你的心事");
        assertTrue(texts(row(root(list), "睡不着K2")).contains("点击播放"));
    }

    /** From 趣相遇's bottom entry: the category page, a tag, then the composing page. */
    private Activity compose(int entry, String tag) {
        Activity a = funMeet();
        click(root(a), entry);
        Activity cats = next(a);
        assertTrue(page(cats) instanceof FunMeetCategoryFragment);
        waitText(root(cats), tag);
        // Tapping the tag text chooses the category, and the page it starts is the composing page
        // for that category.
        tap(root(cats), tag);
        return next(cats);
    }

    @Test
    public void k3_publishPhotoPost() throws Exception {
        Db.User me = signIn("小明", 1);
        Activity up = compose(R.id.ll_bottom_taken, "旅行");
        assertTrue(page(up) instanceof FunMeetUploadFragment);
        waitText(root(up), "第一张照片所有人可见，其余照片他人需支付5暖豆查看，你可获得钻石收益");
        assertTrue(texts(root(up)).contains("旅行"));
        ((EditText) up.findViewById(R.id.edt_content)).setText("西湖K3");
        shadowOf(up.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 40×40 PNG in the cache directory gives the picker result a file the app can
        // decode.
        File pic = new File(up.getCacheDir(), "lake.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album grid is the first child of its container. At first it holds only the add cell,
        // and one picked photo makes two.
        RecyclerView album = (RecyclerView) ((ViewGroup) up.findViewById(R.id.ll_album_container2)).getChildAt(0);
        waitShown("add cell", () -> album.getChildCount() == 1);
        album.getChildAt(0).findViewById(R.id.iv_album).performClick();
        waitText(dialog(), "从相册选择");
        tap(dialog(), "从相册选择");
        idle(200);
        // Choosing the album fires an ACTION_GET_CONTENT intent, and its result is fed back with
        // the PNG's file URI as data.
        Intent pick = shadowOf(up).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        waitShown("picked", () -> ((RecyclerView) ((ViewGroup) up.findViewById(R.id.ll_album_container2)).getChildAt(0)).getChildCount() == 2);
        click(root(up), R.id.tv_save);
        // Publishing shows up as a newly started activity. peek leaves it in place for next(up) to
        // take.
        waitUntil("published", () -> shadowOf(up).peekNextStartedActivity() != null);
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        Activity home = next(up);
        assertTrue(page(home) instanceof FunMeetHisFragment);
        Db.Row post = server.db.where("articles", x -> x.num("uid") == me.uid()).get(0);
        assertEquals("西湖K3", post.str("textContent"));
        assertEquals(category("旅行").num("id"), post.num("articleCategoryId"));
        // Only the one picked photo is stored with the post, and it goes under the chosen
        // category's id.
        assertEquals(1, ((List<?>) post.get("pics")).size());
        waitText(root(home), "西湖K3");
    }

    @Test
    public void k4_publishVoicePost() {
        Db.User me = signIn("小明", 1);
        shadowOf(BottleApplication.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        microphone();
        Activity rec = compose(R.id.ll_bottom_moring, "每日一笑");
        assertTrue(page(rec) instanceof FunMeetRecordFragment);
        waitText(root(rec), "他人需支付5暖豆收听你的语音，你可获得钻石收益");
        // There are two takes. Each records until the progress reaches at least 3000 and is then
        // stopped by clicking the progress view. The first take is discarded through restart and
        // its confirm dialog, which brings the record button back.
        for (int take = 0; take < 2; take++) {
            click(root(rec), R.id.btn_record);
            RoundProgress progress = rec.findViewById(R.id.pb_duration);
            waitShown("3 s recorded", () -> progress.getProgress() >= 3000);
            progress.performClick();
            waitShown("recorded", () -> rec.findViewById(R.id.btn_record_submit).getVisibility() == View.VISIBLE);
            if (take == 0) {
                click(root(rec), R.id.btn_record_restart);
                click(dialog(), R.id.btn_ok);
                assertEquals(View.VISIBLE, rec.findViewById(R.id.btn_record).getVisibility());
            }
        }
        ((EditText) rec.findViewById(R.id.edt_content)).setText("讲个笑话K4");
        idle(300);
        click(root(rec), R.id.btn_record_submit);
        // Submitting asks for confirmation, and publishing is then seen as a started activity.
        click(dialog(), R.id.btn_ok);
        waitUntil("published", () -> shadowOf(rec).peekNextStartedActivity() != null);
        Db.Row post = server.db.where("articles", x -> x.num("uid") == me.uid()).get(0);
        assertEquals("讲个笑话K4", post.str("textContent"));
        assertEquals(1, post.num("type"));
        // The stored duration must be at least 3, matching the progress of at least 3000 reached
        // before the take was stopped.
        assertTrue(post.num("duration") >= 3);
        // server.db.files is keyed by the text after the last slash of the voice URL, and the
        // stored audio must be longer than 44 bytes.
        assertTrue(server.db.files.get(post.str("voice").substring(post.str("voice").lastIndexOf('/') + 1)).length > 44);
    }

    @Test
    public void k5_readPostCommentLikePayReport() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        Db.Row p = post(her, "我想对你说", "晚安K5", 0);
        // A top-level comment by the author, with a reply target of 0, gives the detail page one
        // comment to show.
        server.db.add("articleComments", new Db.Row().set("articleId", p.num("id")).set("uid", her.uid())
                .set("content", "有人吗").set("replyTargetUid", 0L).set("createTimeStr", Db.now()));
        Activity a = funMeet();
        row(root(a), "晚安K5").performClick();
        Activity d = next(a);
        assertTrue(page(d) instanceof FunMeetDetailFragment);
        waitText(root(d), "有人吗");
        assertTrue(texts(root(d)).containsAll(List.of("语音详情", "小红", "评论(1)", "点赞", "支付5暖豆收听")));

        click(root(d), R.id.rl_video);
        waitText(root(d), "点击暂停");
        // Paying from the detail page costs the same 5 beans as from the list, so the balance is
        // expected to be 15.
        assertEquals(15, me.bean);

        click(root(d), R.id.iv_praise);
        waitText(root(d), "点赞(1)");
        // The praise is stored with the current user's uid against this article.
        assertEquals(me.uid(), server.db.where("articlePraises", x -> x.num("articleId") == p.num("id")).get(0).num("uid"));

        // Tapping her comment makes the next comment a reply to her. It shows as "回复 小红：我在" and
        // the count goes from 1 to 2.
        tap(root(d), "有人吗");
        ((EditText) d.findViewById(R.id.ev_comment)).setText("我在");
        click(root(d), R.id.btn_SendMessage);
        waitText(root(d), "回复 小红：我在");
        assertTrue(texts(root(d)).contains("评论(2)"));
        View mine = withText(root(d), "回复 小红：我在");
        while (mine.findViewById(R.id.iv_del) == null) mine = (View) mine.getParent();
        mine.findViewById(R.id.iv_del).performClick();
        click(dialog(), R.id.btn_ok);
        waitText(root(d), "评论(1)");
        // Confirming the delete brings the count back to 1, and only her comment remains in the
        // table.
        assertEquals(1, server.db.where("articleComments", x -> x.num("articleId") == p.num("id")).size());

        click(root(d), R.id.btn_title_menu);
        waitText(dialog(), "举报");
        tap(dialog(), "举报");
        idle(200);
        Activity report = next(d);
        assertTrue(page(report) instanceof ReportUserFragment);
        // The report page gets the post author's uid as its targetUid argument.
        assertEquals(her.uid(), page(report).getArguments().getLong("targetUid"));
    }

    /** The author sees a delete icon instead of the menu; a deleted post leaves the list. */
    @Test
    public void authorDeletesOwnPost() {
        Db.User me = signIn("小明", 1);
        // Two pictures make the list row show "共2张".
        Db.Row p = post(me, "美食", "早餐K5", 2);
        Activity a = funMeet();
        View r = row(root(a), "早餐K5");
        assertTrue(texts(r).contains("共2张"));
        r.performClick();
        Activity d = next(a);
        // For the post's own author the detail page shows a delete icon and hides the title menu.
        waitShown("delete icon", () -> d.findViewById(R.id.iv_del_).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.btn_title_menu).getVisibility());
        click(root(d), R.id.iv_del_);
        click(dialog(), R.id.btn_ok);
        // Once the delete is confirmed, the detail page finishing is the sign that it is done. The
        // article row is then gone and the list drops its row.
        waitUntil("deleted", d::isFinishing);
        assertTrue(server.db.where("articles", x -> x.num("id") == p.num("id")).isEmpty());
        waitShown("gone from the list", () -> withText(root(a), "早餐K5") == null);
    }

    @Test
    public void k6_visitPostHomeAndApplyForFriend() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        post(her, "晒自拍", "自拍K6", 1);
        post(her, "深夜树洞", "失眠K6", 0);
        Activity a = funMeet();
        // The avatar on a row opens the author's post home, which lists both of her posts.
        row(root(a), "自拍K6").findViewById(R.id.iv_avatar).performClick();
        Activity home = next(a);
        assertTrue(page(home) instanceof FunMeetHisFragment);
        waitShown("home", () -> texts(root(home)).containsAll(List.of("小红", "杭州", "自拍K6", "失眠K6")));

        click(root(home), R.id.tv_add_firends);
        waitShown("applied", () -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Applying stores one friendApply row from the user to her and sends an IM message to her
        // whose attach mentions the request.
        assertEquals(1, server.db.where("friendApply", x -> x.num("fromUid") == me.uid() && x.num("toUid") == her.uid()).size());
        assertTrue(server.db.t("im").stream().anyMatch(m -> m.str("to").equals("" + her.uid()) && m.str("attach").contains("申请加你为好友")));

        // applied before: the tip offers a secret message instead
        click(root(home), R.id.tv_add_firends);
        // A second tap finds the pending request and shows a tip instead of applying again.
        waitShown("tip", () -> ShadowDialog.getLatestDialog() != null && withText(dialog(), "你已申请加TA为好友，等待对方同意，可以先私信TA") != null);
        click(dialog(), R.id.btn_ok);
        Activity secret = next(home);
        assertEquals("cn.elnedor.bottle.ui.secretmsg.SecretMsgFragment", pageOf(secret));
        // Confirming the tip opens the secret-message page aimed at her uid.
        assertEquals(her.uid(), page(secret).getArguments().getLong("targetUid"));
    }

    @Test
    public void k7_editPostHomeAvatarAndNickname() throws Exception {
        Db.User me = signIn("小明", 1);
        shadowOf(BottleApplication.getApp()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = funMeet();
        click(root(a), R.id.btn_title_menu);
        Activity home = next(a);
        assertTrue(page(home) instanceof FunMeetHisFragment);
        click(root(home), R.id.btn_title_menu);
        Activity set = next(home);
        assertTrue(page(set) instanceof FunMeetSettingFragment);
        waitText(root(set), "小明");

        click(root(set), R.id.layout_nickname);
        Activity edit = next(set);
        click(root(edit), R.id.iv_del);
        click(root(edit), R.id.btn_title_menu);
        // Clearing the nickname and saving is refused with a toast, and the edit page stays open.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edt_nickname)).setText("夜猫子");
        click(root(edit), R.id.btn_title_menu);
        waitUntil("renamed", edit::isFinishing);
        // The new name is stored as the post-home nickname funNickname.
        assertEquals("夜猫子", me.funNickname);
        waitText(root(set), "夜猫子");

        // a picture from the album, then the crop page writes the square it cut
        click(root(set), R.id.layout_avatar);
        waitText(dialog(), "从相册选择");
        tap(dialog(), "从相册选择");
        idle(200);
        File pic = new File(set.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(set).getNextStartedActivity();
        shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The picked photo leads on to a crop activity, whose intent carries the output URI in
        // EXTRA_OUTPUT.
        waitUntil("crop", () -> shadowOf(set).peekNextStartedActivity() != null);
        Intent crop = shadowOf(set).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the output names a file of the app's write dir through its FileProvider
        File cut = new File(SDCardUtils.getWriteDir(set), output.getLastPathSegment());
        // The crop step is played by the test, which writes a 30×30 JPEG to the file the output
        // names.
        try (FileOutputStream out = new FileOutputStream(cut)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data because the cut image is already at the output location.
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUntil("avatar", () -> !me.funHeadUrl.isEmpty());
        assertTrue(server.db.files.get(me.funHeadUrl.substring(me.funHeadUrl.lastIndexOf('/') + 1)).length > 0);
        // The cut image is uploaded as funHeadUrl, and the main headUrl stays empty, so the two
        // avatars are separate.
        assertTrue(me.str("headUrl").isEmpty());
    }

    @Test
    public void payWithoutEnoughBeansIsRefused() {
        Db.User me = signIn("小明", 1);
        // Three beans is below the 5-bean listening price.
        me.bean = 3;
        Db.User her = newUser("小红", 2);
        Db.Row p = post(her, "深夜树洞", "心事R1", 0);
        Activity a = funMeet();
        View r = row(root(a), "心事R1");
        r.findViewById(R.id.rl_video).performClick();
        waitShown("refused", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, me.bean);
        assertTrue(texts(r).contains("支付5暖豆收听"));
        // After the refusal the post's paid list is still empty and the row still shows the price.
        assertTrue(((List<?>) p.get("paid")).isEmpty());
    }

    @Test
    public void emptyCommentIsRefused() {
        signIn("小明", 1);
        Db.Row p = post(newUser("小红", 2), "每日一笑", "笑话R2", 0);
        Activity a = funMeet();
        row(root(a), "笑话R2").performClick();
        Activity d = next(a);
        waitText(root(d), "暂无评论，快来抢沙发!");
        click(root(d), R.id.btn_SendMessage);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // An empty comment is stopped with a toast before anything reaches the server, so the
        // table holds no comment for the post.
        assertTrue(server.db.where("articleComments", x -> x.num("articleId") == p.num("id")).isEmpty());
    }
}
