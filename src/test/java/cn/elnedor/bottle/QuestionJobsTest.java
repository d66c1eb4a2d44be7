/*
 * Robolectric tests of paid questions: asking someone a question, answering or refusing by voice,
 * managing my own questions, and paying to listen to or praising another's answer. Each test
 * starts the app and creates questions through stub-server calls the way other users' apps would.
 * It drives the app's screens and dialogs, then checks server rows read through questions() and
 * the users' bean and diamond balances. Recording goes through the real record button and progress
 * ring, after permissions are granted and a microphone is provided. The helpers swipeUp and row
 * make list paging and row lookup behave as a finger and an adapter do.
 */
package cn.elnedor.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnedor.bottle.ui.MainActivity;
import cn.elnedor.bottle.ui.find.FindFragment;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.ui.question.AskQuestionFragment;
import cn.elnedor.bottle.ui.question.HisQuestionFragment;
import cn.elnedor.bottle.ui.question.MyQuestionFragment;
import cn.elnedor.bottle.utils.SDCardUtils;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.RoundProgress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.Db;

/** Paid voice questions (C1-C6). */
public class QuestionJobsTest extends ChatTest {
    /**
     * Upload body sent as her recorded answer in herAnswer; only its presence matters to these
     * tests.
     */
    private static final byte[] VOICE = new byte[3200];

    /** Her questions on the server, asked or to answer (the server lives on from test to test). */
    private List<Db.Row> questions() {
        // Filtering on her uid as asker or answerer picks out the rows these tests create, since
        // every question here is between her and someone else.
        synchronized (server.db) {
            return server.db.where("questions", q -> q.num("askUid") == her.uid() || q.num("answerUid") == her.uid());
        }
    }

    @Test
    public void c1_askAQuestion() throws Exception {
        MainActivity main = start();
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        // The "真心话" action of the chat's more menu leads to her questions page, from which a new
        // question is asked.
        moreAction(chat, "真心话");
        Activity his = next(chat);
        assertEquals(HisQuestionFragment.class, page(his).getClass());
        // tv_ask opens the ask page, which loads its price from the server before the text is
        // entered.
        click(page(his).getView(), R.id.tv_ask);
        Activity ask = next(his);
        View root = page(ask).getView();
        // The price must be shown before asking, as the confirm dialog quotes it.
        waitUntil("the price", () -> texts(root).contains("10暖豆"));
        ((EditText) root.findViewById(R.id.edt_question)).setText("你最喜欢哪首歌？");
        // Switching the toggle on makes the question private and shows an explaining toast.
        click(root, R.id.sb_toggle1);
        assertEquals("私密提问，获取TA的专属回答", ShadowToast.getTextOfLatestToast());
        click(root, R.id.btn_question);
        // Asking first shows a confirm dialog naming the 10-bean cost; nothing is sent until
        // btn_ok.
        assertTrue(texts(dialogView()).contains("提问需消耗10暖豆,确定要提问吗？"));
        click(dialogView(), R.id.btn_ok);
        waitUntil("the question on the server", () -> questions().size() == 1);
        Db.Row q = questions().get(0);
        assertEquals("你最喜欢哪首歌？", q.str("title"));
        // The private question is stored with type 2, the same value c3 waits for after making a
        // question private.
        assertEquals(2, q.num("type"));
        assertEquals(10, me.bean);
        assertEquals(1, pushedTo(her, 20).size());
        waitUntil("back in the chat", ask::isFinishing);
        // The ask page finishes and the chat is again on top.
        assertEquals(ChatSessionFragment.class, page(next(ask)).getClass());
    }

