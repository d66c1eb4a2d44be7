/*
 * Holds one message entry: a uid, the text content, the creation time as a preformatted string and
 * an avatar URL, all read through getters only.
 */
package cn.elnedor.bottle.model.bean;

public class SecretMsg {
    private long uid;
    private String content;
    private String createTimeStr;
    private String headUrl;

    public long getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
