/*
 * Holds one title string that can be read and replaced.
 */
package cn.elnedor.bottle.model.bean;

public class AwardRecord {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