    @Test
    public void c1_askingNeedsTextAtMost80CharactersAndTheBeans() {
        MainActivity main = start();
                // Opens the ask page directly, skipping the chat route used in c1.
                UIJumper.askQuestion(main, her.uid(), "小红", 1);
        Activity ask = next(main);
        View root = page(ask).getView();
        waitUntil("the price", () -> texts(root).contains("10暖豆"));
        click(root, R.id.btn_question);
        // Empty text is refused with a toast before any confirm dialog appears.
        assertEquals("请输入提问内容", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        EditText text = root.findViewById(R.id.edt_question);
        // Ninety characters are typed but the field keeps 80, and the counter reads 80/80.
        text.setText("问".repeat(90));
        assertEquals(80, text.length());
        assertTrue(texts(root).contains("80/80"));
        // Five beans are below the 10-bean price, so the confirmed ask is refused, nothing is
        // stored and the page stays open.
        me.bean = 5;
        click(root, R.id.btn_question);
        click(dialogView(), R.id.btn_ok);
        waitUntil("refused", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(questions().isEmpty());
        assertFalse(ask.isFinishing());
    }

    /** Records through the details page as the user does: the button, three seconds at least, then a tap on the ring. */
    private void record(View root) {
        // Recording needs storage and microphone permissions granted on the app before the button
        // is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        microphone();
        File dir = new File(SDCardUtils.getWriteDir(RuntimeEnvironment.getApplication()), "audio");
        // Counting files in the audio directory first lets the wait below detect the new
        // recording.
        int before = dir.exists() ? dir.list().length : 0;
        click(root, R.id.btn_record);
        RoundProgress ring = root.findViewById(R.id.pb_duration);
        // The ring's progress counts recording time; stopping before 3000 would end the recording
        // too early for the test.
        waitUntil("three seconds of recording", () -> ring.getProgress() >= 3000);
        ring.performClick();
        // Recording is done when a new file exists and the submit button has appeared.
        waitUntil("the recording written", () -> dir.list().length > before && root.findViewById(R.id.btn_record_submit).getVisibility() == View.VISIBLE);
        // A short idle lets the page settle after the recording before the caller acts on it.
        idle(300);
    }

    @Test
    public void c2_answerByVoice() throws Exception {
        MainActivity main = start();
        call(her, "/api/question/add", null, "answerUid", "" + me.uid(), "title", "你会唱歌吗？", "type", "1", "fromType", "1");
        Activity chat = openChat(main, "小红");
        View messages = kit(chat).chatView.getMessageListView();
        waitUntil("the question in the chat", () -> withText(messages, "你会唱歌吗？") != null);
        tap(messages, "你会唱歌吗？");
        Activity details = next(chat);
        View root = page(details).getView();
        // The 10-diamond reward showing means the details page has loaded the question.
        waitUntil("the question", () -> texts(root).contains("10钻石"));
        record(root);
        click(root, R.id.btn_record_submit);
        assertTrue(texts(dialogView()).contains("为防手滑误点，请确认录音满意后再发送哦！"));
        click(dialogView(), R.id.btn_ok);
        // Status 1 marks the question answered on the server.
        waitUntil("answered", () -> questions().get(0).num("status") == 1);
        Db.Row q = questions().get(0);
        assertTrue(q.num("duration") >= 2);
        assertTrue(server.db.files.get(q.str("voiceUrl").replaceAll(".*/files/", "")).length > 44);
        assertEquals(10, me.diamond);
        assertEquals(1, pushedTo(her, 21).size());
        waitUntil("the answer shown", () -> root.findViewById(R.id.rl_vioce).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void c2_reRecordingDeletesTheRecordingAndRejectingRefunds() throws Exception {
        MainActivity main = start();
        call(her, "/api/question/add", null, "answerUid", "" + me.uid(), "title", "你怕黑吗？", "type", "1", "fromType", "1");
                // Opens the question details directly with the answering flag set, rather than
                // through the chat.
                UIJumper.go2Question(main, questions().get(0).num("id"), true);
        Activity details = next(main);
        View root = page(details).getView();
        waitUntil("the question", () -> texts(root).contains("10钻石"));
        record(root);
        File dir = new File(SDCardUtils.getWriteDir(RuntimeEnvironment.getApplication()), "audio");
        // After one recording, the directory count is taken so the re-record step can be shown to
        // delete exactly one file.
        int files = dir.list().length;
        click(root, R.id.btn_record_restart);
        assertTrue(texts(dialogView()).contains("重新录制将会删除此条录音，确定要重新录制吗？"));
        click(dialogView(), R.id.btn_ok);
        // Confirming a re-record deletes the file and brings back the record button.
        assertEquals(files - 1, dir.list().length);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_record).getVisibility());

        click(root, R.id.btn_refuse);
        assertTrue(texts(dialogView()).contains("确定不回答这个问题？"));
        click(dialogView(), R.id.btn_ok);
        waitUntil("refused", () -> texts(root).contains("已拒绝"));
        // Status 2 marks the question refused, and her 20 beans show the asking price was returned
        // to her.
        assertEquals(2, questions().get(0).num("status"));
        assertEquals(20, her.bean);
        assertEquals(View.GONE, root.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** A slow swipe up across the list, as a finger does (too slow to fling). */
    private static void swipeUp(View list) {
        // All events share one down time t; their event times step forward from it.
        long t = SystemClock.uptimeMillis();
        // The swipe runs down the middle column, starting at 90% of the list's height.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eight moves at 200 ms steps move the finger to y * (1 - i/10): 0.81h at i = 1 up to
        // 0.18h at i = 8.
        for (int i = 1; i <= 8; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y * (1 - i / 10f), 0));
        }
        // Release comes 1400 ms after the last move and at the same spot, 0.9h * 0.2 = 0.18h, so
        // the finger ends still and no fling occurs.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y * 0.2f, 0));
    }

    /** The texts of a list row as its adapter draws it. */
    private static List<String> row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so rows off screen or not laid out
        // can also be read.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The shown list row holding that text. */
    private static View row(ListView list, String text) {
        // The text must be on a shown row; the loop climbs from the matching view to the list's
        // direct child.
        View v = withText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void c3_makeMyQuestionPrivateOrDeleteIt() throws Exception {
        MainActivity main = start();
        call(me, "/api/question/add", null, "answerUid", "" + her.uid(), "title", "你去过西湖吗？", "type", "1", "fromType", "2");
                // Tab 2 is the find page, whose fourth menu entry opens "我提问的", my asked
                // questions.
                click(tab(main, 2, FindFragment.class).getView(), R.id.rl_menu4);
        Activity mine = next(main);
        View list = page(mine).getView();
        waitUntil("my question", () -> withText(list, "你去过西湖吗？") != null);
        tap(list, "你去过西湖吗？");
        Activity details = next(mine);
        waitUntil("the details", () -> texts(page(details).getView()).contains("你去过西湖吗？"));
        details.findViewById(R.id.btn_title_menu).performClick();
        tap(dialogView(), "设置为私密问题");
        // Making it private changes its type to 2 on the server.
        waitUntil("private", () -> questions().get(0).num("type") == 2);
        details.findViewById(R.id.btn_title_menu).performClick();
        tap(dialogView(), "删除问题");
        // Deleting removes the row from the server, so no question of hers remains.
        waitUntil("deleted", () -> questions().isEmpty());
    }

    @Test
    public void c4_myQuestionsAskedAndToAnswer() throws Exception {
        MainActivity main = start();
        // The balance is reset before each ask so all eleven paid questions go through at 10 beans
        // each.
        for (int i = 1; i <= 11; i++) {
            me.bean = 10;
            call(me, "/api/question/add", null, "answerUid", "" + her.uid(), "title", "问题" + i, "type", "1", "fromType", "2");
        }
        call(her, "/api/question/add", null, "answerUid", "" + me.uid(), "title", "你喜欢猫吗？", "type", "2", "fromType", "1");
                click(tab(main, 2, FindFragment.class).getView(), R.id.rl_menu4);
        Activity asked = next(main);
        assertEquals("我提问的", title(asked));
        ListView list = page(asked).getView().findViewById(R.id.lv);
        // Waits for 11 rows on the first load; the newest question is at the top, as row 0 shows
        // "问题11".
        waitUntil("the first page", () -> list.getAdapter().getCount() == 11);
        assertTrue(row(list, 0).containsAll(List.of("小红", "待回答", "问题11", "10暖豆")));
        // The swipe is repeated inside the wait until the load triggered by it adds a row.
        waitUntil("the second page after swiping up", () -> {
            swipeUp(list);
            return list.getAdapter().getCount() == 12;
        });

        click(tab(main, 2, FindFragment.class).getView(), R.id.rl_menu5);
        Activity toAnswer = next(main);
        assertEquals("我回答的", title(toAnswer));
        View rows = page(toAnswer).getView().findViewById(R.id.lv);
        // The question to me shows the asker, her indented title and the 10-diamond reward.
        waitUntil("the question to me", () -> texts(rows).containsAll(List.of("小红", "　　你喜欢猫吗？", "10钻石")));

        // The profile tab's "我提问的" entry opens the same my-questions page.
        tap(tab(main, 3, OwnerFragment.class).getView(), "我提问的");
        assertEquals(MyQuestionFragment.class, page(next(main)).getClass());
    }

    /** Another user asked her a public question and she answered it by voice (through the server, as their apps do). */
    private void herAnswer(String title) throws Exception {
        // A new user asks her a question, so she has one to answer.
        Db.User wang = newUser("老王", 1);
        call(wang, "/api/question/add", null, "answerUid", "" + her.uid(), "title", title, "type", "1", "fromType", "2");
        // The last matching row is taken as the question just added, and her voice upload answers
        // it with 5 seconds.
        call(her, "/api/question/answerUpload", VOICE, "questionId", "" + questions().get(questions().size() - 1).num("id"), "duration", "5");
    }

    @Test
    public void c5_listenToHerAnswers() throws Exception {
        MainActivity main = start();
        herAnswer("你最怕什么？");
        say(her, me, "你好呀");
        Activity chat = openChat(main, "小红");
        chat.findViewById(R.id.ll_title_menu).performClick();
        Activity info = next(chat);
        waitUntil("her answer count", () -> texts(page(info).getView()).contains("TA回答了1个问题"));
        click(page(info).getView(), R.id.rl_ask);
        Activity his = next(info);
        ListView list = page(his).getView().findViewById(R.id.lv);
        // Her answer can be listened to for 2 beans, with the duration 5" and a praise count of 0
        // shown.
        waitUntil("her answer", () -> withText(list, "2暖豆偷偷听") != null);
        assertTrue(texts(list).containsAll(List.of("你最怕什么？", "5\"", "0")));
        speaker(questions().get(0).str("voiceUrl"));
        tap(list, "2暖豆偷偷听");
        waitUntil("paid and playing", () -> withText(list, "点击暂停") != null);
        assertEquals(18, me.bean);
        // Tapping the praise count of 0 praises the answer, and the row then shows 1.
        tap(list, "0");
        waitUntil("praised", () -> withText(list, "1") != null);
        // The server records me as the only praiser.
        assertEquals(List.of(me.uid()), questions().get(0).get("praisers"));
    }

    @Test
    public void c5_listeningWithoutBeansIsRefused() throws Exception {
        MainActivity main = start();
        herAnswer("你几点睡？");
        // With no beans, listening must be refused and the paid button left in place.
        me.bean = 0;
                UIJumper.showQuestion(main, her.uid(), "小红");
        ListView list = page(next(main)).getView().findViewById(R.id.lv);
        waitUntil("her answer", () -> withText(list, "2暖豆偷偷听") != null);
        tap(list, "2暖豆偷偷听");
        waitUntil("refused", () -> "暖豆不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(withText(list, "2暖豆偷偷听"));
        // No payment was recorded for the refused listen.
        assertEquals(0, ((List<?>) questions().get(0).get("payers")).size());
    }

    @Test
    public void c6_discoverRecommendedAnswers() throws Exception {
        MainActivity main = start();
        herAnswer("你最喜欢的城市？");
                // The find page's eighth menu entry opens the recommended answers list.
                click(tab(main, 2, FindFragment.class).getView(), R.id.rl_menu8);
        Activity find = next(main);
        ListView list = page(find).getView().findViewById(R.id.lv);
        waitUntil("her answer", () -> withText(list, "你最喜欢的城市？") != null);
        // The row is found by its question so later lookups stay inside that row.
        View row = row(list, "你最喜欢的城市？");
        speaker(questions().get(0).str("voiceUrl"));
        tap(row, "2暖豆偷偷听");
        waitUntil("paid and playing", () -> me.bean == 18 && withText(row, "点击暂停") != null);

        // The answerer's avatar leads straight to asking her a new question.
        row.findViewById(R.id.iv_avator_answer).performClick();
        Activity ask = next(find);
        assertEquals(AskQuestionFragment.class, page(ask).getClass());
        View root = page(ask).getView();
        waitUntil("the price", () -> texts(root).contains("10暖豆"));
        // Beans are topped up to the 10-bean price after 2 were paid for listening, so the ask can
        // be paid.
        me.bean = 10;
        ((EditText) root.findViewById(R.id.edt_question)).setText("为什么？");
        click(root, R.id.btn_question);
        click(dialogView(), R.id.btn_ok);
        waitUntil("asked", ask::isFinishing);
        assertEquals("已向【小红】提问，等待回答", ShadowToast.getTextOfLatestToast());
        // Index 1 holds the new question, after the answered one at index 0.
        assertEquals("为什么？", questions().get(1).str("title"));
    }
}
