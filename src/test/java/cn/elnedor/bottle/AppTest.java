package cn.elnedor.bottle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Db;
import stubserver.Json;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server (started once, on a free port of 127.0.0.1;
 * the setting bottle.server points the app at it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppTest.NoCrashReport.class)
public abstract class AppTest {
    protected static StubServer server;

    /** What the app's threads left uncaught; the test they happen in fails with them. */
    private static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            uncaught.add(e);
        });
    }

    /** Crash reports stay with the test run: the reporter's handler would end the VM on an uncaught exception. */
    @Implements(CrashReport.class)
    public static class NoCrashReport {
        @Implementation
        protected static void initCrashReport(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        }
    }

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer().start(0);
            System.setProperty("bottle.server", server.base);
        }
        UserDM.getInstance().saveLoginUser(null, false);
    }

    /** Each test has new data dirs: FileProvider must not keep the roots it resolved for an earlier test. */
    @Before
    public void forgetFileRoots() {
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
    }

    /** A user known to the server with a complete profile, signed in on the app as a saved login. */
    protected Db.User signIn(String nickname, int sex) {
        Db.User u = newUser(nickname, sex);
        SPHelper.set("agree", 1);
        User user = new Gson().fromJson(Json.write(u), User.class);
        UserDM.getInstance().saveLoginUser(user, true);
        return u;
    }

    /** The program's start with that saved login: BottleApplication logs the IM in (as a fresh process does). */
    protected void imLogin() {
        BottleApplication.getApp().initAllSdk();
        waitUntil("IM login", () -> NIMClient.getStatus() == StatusCode.LOGINED);
        NIMClient.awaitIdle();
    }

    /** The IM client is one for the whole run: whatever logged it in, the next test starts logged out, as a fresh start does. */
    private void imLogout() {
        NIMClient.getService(AuthService.class).logout();
        NIMClient.awaitIdle();
    }

    protected Db.User newUser(String nickname, int sex) {
        synchronized (server.db) {
            Db.User u = server.db.newUser("1380000" + String.format("%04d", server.db.users.size()));
            u.set("nickname", nickname).set("sex", sex).set("city", "杭州").set("cityId", 330100);
            return u;
        }
    }

    /** Lets the main looper and the app's background work run until the condition holds (10 s at most). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** As waitUntil, with the clock running too (16 ms a step): frames lay out lists, delayed posts run. */
    protected void waitShown(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            idle(4);
        }
        fail("timed out waiting for: " + what);
    }

    protected void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected <A extends Activity> A launch(Class<A> type) {
        A activity = keep(Robolectric.buildActivity(type)).setup().get();
        idle(100);
        return activity;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity started from " + from);
        return open(intent);
    }

    protected Activity open(Intent intent) {
        Activity a = build(intent).setup().get();
        idle(100);
        return a;
    }

    /** The controller of the activity that the intent names, not yet created. */
    protected ActivityController<? extends Activity> build(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return keep(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The test's activities: after it, they leave the EventBus (no stale page gets the next test's events) and close. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected <A extends Activity> ActivityController<A> keep(ActivityController<A> c) {
        opened.add(c);
        return c;
    }

    private void leaveScreens() {
        for (ActivityController<?> c : opened) {
            Activity a = c.get();
            unregister(a);
            if (a instanceof FragmentActivity) unregister(((FragmentActivity) a).getSupportFragmentManager());
        }
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).close();
        opened.clear();
    }

    /**
     * The next test starts as a fresh process would: the screens close (their requests end, no late answer or
     * layout pass reaches them), the IM logs out, background timers stop and no user stays in memory.
     */
    @After
    public void endTest() throws Exception {
        try {
            leaveScreens();
        } finally {
            imLogout();
            Schedulers.shutdown();
            Schedulers.start();
            ReflectionHelpers.setStaticField(Class.forName(UserDM.class.getName() + "$SingletonHolder"), "INSTANCE",
                    ReflectionHelpers.callConstructor(UserDM.class));
        }
        if (!uncaught.isEmpty()) {
            Throwable e = uncaught.get(0);
            uncaught.clear();
            throw new AssertionError("uncaught in the app: " + e, e);
        }
    }

    private static void unregister(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            unregister(f);
            if (f.isAdded()) unregister(f.getChildFragmentManager());
        }
    }

    private static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber);
    }

    /** The microphone: Robolectric's AudioRecord hands out silence at once; this gives it at the recording's real rate (16 kHz, 16 bit). */
    protected static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** The speaker: Robolectric's MediaPlayer plays only what it is told of; this lets it play the URL (five seconds). */
    protected static void speaker(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /** The page a ModuleActivity or SingleActivity shows. */
    protected static Fragment page(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Shows the tab of MainActivity (0 bottles, 1 messages, 2 find, 3 me) and gives its page. */
    protected <F extends Fragment> F tab(Activity main, int position, Class<F> type) {
        ((SmartTabLayout) main.findViewById(R.id.tab_main)).getTabAt(position).performClick();
        idle(100);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the shown row of the list that holds the text; a row with its own listener takes the tap itself. */
    protected static void tapRow(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                if (!lv.getChildAt(i).performClick()) lv.performItemClick(lv.getChildAt(i), i, i);
                return;
            }
        }
        fail("no row " + text + " in " + texts(lv));
    }

    protected void waitText(View root, String text) {
        waitShown(text, () -> withText(root, text) != null);
    }

    /** The list row showing the text, scrolling the (first) list until it is shown. */
    protected View row(View root, String text) {
        ListView lv = root.findViewById(R.id.lv);
        waitShown(text, () -> {
            if (withText(root, text) != null) return true;
            int last = lv.getLastVisiblePosition();
            lv.setSelection(last >= lv.getCount() - 1 ? 0 : Math.max(lv.getFirstVisiblePosition() + 1, last));
            return false;
        });
        View v = withText(root, text);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    protected static View click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) fail("no view " + id);
        v.performClick();
        return v;
    }

    /** The shown view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the shown text under root, as a user does: the nearest view around it that takes clicks (or list row) gets the click. */
    protected static View tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) fail("no text " + text + " in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return v;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        return v;
    }

    /** Every text shown under the view. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
