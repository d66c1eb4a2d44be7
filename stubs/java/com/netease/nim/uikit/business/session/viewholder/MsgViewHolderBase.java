// Stand-in for the NIM UIKit (customised) message row holder: avatar, name and a content frame that subclasses fill.
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected View view;
    protected Context context;
    protected IMMessage message;
    protected int layoutPosition;
    protected View.OnLongClickListener longClickListener;
    FrameLayout contentContainer;
    private LinearLayout row;
    private ImageView avatarLeft;
    private ImageView avatarRight;
    private TextView nameText;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    /** Layout of the content, inflated into the content frame; 0 for none. */
    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected boolean hasMsgBg() {
        return true;
    }

    protected boolean isMiddleItem() {
        return false;
    }

    /** Returns true when the long click is handled. */
    protected boolean onItemLongClick() {
        return false;
    }

    public void onItemClick() {
    }

    protected void bindHolder(BaseViewHolder holder) {
    }

    /** Lets a holder change the message at adapterPos with obj. */
    public void updateObj(int adapterPos, Object obj) {
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    public boolean isMine(IMMessage msg) {
        return msg.getFromAccount().equals(NimUIKitImpl.getAccount());
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public BaseMultiItemFetchLoadAdapter getAdapter() {
        return adapter;
    }

    public MsgAdapter getMsgAdapter() {
        return (MsgAdapter) adapter;
    }

    /** Builds the row once; called by MsgAdapter when it makes the holder. */
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        int pad = ScreenUtil.dip2px(8);
        // The row is built in code, without the UIKit layout's time label, send-status progress
        // bar, failure alert or read receipt.
        row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(pad, pad, pad, pad);
        avatarLeft = avatar();
        avatarRight = avatar();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, 0, pad, 0);
        nameText = new TextView(context);
        nameText.setTextSize(12);
        contentContainer = new FrameLayout(context);
        column.addView(nameText);
        column.addView(contentContainer);
        row.addView(avatarLeft);
        row.addView(column, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(avatarRight);
        view = row;
        if (getContentResId() != 0) {
            LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        }
        inflateContentView();
        longClickListener = v -> onItemLongClick();
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(longClickListener);
        // No null check on the session listener here, which the UIKit holder makes before calling
        // onAvatarClicked.
        View.OnClickListener avatarClick = v -> NimUIKitImpl.getSessionListener().onAvatarClicked(context, message);
        avatarLeft.setOnClickListener(avatarClick);
        avatarRight.setOnClickListener(avatarClick);
        return row;
    }

    private ImageView avatar() {
        ImageView v = new ImageView(context);
        // Avatars always show the default app icon; the UIKit holder loads each sender's head
        // image.
        v.setImageResource(android.R.drawable.sym_def_app_icon);
        v.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dip2px(40), ScreenUtil.dip2px(40)));
        return v;
    }

    /** Binds a message to the row: position, sides and bubble, then the subclass's content. */
    public void convert(BaseViewHolder holder, IMMessage data, int position) {
        message = data;
        layoutPosition = position;
        boolean middle = isMiddleItem();
        boolean in = isReceivedMessage();
        avatarLeft.setVisibility(!middle && in ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(!middle && !in ? View.VISIBLE : View.GONE);
        // The name shows on every received message; the UIKit holder shows names only in team
        // sessions.
        nameText.setVisibility(!middle && in ? View.VISIBLE : View.GONE);
        nameText.setText(message.getFromNick());
        ((LinearLayout) nameText.getParent()).setGravity(middle ? Gravity.CENTER_HORIZONTAL : in ? Gravity.START : Gravity.END);
        row.setGravity(middle ? Gravity.CENTER_HORIZONTAL : in ? Gravity.START : Gravity.END);
        if (hasMsgBg()) {
            // Bubbles are a rounded fill, white in and light blue out, not the UIKit's nine-patch
            // bubble drawables.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(ScreenUtil.dip2px(8));
            bg.setColor(in ? 0xFFFFFFFF : 0xFFC8E6FF);
            contentContainer.setBackground(bg);
        } else {
            contentContainer.setBackground(null);
        }
        bindHolder(holder);
        bindContentView();
    }
}
