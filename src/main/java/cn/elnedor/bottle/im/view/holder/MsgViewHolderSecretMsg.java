/*
 * Renders a secret-message chat item as one pink text bubble showing the attachment's to-text.
 * addViewToMessageContainer inflates the text layout and must run before bindData. bindData stores
 * the message, casts its attachment, styles the bubble by direction through layoutDirection and
 * sends taps to onItemClick, which hands the stored attachment to the UI kit's session listener.
 */
package cn.elnedor.bottle.im.view.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.SecretMsgAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderSecretMsg extends BaseNormalChatBaseMessageViewHolder {
    /**
     * Set in addViewToMessageContainer; bindData uses it without a null check, so binding before
     * inflation would throw.
     */
    protected TextView bodyTextView;
    protected TextView notificationTextView;
    /**
     * Attachment of the message last bound, read again by onItemClick when the bubble is tapped.
     */
    private SecretMsgAttachment mAttachment;

    public MsgViewHolderSecretMsg(ChatBaseMessageViewHolderBinding viewBinding, int layoutResId) {
        super(viewBinding, layoutResId);
    }

    @Override
    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nim_message_item_text, getMessageContainer(), true);
        bodyTextView = view.findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindData(ChatMessageBean data, ChatMessageBean position) {

        super.bindData(data, position);
        // Stored before layoutDirection runs because isReceivedMessage reads currentMessage to
        // pick the bubble side.
        currentMessage = data;
        mAttachment = (SecretMsgAttachment) data.getMessageData().getMessage().getAttachment();
        // With no attachment, the text, colour and listener stay as they were; a listener left
        // from an earlier bind then does nothing, since onItemClick checks mAttachment.
        if (mAttachment == null) {
            return;
        }
        layoutDirection();
        bodyTextView.setTextColor(Color.parseColor("#fc4d8e"));
        bodyTextView.setText(mAttachment.getToText());

        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    private void layoutDirection() {
        TextView textView = (TextView) view.findViewById(R.id.nim_message_item_text_body);
        // Received messages get 15dp padding on the left and 10dp on the right, sent ones the
        // mirror image, with 8dp top and bottom in both cases.
        if (isReceivedMessage()) {
            textView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            textView.setPadding(ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8),
                    ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(8));
        } else {
            textView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            textView.setPadding(ScreenUtil.dip2px(10),
                    ScreenUtil.dip2px(8),
                    ScreenUtil.dip2px(15),
                    ScreenUtil.dip2px(8));
        }
    }

    public void onItemClick() {
        if (mAttachment != null) {
            NimUIKitImpl.getSessionListener().onSecretMsgClick(mAttachment);
        }
    }
}
