// Stand-in for the yunxin chatkit client: registered custom message view holders and the UI config.
package com.netease.yunxin.kit.chatkit.ui;

import com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder.NormalChatBaseMessageViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * A static map from message type to view holder class: adding a type again replaces its class, and
 * an unknown type gives null.
 */
public class ChatKitClient {
    private static final Map<Integer, Class<? extends NormalChatBaseMessageViewHolder>> viewHolders = new HashMap<>();
    private static ChatUIConfig chatUIConfig;

    public static void addCustomViewHolder(int type, Class<? extends NormalChatBaseMessageViewHolder> viewHolderClass) {
        viewHolders.put(type, viewHolderClass);
    }

    public static Class<? extends NormalChatBaseMessageViewHolder> getCustomViewHolder(int type) {
        return viewHolders.get(type);
    }

    public static void setChatUIConfig(ChatUIConfig config) {
        chatUIConfig = config;
    }

    public static ChatUIConfig getChatUIConfig() {
        return chatUIConfig;
    }
}
