/*
 * Displays a photo message as a rounded thumbnail that can carry a lock overlay. For a locked
 * photo received from someone else, it asks SPHelper whether an entry for that photo's invite id
 * exists in a bucket named after the sender. If the entry exists, the lock is hidden and the
 * stored URL replaces the attachment's picture URL. updateObj lets callers push a new status and
 * URL into the attachment of the message at a given adapter position.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.utils.SPHelper;

import com.netease.nim.uikit.bottle.session.constant.PhotoAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MsgViewHolderPhotoSend extends MsgViewHolderBase {
    protected MsgThumbImageView msgThumbimgView;
    private ImageView message_item_thumb_lock;
    /**
     * Sender account of the bound message, used by checkObj and getObj to name the storage bucket.
     */
    private String mTargetUid;

    public MsgViewHolderPhotoSend(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_photo_send;
    }

    @Override
    public void inflateContentView() {
        msgThumbimgView = (MsgThumbImageView) findViewById(R.id.message_item_thumb_thumbnail);
        message_item_thumb_lock = (ImageView) findViewById(R.id.message_item_thumb_lock);
    }

    @Override
    public void bindContentView() {
        if (message == null || message.getAttachment() == null) {
            return;
        }
        PhotoAttachment attachment = (PhotoAttachment) message.getAttachment();
        // Set before the lock check because checkObj and getObj read it to build the bucket name.
        mTargetUid = message.getFromAccount();
        //是否显示锁状态
        if (attachment.isLock() && !isMine(message)) {
            // For sender u1 and invite id 42, this looks up key _42* in bucket PHOTO_u1.
            if (checkObj(attachment)) {
                message_item_thumb_lock.setVisibility(View.GONE);
                String url = (String) getObj(attachment);
                // An empty stored value leaves the attachment's own picture URL in place.
                if (!TextUtils.isEmpty(url)){
                    attachment.setPicUrl(url);
                }
            } else {
                message_item_thumb_lock.setVisibility(View.VISIBLE);
            }
        } else {
            // Own messages and unlocked photos never show the lock.
            message_item_thumb_lock.setVisibility(View.GONE);
        }
        // The same computed bound is passed for both width and height.
        msgThumbimgView.loadAsPath(attachment.getPicUrl(), getImageMaxEdge(),
                getImageMaxEdge(), maskBg(), R.drawable.nim_image_default);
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
        if (message == null ) {
            return;
        }
        NimUIKitImpl.getSessionListener().onAttachmentMsgClick(layoutPosition, message, isMine(message));
    }


    //tags 根据屏幕调节大小
    public static int getImageMaxEdge() {
        // Takes a fixed fraction of the screen width; a 1080-pixel screen gives 556 after the cast
        // truncates 556.875.
        return (int) (ScreenUtil.getWidth(NimUIKitImpl.getContext()) * 0.515625);
    }

    private int maskBg() {
        return R.drawable.nim_message_item_round_bg;
    }

    @Override
    public void updateObj(int adapterPos,Object obj) {
        if (obj instanceof PhotoAttachment) {
            // Positions outside the adapter's data list are ignored, so a stale position cannot
            // index past its end.
            if (adapterPos < 0 || adapterPos >= getMsgAdapter().getData().size())return;
            IMMessage summary = (IMMessage) getMsgAdapter().getData().get(adapterPos);
            if (summary.getAttachment()  instanceof  PhotoAttachment) {
                PhotoAttachment attachment = (PhotoAttachment) summary.getAttachment();
                PhotoAttachment a = (PhotoAttachment) obj;
                // Copies the status and URL onto the attachment returned by that message, so a
                // later bind of that row loads the new URL.
                attachment.setStatus(a.getStatus());
                attachment.setPicUrl(a.getPicUrl());
            }
        }
    }

    public boolean checkObj(Object obj) {
        boolean result = false;
        if (obj instanceof PhotoAttachment) {
            //缓存查看是否已经查看过
            PhotoAttachment attachment = (PhotoAttachment) obj;
            // A non-PhotoAttachment argument gives false; otherwise the key holds only the invite
            // id, with an empty URL part.
            result = SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(attachment.getUserPhotoInviteId(),""), false);
        }
        return result;
    }


    private String createPhotoKey(long userPhotoInviteId,String url) {
        // Id 42 with url abc gives _42*abc; every caller here passes an empty url, giving _42*.
        return "_" + String.valueOf(userPhotoInviteId) + "*" + url;
    }

    public Object getObj(Object obj) {
        if (obj instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) obj;
            String url = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(),""));
            if (!TextUtils.isEmpty(url)) {
                // Strips the key text from the stored value, so a stored _42*pic.jpg becomes
                // pic.jpg; a value without that text is returned unchanged.
                return url.replace(createPhotoKey(photoAttachment.getUserPhotoInviteId(),""),"");
            }
        }
        return null;
    }
}
