package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;

/**
 * Game play view; implementers also supply BaseView's close and showMsg.
 */
public interface GamePlayView extends BaseView {
    /**
     * 玩游戏
     * @param level 游戏级别
     */
    void playGame(GameLevel level);

    /**
     * 显示答案
     * @param answer 答案
     */
    void showAnswer(GameAnswer answer,boolean isSelf);

    /**
     * 显示提示
     * @param type 类型
     * @param tips 提示
     */
    void showTips(int type,GameTips tips);
}
