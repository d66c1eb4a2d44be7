/*
 * Holds a record's id, title, creation time already formatted as a string, and a count; it has
 * getters only, with no setters or constructor.
 */
package cn.elnedor.bottle.model.bean;

public class Record {
    private long id;
    private String title;
    private String createTimeStr;
    private long num;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public long getNum() {
        return num;
    }
}
