/*
 * Renders a photo invitation message as a thumbnail without the usual bubble background, and
 * forwards taps to the session listener. bindContentView stores the message's attachment, and
 * onItemClick forwards a tap only once an attachment has been stored.
 */
package com.netease.nim.uikit.bottle.session.holder;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.PhotoAttachment;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * PhotoAttachment
 */
public class MsgViewHolderPhotoInvit extends MsgViewHolderBase {// 接受张照片的消息

    protected MsgThumbImageView msgThumbimgView;

    private PhotoAttachment mAttachment;

    public MsgViewHolderPhotoInvit(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_photo_invite;
    }

    @Override
    public void inflateContentView() {
        msgThumbimgView = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    public void bindContentView() {
        if (message == null || message.getAttachment() == null)
            return;
        // Kept for onItemClick, which ignores taps while this field is null.
        mAttachment = (PhotoAttachment) message.getAttachment();
        msgThumbimgView.invalidate();

    }

    @Override
    protected boolean hasMsgBg() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        // Until some bound message supplies an attachment, mAttachment stays null and the tap is
        // dropped.
        if (mAttachment == null || message == null)
            return;
        NimUIKitImpl.getSessionListener().onAttachmentMsgClick(layoutPosition, message, isMine(message));
    }
}
