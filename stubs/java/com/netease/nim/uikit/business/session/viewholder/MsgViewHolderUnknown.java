// Stand-in for the NIM UIKit fallback message holder: shows the text, or the kind of a message it cannot draw.
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

public class MsgViewHolderUnknown extends MsgViewHolderBase {
    private TextView textView;

    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        textView = new TextView(context);
        int pad = ScreenUtil.dip2px(10);
        textView.setPadding(pad, pad, pad, pad);
        contentContainer.addView(textView);
    }

    @Override
    protected void bindContentView() {
        // Text shows its content and some types get labels; the UIKit holder shows one fixed
        // unsupported-message text.
        MsgTypeEnum type = message.getMsgType();
        textView.setText(type == MsgTypeEnum.text ? message.getContent() : type == MsgTypeEnum.image ? "[图片]"
                : type == MsgTypeEnum.audio ? "[语音]" : type == MsgTypeEnum.video ? "[视频]" : "[暂不支持的消息]");
    }
}
