/*
 * Renders the tip line shown for a password gift, worded by who sent the notification message.
 * When the current account is the sender, the text uses the nim_pwd_gift_getting string filled
 * with the current user's cached name. Otherwise it uses nim_pwd_gift_lost filled with the
 * sender's nickname. The gift's send id is kept in giftSendId after each bind with a non-null
 * attachment.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.GiftAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseTipChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderPwdGiftNotification extends BaseTipChatBaseMessageViewHolder {
    protected TextView notificationTextView;
    private Long giftSendId;

    public MsgViewHolderPwdGiftNotification(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }
    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_pwd_gift_notification, getMessageContainer(), true);
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);

    }
    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);
        this.currentMessage = messageListBean;
        // The cast requires a GiftAttachment; a null attachment returns before the label or
        // giftSendId change, so giftSendId keeps its value from any previous bind.
        GiftAttachment attachment = (GiftAttachment) messageListBean.getMessageData().getMessage().getAttachment();

        if (attachment == null)
            return;

        LogUtil.d("json:"+ JsonUtil.getJson(attachment));

        giftSendId = attachment.getGiftSendId();
        String fromText = "";
        if (messageListBean.getMessageData().getMessage().getFromAccount().equals(NimUIKitImpl.getAccount())) {
            // Takes the current account's name from NimUserInfoCache; getUserInfo must return an
            // entry for this account, since its result is dereferenced directly.
            String mTargetName = NimUserInfoCache.getInstance().getUserInfo(NimUIKitImpl.getAccount()).getName();
            fromText = BottleApplication.getApp().getString(cn.elnedor.bottle.R.string.nim_pwd_gift_getting, mTargetName);
            notificationTextView.setText(fromText);

        } else {
            // Uses the nickname carried on the message itself rather than a cache lookup.
            String mTargetName = messageListBean.getMessageData().getMessage().getFromNick();
            fromText = BottleApplication.getApp().getString(cn.elnedor.bottle.R.string.nim_pwd_gift_lost, mTargetName);


            notificationTextView.setText(fromText);
        }
    }

    /**
     * Returns the cached friend's alias for the account, or an empty string when FriendDataCache
     * has no friend for it.
     */
    private String getName(String account) {
        Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
        return friend != null ? friend.getAlias() : "";
    }
}
