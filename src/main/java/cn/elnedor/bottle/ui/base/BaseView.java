package cn.elnedor.bottle.ui.base;

/**
 * 基础视图
 */
public interface BaseView {
    /**
     * 关闭页面
     */
    void close();

    /**
     * 显示提示信息
     * @param msg 提示信息
     */
    void showMsg(String msg);
}
