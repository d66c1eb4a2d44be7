/*
 * Holds a question message (codes 20 and 21 in CustomAttachParser) with its id, title, diamond
 * count and the captions for sender and receiver. parseData fills the fields from the payload and
 * getDisplayText chooses the caption for a given account id.
 */
package cn.elnedor.bottle.im.message;

import cn.elnedor.bottle.model.UserDM;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAttachment extends BaseCustomAttachment {

    public QuestionAttachment(int msgType) {
        super(msgType);
    }

    private long questionId;
    private String title;
    private String fromText;
    private String toText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getQuestionId() {
        return questionId;
    }

    /**
     * diamondCount has no setter; it changes only in parseData, from the diamondCount key.
     */
    public int getDiamondCount() {
        return diamondCount;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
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

    private int diamondCount;


    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

    @Override
    protected void parseData(JSONObject data) {
        // Each key is read in its own try, so one missing key prints a trace and leaves its field
        // at the prior value without stopping the rest.
        try {
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            title = data.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            questionId = data.getLong("questionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            diamondCount = data.getInt("diamondCount");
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
        return "【语音问答】";
    }
}
