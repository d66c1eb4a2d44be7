/*
 * Two callbacks: one reports a failure message, the other a GotPwdGift result.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.GotPwdGift;

public interface GetPwdGiftView {
    void onFail(String msg);
    void success(GotPwdGift gotPwd);
}
