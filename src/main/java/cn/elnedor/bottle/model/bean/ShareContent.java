/*
 * Describes content to share: a title, a description, two URL fields, a music URL and an integer
 * type. Only linkUrl can be changed after the object exists, through its setter; every other field
 * is read-only from outside.
 */
package cn.elnedor.bottle.model.bean;

public class ShareContent {
    private String title;
    private String description;
    private String webpageurl;
    private String linkUrl;
    private String musicUrl;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getWebpageurl() {
        return webpageurl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public int getType() {
        return type;
    }
}
