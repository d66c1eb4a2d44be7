/*
 * Carries the values for one call: a bean count, a channel name and two tokens. It has plain
 * accessors, so strings start null and ints start 0.
 */
package cn.elnedor.bottle.model.bean;

public class CallParam {
    private int beanCount;
    private String channelName;
    /**
     * Kept apart from token below: this one is a String, while token is an int, and the two are
     * set separately.
     */
    private String signalingToken;
    private int token;

    public int getBeanCount() {
        return beanCount;
    }

    public void setBeanCount(int beanCount) {
        this.beanCount = beanCount;
    }

    public String getSignalingToken() {
        return signalingToken;
    }

    public void setSignalingToken(String signalingToken) {
        this.signalingToken = signalingToken;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }
}
