/*
 * Base for custom message bodies: the parser calls fromJson, subclasses read their own fields in
 * parseData, and toJson serializes whatever packData returns.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息体基类
 */
public abstract class CustomAttachment implements MsgAttachment {

    /**
     * Each subclass sets this from the incoming "msgType" during parsing.
     */
    protected int msgType;

    public int getMsgType() {
        return msgType;
    }

    public CustomAttachment() {
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }


    public abstract String getDisplayText(String deviceId);

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(msgType, packData());
    }

    protected abstract JSONObject packData();

    protected abstract void parseData(JSONObject data);
}
