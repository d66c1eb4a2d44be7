/*
 * Read-only message record with sender id and profile, city, text and preformatted creation time,
 * plus two int codes, sex and type.
 */
package cn.elnedor.bottle.model.bean;

public class Bottle {
    private long id;
    private long fromUid;
    private String nickname;
    private String headUrl;
    private String city;
    private String msgContent;
    private String createTimeStr;
    /**
     * Both codes are exposed as raw ints with no helper methods to interpret them.
     */
    private int sex;
    private int type;

    public long getId() {
        return id;
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCity() {
        return city;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public int getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }
}
