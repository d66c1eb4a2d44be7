package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.ActivityMatch;

/**
 * 排行列表视图
 */
public interface RankListView extends PageView<ActivityMatch> {
}
