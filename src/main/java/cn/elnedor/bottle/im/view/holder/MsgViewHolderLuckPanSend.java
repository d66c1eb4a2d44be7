/*
 * Renders a chat bubble for a message whose attachment is a LuckPanAttachment. It inflates the
 * photo-send layout and fills it with a fixed wheel picture and a label. bindData reads the
 * message's local extension map, and a "hasRead" key switches the label to its drawn variant.
 * checkObj and getObj look up a string stored through SPHelper under the group "PHOTO_" plus
 * mTargetUid, with a key built by createPhotoKey, so both depend on whatever mTargetUid holds when
 * they are called.
 */
package cn.elnedor.bottle.im.view.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.LuckPanAttachment;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.SPHelper;

import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

import java.util.Map;

public class MsgViewHolderLuckPanSend extends BaseNormalChatBaseMessageViewHolder {

    protected MsgThumbImageView msgThumbimgView;
    private ImageView message_item_thumb_lock;
    private TextView tv_label;
    private String mTargetUid;

    public MsgViewHolderLuckPanSend(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        // Inflates into the message container and keeps the thumbnail, lock icon and label;
        // bindData writes to all three, so it relies on this having run first.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_photo_send, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);
        message_item_thumb_lock = view.findViewById(R.id.message_item_thumb_lock);
        tv_label = view.findViewById(R.id.tv_label);
    }

    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);

        // The cast assumes the message carries a LuckPanAttachment; any other attachment type
        // throws ClassCastException here.
        LuckPanAttachment attachment = (LuckPanAttachment) messageListBean.getMessageData().getMessage().getAttachment();
        if (attachment == null)
            return;
        this.currentMessage = messageListBean;
        // The lock icon from the shared photo layout is hidden for every bind of this message
        // type.
        message_item_thumb_lock.setVisibility(View.GONE);

        Map<String, Object> map = messageListBean.getMessageData().getMessage().getLocalExtension();
        if (map != null && map.containsKey("hasRead")) {

            tv_label.setText("冒险转盘-已抽");
        } else {
            tv_label.setText("冒险转盘");

        }

        msgThumbimgView.loadAsResource(R.drawable.nim_message_plus_luck_pan_normal, maskBg());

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
        // With inviteId 42 and an empty id the key is "_42*"; both callers here pass an empty id.
        return "_" + inviteId + "*" + id;
    }

    public Object getObj(Object obj) {
        if (obj instanceof PhotoAttachment) {
            PhotoAttachment pic = (PhotoAttachment) obj;
            String str = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(pic.getUserPhotoInviteId(), ""));
            if (!TextUtils.isEmpty(str)) {
                // Strips the key text from the stored value, so a stored "_42*abc" yields "abc";
                // an empty or missing value falls through to null.
                return str.replace(createPhotoKey(pic.getUserPhotoInviteId(), ""), "");
            }
        }
        return null;
    }
}
