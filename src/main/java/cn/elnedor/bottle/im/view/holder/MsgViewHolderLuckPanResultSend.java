/*
 * Shows the result of a wheel spin as a tip line in the chat. bindData reads the
 * LuckPanAttachment, picks the subject text by comparing the sender with the logged-in account,
 * and prints the hit prize in corner brackets.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.LuckPanAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseTipChatBaseMessageViewHolder;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderLuckPanResultSend extends BaseTipChatBaseMessageViewHolder {
    protected TextView notificationTextView,tv_pwd_gfit;

    private LuckPanAttachment mAttachment;


    public MsgViewHolderLuckPanResultSend(ChatBaseMessageViewHolderBinding binding, int viewType) {
        super(binding, viewType);
    }

    @Override
    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_luck_notification, getMessageContainer(), true);

        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
        tv_pwd_gfit = (TextView) view.findViewById(R.id.tv_pwd_gfit);

    }

    @Override
    public void bindData(ChatMessageBean currentMessage, ChatMessageBean preMessage) {
        super.bindData(currentMessage, preMessage);

        this.currentMessage = currentMessage;

        // A message with another attachment type throws on this cast; a null attachment leaves the
        // texts from an earlier bind in place.
        mAttachment = (LuckPanAttachment) currentMessage.getMessageData().getMessage().getAttachment();
        if (mAttachment == null) {
            return;
        }

        // Appending "" turns the account into a string, so a null account becomes "null" and the
        // comparison fails; the user's own messages read 我抽中了, and others read TA抽中了.
        if(currentMessage.getMessageData().getMessage().getFromAccount().equals(NimUIKitImpl.getAccount()+"")){
            notificationTextView.setText("我抽中了");
            // Both branches format the prize the same way: a hit of 哥哥哥 shows as 【哥哥哥】.
            tv_pwd_gfit.setText("【"+mAttachment.getLuckHit() + "】");
        }else {
            notificationTextView.setText("TA抽中了");
            tv_pwd_gfit.setText("【"+mAttachment.getLuckHit() + "】");
        }
    }

}
