/*
 * Holds one photo within a post, with its pay status, pay tip, URL and caption. toPhoto converts
 * it into a Photo with a lock flag and a tip that is never empty.
 */
package cn.elnedor.bottle.model.bean;

import android.text.TextUtils;

public class FunPhoto {

    private String payPlayTips;
    private int payStatus;
    private String picUrl;
    private String content;

    public String getPayPlayTips() {
        return payPlayTips;
    }

    public void setPayPlayTips(String payPlayTips) {
        this.payPlayTips = payPlayTips;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * A photo is locked only when payStatus is 0; any other value, including 2 or negative ones,
     * counts as unlocked.
     */
    public boolean isLocked() {
        return payStatus == 0;
    }

    /**
     * Builds a new Photo carrying the given id and this photo's URL. lock is set to 1 when locked
     * and 0 otherwise. A null or empty pay tip is replaced by a fixed default prompt, so the
     * Photo's tip is never empty.
     */
    public Photo toPhoto(long id) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setLock(isLocked() ? 1 : 0);
        String tip = getPayPlayTips();
        photo.setTip(TextUtils.isEmpty(tip) ? "支付暖豆偷看图片" : tip);
        photo.setPicUrl(getPicUrl());
        return photo;
    }
}
