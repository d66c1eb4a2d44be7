/*
 * Drives the app under Robolectric to check teenager mode and identity verification. The teenager
 * tests either set a password through the settings pages or seed the mode through SPHelper, then
 * check the stored flag, the push-service state, blocked back presses and which page a new start
 * opens. The identity tests mark the server user as needing verification, fish a bottle from the
 * home page, follow the confirm dialog to the verification pages and check what the server stored.
 * Small helpers find a fragment by type, read a TextView, fill the four password boxes and test
 * whether back is blocked.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.TeenagerPageFragment;
import cn.elnedor.bottle.ui.TeenagerPagePwdFragment;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFaceFragment;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFragment;
import cn.elnedor.bottle.ui.fragment.BottleFragment;
import cn.elnedor.bottle.ui.fragment.LoginFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stubserver.Db;

/** Jobs M1-M2 (teenager mode) and N1-N2 (identity verification). */
public class TeenagerIdentityJobsTest extends AppTest {

    /**
     * Returns the first fragment of the given type that the activity's support fragment manager
     * holds, and throws an AssertionError when there is none. The activity must be a
     * FragmentActivity, or the cast fails.
     */
    private static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types four digits into the password page's boxes. */
    private static void digits(View root, String pwd) {
        int[] boxes = {R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4};
        // Puts one character into each of the four boxes in order, so pwd needs at least four
        // characters or substring throws. The page reacts once the boxes are filled, as the
        // asserts after each call show.
        for (int i = 0; i < 4; i++) ((EditText) root.findViewById(boxes[i])).setText(pwd.substring(i, i + 1));
    }

    private static boolean backBlocked(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Sends a full back press as key down then key up, and reports it as blocked when the
        // activity did not start finishing.
        return !a.isFinishing();
    }

    /** A home page whose start opened the teenager page (the mode is on). */
    private Activity teenagerPageAtStart() {
        // With the mode on, starting MainActivity starts another activity whose page is the
        // teenager page, so the activity started from main is returned.
        Activity page = next(launch(MainActivity.class));
        assertTrue(page(page) instanceof TeenagerPageFragment);
        return page;
    }

