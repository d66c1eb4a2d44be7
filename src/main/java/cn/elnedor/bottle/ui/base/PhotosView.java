package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Photo;

import java.util.ArrayList;

/**
 * 照片视图
 */
public interface PhotosView {
    /**
     * 展示照片
     */
    void show(ArrayList<Photo> photoList, ArrayList<Photo> flashList);

    /**
     * 更新
     * @param itemPos 位置
     * @param path 照片地址
     * @param server 服务器返回信息
     */
    void update(int itemPos, String path, Photo server);
}
