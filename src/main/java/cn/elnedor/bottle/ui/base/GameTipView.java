package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.AwardRecord;

import java.util.List;

/**
 *  游戏里提示试图
 */
public interface GameTipView {
    /**
     * 显示提示
     * @param list 列表
     */
    void showTips(List<AwardRecord> list);
}
