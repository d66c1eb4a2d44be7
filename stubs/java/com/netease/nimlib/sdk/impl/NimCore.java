// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): the client of the stand-in IM server behind every service.
package com.netease.nimlib.sdk.impl;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All server calls run in order on one background thread; results and observers are delivered on
 * the main thread. While logged in, /im/poll runs every 300 ms: new messages go to the receive
 * observers (except the ones this client sent), and a changed recent list to the recent observers.
 */
public final class NimCore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve, MixPushService {
    public static final NimCore INSTANCE = new NimCore();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "nim-core");
        t.setDaemon(true);
        return t;
    });
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<LoginSyncStatus>> syncObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RecentContact>> recentDeletedObservers = new CopyOnWriteArrayList<>();
    // Raised by every login and logout; work started under an older value is dropped.
    private final AtomicInteger generation = new AtomicInteger();
    private final Set<String> sentUuids = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> localExtensions = new ConcurrentHashMap<>();

    private volatile StatusCode status = StatusCode.UNLOGIN;
    private volatile String account;
    private volatile String token;
    private volatile String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    private volatile List<RecentContact> recents = Collections.emptyList();
    private volatile MsgAttachmentParser parser;
    private volatile boolean mixPushEnabled = true;
    // Touched on the worker thread only.
    private long lastMessageId;
    private long lastNotificationTime;

    private NimCore() {
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Not part of the SDK: this logs out, drops every registered observer and clears the chatting
     * account so that the next user starts from nothing.
     */
    public void reset() {
        logout();
        for (List<?> list : Arrays.asList(statusObservers, syncObservers, receiveObservers, notificationObservers,
                receiptObservers, recentObservers, recentDeletedObservers)) {
            list.clear();
        }
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    }

    /**
     * Not part of the SDK: this blocks the caller until every task already queued on the worker
     * thread has run, because it queues an empty task and waits for it.
     */
    public void awaitIdle() {
        try {
            worker.submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- AuthService ----

    @Override
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        Call<LoginInfo> call = new Call<>();
        int gen = generation.incrementAndGet();
        setStatus(StatusCode.LOGINING);
        worker.execute(() -> {
            try {
                JSONObject answer = post("login", "account", info.getAccount(), "token", info.getToken());
                if (gen != generation.get()) {
                    return;
                }
                int code = answer.optInt("code", -1);
                if (code != 0) {
                    account = null;
                    token = null;
                    setStatus(code == 302 ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
                    call.finish(code, null, null);
                    return;
                }
                account = info.getAccount();
                token = info.getToken();
                setStatus(StatusCode.LOGINED);
                call.finish(0, info, null);
                notify(syncObservers, LoginSyncStatus.BEGIN_SYNC);
                // What the server holds already counts as synced: only later messages are "received".
                lastMessageId = 0;
                lastNotificationTime = 0;
                sentUuids.clear();
                JSONObject data = data(post("poll", "account", account, "token", token, "after", "0"));
                JSONArray messages = data == null ? null : data.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    lastMessageId = Math.max(lastMessageId, messages.getJSONObject(i).optLong("id"));
                }
                takeNotifications(data);
                refreshRecents();
                if (!recents.isEmpty()) {
                    notify(recentObservers, recents);
                }
                notify(syncObservers, LoginSyncStatus.SYNC_COMPLETED);
                worker.scheduleWithFixedDelay(() -> poll(gen), 300, 300, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                if (gen == generation.get()) {
                    account = null;
                    token = null;
                    setStatus(StatusCode.NET_BROKEN);
                    call.finish(0, null, e);
                }
            }
        });
        return call;
    }

    @Override
    public void logout() {
        generation.incrementAndGet();
        account = null;
        token = null;
        recents = Collections.emptyList();
        if (status != StatusCode.UNLOGIN) {
            setStatus(StatusCode.UNLOGIN);
        }
    }

    // ---- AuthServiceObserver ----

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        register(syncObservers, observer, register);
    }

    // ---- MsgService ----

    @Override
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account;
        if (!MSG_CHATTING_ACCOUNT_NONE.equals(account) && this.account != null) {
            worker.execute(() -> {
                try {
                    markRead(Collections.singleton(account));
                    notifyRecentChanges(refreshRecents());
                } catch (Exception ignored) {
                    // the next poll tries again for incoming messages of this conversation
                }
            });
        }
    }

    /**
     * The resend flag is ignored here, unlike the SDK, where it marks a retry of a message that
     * failed before so that it is not recorded as a new one.
     */
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        Call<Void> call = new Call<>();
        Message m = (Message) message;
        m.from = account;
        sentUuids.add(m.uuid);
        worker.execute(() -> {
            try {
                JSONObject answer = post("send", "account", account, "token", token, "msg", m.toJson().toString());
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    JSONObject stored = answer.optJSONObject("data");
                    if (stored != null) {
                        m.id = stored.optLong("id");
                        m.time = stored.optLong("time", m.time);
                    }
                    notifyRecentChanges(refreshRecents());
                } else {
                    sentUuids.remove(m.uuid);
                }
                call.finish(code, null, null);
            } catch (Exception e) {
                sentUuids.remove(m.uuid);
                call.finish(0, null, e);
            }
        });
        return call;
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (RecentContact r : recents) {
            total += r.getUnreadCount();
        }
        return total;
    }

    /**
     * The SDK's update only changes the message in the local database, but here the whole message
     * is posted to the server. Its local extension is also held in memory by uuid, so that later
     * reads of the same message keep it.
     */
    @Override
    public void updateIMMessage(IMMessage message) {
        Message m = (Message) message;
        localExtensions.put(m.uuid, m.localExt);
        worker.execute(() -> {
            try {
                post("update", "account", account, "token", token, "msg", m.toJson().toString());
            } catch (Exception ignored) {
                // kept locally all the same
            }
        });
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Call<List<RecentContact>> call = new Call<>();
        worker.execute(() -> {
            try {
                JSONObject answer = post("recent", "account", account, "token", token);
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    recents = parseRecents(answer.optJSONArray("data"));
                }
                call.finish(code, recents, null);
            } catch (Exception e) {
                call.finish(0, null, e);
            }
        });
        return call;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryHistory(String peer, int limit) {
        Call<List<IMMessage>> call = new Call<>();
        worker.execute(() -> {
            try {
                JSONObject answer = post("history", "account", account, "token", token, "peer", peer, "limit", String.valueOf(limit));
                int code = answer.optInt("code", -1);
                List<IMMessage> list = new ArrayList<>();
                JSONArray array = answer.optJSONArray("data");
                for (int i = 0; code == 0 && array != null && i < array.length(); i++) {
                    list.add(message(array.getJSONObject(i)));
                }
                call.finish(code, list, null);
            } catch (Exception e) {
                call.finish(0, null, e);
            }
        });
        return call;
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(notificationObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        register(recentDeletedObservers, observer, register);
    }

    // ---- MixPushService ----

    @Override
    public InvocationFuture<Void> enable(boolean enable) {
        // This only sets a local flag and succeeds at once, unlike the SDK, which sends the push
        // setting to its server and can fail.
        mixPushEnabled = enable;
        Call<Void> call = new Call<>();
        call.finish(0, null, null);
        return call;
    }

    @Override
    public boolean isEnable() {
        return mixPushEnabled;
    }

    // ---- the poller ----

    private void poll(int gen) {
        if (gen != generation.get()) {
            throw new IllegalStateException("logged out"); // ends this fixed-delay schedule
        }
        try {
            JSONObject answer = post("poll", "account", account, "token", token, "after", String.valueOf(lastMessageId));
            if (answer.optInt("code", -1) == 302) {
                if (generation.compareAndSet(gen, gen + 1)) {
                    setStatus(StatusCode.KICKOUT);
                }
                return;
            }
            JSONObject data = data(answer);
            long lastId = lastMessageId;
            List<IMMessage> incoming = takeNew(data);
            List<CustomNotification> notes = takeNotifications(data);
            List<RecentContact> changed = Collections.emptyList();
            if (lastMessageId != lastId) {
                Set<String> open = new HashSet<>();
                for (IMMessage m : incoming) {
                    if (m.getDirect() == MsgDirectionEnum.In && m.getSessionId().equals(chattingAccount)) {
                        open.add(m.getSessionId());
                    }
                }
                markRead(open);
                changed = refreshRecents();
            }
            if (gen != generation.get()) {
                return;
            }
            if (!incoming.isEmpty()) {
                notify(receiveObservers, incoming);
            }
            for (CustomNotification n : notes) {
                notify(notificationObservers, n);
            }
            notifyRecentChanges(changed);
        } catch (Exception ignored) {
            // the next tick tries again
        }
    }

    /** The notifications newer than the last one taken. */
    private List<CustomNotification> takeNotifications(JSONObject data) throws JSONException {
        List<CustomNotification> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("notifications");
        long last = lastNotificationTime;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject j = array.getJSONObject(i);
            if (j.optLong("time") > lastNotificationTime) {
                CustomNotification n = new CustomNotification();
                n.setSessionId(j.optString("sessionId"));
                // The session type is always P2P here, whatever the server sent, while the SDK
                // also delivers notifications for team sessions.
                n.setSessionType(SessionTypeEnum.P2P);
                n.setContent(j.optString("content"));
                list.add(n);
                last = Math.max(last, j.optLong("time"));
            }
        }
        lastNotificationTime = last;
        return list;
    }

    /** Moves lastMessageId past the polled messages and returns those this client did not send. */
    private List<IMMessage> takeNew(JSONObject data) throws JSONException {
        List<IMMessage> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("messages");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject j = array.getJSONObject(i);
            lastMessageId = Math.max(lastMessageId, j.optLong("id"));
            if (!sentUuids.remove(j.optString("uuid"))) {
                list.add(message(j));
            }
        }
        return list;
    }

    private void markRead(Set<String> peers) throws IOException, JSONException {
        for (String peer : peers) {
            post("read", "account", account, "token", token, "peer", peer);
        }
    }

    /** Fetches the recent list, keeps it, and returns the contacts that are new or changed. */
    private List<RecentContact> refreshRecents() throws IOException, JSONException {
        JSONObject answer = post("recent", "account", account, "token", token);
        if (answer.optInt("code", -1) != 0) {
            return Collections.emptyList();
        }
        Map<String, RecentContact> old = new HashMap<>();
        for (RecentContact r : recents) {
            old.put(r.getContactId(), r);
        }
        List<RecentContact> fresh = parseRecents(answer.optJSONArray("data"));
        List<RecentContact> changed = new ArrayList<>();
        for (RecentContact r : fresh) {
            RecentContact o = old.get(r.getContactId());
            if (o == null || !Objects.equals(o.getRecentMessageId(), r.getRecentMessageId())
                    || o.getUnreadCount() != r.getUnreadCount() || o.getTime() != r.getTime()) {
                changed.add(r);
            }
        }
        recents = fresh;
        return changed;
    }

    private void notifyRecentChanges(List<RecentContact> changed) {
        if (!changed.isEmpty()) {
            notify(recentObservers, changed);
        }
    }

    private List<RecentContact> parseRecents(JSONArray array) throws JSONException {
        List<RecentContact> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject j = array.getJSONObject(i);
            Recent r = new Recent();
            r.contactId = j.optString("contactId");
            r.fromAccount = j.optString("fromAccount");
            r.fromNick = j.optString("fromNick");
            r.content = j.optString("content");
            r.msgType = MsgTypeEnum.valueOf(j.optString("msgType", "text"));
            r.attachment = attachment(r.msgType, j.optString("attach"));
            r.time = j.optLong("time");
            r.unreadCount = j.optInt("unreadCount");
            r.recentMessageId = j.optString("recentMessageId");
            r.extension = toMap(j.optJSONObject("extension"));
            list.add(r);
        }
        return Collections.unmodifiableList(list);
    }

    private Message message(JSONObject j) throws JSONException {
        Message m = new Message();
        m.id = j.optLong("id");
        m.uuid = j.optString("uuid");
        m.from = j.optString("from");
        m.to = j.optString("to");
        m.fromNick = j.optString("fromNick");
        m.sessionType = SessionTypeEnum.valueOf(j.optString("sessionType", "P2P"));
        m.msgType = MsgTypeEnum.valueOf(j.optString("msgType", "text"));
        m.content = j.optString("content");
        m.attachment = attachment(m.msgType, j.optString("attach"));
        m.time = j.optLong("time");
        m.remoteExt = toMap(j.optJSONObject("remoteExt"));
        Map<String, Object> local = localExtensions.get(m.uuid);
        m.localExt = local != null ? local : toMap(j.optJSONObject("localExt"));
        m.direct = m.from.equals(account) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
        m.sessionId = m.direct == MsgDirectionEnum.Out ? m.to : m.from;
        return m;
    }

    private MsgAttachment attachment(MsgTypeEnum type, String attach) throws JSONException {
        if (attach.isEmpty()) {
            return null;
        }
        if (type == MsgTypeEnum.custom) {
            MsgAttachmentParser p = parser;
            return p == null ? null : p.parse(attach);
        }
        if (type == MsgTypeEnum.image) {
            JSONObject j = new JSONObject(attach);
            ImageAttachment image = new ImageAttachment(j.optString("path"));
            image.setUrl(j.optString("url"));
            image.setDisplayName(j.optString("name"));
            return image;
        }
        return null;
    }

    // ---- plumbing ----

    private void setStatus(StatusCode code) {
        status = code;
        notify(statusObservers, code);
    }

    private static <T> void register(List<Observer<T>> list, Observer<T> observer, boolean register) {
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    private static <T> void notify(List<Observer<T>> list, T event) {
        main(() -> {
            for (Observer<T> o : list) {
                o.onEvent(event);
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static JSONObject data(JSONObject answer) {
        return answer.optInt("code", -1) == 0 ? answer.optJSONObject("data") : null;
    }

    /** Form-encoded POST to bottle.server + "/im/" + path; returns the answer envelope. */
    private static JSONObject post(String path, String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        URL url = new URL(System.getProperty("bottle.server", "https://api.example") + "/im/" + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    private static Map<String, Object> toMap(JSONObject o) {
        if (o == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.opt(k);
            map.put(k, v == JSONObject.NULL ? null : v instanceof JSONObject ? toMap((JSONObject) v) : v);
        }
        return map;
    }

    /** A future whose callback runs on the main thread, whether set before or after the result. */
    static final class Call<T> implements AbortableFuture<T> {
        private RequestCallback<T> callback;
        private boolean done;
        private int code;
        private T result;
        private Throwable error;

        @Override
        public synchronized void setCallback(RequestCallback<T> callback) {
            this.callback = callback;
            if (done) {
                fire();
            }
        }

        /** code 0 is success; error set means an exception. */
        synchronized void finish(int code, T result, Throwable error) {
            this.done = true;
            this.code = code;
            this.result = result;
            this.error = error;
            if (callback != null) {
                fire();
            }
        }

        private void fire() {
            RequestCallback<T> c = callback;
            int k = code;
            T r = result;
            Throwable e = error;
            callback = null;
            main(() -> {
                if (e != null) {
                    c.onException(e);
                } else if (k == 0) {
                    c.onSuccess(r);
                } else {
                    c.onFailed(k);
                }
            });
        }
    }

    /** The IMMessage of this SDK: built by MessageBuilder or read from the server. */
    public static final class Message implements IMMessage {
        private long id;
        private String uuid;
        private String from;
        private String to;
        private String sessionId;
        private String fromNick = "";
        private SessionTypeEnum sessionType;
        private MsgTypeEnum msgType;
        private MsgDirectionEnum direct;
        private String content;
        private MsgAttachment attachment;
        private long time;
        private Map<String, Object> remoteExt;
        private Map<String, Object> localExt;
        private String pushContent;
        private Map<String, Object> pushPayload;

        private Message() {
        }

        /** An outgoing message from the logged-in account to sessionId. */
        public Message(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
            this.uuid = UUID.randomUUID().toString();
            this.from = INSTANCE.account;
            this.to = sessionId;
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.direct = MsgDirectionEnum.Out;
            this.content = content;
            this.attachment = attachment;
            this.time = System.currentTimeMillis();
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("uuid", uuid).put("from", from).put("to", to).put("fromNick", fromNick)
                    .put("sessionType", sessionType.name()).put("msgType", msgType.name())
                    .put("content", content == null ? "" : content)
                    .put("attach", attachment == null ? "" : attachment.toJson(false))
                    .put("remoteExt", remoteExt == null ? new JSONObject() : new JSONObject(remoteExt))
                    .put("localExt", localExt == null ? new JSONObject() : new JSONObject(localExt));
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return from;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExt;
        }

        @Override
        public Map<String, Object> getLocalExtension() {
            return localExt;
        }

        @Override
        public void setLocalExtension(Map<String, Object> localExtension) {
            this.localExt = localExtension;
        }

        @Override
        public void setPushContent(String pushContent) {
            // The push content and payload are kept but never sent, since toJson leaves both out,
            // whereas the SDK passes them on for offline push.
            this.pushContent = pushContent;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }
    }

    /** One entry of /im/recent. */
    static final class Recent implements RecentContact {
        private String contactId;
        private String fromAccount;
        private String fromNick;
        private String content;
        private String recentMessageId;
        private MsgTypeEnum msgType;
        private MsgAttachment attachment;
        private int unreadCount;
        private long time;
        private Map<String, Object> extension;

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getFromNick() {
            return fromNick;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            // The session type is always P2P in this stub, unlike the SDK, where a team
            // conversation reports Team.
            return SessionTypeEnum.P2P;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            // The status is derived only from the unread count. The SDK instead reports the status
            // of the last message, such as sending or failed.
            return unreadCount > 0 ? MsgStatusEnum.unread : MsgStatusEnum.read;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public long getTag() {
            // This always returns 0, unlike the SDK, which returns the tag last set on the
            // contact.
            return 0;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }
    }
}
