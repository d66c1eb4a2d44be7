/*
 * Read-only call settings: an open flag, total duration in minutes and a note string.
 */
package cn.elnedor.bottle.model.bean;

public class CallStatus {
    private boolean open;
    private int allDurationMinute;
    private String note;

    public boolean isOpen() {
        return open;
    }

    public int getAllDurationMinute() {
        return allDurationMinute;
    }

    public String getNote() {
        return note;
    }
}
