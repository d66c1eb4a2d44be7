/*
 * Shows a centered text notice for a photo reply. It picks the attachment's from text or to text
 * by comparing the message's sender with the logged-in account. bindContentView stores the
 * attachment, and onItemClick checks it before forwarding the tap to the session listener.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.widget.TextView;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.bottle.session.constant.PhotoAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * 邀请回复消息
 */
public class MsgViewHolderPhotoNotification extends MsgViewHolderBase {

    protected TextView notificationTextView;

    private PhotoAttachment mAttachment;

    public MsgViewHolderPhotoNotification(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_photo_notification;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    public void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
    }


    @Override
    protected void bindHolder(BaseViewHolder holder) {
    }

    @Override
    public void bindContentView() {
        if (message == null || message.getAttachment() == null) {
            return;
        }
        mAttachment = (PhotoAttachment) message.getAttachment();
        // Extra guard after the cast; the earlier check has already rejected a null attachment.
        if (mAttachment == null) {
            return;
        }
        // Prefixing an empty string turns the logged-in account into a string, so a null account
        // compares as the text "null" rather than throwing.
        if (message.getFromAccount().equals("" + NimUIKitImpl.getAccount())) {
            // The sender sees the from text and everyone else sees the to text; the literal
            // substring in each replace call is removed before display.
            notificationTextView.setText(mAttachment.getFromText().replace("自拍照",""));
        }else
            notificationTextView.setText(mAttachment.getToText().replace("自拍照",""));
    }

    @Override
    public void onItemClick() {
        if (mAttachment == null || message == null) {
            return;
        }
        NimUIKitImpl.getSessionListener().onAttachmentMsgClick(layoutPosition, message, isMine(message));
    }

}
