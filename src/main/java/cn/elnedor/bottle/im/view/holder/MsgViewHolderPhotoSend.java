/*
 * Renders a sent or received photo message from its PhotoAttachment, using the photo-send layout
 * with a thumbnail, lock icon and label. bindData consults the message's local extension map: a
 * "picUrl" entry unlocks the photo and is copied onto the attachment, and a "hasRead" entry picks
 * the label for type 7001. bindData also stores the sender's account in mTargetUid. checkObj and
 * getObj use it to build the SPHelper group "PHOTO_" plus that account, so their lookups only see
 * a sender after a bind.
 */
package cn.elnedor.bottle.im.view.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

import java.util.Map;

public class MsgViewHolderPhotoSend extends BaseNormalChatBaseMessageViewHolder {

    protected MsgThumbImageView msgThumbimgView;
    private ImageView message_item_thumb_lock;
    private TextView tv_label;
    private String mTargetUid;

    public MsgViewHolderPhotoSend(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_photo_send, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);
        message_item_thumb_lock = view.findViewById(R.id.message_item_thumb_lock);
        tv_label = view.findViewById(R.id.tv_label);
    }

    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);

        this.currentMessage = messageListBean;

        PhotoAttachment attachment = (PhotoAttachment) messageListBean.getMessageData().getMessage().getAttachment();
        if (attachment == null)
            return;
        LogUtil.d("photosend:" + JsonUtil.getJson(attachment));

        // Keyed on the sender, not the current user; for a message from account "u1" the SPHelper
        // group becomes "PHOTO_u1".
        mTargetUid = messageListBean.getMessageData().getMessage().getFromAccount();

        Map<String, Object> map = messageListBean.getMessageData().getMessage().getLocalExtension();

        // A locally stored URL replaces the attachment's own picUrl, so the non-7001 branch below
        // loads that URL; without one the lock icon stays visible.
        if (map != null && map.containsKey("picUrl")) {
            message_item_thumb_lock.setVisibility(View.GONE);
            attachment.setPicUrl((String) map.get("picUrl"));
        } else {
            message_item_thumb_lock.setVisibility(View.VISIBLE);
        }

        // 7001: flash photo, shown with a placeholder instead of the picture
        if (attachment.getType() == 7001) {


            if (map != null && map.containsKey("hasRead")) {

                tv_label.setText("已看");
            } else {
                tv_label.setText("点击查看");

            }
            // Overrides the lock visibility chosen above, so type 7001 never shows the lock, even
            // without a local picUrl.
            message_item_thumb_lock.setVisibility(View.GONE);
            msgThumbimgView.loadAsResource(R.drawable.nim_message_plus_flash_normal, maskBg());
        } else {
            // Loads the possibly replaced picUrl, bounded by getImageMaxEdge in both dimensions,
            // with nim_image_default as the default drawable.
            msgThumbimgView.loadAsPath(attachment.getPicUrl(), getImageMaxEdge(), getImageMaxEdge(), maskBg(), R.drawable.nim_image_default);
        }



        msgThumbimgView.invalidate();
    }

    public boolean checkObj(Object obj) {
        if (obj instanceof PhotoAttachment) {
            PhotoAttachment pic = (PhotoAttachment) obj;
            return SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(pic.getUserPhotoInviteId(), ""), false);
        }
        return false;
    }

    private String createPhotoKey(long inviteId, String id) {
        // For inviteId 7 and an empty id this yields "_7*"; checkObj and getObj both pass an empty
        // id.
        return "_" + inviteId + "*" + id;
    }

    public Object getObj(Object obj) {
        if (obj instanceof PhotoAttachment) {
            PhotoAttachment pic = (PhotoAttachment) obj;
            String str = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(pic.getUserPhotoInviteId(), ""));
            if (!TextUtils.isEmpty(str)) {
                return str.replace(createPhotoKey(pic.getUserPhotoInviteId(), ""), "");
            }
        }
        return null;
    }

}
