/*
 * Read-only invite details: title, gift name and picture, image URL and a boxed status code.
 */
package cn.elnedor.bottle.model.bean;

public class PhotoInviteDetail {
    private String title;
    private String giftName;
    private String giftPicUrl;
    private String imgUrl;
    /**
     * Boxed, so status may be null; unboxing it without a check throws.
     */
    private Integer status;

    public String getTitle() {
        return title;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGiftPicUrl() {
        return giftPicUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getStatus() {
        return status;
    }
}
