/*
 * Base for the chat and photo tests: it signs in one user, registers a second and opens
 * MainActivity on the messages tab. Its helpers seed or read IM rows in the server's database,
 * reach the chat kit fragment inside a chat page, read the page bean an Intent carries, answer
 * camera captures and post signed multipart requests straight to the server. Database reads and
 * writes hold the lock on server.db, because the server handles requests on its own threads.
 * openChat returns only once the IM is logged in and the chat page holds its chat status, which
 * the more-panel actions need.
 */
package cn.elnedor.bottle;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.core.bean.PageSwitchBean;
import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.yunxin.kit.chatkit.ui.fun.page.fragment.FunChatP2PFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import stubserver.Db;
import stubserver.Json;

/** Two users and the chat between them, for the chat and photo jobs. */
public abstract class ChatTest extends AppTest {
    /**
     * Bytes written as the captured picture file in takePicture.
     */
    static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Set by each start(): me is the signed-in user, her the other party of the chats.
     */
    protected Db.User me, her;

    /** Me signed in with the IM, her (another user) known to the server; MainActivity on the messages tab. */
    protected MainActivity start() {
        return start(true);
    }

    /** As start(), with the IM logged in before the tab opens, or (imFirst false) not yet. */
    protected MainActivity start(boolean imFirst) {
        me = signIn("阿明", 1);
        her = newUser("小红", 2);
        if (imFirst) imLogin();
        MainActivity main = launch(MainActivity.class);
        // MainActivity clears mLoadingDialog once its startup requests are answered; waiting for
        // that keeps the taps below from running before those requests finish.
        waitUntil("the start's requests", () -> org.robolectric.util.ReflectionHelpers.getField(main, "mLoadingDialog") == null);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1, false);
        idle(300);
        return main;
    }

    protected void say(Db.User from, Db.User to, String text) {
        synchronized (server.db) {
            // Written under the database lock, as the server's own threads use the same database.
            server.db.imMessage(from.uid(), to.uid(), "text", text, "");
        }
    }

    protected List<Db.Row> sent(Db.User from) {
        synchronized (server.db) {
            // Uids are stored as strings, so the sender is compared in that form.
            return server.db.where("im", m -> m.str("from").equals("" + from.uid()));
        }
    }

    /** The chat opened by tapping the conversation in the list. */
    protected Activity openChat(MainActivity main, String nick) {
        RecyclerView list = main.findViewById(R.id.rv_recent);
        waitUntil("conversation with " + nick, () -> withText(list, nick) != null);
        tap(list, nick);
        Activity chat = next(main);
        // Both conditions are needed: the more-panel actions start nothing before mChatStatus is
        // set, and sending needs the IM logged in.
        waitUntil("chat status", () -> NIMClient.getStatus() == StatusCode.LOGINED
                && org.robolectric.util.ReflectionHelpers.getField(page(chat), "mChatStatus") != null);
        return chat;
    }

    protected static FunChatP2PFragment kit(Activity chat) {
        // The chat kit fragment sits in the fl_chat container of the app's ChatSessionFragment.
        return (FunChatP2PFragment) ((ChatSessionFragment) page(chat)).getChildFragmentManager().findFragmentById(R.id.fl_chat);
    }

    /** Taps an action of the chat's "more" panel. */
    protected static void moreAction(Activity chat, String title) {
        kit(chat).chatView.getMoreButton().performClick();
        tap(kit(chat).chatView.getMorePanel(), title);
    }

    /** The custom IM messages of that type sent to the user. */
    protected List<Db.Row> pushedTo(Db.User to, int msgType) {
        synchronized (server.db) {
            // The type is matched as text inside the attach JSON, for example msgType 8001 for the
            // dice of e4.
            return server.db.where("im", m -> m.str("to").equals("" + to.uid()) && m.str("attach").contains("\"msgType\":" + msgType));
        }
    }

    /** The dialog on top once it is laid out. */
    protected View dialogView() {
        idle(100);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected void type(Activity chat, String text) {
        kit(chat).chatView.getInputView().setText(text);
        kit(chat).chatView.getSendButton().performClick();
    }

    /**
     * Pages are started with a PageSwitchBean under the extra "switch", which names the fragment
     * class and carries its arguments.
     */
    protected static PageSwitchBean page(Intent intent) {
        return intent.getParcelableExtra("switch");
    }

    protected static String pageName(Intent intent) {
        return page(intent).getPageName();
    }

    protected static android.os.Bundle pageArgs(Intent intent) {
        return page(intent).getBundle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T first(View root, Class<T> type) {
        // Depth-first search with the root itself checked before its children; it returns null
        // when no view of that type exists.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Grants the camera and answers the capture the page asked for with a picture. */
    protected void takePicture(Activity page) throws Exception {
        shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // Idling lets the page react to the grant and start the capture request read next.
        idle(100);
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written into the external pictures dir under the output Uri's last path
        // segment before the result returns, so the page finds a file there.
        Files.write(new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), PICTURE);
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Taps a text of the dialog on top once it is laid out. */
    protected void tapInDialog(String text) {
        idle(100);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the message at index in the chat, as the user taps its bubble. */
    protected static void tapMessage(Activity chat, int index) {
        RecyclerView list = kit(chat).chatView.getMessageListView();
        ((com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder.NormalChatBaseMessageViewHolder) list.findViewHolderForAdapterPosition(index))
                .getMessageContainer().performClick();
    }

    /** What the app of that user would post to the stand-in server (signed, multipart; file under "filedata"): the answer's data. */
    protected static Object call(Db.User as, String path, byte[] file, String... fields) throws Exception {
        // nanoTime gives each call a fresh boundary.
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Signing fields: a fixed timestamp, the user's token, and sign, the MD5 hex of a key
        // string followed by the token.
        String[] signed = {"timestamp", "1", "token", as.token(), "sign", md5("YOUR_APP_KEY1" + as.token())};
        for (String[] kv : new String[][]{signed, fields}) {
            // Both arrays are read as name, value pairs two at a time, so an odd count in fields
            // runs past the array's end and throws.
            for (int i = 0; i < kv.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(UTF_8));
            }
        }
        if (file != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"p.png\"\r\n\r\n").getBytes(UTF_8));
            body.write(file);
            body.write("\r\n".getBytes(UTF_8));
        }
        // The closing delimiter ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(server.base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        Map<?, ?> answer = (Map<?, ?>) Json.read(new String(c.getInputStream().readAllBytes(), UTF_8));
        // A non-zero code fails the call with the path and the whole answer; otherwise only the
        // data part is returned.
        if (((Number) answer.get("code")).intValue() != 0) throw new IllegalStateException(path + ": " + answer);
        return answer.get("data");
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lower-case hex digits per byte give 32 characters for the 16-byte digest.
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
