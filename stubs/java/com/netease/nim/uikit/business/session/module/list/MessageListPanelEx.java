// Stand-in for the NIM UIKit (customised) message list panel: a RecyclerView of the conversation, added to the page's root view.
package com.netease.nim.uikit.business.session.module.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListPanelEx {
    /**
     * History comes in one batch of at most this many messages, with no paging; the UIKit's panel
     * loads older messages page by page as the user scrolls up.
     */
    private static final int HISTORY_LIMIT = 100;
    private Container container;
    private final RecyclerView messageListView;
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter = new MsgAdapter(items);

    /**
     * The anchor, recordOnly and remote arguments are not used, so the list always starts from the
     * latest messages; the UIKit's panel uses them to choose where and from which store the
     * history loads.
     */
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        this.container = container;
        messageListView = new RecyclerView(rootView.getContext());
        messageListView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        messageListView.setAdapter(adapter);
        ((ViewGroup) rootView).addView(messageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        loadHistory();
    }

    private void loadHistory() {
        items.clear();
        adapter.notifyDataSetChanged();
        NIMClient.getService(MsgService.class).queryHistory(container.account, HISTORY_LIMIT).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (result != null) {
                    NimUserInfoCache.getInstance().learn(result);
                    add(result);
                }
            }
        });
    }

    /** Adds this conversation's messages not listed yet (by uuid), in time order. */
    private void add(List<IMMessage> messages) {
        for (IMMessage m : messages) {
            boolean listed = !container.account.equals(m.getSessionId()) || m.getSessionType() != container.sessionType;
            for (IMMessage old : items) {
                listed |= old == m || (!m.getUuid().isEmpty() && m.getUuid().equals(old.getUuid()));
            }
            if (!listed) {
                items.add(m);
            }
        }
        items.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        loadHistory();
    }

    public void onResume() {
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
    }

    public void onDestroy() {
        messageListView.setAdapter(null);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public void onIncomingMessage(List<IMMessage> messages) {
        add(messages);
    }

    public void onMsgSend(IMMessage message) {
        add(Collections.singletonList(message));
    }

    public void scrollToBottom() {
        if (!items.isEmpty()) {
            messageListView.scrollToPosition(items.size() - 1);
        }
    }

    public void setChattingBackground(String uri, int color) {
        Drawable d = uri == null ? null : Drawable.createFromPath(uri);
        if (d != null) {
            messageListView.setBackground(d);
        } else if (color != 0) {
            messageListView.setBackgroundColor(color);
        }
    }

    /** The IM server marks the open conversation read (MsgService.setChattingAccount); no separate receipt is sent. */
    public void sendReceipt() {
    }

    public void receiveReceipt() {
        adapter.notifyDataSetChanged();
    }

    /** Lets the holders apply obj (e.g. an unlocked photo) to the message at index, then redraws it. */
    public void updateMessage(int index, Object obj) {
        for (MsgViewHolderBase h : adapter.holders) {
            h.updateObj(index, obj);
        }
        adapter.notifyItemChanged(index);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
