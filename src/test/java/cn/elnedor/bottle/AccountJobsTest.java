/*
 * Robolectric tests for logging in and managing the account. Each test drives the app's real
 * activities, fragments and dialogs through helpers inherited from AppTest, then checks both what
 * the app shows (toasts, started pages, dialogs) and the rows kept in server.db. A test usually
 * sets up users with signIn or newUser, walks the pages with next, page and click, and uses
 * waitUntil wherever a result arrives asynchronously after a tap. The private helpers here find
 * pages, dialogs, menu items and started-for-result intents, and build a WeChat auth answer.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.SingleActivity;
import cn.elnedor.bottle.ui.persion.BindingFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.ui.persion.PerfectDataFragment;
import cn.elnedor.bottle.ui.persion.SettingFragment;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.BaseActivity;
import cn.elnedor.bottle.view.dialog.AccountLogoutDialog;
import cn.elnedor.bottle.view.dialog.AgreeDialog;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.wxapi.WXEntryActivity;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.fragment.LoginByPhoneNumFragment;
import cn.elnedor.bottle.ui.fragment.LoginFragment;
import cn.elnedor.bottle.view.dialog.VerifyCodeDialog;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.Db;

/** Jobs A1-A9: log in and account. */
public class AccountJobsTest extends AppTest {

    /**
     * Throws ClassCastException if the id names a view that is not an EditText, so a wrong id
     * fails fast.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText too, since it extends TextView, and returns the current text as a plain
     * String.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The login page that a start without a login opens, then its phone page. */
    private Activity phoneLoginPage() {
        // With no login, MainActivity opens the login page on its own; the assert pins that page
        // to LoginFragment.
        Activity login = next(launch(MainActivity.class));
        assertTrue(page(login) instanceof LoginFragment);
        click(page(login).getView(), R.id.btn_phone_login);
        Activity phone = next(login);
        assertTrue(page(phone) instanceof LoginByPhoneNumFragment);
        return phone;
    }

    /** The home page of a signed-in user, on the "me" tab. */
    private Activity home() {
        Activity main = launch(MainActivity.class);
        // A signed-in start must not open any other page; peeking leaves the started list
        // untouched.
        assertNull(shadowOf(main).peekNextStartedActivity());
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(3).performClick();
        // Gives the tab switch time to attach the me tab's fragment before callers look it up.
        idle(100);
        return main;
    }

    /** Settings, opened from the "me" tab. */
    private Activity settings(Activity main) {
        // OwnerFragment sits inside MainActivity's fragment manager as a tab, so it is found by
        // type rather than through page().
        click(fragment(main, OwnerFragment.class).getView(), R.id.iv_setting);
        Activity settings = next(main);
        assertTrue(page(settings) instanceof SettingFragment);
        return settings;
    }

