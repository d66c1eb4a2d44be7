package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.GameDetails;

/**
 * 游戏视图
 */
public interface GameView {
    /**
     * 显示游戏详情
     * @param gameDetails 游戏详情
     */
    void showDetail(GameDetails gameDetails);
}
