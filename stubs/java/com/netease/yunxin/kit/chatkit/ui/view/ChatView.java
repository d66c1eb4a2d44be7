// Stand-in for the yunxin chatkit chat view, built in code: message list, input bar (text, "more", send) and the "more" panel.
package com.netease.yunxin.kit.chatkit.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.netease.yunxin.kit.chatkit.ui.view.message.ChatMessageListView;

public class ChatView extends LinearLayout {
    private final ChatMessageListView messageListView;
    private final EditText inputView;
    private final Button moreButton;
    private final Button sendButton;
    private final HorizontalScrollView morePanel;
    private final LinearLayout moreItems;

    public ChatView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        messageListView = new ChatMessageListView(context);
        messageListView.setBackgroundColor(0xFFF2F4F5);
        addView(messageListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(context);
        inputView = new EditText(context);
        inputView.setHint("请输入消息");
        moreButton = new Button(context);
        moreButton.setText("+");
        sendButton = new Button(context);
        sendButton.setText("发送");
        bar.addView(inputView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(moreButton);
        bar.addView(sendButton);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        morePanel = new HorizontalScrollView(context);
        moreItems = new LinearLayout(context);
        morePanel.addView(moreItems);
        morePanel.setVisibility(View.GONE);
        addView(morePanel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ChatMessageListView getMessageListView() {
        return messageListView;
    }

    public EditText getInputView() {
        return inputView;
    }

    public Button getMoreButton() {
        return moreButton;
    }

    public Button getSendButton() {
        return sendButton;
    }

    /** Shown or hidden by the "more" button. */
    public HorizontalScrollView getMorePanel() {
        return morePanel;
    }

    /** Holds one view per input-more action. */
    public LinearLayout getMoreItems() {
        return moreItems;
    }
}
