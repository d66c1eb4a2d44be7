// Stand-in for the yunxin chatkit message list view: a vertical RecyclerView over the conversation.
package com.netease.yunxin.kit.chatkit.ui.view.message;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ChatMessageListView extends RecyclerView {
    private final ChatMessageAdapter messageAdapter = new ChatMessageAdapter();

    public ChatMessageListView(Context context) {
        super(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setStackFromEnd(true);
        setLayoutManager(manager);
        setAdapter(messageAdapter);
    }

    public ChatMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public void scrollToEnd() {
        if (messageAdapter.getItemCount() > 0) {
            scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }
}
