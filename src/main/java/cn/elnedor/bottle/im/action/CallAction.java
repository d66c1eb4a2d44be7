/*
 * Adds a call button, with its icon and label, to the input panel; its click handler is empty, so
 * tapping it does nothing.
 */
package cn.elnedor.bottle.im.action;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 视频聊天按钮
 */
public class CallAction extends BaseAction {

    public CallAction(IClick click) {
        super(R.drawable.nim_message_plus_call_normal, R.string.input_panel_call);

    }

    @Override
    public void onClick() {
    }
}
