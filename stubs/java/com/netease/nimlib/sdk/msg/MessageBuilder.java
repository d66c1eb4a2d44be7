// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.impl.NimCore;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Builds outgoing messages from the logged-in account; MsgService.sendMessage sends them.
 */
public class MessageBuilder {
    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new NimCore.Message(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        // Only the path and display name are recorded here, while the SDK's builder also reads the
        // file for its size and image dimensions.
        ImageAttachment attachment = new ImageAttachment(file.getPath());
        attachment.setDisplayName(displayName);
        return new NimCore.Message(sessionId, sessionType, MsgTypeEnum.image, "", attachment);
    }
}
