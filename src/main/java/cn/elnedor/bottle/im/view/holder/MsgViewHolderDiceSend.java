/*
 * Shows a dice message in the chat list by reading the attachment's picUrl as a face index into
 * six drawables. The face is loaded into the thumbnail found by addViewToMessageContainer, so that
 * method must run before bindData. On a message's first bind it has no hasRead local extension, so
 * the face loads as an animated GIF and the flag is then saved through the messaging service.
 * Later binds load a still bitmap. checkObj and getObj read photo data from SPHelper under a store
 * named after the sender that bindData records.
 */
package cn.elnedor.bottle.im.view.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.GlideApp;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.TimeUtil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderDiceSend extends BaseNormalChatBaseMessageViewHolder {
    protected MsgThumbImageView msgThumbimgView;
    private String mTargetUid;

    /**
     * Faces are in order: index 0 is dice_1 and index 5 is dice_6, so parseDiceIndex accepts only
     * 0 through 5.
     */
    private int[] imageResIds = new int[] {R.drawable.dice_1
            ,R.drawable.dice_2,R.drawable.dice_3,R.drawable.dice_4,R.drawable.dice_5,R.drawable.dice_6
    };

    public MsgViewHolderDiceSend(ChatBaseMessageViewHolderBinding binding, int viewType) {
        super(binding, viewType);
    }

    @Override
    public void addViewToMessageContainer() {
        // Inflates into the message container with attach set to true; the thumbnail lookup on the
        // next line needs this view to exist.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_dice_send, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    public void bindData(ChatMessageBean currentMessage, ChatMessageBean preMessage) {
        super.bindData(currentMessage, preMessage);

        this.currentMessage = currentMessage;

        // The cast throws ClassCastException if the message carries another attachment type; a
        // null attachment leaves the view as it was.
        PhotoAttachment attachment = (PhotoAttachment)currentMessage.getMessageData().getMessage().getAttachment();

        if (attachment == null) {
            return;
        }

        Map<String, Object> localExtension = currentMessage.getMessageData().getMessage().getLocalExtension();
        // Gives the message's age in seconds against the current time: a message sent 5 seconds
        // ago gives 5, so isRecent is true, while 30 gives false.
        long intervalTime = TimeUtil.calculateSecondsBetween(new Date(currentMessage.getMessageData().getMessage().getTime()), new Date());
        boolean isGif = false;
        boolean isRecent = intervalTime > 10 ? false : true;
        // A missing flag overrides the age check, so isGif ends up true exactly when hasRead is
        // absent; for example, an unmarked message 30 seconds old still animates.
        if (localExtension == null || !localExtension.containsKey("hasRead")) {
            isRecent = true;
        }

        // Only a dice that has not been shown yet is animated
        if (localExtension == null || !localExtension.containsKey("hasRead")) {
            isGif = isRecent;
        }
        mTargetUid = currentMessage.getMessageData().getMessage().getFromAccount();
        if(attachment.getPicUrl() != null){
            // picUrl holds the face index as text, so "3" selects dice_4; a non-numeric or
            // out-of-range value gives -1, and no image is loaded.
            int diceIndex = parseDiceIndex(attachment.getPicUrl());
            if (diceIndex >= 0) {
                if (isGif)
                {
                    // Both branches use high priority and skip the memory cache; they differ only
                    // in decoding as GIF or as bitmap.
                    GlideApp.with(parent.getContext()).asGif().load(imageResIds[diceIndex]).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).skipMemoryCache(true).into(msgThumbimgView);
                }else {
                    GlideApp.with(parent.getContext()).asBitmap().load(imageResIds[diceIndex]).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).skipMemoryCache(true).into(msgThumbimgView);
                }
            }
            // Marking runs after the image choice so that this bind still animates; it happens
            // whenever picUrl is non-null, even when the index was rejected.
            if (localExtension == null || !localExtension.containsKey("hasRead")) {
                 if (localExtension == null) {
                     localExtension = new HashMap<>();
                 }
                localExtension.put("hasRead", 1);
                currentMessage.getMessageData().getMessage().setLocalExtension(localExtension);
                // Writes the changed local extension back through the service, so the flag
                // survives rebinding and the next bind loads the still image.
                NIMClient.getService(MsgService.class).updateIMMessage(currentMessage.getMessageData().getMessage());
            }
        }
        msgThumbimgView.invalidate();
    }

    /**
     * Returns the parsed value only when it lies within imageResIds; "7" and "abc" both give -1.
     */
    private int parseDiceIndex(String value) {
        try {
            int index = Integer.parseInt(value);
            return index >= 0 && index < imageResIds.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean checkObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            // The store name is PHOTO_ plus the sender uid, the key is createPhotoKey with an
            // empty token, and false is the default passed to the lookup.
            return SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), false);
        }
        return false;
    }

    private String createPhotoKey (long photoInviteId, String token) {
        // Invite id 42 with an empty token gives "_42*".
        return "_" + (String.valueOf(photoInviteId) + "*" + token);
    }

    public Object getObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            String photoKey = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""));
            if (TextUtils.isEmpty(photoKey)) {
                return null;
            } else {
                // Removes the key text from the stored value, so a stored "_42*abc" yields "abc";
                // an empty or missing value gives null instead.
                return photoKey.replace(createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), "");
            }
        }
        return null;
    }
}
