/*
 * Renders a tip line for a photo-related notification, choosing its text from the PhotoAttachment.
 * Attachments of type 7001 show their from-text unchanged. For other types the from-text is shown
 * when the current account sent the message, and the to-text otherwise, each with a fixed literal
 * removed.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseTipChatBaseMessageViewHolder;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderPhotoNotification extends BaseTipChatBaseMessageViewHolder {
    protected TextView notificationTextView;
    private PhotoAttachment mAttachment;

    public MsgViewHolderPhotoNotification(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_photo_notification, getMessageContainer(), true);
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }

    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);
        this.currentMessage = messageListBean;
        // Stored in mAttachment so the attachment outlives this call; a null attachment ends the
        // bind with the label left as it was.
        this.mAttachment = (PhotoAttachment) messageListBean.getMessageData().getMessage().getAttachment();

        if (mAttachment == null)
            return;

        if (mAttachment != null) {
            if (mAttachment.getType() == 7001) {
                notificationTextView.setText(mAttachment.getFromText());
            } else {
                // Prefixing the empty string turns the account into a String, so when the account
                // is null equals compares against the text "null".
                if (messageListBean.getMessageData().getMessage().getFromAccount().equals(
                        "" + NimUIKitImpl.getAccount())) {
                    notificationTextView.setText(mAttachment.getFromText().replace("自拍照", ""));
                } else {
                    notificationTextView.setText(mAttachment.getToText().replace("自拍照", ""));
                }
            }
        }
    }
}
