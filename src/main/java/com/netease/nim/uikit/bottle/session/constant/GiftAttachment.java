/*
 * Holds a gift message parsed from JSON and chooses which text to show depending on whether the
 * viewer is the current account.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠言消息
 */
public class GiftAttachment extends CustomAttachment {

    private String imgUrl;

    private String giftName;

    private String wordCommand;

    private String fromText, toText;

    private long giftSendId;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getWordCommand() {
        return wordCommand;
    }

    public void setWordCommand(String wordCommand) {
        this.wordCommand = wordCommand;
    }

    public String getFromText() {
        return fromText;
    }

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public String getToText() {
        return toText;
    }

    public void setToText(String toText) {
        this.toText = toText;
    }

    public long getGiftSendId() {
        return giftSendId;
    }

    public void setGiftSendId(long giftSendId) {
        this.giftSendId = giftSendId;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();

        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Records the actual type, 10 or 11, because the parser maps both gift codes to this
            // class.
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.imgUrl = data.getString("imgUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.giftName = data.getString("giftName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.wordCommand = data.getString("wordCommand");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.giftSendId = data.getLong("giftSendId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDisplayText(String deviceId) {
        if (deviceId != null) {
            if (deviceId.equals(NimUIKitImpl.getAccount())) {
                return fromText == null ? "" : fromText;
            } else {
                return toText == null ? "" : toText;
            }
        } else {
            return "";
        }
    }
}
