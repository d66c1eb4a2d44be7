/*
 * Lays out a message as a centred tip. After the parent's layout pass it sets the horizontal bias
 * of the message container and of the top and bottom groups to the middle. It also hides both
 * users' names and avatars and the message status.
 */
package cn.elnedor.bottle.im.view.holder.base;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class BaseTipChatBaseMessageViewHolder extends BaseNormalChatBaseMessageViewHolder {

    public BaseTipChatBaseMessageViewHolder(ChatBaseMessageViewHolderBinding viewBinding, int layoutResId) {
        super(viewBinding, layoutResId);
    }

    @Override
    protected void onLayoutConfig(ChatMessageBean data) {
        // Called first so that the 0.5 biases set below override whichever side the parent chose
        // for sent or received messages.
        super.onLayoutConfig(data);
        ConstraintLayout.LayoutParams messageContainerConstraintLayoutParams = (ConstraintLayout.LayoutParams) baseViewBinding.messageContainer.getLayoutParams();
        ConstraintLayout.LayoutParams topConstraintLayoutParams = (ConstraintLayout.LayoutParams) baseViewBinding.messageTopGroup.getLayoutParams();
        ConstraintLayout.LayoutParams bottomConstraintLayoutParams = (ConstraintLayout.LayoutParams) baseViewBinding.messageBottomGroup.getLayoutParams();
        messageContainerConstraintLayoutParams.horizontalBias = 0.5f;
        topConstraintLayoutParams.horizontalBias = 0.5f;
        bottomConstraintLayoutParams.horizontalBias = 0.5f;
    }


    @Override
    protected void onCommonViewVisibleConfig(ChatMessageBean data) {
        baseViewBinding.otherUsername.setVisibility(View.GONE);
        baseViewBinding.otherUserAvatar.setVisibility(View.GONE);
        baseViewBinding.myAvatar.setVisibility(View.GONE);
        baseViewBinding.myName.setVisibility(View.GONE);
        baseViewBinding.messageStatus.setVisibility(View.GONE);
    }
}
