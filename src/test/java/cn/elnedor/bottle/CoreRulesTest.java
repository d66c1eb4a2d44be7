/*
 * Robolectric tests of behaviour the other job tests rely on: the splash signature check, server
 * error messages and network failures on the phone login page, and paging of the secret-message
 * list. They drive real activities against the stub server and fill its Db before launching pages.
 * The signature test runs the splash twice, first as the environment sets the package up and then
 * after its certificate is replaced. The login test briefly points the app at a dead address and
 * restores it afterwards.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.SplashActivity;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.dialog.LoadingDialog;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Db;

/** The rules the jobs rest on: the signature check, error codes through RxHelper and BaseConsumer, list paging. */
public class CoreRulesTest extends AppTest {

    /** SplashActivity refuses the start: it toasts, finishes and goes on to nothing. */
    private void splashStops() {
        Activity splash = keep(Robolectric.buildActivity(SplashActivity.class)).setup().get();
        // Advancing the main looper by two seconds lets delayed work posted by the splash run
        // before the finishing and toast checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertEquals("签名不正确，请从官方正规渠道下载安装", ShadowToast.getTextOfLatestToast());
        // A null here means the splash started no activity, so the app went no further.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signCheckRefusesAnotherCertificate() {
        // The first pass uses the package info as the test environment provides it, before any
        // signature is set.
        splashStops();
        // Changing this mutable package info changes what later package queries in the test
        // return, so the splash's next check reads the replaced signing data.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        SigningInfo signing = new SigningInfo();
        shadowOf(signing).setSignatures(new Signature[]{new Signature("3082010a0282010100")});
        info.signingInfo = signing;
        // Clearing toasts makes the second pass show a fresh toast rather than the one left by the
        // first pass.
        ShadowToast.reset();
        splashStops();
    }

    @Test
    public void errorCodeAndNetworkFailure() {
        SPHelper.set("agree", 1);
        Activity login = next(launch(MainActivity.class));
        click(page(login).getView(), R.id.btn_phone_login);
        Activity phone = next(login);
        View root = page(phone).getView();
        ((EditText) root.findViewById(R.id.ev_phone_num)).setText("13800009999");
        ((EditText) root.findViewById(R.id.ev_code)).setText("abcd");
        click(root, R.id.tv_agreement);
        click(root, R.id.login_btn);
        // The code "abcd" goes to the stub server, and its error message must become the latest
        // toast.
        waitUntil("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login the phone page stays open and no user is signed in.
        assertFalse(phone.isFinishing() || UserDM.getInstance().isLogin());

        String server = System.getProperty("bottle.server");
        // Nothing listens on port 1 of the loopback address, so the get-code request fails with a
        // connection error rather than getting a server reply.
        System.setProperty("bottle.server", "http://127.0.0.1:1");
        try {
            click(root, R.id.tv_get_code);
            waitUntil("the network failure", () -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("bottle.server", server);
        }
        // After the failure the get-code view must be clickable again and show its starting label,
        // and no loading dialog may still be showing.
        TextView getCode = root.findViewById(R.id.tv_get_code);
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void listAsksTheNextPageAfterAFullOne() {
        Db.User me = signIn("阿青", 2);
        // PAGE_SIZE + 2 messages, each from a new sender, fill one page and leave two rows for a
        // second page.
        for (int i = 0; i < Db.PAGE_SIZE + 2; i++) {
            server.db.add("secretMsgs", new Db.Row().set("fromUid", newUser("密友" + i, 1).uid()).set("toUid", me.uid())
                    .set("content", "悄悄话").set("read", 0).set("createTimeStr", Db.now()));
        }
        Activity main = launch(MainActivity.class);
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(3).performClick();
        ListView menus = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof OwnerFragment) menus = f.getView().findViewById(R.id.lv);
        }
        // Each menu row is built in order so its text can be read, and the row reading "我的密信" is
        // clicked.
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            View row = menus.getAdapter().getView(i, null, menus);
            if (texts(row).contains("我的密信")) menus.performItemClick(row, i, i);
        }
        RecyclerView list = page(next(main)).getView().findViewById(R.id.lv);
        // Item counts run one above the loaded messages. If PAGE_SIZE were 10, the first page
        // would give 11 items and the second 13.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == Db.PAGE_SIZE + 1);
        // Scrolling to position PAGE_SIZE, the end of the first page, is what makes the list ask
        // for the next page.
        list.scrollToPosition(Db.PAGE_SIZE);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == Db.PAGE_SIZE + 3);
        // Scrolling to the end after a short page must not ask again. After 300 ms the count is
        // unchanged and the end-of-list text is shown.
        list.scrollToPosition(Db.PAGE_SIZE + 2);
        idle(300);
        assertEquals(Db.PAGE_SIZE + 3, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("没有更多了"));
    }
}
