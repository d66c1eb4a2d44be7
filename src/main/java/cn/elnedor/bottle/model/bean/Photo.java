/*
 * Serializable photo entry whose server URL and local path are separate fields, so one object can
 * describe either an uploaded or a pending image. The lock state is an int flag.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

/**
 * 照片。lock 为 1 时需付费解锁; localPath 是尚未上传的本地文件。
 */
public class Photo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String picUrl;
    private String localPath;
    private int lock;
    private String tip;
    private long userPhotoInviteId;
    private String key;

    public Photo() {
    }

    /**
     * Builds an entry for a local file; picUrl stays null until setPicUrl is called.
     */
    public Photo(long id, String localPath) {
        this.id = id;
        this.localPath = localPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public long getUserPhotoInviteId() {
        return userPhotoInviteId;
    }

    public void setUserPhotoInviteId(long userPhotoInviteId) {
        this.userPhotoInviteId = userPhotoInviteId;
    }

    /**
     * key has a getter but no setter, so it holds a value only when set reflectively.
     */
    public String getKey() {
        return key;
    }

    /**
     * Only a lock value of 1 counts as locked.
     */
    public boolean isLock() {
        return lock == 1;
    }
}
