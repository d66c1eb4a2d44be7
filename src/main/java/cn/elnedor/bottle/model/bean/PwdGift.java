/*
 * Read-only gift option holding an id, name, image URL, beanCount and loveVal.
 */
package cn.elnedor.bottle.model.bean;

public class PwdGift {
    private long id;
    private String name;
    private String imgUrl;
    private int beanCount;
    private int loveVal;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getBeanCount() {
        return beanCount;
    }

    public int getLoveVal() {
        return loveVal;
    }
}
