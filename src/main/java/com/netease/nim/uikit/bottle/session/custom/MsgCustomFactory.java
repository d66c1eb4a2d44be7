/*
 * Maps an integer message type, read from the message's remote extension under the msgType key, to
 * the view holder class that renders that message. A static block registers the built-in types
 * when the class loads, and addCustomType can add or replace entries later. Every lookup falls
 * back to the unknown-message holder, so each message gets some holder class.
 */
package com.netease.nim.uikit.bottle.session.custom;

import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderPhotoInvit;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderPhotoNotification;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderPhotoSend;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderPwdGift;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderPwdGiftNotification;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderQuestion;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderQuestionNotification;
import com.netease.nim.uikit.bottle.session.holder.MsgViewHolderSecretMsg;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderUnknown;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MsgCustomFactory {


    /**
     * Keyed by type code, and several codes can share one holder class: 1030, 1040 and 1050 all
     * map to the secret-message holder.
     */
    private static Map<Integer, Class<? extends MsgViewHolderBase>> map = new HashMap<>();

    static {
        addCustomType(10, MsgViewHolderPwdGift.class);
        addCustomType(11, MsgViewHolderPwdGiftNotification.class);

        addCustomType(20, MsgViewHolderQuestion.class);
        addCustomType(21, MsgViewHolderQuestionNotification.class);

        addCustomType(1030, MsgViewHolderSecretMsg.class);
        addCustomType(1040, MsgViewHolderSecretMsg.class);
        addCustomType(1050, MsgViewHolderSecretMsg.class);

        addCustomType(60, MsgViewHolderPhotoInvit.class);
        addCustomType(61, MsgViewHolderPhotoSend.class);
        addCustomType(62, MsgViewHolderPhotoNotification.class);
        addCustomType(7001, MsgViewHolderPhotoSend.class);
    }

    /**
     * 添加自定义消息
     *
     * @param type             消息type
     * @param viewHolderClass  消息VHolder
     */
    public static void addCustomType(int type, Class<? extends MsgViewHolderBase> viewHolderClass) {
        // A type that is already registered is overwritten, so the later holder class replaces the
        // earlier one.
        map.put(type, viewHolderClass);
    }



    public static Collection<Class<? extends MsgViewHolderBase>> getAllCustomType() {
        // Returns the map's values view, so a class registered under several codes appears once
        // per code; the secret-message holder, for example, appears three times.
        return map.values();
    }

    /**
     * 获取view holder
     *
     * @param msg 消息
     * @return vh
     */
    public static Class<? extends MsgViewHolderBase> getCustomMsgHolder(IMMessage msg) {
        // Starts at -1, which the static block never registers, so a null message, a missing
        // extension or a non-Integer value ends in the unknown holder.
        int msgType = -1;
        if (msg != null && msg.getRemoteExtension() != null) {
            Object type = msg.getRemoteExtension().get(Keys.MSG_TYPE);
            // Only a boxed Integer is accepted, so a Long or a String holding the same number also
            // leads to the unknown holder.
            if (type instanceof Integer) {
                msgType = (Integer) type;
            }
        }
        if (map.containsKey(msgType)) {
            return map.get(msgType);
        }
        return MsgViewHolderUnknown.class;
    }
}