    private static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        // Only the top-level fragments of the support manager are searched, and the first one of
        // the type wins; child fragments are not seen.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Failing with the type's name makes a missing tab or page show up clearly in the report.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The login page again, after a logout: the home page asked for it. */
    private void backAtLogin(Activity main) {
        // Peeking, not taking, leaves the started intent for next(main) below; the second peek is
        // safe because the first was just checked non-null.
        waitUntil("the login page", () -> shadowOf(main).peekNextStartedActivity() != null
                && SingleActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        // The login flag must already be cleared by the time the login page is started.
        assertFalse(UserDM.getInstance().isLogin());
        assertTrue(page(next(main)) instanceof LoginFragment);
    }

    @Test
    public void a1_startSignedIn() {
        Db.User u = signIn("阿青", 2);
        // Runs the application start-up again so it runs with the user that signIn just saved.
        BottleApplication.getApp().onCreate();
        Activity main = home();
        // The IM account name is the user's uid as a string.
        waitUntil("the IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals(String.valueOf(u.uid()), NIMClient.getCurrentAccount());
        assertTrue(texts(main.getWindow().getDecorView()).contains("阿青"));
        // What SplashActivity does once its signature check passes: user/info refreshes the saved user.
        u.set("nickname", "青青");
        // Called directly with a null argument; the new nickname reaches the screen only after the
        // request returns, hence the wait below.
        new UserPresenter((BaseActivity) main).refreshUserInfo(null);
        waitUntil("the refreshed user on the me tab", () -> texts(main.getWindow().getDecorView()).contains("青青"));
        assertEquals("青青", UserDM.getInstance().getLoginUser().getNickname());
    }

    @Test
    public void a1_imKickShowsTheToastAndStaysSignedIn() {
        Db.User u = signIn("阿青", 2);
        // The app's saved IM token and the server's start out equal, so the first IM login
        // succeeds.
        u.imToken = "im-old";
        SPHelper.saveImToken("im-old");
        BottleApplication.getApp().onCreate();
        home();
        waitUntil("the IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        // Changing the server's token for this user is what brings the kick here.
        u.imToken = "im-elsewhere";
        waitUntil("the kick toast", () -> "您已被踢下线".equals(ShadowToast.getTextOfLatestToast()));
        // Lets handlers queued after the kick run before the state is checked: the IM side is
        // kicked, but the saved token and the app login stay.
        idle(500);
        assertEquals(StatusCode.KICKOUT, NIMClient.getStatus());
        assertEquals("im-old", SPHelper.getImToken());
        assertTrue(UserDM.getInstance().isLogin());
    }

    @Test
    public void a1_tokenExpiredGoesToLogin() {
        Db.User u = signIn("阿青", 2);
        // With the server-side token set to this value, the launch has to end on the login page
        // with the expiry toast.
        u.set("token", "expired");
        Activity main = launch(MainActivity.class);
        backAtLogin(main);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a2_logInByPhoneAndSmsCode() {
        Db.User u = newUser("小明", 1);
        Activity phone = phoneLoginPage();
        View root = page(phone).getView();
        type(root, R.id.ev_phone_num, u.phoneNo);
        click(root, R.id.tv_get_code);
        // Waiting for the countdown text gives the code request time to reach the server before
        // its code is read from smsCodes.
        waitUntil("the 60 s countdown", () -> text(root, R.id.tv_get_code).endsWith("秒后重新获取"));
        type(root, R.id.ev_code, server.db.smsCodes.get(u.phoneNo));

        // Without the agreement ticked, login only shows a toast.
        click(root, R.id.login_btn);
        assertEquals("请先勾选同意后再进行登陆", ShadowToast.getTextOfLatestToast());
        click(root, R.id.tv_agreement);
        // With it ticked, this click brings up the agreement dialog instead of logging in; only
        // the third click, after agreeing, logs in.
        click(root, R.id.login_btn);
        Dialog agree = ShadowDialog.getLatestDialog();
        click(agree.findViewById(android.R.id.content), R.id.btn_agree);
        click(root, R.id.login_btn);
        // Success shows as the phone page finishing, then as the app's login user being this user.
        waitUntil("the login pages close", phone::isFinishing);
        assertEquals(u.uid(), UserDM.getInstance().getLoginUser().getUid());
    }

    @Test
    public void a2_imageCaptchaAfterARecentCode() {
        String phoneNo = "13912345678";
        // A code row for this phone with the current time is what makes the server ask for an
        // image captcha first.
        server.db.add("sms", new Db.Row().set("phoneNo", phoneNo).set("type", 1).set("time", System.currentTimeMillis()));
        View root = page(phoneLoginPage()).getView();
        type(root, R.id.ev_phone_num, phoneNo);
        click(root, R.id.tv_get_code);
        // Null accepts any captcha dialog, as none has been shown yet.
        Dialog captcha = captchaShown(null);
        type(captcha.findViewById(android.R.id.content), R.id.edt_content, "abcd");
        click(captcha.findViewById(android.R.id.content), R.id.bt_submit);
        // A wrong answer brings up a new dialog, so the wait asks for one other than the previous
        // instance.
        captcha = captchaShown(captcha);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        // The right answer is the code the server stored under the phone number with the img:
        // prefix.
        type(captcha.findViewById(android.R.id.content), R.id.edt_content, server.db.smsCodes.get("img:" + phoneNo));
        click(captcha.findViewById(android.R.id.content), R.id.bt_submit);
        // Passing the captcha ends with an SMS code stored for the phone itself.
        waitUntil("the SMS code", () -> server.db.smsCodes.containsKey(phoneNo));
    }

    /** A new VerifyCodeDialog, once its image has come from the stand-in server. */
    private Dialog captchaShown(Dialog before) {
        // Compares by identity, so the dialog of an earlier round, if still showing, does not
        // count.
        waitUntil("the captcha dialog", () -> shown(VerifyCodeDialog.class) != null && shown(VerifyCodeDialog.class) != before);
        Dialog d = shown(VerifyCodeDialog.class);
        ImageView image = d.findViewById(R.id.iv_code);
        // Waits for the loaded image, a GifDrawable from Glide, so nothing is typed while the
        // image request is still open.
        waitUntil("the captcha image", () -> image.getDrawable() instanceof GifDrawable);
        return d;
    }

    /** The last dialog of that kind still showing. */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog last = null;
        // The shown-dialogs list can keep dialogs that were later dismissed, so isShowing filters
        // them and the last match is the newest; the result is null when none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) last = d;
        return last;
    }

    @Test
    public void a6_logOut() {
        Db.User u = signIn("阿青", 2);
        Activity main = home();
        Activity settings = settings(main);
        click(page(settings).getView(), R.id.tv_logout);
        // The logout tap only opens a confirmation dialog; btn_ok in it does the logout.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btn_ok);
        backAtLogin(main);
        // After logout the settings page closes, the server clears the user's token and the IM
        // client is logged out.
        assertTrue(settings.isFinishing());
        assertEquals("", u.token());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
    }

    @Test
    public void a7_unregister() {
        Db.User u = signIn("阿青", 2);
        Activity main = home();
        Activity settings = settings(main);
        click(page(settings).getView(), R.id.layout_setting_cancel_account);
        // The cancel-account item opens the unregister page, whose button asks again through an
        // AccountLogoutDialog.
        Activity unregister = next(settings);
        click(page(unregister).getView(), R.id.btn_unregiser);
        click(shown(AccountLogoutDialog.class).findViewById(android.R.id.content), R.id.btn_ok);
        backAtLogin(main);
        // Unregistering removes the user's row on the server, not just the app's login.
        assertFalse(server.db.users.containsKey(u.uid()));
    }

    @Test
    public void a7_unregisterFromAbout() {
        Db.User u = signIn("阿青", 2);
        Activity main = home();
        Activity settings = settings(main);
        click(page(settings).getView(), R.id.layout_setting_about);
        // Same ending as a7_unregister, reached through the About page's unregister link instead.
        click(page(next(settings)).getView(), R.id.tv_unregister);
        click(shown(AccountLogoutDialog.class).findViewById(android.R.id.content), R.id.btn_ok);
        backAtLogin(main);
        assertFalse(server.db.users.containsKey(u.uid()));
    }

    /** WeChat's answer to the auth request, as WeChat starts the app's WXEntryActivity with it. */
    private static Intent wxAnswer(String code) {
        // toBundle writes the response in the form the SDK's handleIntent reads back, so
        // WXEntryActivity sees a successful SendAuth.Resp with this code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "bottle_login";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Besides the response, the intent carries the message extras: content naming the app id,
        // SDK version, sending package and a checksum.
        String content = "weixin://sendresp?appid=" + BottleApplication.WXID;
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** Logs in with WeChat on the login page; gives the page the answer opened, or the login page once it closed. */
    private Activity wxLogin(Activity login, String code) {
        click(page(login).getView(), R.id.btn_wx_login);
        // WXEntryActivity finishes itself straight after handling the intent, so open() must
        // return a finishing activity.
        assertTrue(open(wxAnswer(code)).isFinishing());
        // Either the login page starts a follow-up page (binding or profile) or it finishes
        // because the login is complete.
        waitUntil("the answer to wxLogin", () -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        return login.isFinishing() ? login : next(login);
    }

    @Test
    public void a3_logInWithWeChat() {
        // A code that no user has yet leads to the binding page.
        Activity binding = wxLogin(next(launch(MainActivity.class)), "wx-new");
        assertTrue(page(binding) instanceof BindingFragment);
        // The server must have stored the code on the new user, and the app's login user must be
        // that same user.
        Db.User u = server.db.byToken(BottleApplication.getApp().getToken());
        assertEquals("wx-new", u.get("wxCode"));
        assertEquals(u.uid(), UserDM.getInstance().getLoginUser().getUid());
    }

    @Test
    public void a3_weChatUserWithPhoneCompletesProfileOrIsIn() {
        // This user has the known code but an empty nickname, so the first WeChat login stops at
        // the profile page.
        Db.User u = newUser("", 0);
        u.put("wxCode", "wx-known");
        Activity login = next(launch(MainActivity.class));
        Activity perfect = wxLogin(login, "wx-known");
        assertTrue(page(perfect) instanceof PerfectDataFragment);
        perfect.finish();
        // Once nickname and sex are set on the server, the same code logs in fully and the login
        // page closes.
        u.set("nickname", "阿青").set("sex", 2);
        assertTrue(wxLogin(login, "wx-known").isFinishing());
        assertTrue(UserDM.getInstance().isLogin());
    }

    @Test
    public void a4_bindPhoneAfterWeChatLogin() {
        Activity binding = wxLogin(next(launch(MainActivity.class)), "wx-new");
        View root = page(binding).getView();
        type(root, R.id.ev_phone_num, "13711112222");
        click(root, R.id.tv_get_code);
        waitUntil("the 60 s countdown", () -> text(root, R.id.tv_get_code).endsWith("秒后重新获取"));
        type(root, R.id.ev_code, server.db.smsCodes.get("13711112222"));
        // Binding finishes the binding page and opens the profile page; the server's user behind
        // the app token then carries the new phone.
        click(root, R.id.btn_binding);
        waitUntil("the profile page", () -> shadowOf(binding).peekNextStartedActivity() != null);
        assertTrue(page(next(binding)) instanceof PerfectDataFragment);
        assertTrue(binding.isFinishing());
        assertEquals("13711112222", server.db.byToken(BottleApplication.getApp().getToken()).phoneNo);
    }

    @Test
    public void a5_completeProfileOnFirstLogin() throws Exception {
        // Granting storage and camera up front keeps the avatar flow from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Consent is stored beforehand, so ticking the agreement and tapping login goes on without
        // the agreement dialog.
        SPHelper.set("agree", 1);
        Activity phone = phoneLoginPage();
        View root = page(phone).getView();
        type(root, R.id.ev_phone_num, "13622223333");
        click(root, R.id.tv_get_code);
        // Waits for the code on the server itself rather than for the countdown text.
        waitUntil("the SMS code", () -> server.db.smsCodes.containsKey("13622223333"));
        type(root, R.id.ev_code, server.db.smsCodes.get("13622223333"));
        click(root, R.id.tv_agreement);
        click(root, R.id.login_btn);
        waitUntil("the profile page", () -> shadowOf(phone).peekNextStartedActivity() != null);
        Activity perfect = next(phone);
        View form = page(perfect).getView();

        // The avatar tap opens a bottom menu, and its album item starts a GET_CONTENT request for
        // a result.
        click(form, R.id.iv_avatar);
        menu("从相册选择");
        Intent album = startedForResult(perfect, Intent.ACTION_GET_CONTENT);
        // A small file written to the cache directory serves as the picked image.
        File picked = new File(perfect.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Answering the album request makes the page start its crop request, matched below by a
        // null action.
        shadowOf(perfect).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = startedForResult(perfect, null);
        // resolveActivity fails unless the manifest declares an activity for the crop intent.
        assertNotNull("the crop page is declared", perfect.getPackageManager().resolveActivity(crop, 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop runs here, so the picked file is copied into the external files directory under
        // the output URI's last path segment, the file the crop result points to.
        Files.copy(picked.toPath(), new File(perfect.getExternalFilesDir(null), output.getLastPathSegment()).toPath()); // external_files
        shadowOf(perfect).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        Db.User u = server.db.byPhone("13622223333");
        // The avatar counts as uploaded once the server's headUrl is non-empty.
        waitUntil("the uploaded avatar", () -> !u.str("headUrl").isEmpty());

        type(form, R.id.edt_nickname, "小鱼");
        click(form, R.id.tv_sex);
        menu("女");
        // Submitting closes the page and updates both the server row and the app's login user; the
        // chosen menu item is stored as sex 2.
        click(form, R.id.btn_submit);
        waitUntil("the login pages close", perfect::isFinishing);
        assertEquals("小鱼", u.nick());
        assertEquals(2L, u.num("sex"));
        assertEquals("小鱼", UserDM.getInstance().getLoginUser().getNickname());
    }

    /** The page that the activity starts for a result next (by action, or by class when action is null). */
    private Intent startedForResult(Activity a, String action) {
        // Peeks so nothing is consumed while waiting; getNextStartedActivityForResult then takes
        // that intent, so the next call sees the following one.
        waitUntil("a page started for a result", () -> shadowOf(a).peekNextStartedActivityForResult() != null
                && (action == null || action.equals(shadowOf(a).peekNextStartedActivityForResult().intent.getAction())));
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Taps an item of the BottomPopDialog showing. */
    private static void menu(String item) {
        // Rows are built from the adapter with a null convertView rather than read from the list's
        // children, so performClick reaches only a click listener that the adapter set on the row
        // itself.
        ListView list = shown(BottomPopDialog.class).findViewById(R.id.lv_menu_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(item)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void a8_changeBoundPhone() {
        Db.User u = signIn("阿青", 2);
        Activity settings = settings(home());
        click(page(settings).getView(), R.id.layout_setting_account);
        Activity account = next(settings);
        View accountRoot = page(account).getView();
        // The account page loads the bound number asynchronously, and waiting for it also shows
        // that the page is ready before ll_account is tapped.
        waitUntil("the bound phone", () -> text(accountRoot, R.id.tv_menu_tip).equals(u.phoneNo));
        click(accountRoot, R.id.ll_account);
        Activity update = next(account);
        View root = page(update).getView();
        type(root, R.id.ev_phone_num, "13533334444");
        click(root, R.id.tv_get_code);
        waitUntil("the SMS code", () -> server.db.smsCodes.containsKey("13533334444"));
        type(root, R.id.ev_code, server.db.smsCodes.get("13533334444"));
        click(root, R.id.btn_verify);
        // After verify the account page reloads to the new number, the update page closes and the
        // server's row holds the new phone.
        waitUntil("the account page reloads", () -> text(accountRoot, R.id.tv_menu_tip).equals("13533334444"));
        assertTrue(update.isFinishing());
        assertEquals("13533334444", u.phoneNo);
    }

    @Test
    public void a9_consentThenFullInit() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("bottle_sp", 0);
        // Before consent, nothing has written the oaid key to the app's preferences.
        assertFalse(sp.contains("oaid"));
        View root = page(phoneLoginPage()).getView();
        click(root, R.id.tv_agreement);
        click(root, R.id.login_btn);
        // Refusing once brings up a second agreement dialog offering to read again; after agreeing
        // there, another AgreeDialog is showing and must be agreed to as well.
        click(shown(AgreeDialog.class).findViewById(android.R.id.content), R.id.btn_refuse);
        Dialog second = shown(AgreeDialog.class);
        assertTrue(texts(second.findViewById(android.R.id.content)).contains("重新阅读"));
        click(second.findViewById(android.R.id.content), R.id.btn_agree);
        click(shown(AgreeDialog.class).findViewById(android.R.id.content), R.id.btn_agree);
        // Consent is saved as agree = 1, and only a start-up after it writes the oaid key.
        assertEquals(1, SPHelper.get("agree", 0));
        BottleApplication.getApp().onCreate();
        assertTrue(sp.contains("oaid"));
    }

    @Test
    public void a9_withoutConsentNoOneStays() {
        Activity main = launch(MainActivity.class);
        Activity login = next(main);
        click(page(login).getView(), R.id.btn_phone_login);
        Activity phone = next(login);
        View root = page(phone).getView();
        click(root, R.id.tv_agreement);
        click(root, R.id.login_btn);
        // Refusing twice closes the main, login and phone pages alike.
        click(shown(AgreeDialog.class).findViewById(android.R.id.content), R.id.btn_refuse);
        click(shown(AgreeDialog.class).findViewById(android.R.id.content), R.id.btn_refuse);
        idle(100);
        assertTrue(main.isFinishing() && login.isFinishing() && phone.isFinishing());

        signIn("阿青", 2);
        // A saved login alone is not enough: with consent reset, the next start still ends at the
        // login page.
        SPHelper.set("agree", 0);
        Activity again = launch(MainActivity.class);
        // Runs two seconds of queued main-looper work, covering any delayed step before the app
        // opens the login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        backAtLogin(again);
    }
}
