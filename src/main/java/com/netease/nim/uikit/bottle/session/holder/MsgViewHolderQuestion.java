/*
 * Renders a question message as a text card, with a count badge and a left- or right-side
 * background chosen by whether the message was received. bindContentView resets the title,
 * question id and count, then reads them from the remote extension. The id and the message's
 * direction are what onItemClick passes to the session listener.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;

import com.netease.nim.uikit.bottle.session.custom.Keys;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.Map;

public class MsgViewHolderQuestion extends MsgViewHolderBase {
    private TextView tvLabel;
    private TextView tvCount;
    private TextView tvTip;
    private View tvLine;
    private LinearLayout container;

    private String question;
    private Integer questionId;
    private Integer beanCount;

    public MsgViewHolderQuestion(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.msg_item_question;
    }

    @Override
    public void inflateContentView() {
        tvLabel = (TextView) findViewById(R.id.tv_question);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvTip = (TextView) findViewById(R.id.tv_msg_type);
        tvLine = findViewById(R.id.view_line);
        container = (LinearLayout) findViewById(R.id.rl_question_container);
    }

    @Override
    protected void bindHolder(BaseViewHolder holder) {
        super.bindHolder(holder);
    }

    @Override
    public void bindContentView() {
        // Reset on every bind so a recycled holder does not show values from its earlier message.
        question = null;
        questionId = null;
        beanCount = null;
        if (message != null) {
            Map<String, Object> ext = message.getRemoteExtension();
            if (ext != null) {
                // The title and diamondCount keys are literal strings, while the id uses
                // Keys.QUESTIONID.
                Object title = ext.get("title");
                question = title instanceof String ? (String) title : null;
                Object id = ext.get(Keys.QUESTIONID);
                questionId = id instanceof Integer ? (Integer) id : null;
                Object count = ext.get("diamondCount");
                beanCount = count instanceof Integer ? (Integer) count : null;
            }
        }

        // Appending an empty string turns a missing title into the text "null" rather than passing
        // null to setText.
        tvLabel.setText(question + "");

        if (isReceivedMessage()) {
            // The count shows only on received messages with a positive value; a missing, zero or
            // negative count hides it.
            if (beanCount != null && beanCount > 0) {
                tvCount.setVisibility(View.VISIBLE);
                // Appending an empty string makes this text; an int alone would be taken by
                // setText as a string resource id.
                tvCount.setText(beanCount + "");
            } else {
                tvCount.setVisibility(View.GONE);
            }
            container.setBackgroundResource(R.drawable.bg_msg_item_question_left);
        } else {
            container.setBackgroundResource(R.drawable.bg_msg_item_question_right);
            // Sent questions never show the count.
            tvCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasMsgBg() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        boolean received = isReceivedMessage();
        // The second argument is true when this side sent the question; questionId is null when
        // the extension lacked an Integer id.
        NimUIKitImpl.getSessionListener().onQuestionClick(questionId, !received);
    }
}
