/*
 * Holds one post with its author, category, counters, text, optional voice clip and optional photo
 * list, plus helpers that turn stored ints into flags. Most numeric fields are primitives and
 * default to 0 when unset. Only id is boxed, and its getter swaps a null for 0 and keeps it. The
 * photo helpers accept a null list, so callers can ask for a count or a first image before any
 * photos are set. Each boolean helper tests a single exact value: type against TYPE_VOICE, and
 * hot, payStatus and hasPraise against 1.
 */
package cn.elnedor.bottle.model.bean;

import java.util.ArrayList;

/**
 * 描述：吐槽八卦帖子实体类
 */

public class Article {

    /**
     * Values for type; isVoice compares only with TYPE_VOICE, so TYPE_PHOTO and every other value
     * read as not voice.
     */
    public static final int TYPE_VOICE = 1;
    public static final int TYPE_PHOTO = 2;

    private int articleCategoryId;
    private String articleCategoryTitle;
    private int commentCount;
    private String createTimeStr;
    private long duration;
    private int hasPraise;
    private String headUrl;
    private int hot;
    private Long id;
    private String nickname;
    private String payPlayTips;
    private int payStatus;
    private int praiseCount;
    private String subTitle;
    private String textContent;
    private int type;
    private String publishRegion;
    private long uid;

    public int getArticleCategoryId() {
        return articleCategoryId;
    }

    public void setArticleCategoryId(int articleCategoryId) {
        this.articleCategoryId = articleCategoryId;
    }

    public String getArticleCategoryTitle() {
        return articleCategoryTitle;
    }

    public void setArticleCategoryTitle(String articleCategoryTitle) {
        this.articleCategoryTitle = articleCategoryTitle;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    /**
     * The return type is boxed Long, yet callers never get null: a missing id is stored as 0 on
     * first read.
     */
    public Long getId() {
        if (id == null) {
            id = 0l;
        }
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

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

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPublishRegion() {
        return publishRegion;
    }

    public void setPublishRegion(String publishRegion) {
        this.publishRegion = publishRegion;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    private String voiceUrl;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * Null until set; getFirstImgUrl and getPhotoCount both check for null before using it.
     */
    private ArrayList<FunPhoto> photos;

    public ArrayList<FunPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<FunPhoto> photos) {
        this.photos = photos;
    }

    public boolean isVoice() {
        return getType() == TYPE_VOICE;
    }

    /**
     * Only hot equal to 1 counts; the int default 0 and any other value mean not hot.
     */
    public boolean isHot() {
        return getHot() == 1;
    }

    /**
     * Reads the field directly, unlike getters elsewhere that wrap it; true only for payStatus 1.
     */
    public boolean isPayed() {
        return payStatus == 1;
    }

    /**
     * Gives the picUrl of the photo at index 0, or null when the list is null or empty; with three
     * photos the first one's URL is returned and the others are ignored.
     */
    public String getFirstImgUrl() {
        if (photos != null && photos.size() > 0) {
            return photos.get(0).getPicUrl();
        }
        return null;
    }

    /**
     * Returns 0 for a null list and the list size otherwise, for example 3 for three photos.
     */
    public int getPhotoCount() {
        if (photos != null) {
            return photos.size();
        }
        return 0;
    }

    /**
     * True only when hasPraise equals 1; an unset field is 0 and reads false.
     */
    public boolean isPraised() {
        return hasPraise == 1;
    }

}