    @Test
    public void m1_turnTeenagerModeOn() {
        signIn("阿青", 2);
        Activity main = launch(MainActivity.class);
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(3).performClick();
        click(fragment(main, OwnerFragment.class).getView(), R.id.iv_setting);
        Activity settings = next(main);
        click(page(settings).getView(), R.id.layout_setting_teenager);
        Activity teenager = next(settings);
        View page = page(teenager).getView();
        assertEquals("开启青少年模式", text(page, R.id.btn_teenager));
        click(page, R.id.btn_teenager);
        Activity pwdPage = next(teenager);
        View pwd = page(pwdPage).getView();
        digits(pwd, "1234");
        // The first four digits set the password and the title switches to asking for it again; a
        // different second entry only shows a toast.
        assertEquals("请确认密码", text(pwd, R.id.tv_pwd_title));
        digits(pwd, "1235");
        assertEquals("两次密码输入不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
        digits(pwd, "1234");
        assertTrue(pwdPage.isFinishing());
        assertTrue(SPHelper.isTeenagerOpen());
        assertEquals("关闭青少年模式", text(page, R.id.btn_teenager));
        // Turning the mode on disables the NIM mixed push service, and turning it off enables it
        // again, as m2 checks.
        assertFalse(NIMClient.getService(MixPushService.class).isEnable());
        // While the mode is on, the teenager page swallows the back press.
        assertTrue(backBlocked(teenager));
        // A fresh start of MainActivity now opens the teenager page, so the mode persists beyond
        // the page that set it.
        assertTrue(page(teenagerPageAtStart()) instanceof TeenagerPageFragment);
    }

    @Test
    public void m2_turnTeenagerModeOff() {
        signIn("阿青", 2);
        SPHelper.setTeenagerPwd("1234");
        // Seeds the password and the mode directly, skipping the set-up flow of m1.
        SPHelper.setTeenagerOpen(true);
        Activity teenager = teenagerPageAtStart();
        click(page(teenager).getView(), R.id.btn_teenager);
        Activity pwdPage = next(teenager);
        View pwd = page(pwdPage).getView();
        assertEquals("请输入密码", text(pwd, R.id.tv_pwd_title));
        digits(pwd, "4321");
        // A wrong password only shows a toast and leaves the mode on.
        assertEquals("密码输入不正确！", ShadowToast.getTextOfLatestToast());
        digits(pwd, "1234");
        assertFalse(SPHelper.isTeenagerOpen());
        assertTrue(pwdPage.isFinishing() && teenager.isFinishing());
        assertTrue(NIMClient.getService(MixPushService.class).isEnable());
        // Turning the mode off finishes both pages and starts MainActivity again from the teenager
        // page.
        assertEquals(MainActivity.class.getName(), shadowOf(teenager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void m2_leavingThePasswordPageAtOnce() {
        signIn("阿青", 2);
        SPHelper.setTeenagerPwd("1234");
        SPHelper.setTeenagerOpen(true);
        Activity teenager = teenagerPageAtStart();
        click(page(teenager).getView(), R.id.btn_teenager);
        // Builds the password page from the intent the teenager page started, so the test controls
        // its lifecycle by hand.
        ActivityController<? extends Activity> pwdPage = build(shadowOf(teenager).getNextStartedActivity()).setup();
        assertTrue(page(pwdPage.get()) instanceof TeenagerPagePwdFragment);
        pwdPage.pause().stop().destroy();
        // Destroys the page right after setup, then runs a second of main-looper time. The test
        // passes only if nothing the page queued throws once it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void m2_forgotPasswordLogsInAgainAndClearsTheMode() {
        Db.User u = signIn("阿青", 2);
        SPHelper.setTeenagerPwd("1234");
        SPHelper.setTeenagerOpen(true);
        Activity teenager = teenagerPageAtStart();
        click(page(teenager).getView(), R.id.btn_teenager);
        Activity pwdPage = next(teenager);
        click(page(pwdPage).getView(), R.id.tv_pwd_forget);
        Activity login = next(pwdPage);
        assertTrue(page(login) instanceof LoginFragment);
        click(page(login).getView(), R.id.btn_phone_login);
        Activity phone = next(login);
        View root = page(phone).getView();
        ((EditText) root.findViewById(R.id.ev_phone_num)).setText(u.phoneNo);
        click(root, R.id.tv_get_code);
        // The SMS request goes to the server asynchronously, so the code is awaited before it is
        // read from the server's smsCodes.
        waitUntil("the SMS code", () -> server.db.smsCodes.containsKey(u.phoneNo));
        ((EditText) root.findViewById(R.id.ev_code)).setText(server.db.smsCodes.get(u.phoneNo));
        // The agreement must be ticked for the login tap to proceed.
        click(root, R.id.tv_agreement);
        click(root, R.id.login_btn);
        waitUntil("the login", phone::isFinishing);
        // Logging in again through "forgot password" clears teenager mode and finishes the
        // teenager page as well.
        assertFalse(SPHelper.isTeenagerOpen());
        assertTrue(teenager.isFinishing());
    }

    /** A user whom the server asks for identity verification, fishing a bottle from the home page. */
    private Activity fish(Activity main) {
        // Tapping the bottle is what prompts verification for a user the server flags. The idle
        // gives the confirm dialog time to appear.
        click(fragment(main, BottleFragment.class).getView(), R.id.bottle_bottle2);
        idle(300);
        return main;
    }

    @Test
    public void n1_idCardVerification() {
        Db.User u = signIn("阿青", 2);
        // The server flag that makes fishing ask for verification before continuing.
        u.put("needIdAuth", true);
        Activity main = fish(launch(MainActivity.class));
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.findViewById(android.R.id.content)).contains("为了保障交友安全，请先完成实名认证"));
        click(ask.findViewById(android.R.id.content), R.id.btn_ok);
        Activity auth = next(main);
        View form = page(auth).getView();
        assertTrue(page(auth) instanceof UserIdentityAuthFragment);
        // The form validates the name first and the ID number second, showing one toast per
        // missing field.
        click(form, R.id.btn_presented);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_cart_name)).setText("王小青");
        click(form, R.id.btn_presented);
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_cart_no)).setText("330106199001011234");
        click(form, R.id.btn_presented);
        waitUntil("the face page", auth::isFinishing);
        assertTrue(page(next(auth)) instanceof UserIdentityAuthFaceFragment);
        // Submitting stores the ID number on the server, and the flow moves on to the face page.
        assertEquals("330106199001011234", u.str("cartNo"));
    }

    @Test
    public void n2_faceVerification() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Db.User u = signIn("阿青", 2);
        u.put("needIdAuth", true);
        // Because the name and ID number are already on file, the dialog asks for face
        // verification instead of real-name verification.
        u.set("cartName", "王小青").set("cartNo", "330106199001011234");
        Db.User other = newUser("阿蓝", 1);
        // A bottle from another user with no picker, so fishing after verification has something
        // to pick.
        server.db.add("bottles", new Db.Row().set("fromUid", other.uid()).set("type", 1).set("msgContent", "你好呀")
                .set("createTimeStr", "").set("pickerUid", 0L).set("replied", false).set("pickedBy", new ArrayList<Long>()));
        Activity main = fish(launch(MainActivity.class));
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.findViewById(android.R.id.content)).contains("为了保障交友安全，请先完成人脸认证"));
        click(ask.findViewById(android.R.id.content), R.id.btn_ok);
        Activity face = next(main);
        assertTrue(page(face) instanceof UserIdentityAuthFaceFragment);
        click(page(face).getView(), R.id.btn_presented);
        // The stubbed verification service answers with a pass, and the server records it in
        // u.verified, which this wait watches.
        waitUntil("the face check", () -> u.verified);
        assertTrue(face.isFinishing());
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

        fish(main);
        waitUntil("the bottle fished", () -> !server.db.where("bottles", b -> b.num("pickerUid") == u.uid()).isEmpty());
        // Only one ConfirmDialog was shown over both fishes, so a verified user is not asked
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count());
    }
}
