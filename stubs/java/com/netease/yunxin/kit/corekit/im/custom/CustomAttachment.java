// Stand-in for the yunxin corekit custom attachment base: a typed JSON payload of a custom message.
package com.netease.yunxin.kit.corekit.im.custom;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

public abstract class CustomAttachment implements MsgAttachment {
    private final int type;
    /** The payload this attachment was read from; written back unchanged by toJson. */
    private transient JSONObject source;

    public CustomAttachment(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void fromJson(JSONObject data) {
        if (data != null) {
            source = data;
            parseData(data);
        }
    }

    /** The flat payload {"msgType":type,...} that the app's CustomAttachParser reads. */
    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = source != null ? source : packData();
            if (json == null) {
                json = new JSONObject();
            }
            if (!json.has("msgType")) {
                json.put("msgType", type);
            }
            return json.toString();
        } catch (Exception e) {
            return "{\"msgType\":" + type + "}";
        }
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
