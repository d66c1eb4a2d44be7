/*
 * Call type option with id, titles and level text, plus a selection flag stored as an int.
 */
package cn.elnedor.bottle.model.bean;

public class CallType {
    private int id;
    private String title;
    private String subTitle;
    private String levelStr;
    private int hasSelected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getLevelStr() {
        return levelStr;
    }

    public void setHasSelected(int hasSelected) {
        this.hasSelected = hasSelected;
    }

    /**
     * Only the value 1 counts as selected; any other number, including 0, reads as false.
     */
    public boolean isSelected() {
        return hasSelected == 1;
    }
}
