package cn.elnedor.bottle.ui.base;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天信息试图
 */
public interface ChatMessageView {
    /**
     * 更新信息
     * @param imMessage 即时通信信息
     */
    void updateChatMessageStatus(IMMessage imMessage);
}
