/*
 * Holds content text and an icon URL, both read-only through getters.
 */
package cn.elnedor.bottle.model.bean;

public class Note {
    private String content;
    private String iconUrl;

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
