/*
 * Holds private-message payloads (codes 1030, 1040, 1050 and 1060 in CustomAttachParser):
 * captions, a sender uid, article id and type, nickname and friend-apply id. parseData reads each
 * key in its own try that swallows failures without any trace, so missing keys leave fields
 * untouched. url and packageName are not read from the payload and change only through their
 * setters.
 */
package cn.elnedor.bottle.im.message;

import cn.elnedor.bottle.model.UserDM;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretMsgAttachment extends BaseCustomAttachment {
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

    public Long getFromUid() {
        return fromUid;
    }

    public void setFromUid(Long fromUid) {
        this.fromUid = fromUid;
    }

    private String fromText;
    private String toText;
    /**
     * Boxed, so it stays null until parseData finds a numeric questionId key; callers unboxing it
     * must handle null.
     */
    private Long fromUid;

    private long articleId;
    private int articleType;
    private String nickname;

    public long getArticleId() {
        return articleId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    private long friendApplyId;


    public long getFriendApplyId() {
        return friendApplyId;
    }

    public void setFriendApplyId(long friendApplyId) {
        this.friendApplyId = friendApplyId;
    }

    public int getArticleType() {
        return articleType;
    }

    public void setArticleType(int articleType) {
        this.articleType = articleType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public SecretMsgAttachment(int msgType) {
        super(msgType);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String url;

    private String packageName;

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // Failures in this method are swallowed without printing, so a bad payload leaves no
            // trace in the log.
            msgType = data.getInt("msgType");
        } catch (JSONException e) {
        }
        try {
            fromText = data.getString("fromText");
        } catch (JSONException e) {
        }

        try {
            toText = data.getString("toText");
        } catch (JSONException e) {
        }
        try {
            // The sender uid is filled from the questionId key.
            fromUid = data.getLong("questionId");
        } catch (JSONException e) {
        }

        try {
            articleId = data.getLong("articleId");
        } catch (JSONException e) {

        }
        try {
            nickname = data.getString("nickname");
        } catch (JSONException e) {

        }
        try {
            articleType = data.getInt("articleType");
        } catch (JSONException e) {

        }
        try {
            friendApplyId = data.getLong("friendApplyId");
        } catch (JSONException e) {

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
        return "【私信】";
    }
}
