/*
 * Holds picture-style messages: flash images, animated stickers and photo invitations (codes 7001,
 * 8001, 9001 and 60 to 62 in CustomAttachParser). parseData copies captions, picture url, status,
 * catalog, chartlet, invite id and display seconds from the payload, each key in its own try.
 * status drives isLock, showSeconds keeps its default when absent, and getContent picks the
 * preview label from msgType.
 */
package cn.elnedor.bottle.im.message;

import cn.elnedor.bottle.model.UserDM;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAttachment extends BaseCustomAttachment {
    private String fromText;
    private String picUrl;
    private int status;//1显示，不等于1，表示没显示
    private String toText;

    private long userPhotoInviteId;
    /**
     * Default display time in seconds; parseData overwrites it only when showSeconds is present
     * and numeric.
     */
    private int showSeconds = 7;
    private String catalog;

    private String chartlet;//表情

    public PhotoAttachment(int msgType) {
        super(msgType);
    }

    @Override
    public int getMsgType() {
        return getType();
    }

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

    public int getShowSeconds() {
        return showSeconds;
    }

    public void setShowSeconds(int showSeconds) {
        this.showSeconds = showSeconds;
    }

    @Override
    public String getDisplayText(String accid) {
        String text = "";
        if (accid != null) {
            if (accid.equals("" + UserDM.getInstance().getLoginUser().getUid())) {
                if (fromText != null) {
                    text = fromText;
                }
            } else {
                if (toText != null) {
                    text = toText;
                }
            }
        }
        return text;
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // picUrl and status failures are swallowed silently while other keys print a trace; a
        // failed key leaves its field unchanged.
        try {
            picUrl = data.getString("picUrl");
        } catch (JSONException e) {
        }
        try {
            status = data.getInt("status");
        } catch (JSONException e) {
        }
        try {
            toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            catalog = data.getString("catalog");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            chartlet = data.getString("chartlet");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            userPhotoInviteId = data.getLong("userPhotoInviteId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            showSeconds = data.getInt("showSeconds");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getChartlet() {
        return chartlet;
    }

    public void setChartlet(String chartlet) {
        this.chartlet = chartlet;
    }

    /**
     * True for every status except 1, so the default 0 from a missing status key counts as locked.
     */
    public boolean isLock() {
        return status != 1;
    }

    @Override
    public String getContent() {
        // 7001 gives the flash-image label, 8001 and 9001 share the animated-sticker label, and
        // any other code, such as 60 to 62, falls through to the invitation label.
        if (msgType == 7001) {
            return "[闪图]";
        } else if (msgType == 8001) {
            return "[动画表情]";
        } else if (msgType == 9001) {
            return "[动画表情]";
        }

        return "[邀请自拍]";
    }
}
