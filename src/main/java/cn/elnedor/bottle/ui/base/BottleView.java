package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Bottle;

/**
 * 瓶子视图
 */
public interface BottleView extends BaseView {
    /**
     * 身份认证的提示
     * @param code 认证类型
     * @param msg 提示内容
     */
    void showIdentityAuth(int code, String msg);

    /**
     * 扔瓶子动画
     */
    void showThrowAnim();

    /**
     * 取瓶子动画
     * @param bottle 瓶子
     */
    void takWithAnim(Bottle bottle);
}
