/*
 * Holds a gift message (codes 10 and 11 in CustomAttachParser): gift image, name, word command,
 * send id and the two captions for sender and receiver. parseData fills the fields from the
 * payload one key at a time. getDisplayText picks a caption by comparing an account id with the
 * logged-in user's uid.
 */
package cn.elnedor.bottle.im.message;

import cn.elnedor.bottle.model.UserDM;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAttachment extends BaseCustomAttachment {
    private String imgUrl;
    private String giftName;
    private long giftSendId;
    private String wordCommand;
    private String fromText;
    private String toText;
    /**
     * Written only by setData; parseData never sets it.
     */
    protected String custmoerText;

    public void setData(String content) {
        this.custmoerText=content;
    }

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

    public GiftAttachment(int type) {
        super(type);
    }

    /**
     * Returns a new empty object, so none of the parsed fields are written back into JSON here.
     */
    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each key has its own try, so a missing or mistyped key only prints a trace and leaves
        // that field at its prior value (null or 0) while later keys are still read.
        try {
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            imgUrl = data.getString("imgUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            giftName = data.getString("giftName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            wordCommand = data.getString("wordCommand");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            giftSendId = data.getLong("giftSendId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
    public String getContent() {
        return "【口令礼物】";
    }
}
