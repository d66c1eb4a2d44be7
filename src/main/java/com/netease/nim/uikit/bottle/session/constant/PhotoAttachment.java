/*
 * Holds a photo message (invite, send, unlock or flash) parsed from JSON; its status field decides
 * whether the picture is locked.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片消息
 */
public class PhotoAttachment extends CustomAttachment {

    private String fromText;
    private String picUrl;
    private int status; // 已解锁：1
    private String toText;
    private long userPhotoInviteId;

    public String getFromText() {
        return fromText;
    }

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToText() {
        return toText;
    }

    public void setToText(String toText) {
        this.toText = toText;
    }

    public long getUserPhotoInviteId() {
        return userPhotoInviteId;
    }

    public void setUserPhotoInviteId(long userPhotoInviteId) {
        this.userPhotoInviteId = userPhotoInviteId;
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

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();

        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Keeps the specific code, 60, 61, 62 or 7001, because the parser maps all four here.
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.picUrl = data.getString("picUrl");
        } catch (JSONException e) {
        }
        try {
            this.status = data.getInt("status");
        } catch (JSONException e) {
        }
        try {
            this.toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.userPhotoInviteId = data.getLong("userPhotoInviteId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only status 1 counts as unlocked; any other value, including the 0 left by a missing key, is
     * locked.
     */
    public boolean isLock() {
        return status != 1;
    }
}
