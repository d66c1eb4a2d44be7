// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Passed to setChattingAccount when no conversation is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Names the conversation on screen: it is marked read now and whenever messages of it arrive. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** The sum of the unread counts of the last recent-contact list fetched. */
    int getTotalUnreadCount();

    /** Stores the local extension of the message, here and on the server. */
    void updateIMMessage(IMMessage message);

    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** The last messages (at most limit) of the P2P conversation with account, oldest first. */
    InvocationFuture<List<IMMessage>> queryHistory(String account, int limit);
}
