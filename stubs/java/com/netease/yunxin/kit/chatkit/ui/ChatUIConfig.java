// Stand-in for the yunxin chatkit UI configuration.
package com.netease.yunxin.kit.chatkit.ui;

import com.netease.yunxin.kit.chatkit.ui.interfaces.IMessageItemClickListener;
import com.netease.yunxin.kit.chatkit.ui.view.message.MessageProperties;
import com.netease.yunxin.kit.chatkit.ui.view.popmenu.IChatPopMenu;

/**
 * A holder of chat UI hooks as public fields, all null until set.
 */
public class ChatUIConfig {
    public MessageProperties messageProperties;
    public IChatPopMenu chatPopMenu;
    public IChatInputMenu chatInputMenu;
    public IMessageItemClickListener messageItemClickListener;
    public Object chatViewCustom;
}
