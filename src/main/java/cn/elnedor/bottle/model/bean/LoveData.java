/*
 * Holds the data for one love relation: a day count, a from-date string, two avatar URLs, the
 * target nickname, a love value and a list of Record entries. Each Record carries a time string, a
 * love value and a title. getRecordList never returns null. On the first call with a null field it
 * creates an empty list and stores it, so items added through the returned list persist. After
 * setRecordList(null), the next get creates a new empty list.
 */
package cn.elnedor.bottle.model.bean;

import java.util.ArrayList;

public class LoveData {
    private int days;
    private String fromDate;
    private String headUrl;
    private int loveVal;
    private String targetHeadUrl;
    private String targetNickname;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getLoveVal() {
        return loveVal;
    }

    public void setLoveVal(int loveVal) {
        this.loveVal = loveVal;
    }

    public String getTargetHeadUrl() {
        return targetHeadUrl;
    }

    public void setTargetHeadUrl(String targetHeadUrl) {
        this.targetHeadUrl = targetHeadUrl;
    }

    public String getTargetNickname() {
        return targetNickname;
    }

    public void setTargetNickname(String targetNickname) {
        this.targetNickname = targetNickname;
    }

    /**
     * Created lazily by getRecordList; setRecordList stores whatever reference it is given, null
     * included.
     */
    private ArrayList<Record> recordList;

    public ArrayList<Record> getRecordList() {
        // Storing the new list rather than returning a temporary one makes later getRecordList
        // calls return the same object.
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        return recordList;
    }

    public void setRecordList(ArrayList<Record> recordList) {
        this.recordList = recordList;
    }

    /**
     * One change in love value, with its time string and title; all three are stored as given and
     * start null or 0.
     */
    public static class Record {
        private String createTimeStr;
        private int loveVal;
        private String title;

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public int getLoveVal() {
            return loveVal;
        }

        public void setLoveVal(int loveVal) {
            this.loveVal = loveVal;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
