// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

/**
 * One chat message. The session id is the peer: the sender of an incoming message, the receiver of an outgoing one.
 */
public interface IMMessage extends Serializable {
    String getUuid();

    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    String getFromNick();

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    String getContent();

    void setContent(String content);

    long getTime();

    MsgAttachment getAttachment();

    Map<String, Object> getRemoteExtension();

    Map<String, Object> getLocalExtension();

    void setLocalExtension(Map<String, Object> localExtension);

    void setPushContent(String pushContent);

    void setPushPayload(Map<String, Object> pushPayload);
}
