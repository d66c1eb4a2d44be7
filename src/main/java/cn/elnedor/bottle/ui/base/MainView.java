package cn.elnedor.bottle.ui.base;

/**
 * 主页视图
 */
public interface MainView extends BaseView {
    /**
     * 扔瓶子
     */
    void throwBottle();
}
