/*
 * Serializable profile of a user, holding identity, display data, city, status, session token, VIP
 * data and a message count. Nickname, avatar, sex, status, VIP fields and message count have
 * setters, so a stored copy can be updated in place and saved again.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

/**
 * 登录用户、好友和申请人的基本资料。sex: 1 男, 2 女。存入SharedPreferences，所以必须可序列化。
 */
public class User implements Serializable {
    /**
     * Fixed at 1 so objects written earlier by Java serialization still read back after compatible
     * field changes; changing it makes every previously stored copy fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long uid;
    private String nickname;
    private String headUrl;
    private int sex;
    private String city;
    private int cityId;
    private String signature;
    private int status;
    private String token;
    private int vip;
    private String vipEndDate;
    private int msgCount;

    public long getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Any value other than 1 counts as not male, including the default 0 of a profile whose sex
     * was never set.
     */
    public boolean isMan() {
        return sex == 1;
    }
}
