/*
 * Renders a question message from its QuestionAttachment, putting the title into tvLabel and
 * choosing the bubble background and the diamond count by direction. Received messages use the
 * left background and show the count only when it is positive. Sent messages use the right
 * background and always hide the count. The title, question id and count are also kept in fields.
 */
package cn.elnedor.bottle.im.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.QuestionAttachment;
import cn.elnedor.bottle.im.view.holder.base.BaseNormalChatBaseMessageViewHolder;
import cn.elnedor.bottle.utils.JsonUtil;
import cn.elnedor.bottle.utils.LogUtil;

import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class MsgViewHolderQuestion extends BaseNormalChatBaseMessageViewHolder {

    private TextView tvLabel,tvCount,tvTip;
    private View tvLine;
    private LinearLayout container;
    private String question;
    private Long questionId;
    private Integer beanCount;

    public MsgViewHolderQuestion(ChatBaseMessageViewHolderBinding viewBinding, int viewType) {
        super(viewBinding, viewType);
    }

    public void addViewToMessageContainer() {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_item_question, getMessageContainer(), true);
        tvLabel = view.findViewById(R.id.tv_question);
        tvCount = view.findViewById(R.id.tv_count);
        tvTip = view.findViewById(R.id.tv_msg_type);
        tvLine = view.findViewById(R.id.view_line);
        container = view.findViewById(R.id.rl_question_container);
    }


    public void bindData(ChatMessageBean messageListBean, ChatMessageBean nextMessageListBean){
        super.bindData(messageListBean, nextMessageListBean);
        this.currentMessage = messageListBean;

        QuestionAttachment attachment = (QuestionAttachment) messageListBean.getMessageData().getMessage().getAttachment();

        if (attachment == null)
            return;

        LogUtil.d("json:"+JsonUtil.getJson(attachment));

        question = attachment.getTitle();
        questionId = attachment.getQuestionId();

        beanCount = attachment.getDiamondCount();
        // Concatenation turns a null title into the text "null".
        tvLabel.setText(question+"");
        if(isReceivedMessage()){
            // For a count of 5 the badge shows "5"; a null or zero count hides it, and the null
            // check comes first because unboxing null would throw.
            if(beanCount!=null && beanCount > 0){
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(beanCount+"");
            }else{
                tvCount.setVisibility(View.GONE);
            }
            container.setBackgroundResource(R.drawable.bg_msg_item_question_left);
        }else{
            container.setBackgroundResource(R.drawable.bg_msg_item_question_right);
            // Both branches set tvCount's visibility, so a later bind never keeps the previous
            // message's setting.
            tvCount.setVisibility(View.GONE);
        }

    }
}
