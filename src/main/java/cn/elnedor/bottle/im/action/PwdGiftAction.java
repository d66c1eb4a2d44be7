/*
 * Adds a PwdGift button to the input panel; a tap reaches the IClick callback as code 3, and only
 * if isEnable(3) returns true.
 */
package cn.elnedor.bottle.im.action;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 口令礼物按钮
 */
public class PwdGiftAction extends BaseAction {

    public PwdGiftAction(IClick IClick) {
        super(R.drawable.nim_pwd_gift_normal, R.string.input_panel_pwd_gift);
        mClick = IClick;
    }

    @Override
    public void onClick() {
        if (mClick.isEnable(3)) {
            mClick.onClick(3, this);
        }
    }
}
