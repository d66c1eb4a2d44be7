// Stand-in for the yunxin chatkit message item click listener.
package com.netease.yunxin.kit.chatkit.ui.interfaces;

import android.view.View;

import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public interface IMessageItemClickListener {
    boolean onUserIconClick(View view, int position, ChatMessageBean messageBean);

    boolean onSelfIconClick(View view, int position, ChatMessageBean messageBean);

    boolean onMessageClick(View view, int position, ChatMessageBean messageBean);
}
