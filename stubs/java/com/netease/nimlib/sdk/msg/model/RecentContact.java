// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;

/**
 * One conversation in the recent list: the peer, the last message and the unread count.
 */
public interface RecentContact {
    String getContactId();

    String getFromAccount();

    String getFromNick();

    String getContent();

    String getRecentMessageId();

    SessionTypeEnum getSessionType();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getMsgStatus();

    int getUnreadCount();

    long getTime();

    long getTag();

    MsgAttachment getAttachment();

    Map<String, Object> getExtension();
}
