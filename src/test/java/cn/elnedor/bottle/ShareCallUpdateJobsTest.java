/*
 * Drives the app under Robolectric against the stub server to check inviting and sharing, the
 * paid-call settings and the in-app update. Each test signs a user in and seeds server rows. It
 * then reaches a page by clicking through MainActivity, waits for the asynchronous answers with
 * waitUntil, and asserts on visible texts, toasts, dialogs, handed-over intents and the server's
 * stored values. Sharing is faked by installing a package that carries the certificate the SDK
 * checks, and then reading the intent the app starts toward it. The update tests share the
 * versions table and the install-permission flag, which dropVersions resets after each test.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import cn.elnedor.bottle.model.CallDM;
import cn.elnedor.bottle.model.InvitateDM;
import cn.elnedor.bottle.service.DownloadService;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FindFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Db;

/** Invite and share (O1-O2), call settings (P1), app update (Q1). */
public class ShareCallUpdateJobsTest extends AppTest {
    /** The signing certificate of WeChat, which the WeChat SDK checks before it hands a request over. */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2"
            + "072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e93020301000130"
            + "0d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd"
            + "8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a0"
            + "53e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** WeChat installed, the host a share is handed to. */
    static void installWeChat() {
        // The package name and signature together let the SDK treat the fake package as the real
        // host, so the app hands the share request over instead of stopping at its own check.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        // Registers the fake package with Robolectric's shadow package manager, which is where the
        // app and the SDK look it up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The request the app handed to WeChat last. */
    static Intent weChatRequest() {
        // Takes the intent off Robolectric's queue of started activities, so each request can be
        // read only once; the tests wait with peekNextStartedActivity, which leaves the intent in
        // place for this call.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing handed to WeChat", i);
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return i;
    }

    /** My income page, from its row on my page. */
    private Activity income() {
        Activity main = launch(MainActivity.class);
        // Tab index 3 holds OwnerFragment, and the row list fills in later, so the label is
        // awaited before tapping.
        OwnerFragment owner = tab(main, 3, OwnerFragment.class);
        waitUntil("rows", () -> texts(owner.getView()).contains("我的收益"));
        tapRow(owner.getView().findViewById(R.id.lv), "我的收益");
        return next(main);
    }

    @Test
    public void o1_inviteFriends() {
        installWeChat();
        Db.User me = signIn("小雨", 2);
        // Pointing the new user's inviter at the signed-in uid is what makes the server report one
        // invitee, which shows as "已邀请1人" below.
        newUser("阿明", 1).set("inviter", String.valueOf(me.uid()));
        Activity income = income();
        click(income.getWindow().getDecorView(), R.id.ll_menu2);
        Activity invite = next(income);
        View root = invite.getWindow().getDecorView();
        // The page shows "1" for the one invitee and "10" as shown here for that count; all four
        // strings must appear before the share data counts as loaded.
        waitUntil("share data", () -> texts(root).containsAll(List.of("分享赚钻石", "1", "10", "已邀请1人")));
        assertEquals(1, new InvitateDM().getShareDataFromDB().getInvitedCount()); // kept for the next visit
        click(root, R.id.btn_submit);
        // Gives the share dialog time to be created, so getLatestDialog returns it rather than an
        // older dialog or null.
        idle(100);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_share_weixin);
        waitUntil("handed to WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = weChatRequest();
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // a chat
        // The shared link is the server's invite page with the signed-in uid as its query value,
        // so the person who opens it can be credited to this user.
        assertEquals(server.base + "/web/invite.html?uid=" + me.uid(), wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("来漂流瓶，遇见有趣的人", wx.getStringExtra("_wxobject_title"));
    }

    @Test
    public void o1_invitePageShowsKeptDataFirst() {
        signIn("小雨", 2);
        Activity income = income();
        click(income.getWindow().getDecorView(), R.id.ll_menu2);
        Activity first = next(income);
        // The first visit loads the count from the server and stores it; the second visit below
        // must show it before any answer arrives.
        waitUntil("share data", () -> texts(first.getWindow().getDecorView()).contains("已邀请0人"));
        // Holding the lock on server.db keeps server code that also locks it from answering, so
        // text present right after the click can only come from the stored data. This works only
        // as far as the server's handlers lock the db.
        synchronized (server.db) { // no answer yet: the kept data shows
            click(income.getWindow().getDecorView(), R.id.ll_menu2);
            assertTrue(texts(next(income).getWindow().getDecorView()).contains("已邀请0人"));
        }
    }

    @Test
    public void o2_invitePageWithQrCode() {
        installWeChat();
        Db.User me = signIn("小雨", 2);
        Activity main = launch(MainActivity.class);
        // Tab index 2 holds FindFragment, a second way into the same invite page.
        FindFragment find = tab(main, 2, FindFragment.class);
        click(find.getView(), R.id.rl_menu3);
        Activity invite = next(main);
        View root = invite.getWindow().getDecorView();
        // With no invitees the count shows as "0".
        waitUntil("share data", () -> texts(root).containsAll(List.of("分享赚钻石", "0")));
        // This page's share button is btn_send, unlike btn_submit on the page reached from the
        // income page.
        click(root, R.id.btn_send);
        idle(100);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ll_share_friends);
        waitUntil("handed to WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent wx = weChatRequest();
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // the timeline
        assertEquals(server.base + "/web/invite.html?uid=" + me.uid(), wx.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    /** The call settings, from their row on my income page (the page hides the row while calling is off in the app). */
    private Activity callSettings(Activity income) {
        click(income.getWindow().getDecorView(), R.id.rl_menu3);
        return next(income);
    }

    @Test
    public void p1_callSettings() {
        Db.User me = signIn("小雨", 2);
        Activity income = income();
        // Waiting for the tip to become visible first means the GONE check after opening calls can
        // only pass through the change event, and not because the tip had not loaded yet.
        waitUntil("call status", () -> income.findViewById(R.id.tv_menu3_tip).getVisibility() == View.VISIBLE);
        Activity call = callSettings(income);
        View root = call.getWindow().getDecorView();
        waitUntil("levels", () -> texts(root).containsAll(List.of("当前累计通话时长：0 (分钟)", "开启后对方可付费与你语音通话", "LV2", "20暖豆/分钟", "开启通话功能")));
        GridView grid = root.findViewById(R.id.gv_call_type);
        // Clicks the item at position 1, the second level. Saving it stores callSetting 2, so the
        // stored level is the position plus one.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(root, R.id.btn_keep_setting);
        // The save goes through the server, so the toast is awaited before the stored value is
        // read.
        waitUntil("saved", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, me.num("callSetting"));
        click(root, R.id.btn_open_call);
        waitUntil("opened", () -> texts(root).contains("关闭通话功能"));
        // Opening calls is stored separately from the level: callOpen goes from 0 to 1 while
        // callSetting stays 2.
        assertEquals(1, me.num("callOpen"));
        assertEquals(View.GONE, income.findViewById(R.id.tv_menu3_tip).getVisibility()); // OnCallChangeEvent
        assertTrue(CallDM.getInstance().hasInitCallStatus());
    }

    @Test
    public void p1_levelNeededAndCloseAgain() {
        Db.User me = signIn("小雨", 2);
        // Seeds the state of "open at level 3" on the server, so the page starts showing the close
        // button.
        me.set("callOpen", 1).set("callSetting", 3);
        Activity call = callSettings(income());
        View root = call.getWindow().getDecorView();
        waitUntil("open", () -> texts(root).contains("关闭通话功能"));
        // No grid item has been tapped on this visit, so saving is refused even though the server
        // holds level 3. The toast is read at once because the check is made locally, without a
        // server call.
        click(root, R.id.btn_keep_setting);
        assertEquals("请选择通话级别", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btn_open_call);
        waitUntil("closed", () -> texts(root).contains("开启通话功能"));
        assertEquals(0, me.num("callOpen"));
        // Closing calls resets only callOpen; the stored level 3 is kept.
        assertEquals(3, me.num("callSetting"));
    }

    @After
    public void dropVersions() {
        // The versions table lives on the shared server, so it is cleared under its lock, or the
        // next test's app would find a newer version at start.
        synchronized (server.db) {
            server.db.t("versions").clear();
        }
        // Restores "installs not allowed", which the update tests switch on part-way through.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** A newer version stored on the server, its file served there too. */
    private void newerVersion(String url, boolean force) {
        synchronized (server.db) {
            // The served bytes are not a real package signed like the app, which is what lets
            // q1_updateTheApp check that nothing gets installed.
            server.db.files.put("bottle_1.19.0.apk", "not signed as this app".getBytes());
            // The update notes are given as a list and are shown joined by line breaks. The force
            // flag decides whether the dialog can be dismissed.
            server.db.add("versions", new Db.Row().set("versionNo", "1.19.0").set("downloadUrl", url)
                    .set("updateNotes", List.of("新增语音通话", "修复已知问题")).set("force", force));
        }
    }

    @Test
    public void q1_updateTheApp() throws Exception {
        signIn("阿明", 1);
        newerVersion(server.base + "/files/bottle_1.19.0.apk", false);
        Activity main = launch(MainActivity.class);
        // The app checks for a version on start, so the dialog comes up without any tap.
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).containsAll(List.of("发现新版本1.19.0", "新增语音通话\n修复已知问题")));
        Application app = RuntimeEnvironment.getApplication();
        // With storage already granted, tapping OK starts the download at once instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog, R.id.btn_ok);
        assertEquals("正在后台下载...", ShadowToast.getTextOfLatestToast());
        // Robolectric only records started services, so the test builds DownloadService from the
        // recorded intent and runs onStartCommand itself. The service object is kept to check
        // later whether it stopped itself.
        DownloadService service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // the download manager's part: fetch the file from the server into the destination, then announce it
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download must have been enqueued by the service.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // Reads the queued download's id from a query over all downloads, because the id is needed
        // both to find the request and to announce its completion.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File apk = new File(request.getDestination().getPath());
        // Robolectric's download manager does not fetch anything, so the test copies the file from
        // the server to the request's destination, playing the system's part.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            apk.getParentFile().mkdirs();
            Files.copy(in, apk.toPath());
        }
        // The destination file takes its name from the version's file, bottle_1.19.0.apk.
        assertEquals("bottle_1.19.0.apk", apk.getName());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the completion receiver run and, within 1.5 seconds of looper time, any steps it
        // schedules on the main thread.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // no install permission yet: the app sends the user to grant it
        assertEquals("需要打开允许来自此来源，请去设置中开启此权限", ShadowToast.getTextOfLatestToast());
        // The app asks for the result of the settings page from main, so the test takes that
        // request and later answers it as if the user came back.
        Intent grant = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, grant.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The permission flag is switched before the result is delivered, so the app's recheck on
        // return sees installs allowed.
        shadowOf(main).receiveResult(grant, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // the file is not signed as this app: it is not installed
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Drains every activity started so far and checks that none is a VIEW intent, so the file
        // was not opened.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    @Test
    public void q1_aboutShowsTipThenChecksOnceInstallsAllowed() {
        signIn("阿明", 1);
        newerVersion(server.base + "/files/bottle_1.19.0.apk", false);
        Activity main = launch(MainActivity.class);
        waitUntil("the check on start", () -> ShadowDialog.getLatestDialog() != null);
        // Dismisses the dialog from the start check, so the latest dialog stays a not-showing one
        // unless the About page opens a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        click(tab(main, 3, OwnerFragment.class).getView(), R.id.iv_setting);
        Activity setting = next(main);
        click(setting.getWindow().getDecorView(), R.id.layout_setting_about);
        Activity about = next(setting);
        View root = about.getWindow().getDecorView();
        waitUntil("tip", () -> root.findViewById(R.id.tv_version_tip).getVisibility() == View.VISIBLE);
        // The latest dialog is still the dismissed one. If the check on opening About had shown a
        // dialog, it would be latest and showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the check on open is silent
        click(root, R.id.rl_version);
        // Installs are not allowed yet, so the tap goes to the permission page instead of checking
        // for a version.
        assertEquals("需要打开允许来自此来源，请去设置中开启此权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(about).getNextStartedActivityForResult().intent.getAction());
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs allowed, the same tap now runs the check, and a dialog showing the newer
        // version appears.
        click(root, R.id.rl_version);
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本1.19.0"));
    }

    @Test
    public void q1_forcedUpdateWithoutAddress() {
        signIn("阿明", 1);
        // A forced version with an empty download address.
        newerVersion("", true);
        launch(MainActivity.class);
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update hides the cancel button and makes the dialog not cancelable, so the user
        // cannot skip it.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancle).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog.getWindow().getDecorView(), R.id.btn_ok);
        // The empty address is caught on tapping OK: a toast appears and no download service is
        // started.
        assertEquals("下载地址为空！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
