/*
 * Holds a question or answer message parsed from JSON and chooses its display text by comparing a
 * given id with the current account.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答消息
 */
public class QuestionAttachment extends CustomAttachment {

    private String title;

    private long questionId;

    private String fromText, toText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getQuestionId() {
        return questionId;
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

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();

        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // 20 for a question and 21 for an answer, as mapped by the parser.
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.title = data.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.fromText = data.getString("fromText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.toText = data.getString("toText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.questionId = data.getLong("questionId");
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
