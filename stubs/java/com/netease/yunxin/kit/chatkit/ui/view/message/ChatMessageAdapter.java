// Stand-in for the yunxin chatkit message adapter: custom attachments drawn by the holders registered in ChatKitClient, the rest as text or image.
package com.netease.yunxin.kit.chatkit.ui.view.message;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;
import com.netease.yunxin.kit.chatkit.ui.ChatUIConfig;
import com.netease.yunxin.kit.chatkit.ui.databinding.ChatBaseMessageViewHolderBinding;
import com.netease.yunxin.kit.chatkit.ui.interfaces.IMessageItemClickListener;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;
import com.netease.yunxin.kit.chatkit.ui.normal.view.message.viewholder.NormalChatBaseMessageViewHolder;
import com.netease.yunxin.kit.chatkit.ui.view.popmenu.ChatPopMenuAction;
import com.netease.yunxin.kit.corekit.im.custom.CustomAttachment;
import com.netease.yunxin.kit.corekit.im.model.IMMessageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<NormalChatBaseMessageViewHolder> {
    private static final int TYPE_PLAIN = -1;
    private final List<ChatMessageBean> messages = new ArrayList<>();

    public List<ChatMessageBean> getMessages() {
        return messages;
    }

    /** Adds the messages not listed yet (same uuid = same message), keeping the list in time order. */
    public void append(List<IMMessage> list) {
        for (IMMessage m : list) {
            boolean listed = false;
            for (ChatMessageBean b : messages) {
                IMMessage o = b.getMessageData().getMessage();
                listed |= o == m || (!m.getUuid().isEmpty() && m.getUuid().equals(o.getUuid()));
            }
            if (!listed) {
                messages.add(new ChatMessageBean(new IMMessageInfo(m)));
            }
        }
        messages.sort((a, b) -> Long.compare(a.getMessageData().getMessage().getTime(), b.getMessageData().getMessage().getTime()));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        MsgAttachment a = messages.get(position).getMessageData().getMessage().getAttachment();
        if (a instanceof CustomAttachment && ChatKitClient.getCustomViewHolder(((CustomAttachment) a).getType()) != null) {
            return ((CustomAttachment) a).getType();
        }
        return TYPE_PLAIN;
    }

    @NonNull
    @Override
    public NormalChatBaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ChatBaseMessageViewHolderBinding binding = new ChatBaseMessageViewHolderBinding(parent.getContext());
        NormalChatBaseMessageViewHolder holder;
        if (viewType == TYPE_PLAIN) {
            holder = new PlainHolder(binding);
        } else {
            try {
                holder = ChatKitClient.getCustomViewHolder(viewType).getConstructor(ChatBaseMessageViewHolderBinding.class, int.class).newInstance(binding, viewType);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        holder.addViewToMessageContainer();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NormalChatBaseMessageViewHolder holder, int position) {
        ChatMessageBean bean = messages.get(position);
        holder.bindData(bean, position > 0 ? messages.get(position - 1) : null);
        ChatBaseMessageViewHolderBinding b = holder.getBaseViewBinding();
        b.messageContainer.setOnClickListener(v -> {
            IMessageItemClickListener l = listener();
            if (l != null) {
                l.onMessageClick(v, holder.getBindingAdapterPosition(), bean);
            }
        });
        b.otherUserAvatar.setOnClickListener(v -> {
            IMessageItemClickListener l = listener();
            if (l != null) {
                l.onUserIconClick(v, holder.getBindingAdapterPosition(), bean);
            }
        });
        b.myAvatar.setOnClickListener(v -> {
            IMessageItemClickListener l = listener();
            if (l != null) {
                l.onSelfIconClick(v, holder.getBindingAdapterPosition(), bean);
            }
        });
        b.messageContainer.setOnLongClickListener(v -> showPopMenu(v.getContext(), bean));
    }

    private static IMessageItemClickListener listener() {
        ChatUIConfig config = ChatKitClient.getChatUIConfig();
        return config == null ? null : config.messageItemClickListener;
    }

    /** The long-press menu: copy (text only) and delete from this list, as the config's chatPopMenu leaves them. */
    private boolean showPopMenu(Context context, ChatMessageBean bean) {
        IMMessage message = bean.getMessageData().getMessage();
        List<ChatPopMenuAction> actions = new ArrayList<>();
        if (message.getMsgType() == MsgTypeEnum.text) {
            actions.add(new ChatPopMenuAction("复制", "POP_ACTION_COPY"));
        }
        actions.add(new ChatPopMenuAction("删除", "POP_ACTION_DELETE"));
        ChatUIConfig config = ChatKitClient.getChatUIConfig();
        if (config != null && config.chatPopMenu != null) {
            actions = config.chatPopMenu.customizePopMenu(actions, bean);
        }
        if (actions == null || actions.isEmpty()) {
            return false;
        }
        final List<ChatPopMenuAction> shown = actions;
        String[] titles = new String[shown.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = shown.get(i).getTitle();
        }
        new AlertDialog.Builder(context).setItems(titles, (dialog, which) -> {
            String action = shown.get(which).getAction();
            if ("POP_ACTION_COPY".equals(action)) {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
            } else if ("POP_ACTION_DELETE".equals(action)) {
                messages.remove(bean);
                notifyDataSetChanged();
            }
        }).show();
        return true;
    }

    /** Text, image and any message without a registered holder. */
    static class PlainHolder extends NormalChatBaseMessageViewHolder {
        private TextView text;
        private ImageView image;

        PlainHolder(ChatBaseMessageViewHolderBinding binding) {
            super(binding, TYPE_PLAIN);
        }

        @Override
        public void addViewToMessageContainer() {
            Context context = parent.getContext();
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, pad);
            text = new TextView(context);
            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(pad * 20);
            image.setMaxHeight(pad * 20);
            box.addView(text);
            box.addView(image);
            getMessageContainer().addView(box);
        }

        @Override
        public void bindData(ChatMessageBean data, ChatMessageBean lastMessage) {
            super.bindData(data, lastMessage);
            IMMessage m = data.getMessageData().getMessage();
            MsgTypeEnum type = m.getMsgType();
            boolean isImage = type == MsgTypeEnum.image && m.getAttachment() instanceof ImageAttachment;
            text.setVisibility(isImage ? View.GONE : View.VISIBLE);
            image.setVisibility(isImage ? View.VISIBLE : View.GONE);
            if (isImage) {
                ImageAttachment a = (ImageAttachment) m.getAttachment();
                Object src = a.getPath() != null && new File(a.getPath()).exists() ? new File(a.getPath()) : a.getUrl();
                Glide.with(parent.getContext()).load(src).into(image);
            } else {
                text.setText(type == MsgTypeEnum.text || type == MsgTypeEnum.tip ? m.getContent() : type == MsgTypeEnum.image ? "[图片]"
                        : type == MsgTypeEnum.audio ? "[语音]" : type == MsgTypeEnum.video ? "[视频]" : "[暂不支持的消息]");
            }
        }
    }
}
