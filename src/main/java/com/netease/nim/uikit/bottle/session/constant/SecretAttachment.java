/*
 * Holds the body shared by private messages, article messages and friend requests, so many fields
 * apply only to some of these types and may stay at their defaults. Parsing fills whatever keys
 * the JSON carries, and display text is chosen by comparing a given id with the current account.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信：作者，评论
 * 文章：文章，邀请，评论，回答
 * 申请加好友：申请加好友，好友验证
 */
public class SecretAttachment extends CustomAttachment {

    private long articleId;

    private int articleType;

    private String fromText;

    private long fromUid;

    private String headUrl;

    private String nickname;

    private String toText;

    private long friendApplyId;

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public String getFromText() {
        return fromText;
    }

    public void setFromText(String fromText) {
        this.fromText = fromText;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToText() {
        return toText;
    }

    public void setToText(String toText) {
        this.toText = toText;
    }

    public long getFriendApplyId() {
        return friendApplyId;
    }

    public void setFriendApplyId(long friendApplyId) {
        this.friendApplyId = friendApplyId;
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
            // 1030, 1040 or 1050, the three codes the parser sends to this class; callers can tell
            // the variants apart with getMsgType.
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.articleId = data.getLong("articleId");
        } catch (JSONException e) {
        }
        try {
            this.articleType = data.getInt("articleType");
        } catch (JSONException e) {
        }
        try {
            this.fromText = data.getString("fromText");
        } catch (JSONException e) {
        }
        try {
            this.fromUid = data.getLong("fromUid");
        } catch (JSONException e) {
        }
        try {
            this.headUrl = data.getString("headUrl");
        } catch (JSONException e) {
        }
        try {
            this.nickname = data.getString("nickname");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this.toText = data.getString("toText");
        } catch (JSONException e) {
        }
        try {
            this.friendApplyId = data.getLong("friendApplyId");
        } catch (JSONException e) {
        }
    }
}
