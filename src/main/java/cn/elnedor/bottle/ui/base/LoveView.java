/*
 * A single callback through which a LoveData object is passed to show.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.LoveData;

public interface LoveView {
    /**
     * 展示
     * @param love
     */
    void show(LoveData love);
}
