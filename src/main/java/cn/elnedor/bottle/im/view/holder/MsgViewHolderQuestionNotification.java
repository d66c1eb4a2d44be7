/*
 * Renders the tip line for a question notification by reusing the password-gift notification
 * layout. addViewToMessageContainer clears the label's compound drawables and overwrites the
 * layout's second text view with a fixed caption. bindData picks the text by sender. When the
 * current account sent the message, isBeAsk becomes true and nim_question_answer_you is filled
 * with the current user's cached name. Otherwise isBeAsk is false and nim_question_answer_his gets
 * the sender's nickname.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.QuestionAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseTipChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderQuestionNotification extends BaseTipChatBaseMessageViewHolder {
    protected TextView notificationTextView;
    private Long questionId;
    private boolean isBeAsk;

    public MsgViewHolderQuestionNotification(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item_pwd_gift_notification, getMessageContainer(), true);
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);
        // Passing four nulls removes any drawables the shared layout places around the label.
        notificationTextView.setCompoundDrawables(null, null, null, null);
        TextView tv_pwd_gift = (TextView) view.findViewById(R.id.tv_pwd_gfit);
        // Overwrites the shared layout's caption with this holder's fixed text.
        tv_pwd_gift.setText("提问");

    }

    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean) {
        super.bindData(messageListBean, nextMessageListBean);
        this.currentMessage = messageListBean;
        QuestionAttachment attachment = (QuestionAttachment) messageListBean.getMessageData().getMessage().getAttachment();

        if (attachment == null)
            return;

        LogUtil.d("json:"+ JsonUtil.getJson(attachment));

        questionId = attachment.getQuestionId();
        String fromText = "";
        // Compares the sender with the current account directly, so a null current account never
        // matches and the else branch runs.
        if (messageListBean.getMessageData().getMessage().getFromAccount().equals(NimUIKitImpl.getAccount())) {
            isBeAsk = true;
            // The current account's cached user info is dereferenced directly, so NimUserInfoCache
            // must hold an entry for it.
            String mTargetName = NimUserInfoCache.getInstance().getUserInfo(NimUIKitImpl.getAccount()).getName();
            fromText = BottleApplication.getApp().getString(R.string.nim_question_answer_you, mTargetName);
            notificationTextView.setText(fromText);


        } else {
            isBeAsk = false;
            String  mTargetName = messageListBean.getMessageData().getMessage().getFromNick();
            fromText = BottleApplication.getApp().getString(R.string.nim_question_answer_his, mTargetName);
            notificationTextView.setText(fromText);
        }
    }
}
