/*
 * Menu row model whose icon, name, tip, value and click listener come from the constructors;
 * afterwards only tip and count can be changed.
 */
package cn.elnedor.bottle.model.bean;

import android.view.View;

/**
 * 列表菜单项(图标、名称、提示、右侧值、角标数)。
 */
public class Menu {
    private int icon;
    private CharSequence name;
    private String tip;
    private String value;
    /**
     * No constructor sets this, so it stays 0 until setCount is called.
     */
    private int count;
    private View.OnClickListener listener;

    public Menu(int icon, CharSequence name, View.OnClickListener listener) {
        // This shorter form leaves tip and value null.
        this(icon, name, null, null, listener);
    }

    public Menu(int icon, CharSequence name, String tip, String value, View.OnClickListener listener) {
        this.icon = icon;
        this.name = name;
        this.tip = tip;
        this.value = value;
        this.listener = listener;
    }

    public int getIcon() {
        return icon;
    }

    public CharSequence getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getValue() {
        return value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
