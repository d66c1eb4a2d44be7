package cn.elnedor.bottle.view.adapter;

import android.view.ViewGroup;

/**
 * 本类的作用 保持对Adapter中item中view创建和绑定数据的封装
 */

public interface ViewCreator<T, H extends BaseAdapter.ViewHolder> {


    /**
     * 创建View接口(用viewType区分不同创建)
     */

    H createHolder(int viewType, ViewGroup parent);

    /**
     * 绑定数据接口
     */

    void bindData(int position, H holder, T item);
}
