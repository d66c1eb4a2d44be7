/*
 * Shared base for this app's chat item holders: it holds the inflated item view and has helpers
 * that read the bound message's direction and sender and size images from the screen width.
 */
package cn.elnedor.bottle.im.view.holder.base;

import android.view.View;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;
import com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder.NormalChatBaseMessageViewHolder;

public abstract class BaseNormalChatBaseMessageViewHolder extends NormalChatBaseMessageViewHolder {
    /**
     * Assigned by subclasses when they inflate their content into the message container.
     */
    protected View view;

    public BaseNormalChatBaseMessageViewHolder(ChatBaseMessageViewHolderBinding viewBinding, int layoutResId) {
        super(viewBinding, layoutResId);
    }

    protected int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    protected boolean isReceivedMessage() {
        // Reads currentMessage, so subclasses must assign it before calling this.
        return currentMessage.getMessageData().getMessage().getDirect() == MsgDirectionEnum.In;
    }

    protected static int getImageMaxEdge() {
        // About 51.6% of the screen width, e.g. 1080 px gives 556 after truncation.
        return (int) (ScreenUtil.getWidth(NimUIKitImpl.getContext()) * 0.515625);
    }

    protected boolean isMine(ChatMessageBean data) {
        String myAccount = NimUIKitImpl.getAccount();
        // Compares the sender with the logged-in account held by the UI kit.
        return data.getMessageData().getMessage().getFromAccount().equals(myAccount);
    }
}
