/*
 * Holds one stored gift record as DBHelper reads it: its uuid, gift send id, owning user and
 * opened flag.
 */
package com.netease.nim.uikit.bottle.db.bean;

public class PwdGift {

    private String uuid;//UUID

    private String giftSendId;//赠言礼物ID

    private String saveUserId;//保存用户账号

    private boolean isOpen;//是否查看过

    /**
     * DBHelper creates instances with this constructor and fills each field through the setters.
     */
    public PwdGift() {

    }

    public PwdGift(String uuid, String giftSendId, String saveUserId, boolean isOpen) {
        this.uuid = uuid;
        this.giftSendId = giftSendId;
        this.saveUserId = saveUserId;
        this.isOpen = isOpen;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGiftSendId() {
        return giftSendId;
    }

    public void setGiftSendId(String giftSendId) {
        this.giftSendId = giftSendId;
    }

    public String getSaveUserId() {
        return saveUserId;
    }

    public void setSaveUserId(String saveUserId) {
        this.saveUserId = saveUserId;
    }

    /**
     * Mirrors the is_open column, which is stored as "1" or "0".
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }
}
