/*
 * Drives the app's profile and relation screens under Robolectric against the in-process stub
 * server. Each test seeds users and rows in server.db, walks from MainActivity through the
 * helpers, acts on views, and then checks both the shown texts and the server-side sets (follows,
 * friends, blacklist, soundOff, reports). The helpers build on each other: friends() starts from
 * tab(1), and profile() starts from friends(). Because profile() reaches a user through the
 * friends list, every test that uses it first adds that user to me.follows.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.message.FriendsFragment;
import cn.elnedor.bottle.ui.persion.BackListFragment;
import cn.elnedor.bottle.ui.persion.InfoFragment;
import cn.elnedor.bottle.ui.persion.LoveInfoFragment;
import cn.elnedor.bottle.ui.persion.UserChatSettingFragment;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.SwitchButton;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Db;

/** Jobs F1-F7: profiles and relations. */
public class RelationJobsTest extends AppTest {

    /**
     * The decor view is the root of the whole activity window, so text searches also reach views
     * outside the content frame, such as the title bar's menu button.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Each call launches a new MainActivity rather than reusing one; the 100 ms idle gives the
     * clicked tab's page time to appear before the caller looks up its views.
     */
    private Activity tab(int i) {
        Activity main = launch(MainActivity.class);
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(i).performClick();
        idle(100);
        return main;
    }

    /** "我的瓶友" from the messages tab. */
    private Activity friends() {
        // Tab index 1 is the page that holds the tv_friends entry.
        Activity main = tab(1);
        click(root(main), R.id.tv_friends);
        // The fragment check fails fast here if the tap opened some other page, instead of timing
        // out later on a missing text.
        Activity a = next(main);
        assertTrue(page(a) instanceof FriendsFragment);
        return a;
    }

    /** A followed user's profile, opened from the friends list. */
    private Activity profile(Db.User who) {
        Activity list = friends();
        // The list fills asynchronously from the server, so the nickname is awaited before it is
        // tapped.
        tapShown(root(list), who.nick());
        Activity info = next(list);
        assertTrue(page(info) instanceof InfoFragment);
        // The city text serves as the signal that the profile request has been answered; the tests
        // never set it themselves.
        waitShown("profile", () -> texts(root(info)).contains("杭州"));
        return info;
    }

    /** Waits for the text under root, then taps it. */
    private void tapShown(View root, String text) {
        // Waiting first keeps tap() from failing on a view that the server's answer has not
        // produced yet.
        waitShown(text, () -> withText(root, text) != null);
        tap(root, text);
    }

    private void menu(String item) {
        // Menu items live in the dialog's own window, not the activity's, so the search starts at
        // the latest dialog's decor view; the 200 ms idle lets the chosen action start.
        tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        idle(200);
    }

