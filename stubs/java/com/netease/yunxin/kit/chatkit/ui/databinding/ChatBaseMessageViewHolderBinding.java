// Stand-in for the yunxin chatkit generated view binding of a message row, built in code: avatars, names, content container, status.
package com.netease.yunxin.kit.chatkit.ui.databinding;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class ChatBaseMessageViewHolderBinding {
    private final ConstraintLayout root;
    public final ImageView otherUserAvatar;
    public final ImageView myAvatar;
    public final LinearLayout messageTopGroup;
    public final TextView otherUsername;
    public final TextView myName;
    public final FrameLayout messageContainer;
    public final LinearLayout messageBottomGroup;
    public final TextView messageStatus;

    /**
     * Unlike a generated view binding, which is made only by its static inflate or bind methods
     * from an XML layout, this stub has a public constructor that builds every view in code. Its
     * layout comes from the constraints set here, not from a layout file.
     */
    public ChatBaseMessageViewHolderBinding(Context context) {
        int avatar = dp(context, 40);
        int gap = dp(context, 8);
        root = new ConstraintLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(gap, gap, gap, gap);
        otherUserAvatar = new ImageView(context);
        myAvatar = new ImageView(context);
        messageTopGroup = new LinearLayout(context);
        otherUsername = new TextView(context);
        myName = new TextView(context);
        messageContainer = new FrameLayout(context);
        messageBottomGroup = new LinearLayout(context);
        messageStatus = new TextView(context);
        for (View v : new View[]{otherUserAvatar, myAvatar, messageTopGroup, messageContainer, messageBottomGroup}) {
            v.setId(View.generateViewId());
        }
        otherUsername.setTextSize(12);
        myName.setTextSize(12);
        messageStatus.setTextSize(11);
        messageTopGroup.addView(otherUsername);
        messageTopGroup.addView(myName);
        messageBottomGroup.addView(messageStatus);
        messageTopGroup.setGravity(Gravity.CENTER_VERTICAL);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(avatar, avatar);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        root.addView(otherUserAvatar, lp);
        lp = new ConstraintLayout.LayoutParams(avatar, avatar);
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        root.addView(myAvatar, lp);
        root.addView(messageTopGroup, between(context, ConstraintLayout.LayoutParams.PARENT_ID, true));
        root.addView(messageContainer, between(context, messageTopGroup.getId(), false));
        root.addView(messageBottomGroup, between(context, messageContainer.getId(), false));
    }

    /** A wrap-content child placed between the two avatars, below `above`; horizontalBias puts it left (0) or right (1). */
    private ConstraintLayout.LayoutParams between(Context context, int above, boolean top) {
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (top) {
            lp.topToTop = above;
        } else {
            lp.topToBottom = above;
        }
        lp.startToEnd = otherUserAvatar.getId();
        lp.endToStart = myAvatar.getId();
        lp.constrainedWidth = true;
        lp.setMarginStart(dp(context, 8));
        lp.setMarginEnd(dp(context, 8));
        return lp;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
