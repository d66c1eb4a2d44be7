/*
 * Read-only record of one taker: nickname, avatar, preformatted take time, and a voice clip given
 * by URL and int duration.
 */
package cn.elnedor.bottle.model.bean;

public class GotPwdGiftUser {
    private String nickname;
    private String headUrl;
    private String takeTimeStr;
    private int duration;
    private String voiceUrl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getTakeTimeStr() {
        return takeTimeStr;
    }

    public int getDuration() {
        return duration;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
