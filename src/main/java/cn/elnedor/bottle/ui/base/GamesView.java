package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.ActivityMatch;

/**
 * 游戏列表视图
 */
public interface GamesView extends PageView<ActivityMatch> {
}
