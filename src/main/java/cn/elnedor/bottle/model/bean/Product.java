/*
 * Recharge product with id, title, note, price text, amount and free amount, all read through
 * getters.
 */
package cn.elnedor.bottle.model.bean;

import com.shizhefei.db.annotations.Id;

/**
 * 充值商品(暖豆或VIP), 列表缓存在本地数据库。
 */
public class Product {
    /**
     * Marks id as the key field for the database library that stores these objects.
     */
    @Id
    private int id;

    public int getId() {
        return id;
    }

    private String title;
    private String note;
    private String price;
    private int amount;
    private int freeAmount;

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getPrice() {
        return price;
    }

    public int getAmount() {
        return amount;
    }

    public int getFreeAmount() {
        return freeAmount;
    }
}
