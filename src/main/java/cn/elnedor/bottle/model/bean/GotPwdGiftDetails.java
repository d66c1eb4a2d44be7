/*
 * Read-only gift details: the giver's nickname and avatar, gift name and image URL, and two raw
 * counts, giftCount and takeCount, with nothing derived here.
 */
package cn.elnedor.bottle.model.bean;

public class GotPwdGiftDetails {
    private String nickname;
    private String headUrl;
    private String giftName;
    private String giftImgUrl;
    private int giftCount;
    private int takeCount;

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImgUrl() {
        return giftImgUrl;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public int getTakeCount() {
        return takeCount;
    }
}
