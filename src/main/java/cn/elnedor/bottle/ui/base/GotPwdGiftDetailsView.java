/*
 * A single callback that hands a GotPwdGiftDetails object to the view.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;

/**
 * 解锁密码详情视图
 */
public interface GotPwdGiftDetailsView {
    void initGotPwdGiftDetails(GotPwdGiftDetails gotPwdGiftDetails);
}
