/*
 * Renders a chat message as a tappable pink text bubble using the shared text-message layout.
 * bindContentView reads the message's attachment as a SecretMsgAttachment, styles the bubble for
 * its side of the conversation, and fills the text through MoonUtil from getDisplayText. The
 * attachment is kept in a field so that a tap can hand it to the session listener's
 * onSecretMsgClick. With no attachment, a tap does nothing.
 */
package com.netease.nim.uikit.bottle.session.holder;

import android.graphics.Color;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.im.message.SecretMsgAttachment;

import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderSecretMsg extends MsgViewHolderBase {

    protected TextView bodyTextView;
    /**
     * Written by bindContentView and read later by getDisplayText and onItemClick.
     */
    private SecretMsgAttachment mAttachment;

    public MsgViewHolderSecretMsg(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        if (message != null){
            mAttachment = (SecretMsgAttachment) message.getAttachment();
            if (mAttachment != null) {
                bodyTextView.setText(mAttachment.getFromText());
            }
        }
        // Background and padding are applied before the text is filled in, so the bubble matches
        // whether the message was received or sent.
        layoutDirection();
        bodyTextView.setTextColor(Color.parseColor("#fc4d8e"));
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        // Replaces the from-text set above with getDisplayText's result, with MoonUtil turning its
        // face expressions into bottom-aligned image spans.
        MoonUtil.identifyFaceExpression(NimUIKitImpl.getContext(), bodyTextView, getDisplayText(), ImageSpan.ALIGN_BOTTOM);
        bodyTextView.setOnLongClickListener(longClickListener);
    }

    private void layoutDirection() {
        TextView bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        // Received bubbles get 15dp on the left and 10dp on the right, and sent bubbles mirror
        // this; 10 - 2 gives 8dp top and bottom.
        int leftPadding = ScreenUtil.dip2px(15);
        int rightPadding = ScreenUtil.dip2px(10);
        int topPadding = ScreenUtil.dip2px(10 - 2);
        int bottomPadding = ScreenUtil.dip2px(10 - 2);
        if (isReceivedMessage()) {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            bodyTextView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        } else {
            bodyTextView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            bodyTextView.setPadding(rightPadding, topPadding, leftPadding, bottomPadding);
        }
    }

    @Override
    protected boolean hasMsgBg() {
        // Returns false because layoutDirection sets the bubble background on the text view
        // itself.
        return false;
    }

    protected String getDisplayText() {
        // Asks the attachment to build its text for the sender's account, and without an
        // attachment falls back to the message's plain content.
        return this.mAttachment != null ? this.mAttachment.getDisplayText(this.message.getFromAccount()) : this.message.getContent();
    }

    protected void bindHolder(BaseViewHolder holder) {
        super.bindHolder(holder);
    }

    public void onItemClick() {
        if (mAttachment!=null) {
            NimUIKitImpl.getSessionListener().onSecretMsgClick(mAttachment);
        }
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public int getContentResId() {
        // Reuses the plain text-message layout, whose nim_message_item_text_body view
        // inflateContentView looks up.
        return R.layout.nim_message_item_text;
    }
}
