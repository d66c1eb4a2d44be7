/*
 * Shows a sticker message as an image, choosing how to load it by whether the message has been
 * viewed before. bindData reads the sticker's catalog and file name from the attachment. On a
 * first view it loads a remote webp with the bundled asset as placeholder; otherwise it loads the
 * bundled asset directly. It then writes a hasRead flag into the message's local extension and
 * saves it through the message service. checkObj and getObj look up per-sender preference entries
 * keyed by the attachment's invite id, using the sender uid that bindData stores.
 */
package cn.elnedor.bottle.im.view.holder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.GlideApp;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.TimeUtil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderSticker extends BaseNormalChatBaseMessageViewHolder {
    protected MsgThumbImageView msgThumbimgView;
    /**
     * Sender account of the last bound message; checkObj and getObj build their preference name
     * from it, so before any bind that name ends in null.
     */
    private String mTargetUid;
    private ImageView message_item_thumb_lock;
    private TextView tv_label;

    public MsgViewHolderSticker(ChatBaseMessageViewHolderBinding viewBinding, int layoutResId) {
        super(viewBinding, layoutResId);
    }

    @Override
    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nim_message_item_sticker_send, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    public void bindData(ChatMessageBean data, ChatMessageBean position) {
        super.bindData(data, position);
        currentMessage = data;
        // Any failure below, including a wrapped asset read error, is caught at the end and only
        // printed, so no image request is made for that bind.
        try {
            PhotoAttachment photoAttachment = (PhotoAttachment) data.getMessageData().getMessage().getAttachment();

            // Returning here also skips the invalidate at the end of the method.
            if (photoAttachment == null) {
                return;
            }

            LogUtil.d("photosend:" + JsonUtil.getJson(photoAttachment));

            Map<String, Object> localData = data.getMessageData().getMessage().getLocalExtension();
            LogUtil.d("localData:" + "0:" + localData);
            if (localData != null) {
                LogUtil.d("localData:" + JsonUtil.getJson(localData));
            }
            mTargetUid = data.getMessageData().getMessage().getFromAccount();
            boolean isMine = true;
            long sendTime = data.getMessageData().getMessage().getTime();
            Date t = new Date(sendTime);
            long d = TimeUtil.calculateSecondsBetween(t, new Date());
            if (d > 30) {
                isMine = false;
            }
            // The branch depends on the local extension: with no extension or no hasRead key, the
            // sticker counts as first seen, otherwise as already viewed.
            if (localData == null) {
                isMine = true;
            } else if (!localData.containsKey("hasRead")) {
                isMine = true;
            }
            if (localData != null && localData.containsKey("hasRead")) {
                isMine = false;
            }
            // Keeps the text before the first dot and appends .webp, e.g. "smile.gif" becomes
            // "smile.webp" and "a.b.png" becomes "a.webp"; a name with no dot is used whole.
            String thumUrl = photoAttachment.getChartlet().split("\\.")[0] + ".webp";
            // Android's asset URL form, letting Glide read the same bundled file that the
            // first-view branch opens through AssetManager.
            String path = "file:///android_asset/sticker/" + photoAttachment.getCatalog() + "/" + photoAttachment.getChartlet();

            Context context = parent.getContext();
            if (isMine) {
                AssetManager am = context.getAssets();
                InputStream is;

                // The bundled sticker is decoded right away so it can serve as the placeholder
                // while the remote webp loads.
                try {
                    is = am.open("sticker/" + photoAttachment.getCatalog() + "/" + photoAttachment.getChartlet());
                } catch (IOException e) {
                    // Rethrown unchecked so the outer catch ends the bind before anything is
                    // loaded.
                    throw new RuntimeException(e);
                }
                Drawable placeholder;
                try {
                    placeholder = Drawable.createFromStream(is, null);
                } finally {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
                GlideApp
                        .with(parent.getContext())
                        .asDrawable()
                        .load("http://imagex.sticker-host.example/emoji/gif/" + thumUrl)
                        .placeholder(placeholder)
                        .into(msgThumbimgView);
            } else {
                // Already-viewed stickers load straight from assets as a bitmap, skipping the
                // memory cache and caching all variants on disk.
                GlideApp
                        .with(parent.getContext())
                        .asBitmap()
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH).skipMemoryCache(true)
                        .into(msgThumbimgView);
                //跳过内存缓存
            }

            //在第一次看过后标记为已读
            if (localData == null) {
                // Only a bind that finds no flag writes it, so later binds of the same message
                // take the already-viewed branch; updateIMMessage saves the changed extension with
                // the message.
                localData = new HashMap<>();
                localData.put("hasRead", 1);
                data.getMessageData().getMessage().setLocalExtension(localData);
                NIMClient.getService(MsgService.class).updateIMMessage(data.getMessageData().getMessage());
            } else if (!localData.containsKey("hasRead")) {
                // An existing extension without the flag is updated in place, keeping its other
                // entries.
                localData.put("hasRead", 1);
                data.getMessageData().getMessage().setLocalExtension(localData);
                NIMClient.getService(MsgService.class).updateIMMessage(data.getMessageData().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every bind except the null-attachment return, including when an exception was
        // caught.
        msgThumbimgView.invalidate();
    }


    /**
     * Returns the preference result for the key built from this attachment's invite id, e.g. id 42
     * gives key "_42*" under "PHOTO_" plus the sender uid; any other object type gives false.
     */
    public boolean checkObj(Object mObj) {
        boolean mBooked = false;
        if (mObj instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) mObj;
            mBooked = SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), false);
        }
        return mBooked;
    }

    private String createPhotoKey(long mPhotoId, String mValue) {
        return "_" + String.valueOf(mPhotoId) + "*" + mValue;
    }

    /**
     * Reads the stored string for the same key and removes every occurrence of the key text from
     * it, e.g. stored "_42*abc" yields "abc"; a null or empty value, or any other object type,
     * gives null.
     */
    public Object getObj(Object mObj) {
        if (mObj instanceof PhotoAttachment) {
            PhotoAttachment invitePhotoAttachment = (PhotoAttachment) mObj;
            String strValue = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(invitePhotoAttachment.getUserPhotoInviteId(), ""));
            if (!TextUtils.isEmpty(strValue)) {
                strValue = strValue.replace(createPhotoKey(invitePhotoAttachment.getUserPhotoInviteId(), ""), "");
                return strValue;
            }
        }
        return null;
    }
}
