// Stand-in for the yunxin chatkit message row holder: avatars and names around a content container that subclasses fill.
package com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;

public class NormalChatBaseMessageViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup parent;
    protected ChatBaseMessageViewHolderBinding baseViewBinding;
    protected ChatMessageBean currentMessage;
    protected int type;

    public NormalChatBaseMessageViewHolder(ChatBaseMessageViewHolderBinding binding, int viewType) {
        super(binding.getRoot());
        baseViewBinding = binding;
        parent = binding.getRoot();
        type = viewType;
        binding.otherUserAvatar.setImageResource(android.R.drawable.sym_def_app_icon);
        binding.myAvatar.setImageResource(android.R.drawable.sym_def_app_icon);
    }

    public ViewGroup getMessageContainer() {
        return baseViewBinding.messageContainer;
    }

    public ChatBaseMessageViewHolderBinding getBaseViewBinding() {
        return baseViewBinding;
    }

    /** Subclasses put their content view into getMessageContainer(); the adapter calls it once, right after construction. */
    public void addViewToMessageContainer() {
    }

    public void bindData(ChatMessageBean data, ChatMessageBean lastMessage) {
        currentMessage = data;
        IMMessage message = data.getMessageData().getMessage();
        baseViewBinding.otherUsername.setText(message.getFromNick());
        onCommonViewVisibleConfig(data);
        onLayoutConfig(data);
        baseViewBinding.getRoot().requestLayout();
    }

    private static boolean in(ChatMessageBean data) {
        return data.getMessageData().getMessage().getDirect() == MsgDirectionEnum.In;
    }

    /** Received messages lean left, sent ones right. */
    protected void onLayoutConfig(ChatMessageBean data) {
        float bias = in(data) ? 0f : 1f;
        ((ConstraintLayout.LayoutParams) baseViewBinding.messageContainer.getLayoutParams()).horizontalBias = bias;
        ((ConstraintLayout.LayoutParams) baseViewBinding.messageTopGroup.getLayoutParams()).horizontalBias = bias;
        ((ConstraintLayout.LayoutParams) baseViewBinding.messageBottomGroup.getLayoutParams()).horizontalBias = bias;
    }

    protected void onCommonViewVisibleConfig(ChatMessageBean data) {
        boolean in = in(data);
        baseViewBinding.otherUserAvatar.setVisibility(in ? View.VISIBLE : View.GONE);
        baseViewBinding.otherUsername.setVisibility(in ? View.VISIBLE : View.GONE);
        baseViewBinding.myAvatar.setVisibility(in ? View.GONE : View.VISIBLE);
        baseViewBinding.myName.setVisibility(View.GONE);
        boolean showStatus = !in && ChatKitClient.getChatUIConfig() != null && ChatKitClient.getChatUIConfig().messageProperties != null
                && ChatKitClient.getChatUIConfig().messageProperties.showP2pMessageStatus;
        baseViewBinding.messageStatus.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    }
}