    @Test
    public void f1_viewProfileAndMuteMessages() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        for (int type = 1; type <= 2; type++) { // 1 public, 2 private, as the album editor uploads them
            // A one-byte stored file is enough because only the row's type and presence are
            // checked, never the image.
            server.db.add("photos", new Db.Row().set("uid", her.uid()).set("kind", "album").set("type", type)
                    .set("picUrl", server.db.storeFile("p.png", new byte[1])));
        }
        her.put("signature", "爱笑的女孩");
        Activity info = profile(her);
        // "亲密度 0" is expected because no messages have been seeded between the two users.
        assertTrue(texts(root(info)).containsAll(java.util.List.of("小红", "亲密度 0", "取消关注", "爱笑的女孩")));
        waitShown("album", () -> info.findViewById(R.id.rl_album).getVisibility() == View.VISIBLE);
        // The type 1 photo shows no lock and the type 2 photo shows one, matching the
        // public/private split seeded above.
        assertEquals(View.GONE, info.findViewById(R.id.iv_album1_lock).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_album2_lock).getVisibility());
        SwitchButton mute = info.findViewById(R.id.sb_toggle1);
        assertTrue(texts(root(info)).contains("消息免打扰"));
        assertFalse(mute.isChecked());
        mute.performClick();
        // The switch only sends a request, so the test polls the server's soundOff set instead of
        // asserting right away.
        waitUntil("muted", () -> me.soundOff.contains(her.uid()));
    }

    @Test
    public void f2_followAndUnfollow() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        // Both users follow each other, but neither friends set is filled, so any friendship
        // checked later must come from the follow action itself.
        her.follows.add(me.uid());
        Activity info = profile(her);
        tapShown(root(info), "取消关注");
        waitShown("unfollowed", () -> texts(root(info)).contains("关 注"));
        assertFalse(me.follows.contains(her.uid()));
        tapShown(root(info), "关 注");
        waitShown("followed", () -> texts(root(info)).contains("取消关注"));
        // Re-following someone who already follows me has to put each user in the other's friends
        // set.
        assertTrue(me.follows.contains(her.uid()) && me.friends.contains(her.uid()) && her.friends.contains(me.uid()));
    }

    @Test
    public void f3_blockAndUnblock() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        Activity info = profile(her);
        click(root(info), R.id.btn_title_menu);
        menu("拉黑");
        // The toast text is the only UI sign of success; the blacklist set is checked after it
        // appears.
        waitUntil("blocked", () -> "已成功添加到黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(me.blacklist.contains(her.uid()));

        // Tab 3 is the page carrying the iv_setting button; from there, settings and then the
        // blacklist entry are opened.
        Activity main = tab(3);
        click(root(main), R.id.iv_setting);
        Activity setting = next(main);
        click(root(setting), R.id.layout_setting_blacklist);
        Activity list = next(setting);
        assertTrue(page(list) instanceof BackListFragment);
        tapShown(root(list), "小红");
        Activity back = next(list);
        waitShown("remove button", () -> back.findViewById(R.id.btn_remove).getVisibility() == View.VISIBLE);
        // On a blacklisted user's page the remove button replaces the submit button.
        assertEquals(View.GONE, back.findViewById(R.id.btn_submit).getVisibility());
        click(root(back), R.id.btn_remove);
        // After removal, the page offers "拉黑" again, which confirms the state flipped both in the
        // UI and in me.blacklist.
        waitShown("unblocked", () -> texts(root(back)).contains("拉黑"));
        assertFalse(me.blacklist.contains(her.uid()));
    }

    @Test
    public void f4_reportUser() throws Exception {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        Activity info = profile(her);
        click(root(info), R.id.btn_title_menu);
        menu("举报");
        Activity step1 = next(info);
        // Choosing tv_menu3 is what the stored report's type 3 is checked against further down.
        click(root(step1), R.id.tv_menu3);
        click(root(step1), R.id.tv_next);
        Activity step2 = next(step1);
        ((EditText) step2.findViewById(R.id.ev_content)).setText("发广告");
        // a picture from the album (the system picker answers with a file)
        shadowOf(step2.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A real 40x40 PNG is written so that the picker result points at a decodable file.
        File pic = new File(step2.getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image grid is the first child of ll_img_container, and it starts with a single cell,
        // the one that opens the picker.
        RecyclerView album = (RecyclerView) ((ViewGroup) step2.findViewById(R.id.ll_img_container)).getChildAt(0);
        waitShown("add cell", () -> album.getChildCount() == 1);
        album.getChildAt(0).findViewById(R.id.iv_album).performClick();
        menu("从相册选择");
        // The chooser has to start an ACTION_GET_CONTENT request for a result; receiveResult then
        // answers it with the file's Uri, as a system picker would.
        Intent pick = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // The child count rises from 1 to 2 once the picked picture has been added.
        waitShown("picked", () -> album.getChildCount() == 2);
        click(root(step2), R.id.tv_submit);
        waitUntil("report", () -> step2.isFinishing());
        assertEquals("感谢您的举报！", ShadowToast.getTextOfLatestToast());
        // The newest row in the reports table is taken as the one this submit created.
        Db.Row r = server.db.t("reports").get(server.db.t("reports").size() - 1);
        assertEquals(her.uid(), r.num("targetUid"));
        assertEquals(3, r.num("type"));
        assertEquals("发广告", r.str("contents"));
        String key = r.str("pics");
        // pics holds the storage key of the uploaded picture, so the key must exist in the
        // server's file store.
        assertTrue(server.db.files.containsKey(key));
    }

    @Test
    public void f5_myBottleFriends() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        Db.User him = newUser("小刚", 1);
        me.follows.add(her.uid());
        me.follows.add(him.uid());
        // Following two users but befriending only one gives distinct counters: 2 under "关注" and 1
        // under "好友".
        me.friends.add(her.uid());
        Activity a = friends();
        waitShown("lists", () -> texts(root(a)).containsAll(java.util.List.of("小红", "小刚")));
        View tab = a.findViewById(R.id.tab_friends);
        assertEquals("2", ((android.widget.TextView) tab.findViewWithTag("关注")).getText().toString());
        assertEquals("1", ((android.widget.TextView) tab.findViewWithTag("好友")).getText().toString());
        // 小刚 is followed but not a friend, and tapping him still has to open his profile.
        tapShown(root(a), "小刚");
        Activity info = next(a);
        waitShown("profile", () -> texts(root(info)).contains("小刚"));
    }

    @Test
    public void f6_viewIntimacy() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        // Two messages, one in each direction, are what the intimacy page is expected to report as
        // "互相聊天", count 1, "+2亲密度".
        server.db.imMessage(her.uid(), me.uid(), "text", "你好", "");
        server.db.imMessage(me.uid(), her.uid(), "text", "你好呀", "");
        Activity info = profile(her);
        click(root(info), R.id.iv_love);
        Activity love = next(info);
        assertTrue(page(love) instanceof LoveInfoFragment);
        waitShown("love", () -> texts(root(love)).containsAll(java.util.List.of("我与小红的亲密度", "互相聊天", "+2亲密度", "1")));
        // The score view keeps its value in a private field, mPrecent, so it is read by
        // reflection; the expected 2 matches the +2 above.
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(love.findViewById(R.id.iv_score), "mPrecent"));
    }

    @Test
    public void f7_userChatSettings() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        // Setting the preference before launch makes the screen's first toggle start unchecked.
        cn.elnedor.bottle.utils.SPHelper.set("enableNotify", false);
        Activity main = launch(MainActivity.class);
        // The screen is opened directly through UIJumper, so this test needs no follow row and no
        // friends list.
        UIJumper.showUserChatSetting(main, her.uid(), false);
        Activity set = next(main);
        assertTrue(page(set) instanceof UserChatSettingFragment);
        assertFalse(((SwitchButton) set.findViewById(R.id.sb_toggle1)).isChecked());
        click(root(set), R.id.layout_setting_account);
        Activity info = next(set);
        waitShown("profile", () -> texts(root(info)).contains("小红"));
    }

    /** A list with no rows shows the placeholder, one with rows shows them. */
    @Test
    public void emptyFriendListShowsPlaceholder() {
        Db.User me = signIn("小明", 1);
        // 小红 is followed but not befriended, so the friends list has no rows and has to show the
        // "暂无数据" placeholder.
        me.follows.add(newUser("小红", 2).uid());
        Activity a = friends();
        waitShown("lists", () -> texts(root(a)).containsAll(java.util.List.of("小红", "暂无数据")));
        assertEquals("0", ((android.widget.TextView) a.findViewById(R.id.tab_friends).findViewWithTag("好友")).getText().toString());
    }

    @Test
    public void reportWithoutTextIsRefused() {
        Db.User me = signIn("小明", 1);
        Db.User her = newUser("小红", 2);
        me.follows.add(her.uid());
        Activity info = profile(her);
        click(root(info), R.id.btn_title_menu);
        menu("举报");
        Activity step1 = next(info);
        // No report type is chosen, and the content below is whitespace only, so the submit has to
        // be refused.
        click(root(step1), R.id.tv_next);
        Activity step2 = next(step1);
        ((EditText) step2.findViewById(R.id.ev_content)).setText("  ");
        click(root(step2), R.id.tv_submit);
        idle(300);
        assertEquals("请输入举报内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(step2.isFinishing());
        // The refusal must happen before any request is made: no report row for her may exist.
        assertTrue(server.db.where("reports", r -> r.num("targetUid") == her.uid()).isEmpty());
    }
}
