/*
 * Shows a photo-invite message by inflating the invite layout into the message container. On each
 * bind it records the message, keeps its PhotoAttachment in mAttachment, logs the attachment as
 * JSON and redraws the thumbnail view without loading any image into it.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderPhotoInvit extends BaseNormalChatBaseMessageViewHolder {

    protected MsgThumbImageView msgThumbimgView;

    private PhotoAttachment mAttachment;

    public MsgViewHolderPhotoInvit(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_photo_invite, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);

    }


    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);
        this.currentMessage = messageListBean;
        // The cast requires a PhotoAttachment; with a null attachment bindData returns before
        // logging and leaves mAttachment null.
        this.mAttachment = (PhotoAttachment) messageListBean.getMessageData().getMessage().getAttachment();

        if (mAttachment == null)
            return;

        LogUtil.d("json:" + JsonUtil.getJson(mAttachment));

        // Only requests a redraw; nothing in this holder loads an image into the thumbnail.
        msgThumbimgView.invalidate();
    }

}
