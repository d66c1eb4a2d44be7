/*
 * Adds a question button to the input panel that reuses the voice icon; taps go to the IClick
 * callback as code 4, only when isEnable(4) returns true.
 */
package cn.elnedor.bottle.im.action;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * 提问按钮
 */
public class QuestionAction extends BaseAction {

    public QuestionAction(IClick IClick) {
        super(R.drawable.nim_message_plus_voice_normal, R.string.input_panel_question);
        mClick = IClick;
    }

    @Override
    public void onClick() {
        if (mClick.isEnable(4)) {
            mClick.onClick(4, this);
        }
    }
}
