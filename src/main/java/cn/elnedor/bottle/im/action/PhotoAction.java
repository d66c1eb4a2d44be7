/*
 * Adds a photo button to the input panel that passes taps to the IClick callback under code 5,
 * only when isEnable(5) allows it.
 */
package cn.elnedor.bottle.im.action;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 照片按钮
 */
public class PhotoAction extends BaseAction {

    public PhotoAction(IClick IClick) {
        super(R.drawable.nim_message_photo_normal, R.string.input_panel_photo2);
        mClick = IClick;
    }

    @Override
    public void onClick() {
        if (mClick.isEnable(5)) {
            mClick.onClick(5, this);
        }
    }
}
