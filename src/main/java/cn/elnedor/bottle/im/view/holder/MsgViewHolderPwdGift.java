/*
 * Renders a password-gift message from its GiftAttachment. bindData copies the gift's image URL,
 * send id, word command and name into fields, then looks up the gift's open state in
 * ChatSessionFragment.pwdGiftMap. Messages this side sent, and received gifts already marked open,
 * show the gift image and name. Other received gifts show a closed placeholder and a generic
 * label, and showPwdGiftDetails records which of the two was chosen.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.GiftAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.ui.message.ChatSessionFragment;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nim.uikit.bottle.db.bean.PwdGift;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderPwdGift extends BaseNormalChatBaseMessageViewHolder {

    protected MsgThumbImageView msgThumbimgView;
    private TextView tvLabel;
    private String wordCommand;
    private String giftName;
    private String giftPath;
    private long giftSendId;
    private boolean showPwdGiftDetails;

    public MsgViewHolderPwdGift(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(cn.elnedor.bottle.R.layout.nim_message_item_pwd_gift, getMessageContainer(), true);
        msgThumbimgView = view.findViewById(R.id.message_item_thumb_thumbnail);
        tvLabel = view.findViewById(R.id.tv_label);
    }

    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean){
        super.bindData(messageListBean,nextMessageListBean);
        this.currentMessage = messageListBean;
        GiftAttachment attachment = (GiftAttachment) messageListBean.getMessageData().getMessage().getAttachment();


        if (attachment == null)
            return;

        LogUtil.d("json:" + JsonUtil.getJson(attachment));

        giftPath = attachment.getImgUrl();
        giftSendId = attachment.getGiftSendId();
        wordCommand = attachment.getWordCommand();
        giftName = attachment.getGiftName();

        // The map is keyed by the send id as a string, so id 1024 is looked up as "1024"; a
        // missing entry counts as not opened.
        PwdGift pwdGift = ChatSessionFragment.pwdGiftMap.get(String.valueOf(giftSendId));

        // received gifts stay closed until they are opened
        if (!isReceivedMessage() || (pwdGift != null && pwdGift.isOpen())) {
            // Loads giftPath within getImageMaxEdge on both sides, passing the closed-gift
            // drawable as the default image.
            msgThumbimgView.loadAsPath(giftPath, getImageMaxEdge(), getImageMaxEdge(), maskBg(), cn.elnedor.bottle.R.drawable.nim_close_pwd_gift);
            tvLabel.setText(giftName);
            msgThumbimgView.invalidate();
            showPwdGiftDetails = true;
        } else {
            // The closed branch never touches giftPath, so an unopened received gift's picture is
            // not loaded.
            msgThumbimgView.loadAsResource(cn.elnedor.bottle.R.drawable.nim_close_pwd_gift,maskBg());
            tvLabel.setText(cn.elnedor.bottle.R.string.input_panel_pwd_gift);
            showPwdGiftDetails = false;
        }

    }
}
