package cn.elnedor.bottle.ui.base;

/**
 * 对象类型视图
 */
public interface ObjectView<T> {
    /**
     * 更新对象
     * @param t 对象
     * @param isGreet 是否打招呼
     */
    void updateObj(T t, boolean isGreet);
}
