/*
 * Shows a centered text notice about a password gift, worded by whether the logged-in account sent
 * the message. bindContentView pulls the gift send id from the remote extension, then fills a
 * string resource with a name. For messages this account sent, the name is the account's display
 * name from the user info cache; otherwise it is the sender's nickname. A tap passes the stored
 * send id to the session listener.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.util.Log;
import android.widget.TextView;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.bottle.session.custom.Keys;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.Map;

/**
 * 口令红包通知消息
 */
public class MsgViewHolderPwdGiftNotification extends MsgViewHolderBase {

    protected TextView notificationTextView;
    private Integer giftSendId;

    public MsgViewHolderPwdGiftNotification(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_pwd_gift_notification;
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
        // Cleared first so a recycled holder does not keep the id from its previous message.
        giftSendId = null;
        if (message != null) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null) {
                Object sendId = ext.get(Keys.GIFT_SEND_ID);
                // A missing or non-Integer id becomes null, and onPwdGiftNotifyClick then receives
                // null. With no extension, the id is null as well.
                giftSendId = sendId instanceof Integer ? (Integer) sendId : null;
            }
        }

        // Logs the sender account, nickname and session id at info level on every bind.
        Log.i("message ", "message : " + message.getFromAccount() + "   " + message.getFromNick() + "   " + message.getSessionId());

        if (message.getFromAccount().equals(NimUIKitImpl.getAccount())) {
            // Uses the cached user info for the logged-in account instead of the message's
            // nickname.
            String name = NimUserInfoCache.getInstance().getUserInfo(NimUIKitImpl.getAccount()).getName();
            // The name fills the format argument of the getting string; the other branch uses the
            // lost string.
            notificationTextView.setText(context.getString(R.string.nim_pwd_gift_getting, name));
        } else {
            String name = message.getFromNick();
            notificationTextView.setText(context.getString(R.string.nim_pwd_gift_lost, name));
        }
    }

    /**
     * 获取备注名
     *
     * @param account 对方ID
     * @return alias
     */
    private String getName(String account) {
        // Gives an empty string when no friend is found for the account, and otherwise whatever
        // alias the friend holds.
        String alias = "";
        Friend friend = FriendDataCache.getInstance().getFriendByAccount(account);
        if (friend != null) {
            alias = friend.getAlias();
        }
        return alias;
    }

    @Override
    public void onItemClick() {
        NimUIKitImpl.getSessionListener().onPwdGiftNotifyClick(giftSendId);
    }
}
