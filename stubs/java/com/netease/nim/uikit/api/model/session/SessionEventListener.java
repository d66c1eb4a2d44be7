// Stand-in for the NIM UIKit (customised) session event listener: clicks on chat items.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import cn.elnedor.bottle.im.message.SecretMsgAttachment;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarClicked(String account);

    void onAvatarLongClicked(Context context, IMMessage message);

    void onAckMsgClicked(Context context, IMMessage message);

    void onAttachmentMsgClick(int position, IMMessage message, boolean isSelf);

    void onPwdGiftClicked(long giftSendId, String wordCommand, boolean isSelf);

    void onPwdGiftNotifyClick(long giftSendId);

    void onQuestionClick(long questionId, boolean isSelf);

    void onSecretMsgClick(SecretMsgAttachment attachment);
}
