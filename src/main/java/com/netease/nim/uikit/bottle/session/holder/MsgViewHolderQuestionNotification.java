/*
 * Shows a centered notice that a question was answered, reusing the password-gift notification
 * layout. inflateContentView strips the label's compound drawables and retitles a second text
 * view. bindContentView reads the question id and sets isBeAsk by whether the logged-in account
 * sent the message. A tap reopens the question only when the id is positive.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.widget.TextView;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.bottle.session.custom.Keys;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;

import java.util.Map;

/**
 * 提问回答通知消息
 */
public class MsgViewHolderQuestionNotification extends MsgViewHolderBase {

    protected TextView notificationTextView;
    private Integer questionId;
    private boolean isBeAsk;

    public MsgViewHolderQuestionNotification(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        // Shares its layout with the gift notice, which is why inflateContentView adjusts the
        // label and title.
        return R.layout.nim_message_item_pwd_gift_notification;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    public void inflateContentView() {
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
        // Passing null for all four sides removes any icons the layout places around the label.
        notificationTextView.setCompoundDrawables(null, null, null, null);
        ((TextView) view.findViewById(R.id.tv_pwd_gfit)).setText("提问");
    }


    @Override
    protected void bindHolder(BaseViewHolder holder) {
    }

    @Override
    public void bindContentView() {
        if (message != null) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null) {
                Object id = ext.get(Keys.QUESTIONID);
                questionId = id instanceof Integer ? (Integer) id : null;
            }
        }

        if (message.getFromAccount().equals(NimUIKitImpl.getAccount())) {
            // True when this account sent the notice; the value is passed as the second argument
            // to onQuestionClick.
            isBeAsk = true;
            String name = NimUserInfoCache.getInstance().getUserInfo(NimUIKitImpl.getAccount()).getName();
            // Fills the format argument with the logged-in account's cached display name; the
            // other branch uses the sender's nickname.
            notificationTextView.setText(context.getString(R.string.nim_question_answer_you, name));

        } else {
            isBeAsk = false;
            String name = message.getFromNick();
            notificationTextView.setText(context.getString(R.string.nim_question_answer_his, name));
        }
    }

    @Override
    public void onItemClick() {
        // A null, zero or negative id makes the tap do nothing.
        if (questionId != null && questionId > 0)
            NimUIKitImpl.getSessionListener().onQuestionClick(questionId, isBeAsk);
    }
}
