/*
 * Category with id, two titles and a FunPhoto list. No constructor or setter fills these fields,
 * so they stay at defaults unless set reflectively.
 */
package cn.elnedor.bottle.model.bean;

import java.util.ArrayList;

public class ArticleCategory {
    private long id;
    private String title;
    private String subTitle;
    private ArrayList<FunPhoto> picList;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public ArrayList<FunPhoto> getPicList() {
        return picList;
    }
}
