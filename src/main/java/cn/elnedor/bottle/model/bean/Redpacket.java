/*
 * Carries a red packet's title, password, take time as a preformatted string and a boxed take
 * type, which is null when never set; all are read through getters only.
 */
package cn.elnedor.bottle.model.bean;

public class Redpacket {
    private String title;
    private String password;
    private String takeTimeStr;
    private Integer takeType;

    public String getTitle() {
        return title;
    }

    public String getPassword() {
        return password;
    }

    public String getTakeTimeStr() {
        return takeTimeStr;
    }

    public Integer getTakeType() {
        return takeType;
    }
}
