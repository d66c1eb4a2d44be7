/*
 * Holds the wheel-spin message and its result (codes 8002 and 8003): captions for each side, a
 * picture url, a status, the wheel entries and the hit entry. parseData fills the fields from the
 * payload and turns the comma-joined luckDatas string into a list. getContent chooses the preview
 * label from the msgType that parseData reads back from the payload.
 */
package cn.elnedor.bottle.im.message;

import android.text.TextUtils;

import cn.elnedor.bottle.model.UserDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckPanAttachment extends BaseCustomAttachment {
    private String fromText;
    private String picUrl;
    private int status;
    private String toText;
    /**
     * Starts empty so getLuckDatas never returns null; parseData replaces it only when the payload
     * string is non-empty.
     */
    private List<String> luckDatas = new ArrayList<>();
    private String luckHit;

    public LuckPanAttachment(int msgType) {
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

    public List<String> getLuckDatas() {
        // Returns the field itself, so a caller that adds to the list changes this attachment's
        // entries.
        return luckDatas;
    }

    public String getLuckHit() {
        return luckHit;
    }

    public void setLuckHit(String luckHit) {
        this.luckHit = luckHit;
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

    /**
     * Returns a new empty object; the parsed fields are not packed back here.
     */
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
        try {
            String datas = data.getString("luckDatas");
            // Empty pieces are dropped, so "a,,b," gives [a, b]; a missing or empty luckDatas key
            // keeps the existing list.
            if (!TextUtils.isEmpty(datas)) {
                luckDatas = new ArrayList<>();
                String lucks[] = datas.split(",");
                for (String luck : lucks) {
                    if (!TextUtils.isEmpty(luck)) {
                        luckDatas.add(luck);
                    }
                }
            }
        } catch (JSONException e) {
        }
        // Failures on luckDatas and status are swallowed without a trace, the other keys print
        // one; in every case the field keeps its prior value.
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
            luckHit = data.getString("luckHit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getContent() {
        // 8002 maps to the wheel label and 8003 to the result label; any other msgType read from
        // the payload gets the undefined label.
        if (msgType == 8002) {
            return "[冒险转盘]";
        } else if (msgType == 8003) {
            return "[冒险转盘结果]";
        }
        return "[未定义]";
    }
}
