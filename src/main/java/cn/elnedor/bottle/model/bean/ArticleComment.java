/*
 * Read-only comment record holding the author's id, name and avatar, the text, creation time and
 * region as strings, and the nickname of the replied-to author.
 */
package cn.elnedor.bottle.model.bean;

public class ArticleComment {
    private long id;
    private long uid;
    private String nickname;
    private String headUrl;
    private String content;
    /**
     * Time arrives as preformatted text, so no date parsing happens here.
     */
    private String createTimeStr;
    private String publishRegion;
    private String replyTargetNickname;

    public long getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getPublishRegion() {
        return publishRegion;
    }

    public String getReplyTargetNickname() {
        return replyTargetNickname;
    }
}
