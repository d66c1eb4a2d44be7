package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.ChatStatus;

/**
 * 聊天视图
 */
public interface ChatView {
    /**
     * 更新聊天状态
     * @param chatStatus 聊天状态
     */
    void updateChatStatus(ChatStatus chatStatus);
}
