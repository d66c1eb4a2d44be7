package cn.elnedor.bottle.ui.base;

import java.util.List;

/**
 * 通用视图
 * @param <T>
 */
public interface CommonView<T> extends BaseView {
    /**
     * 设置数据
     * @param position 位置
     * @param item 对象
     */
    void setDataItem(int position,T item);

    /**
     * 设置列表
     * @param position 位置
     * @param list 列表
     */
    void setDataList(int position,List<T> list);
}
