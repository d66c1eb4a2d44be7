/*
 * Payment option with id and name; toString returns the name.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 支付方式, 弹框里直接显示 toString()。
 */
public class PayType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
