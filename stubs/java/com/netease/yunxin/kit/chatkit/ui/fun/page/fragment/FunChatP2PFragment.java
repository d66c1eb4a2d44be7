// Stand-in for the app's fork of the yunxin chatkit P2P chat page: lists the conversation with argument "chat_account_id",
// sends text and images once the app server allows them (user_chat/sendTextMsg, sendPicMsg) and tells the app by its events what it refused.
package com.netease.yunxin.kit.chatkit.ui.fun.page.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import cn.elnedor.bottle.chatkit.rt.BaseConsumer;
import cn.elnedor.bottle.event.CommonSendMsgFailEvent;
import cn.elnedor.bottle.event.GoldCoinNotEnoughEvent;
import cn.elnedor.bottle.event.IMReconnectionEvent;
import cn.elnedor.bottle.event.IdNeedAuthEvent;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.http.HttpStatus;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ChatMessageStatus;
import cn.elnedor.bottle.rx.RxHelper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;
import com.netease.yunxin.kit.chatkit.ui.ChatUIConfig;
import com.netease.yunxin.kit.chatkit.ui.view.ChatView;
import com.netease.yunxin.kit.chatkit.utils.SendMediaHelper;
import com.netease.yunxin.kit.common.ui.action.ActionItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.Observable;

public class FunChatP2PFragment extends Fragment {
    private static final String ACTION_ALBUM = "ACTION_TYPE_ALBUM";
    private static final String ACTION_CAMERA = "ACTION_TYPE_TAKE_CAMERA";
    private static final int HISTORY_LIMIT = 100;
    public ChatView chatView;
    private String accountId;
    private File cameraFile;

    private final ActivityResultLauncher<String> albumLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) {
            SendMediaHelper.handleImage(uri, false, this::sendImage);
        }
    });

    private final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), ok -> {
        if (Boolean.TRUE.equals(ok) && cameraFile != null) {
            sendImage(cameraFile);
        }
    });

    private final Observer<List<IMMessage>> receiveObserver = messages -> {
        List<IMMessage> mine = new ArrayList<>();
        for (IMMessage m : messages) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.getSessionId().equals(accountId)) {
                mine.add(m);
            }
        }
        if (!mine.isEmpty()) {
            show(mine);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountId = String.valueOf(requireArguments().getSerializable("chat_account_id"));
        chatView = new ChatView(inflater.getContext());
        chatView.getSendButton().setOnClickListener(v -> sendText());
        chatView.getMoreButton().setOnClickListener(v -> toggleMore());
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, true);
        NIMClient.getService(MsgService.class).queryHistory(accountId, HISTORY_LIMIT).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (result != null) {
                    show(result);
                }
            }
        });
        return chatView;
    }

    @Override
    public void onResume() {
        super.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(accountId, SessionTypeEnum.P2P);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(receiveObserver, false);
    }

    private void show(List<IMMessage> messages) {
        chatView.getMessageListView().getMessageAdapter().append(messages);
        chatView.getMessageListView().scrollToEnd();
    }

    private void send(IMMessage message) {
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        show(Collections.singletonList(message));
    }

    private void sendText() {
        String text = chatView.getInputView().getText().toString().trim();
        if (text.isEmpty() || !online()) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(accountId, SessionTypeEnum.P2P, text);
        check(UserDM.getInstance().sendTextMsg(Long.parseLong(accountId), text), (ChatMessageStatus status) -> {
            message.setContent(status.getContent());
            send(message);
        });
        chatView.getInputView().setText("");
    }

    private void sendImage(File file) {
        if (online()) {
            check(UserDM.getInstance().sendPicMsg(Long.parseLong(accountId), file),
                    (String url) -> send(MessageBuilder.createImageMessage(accountId, SessionTypeEnum.P2P, file, file.getName())));
        }
    }

    /** Nothing goes out while the IM is not logged in: the app is asked to reconnect. */
    private boolean online() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            return true;
        }
        EventBus.getDefault().post(new IMReconnectionEvent());
        return false;
    }

    /** The app server rules on the message first (0, or 7001 for "send it through the IM"); a refusal goes to the app as its event. */
    private <M> void check(Observable<HttpResponse<M>> request, Consumer<M> send) {
        RxHelper.io2main(request).subscribe(new BaseConsumer<HttpResponse<M>, M>(getContext()) {
            @Override
            protected boolean isSuccessful(int code) {
                return code == HttpStatus.SUCCESS || code == HttpStatus.USE_SDK_UPLOAD;
            }

            @Override
            public void onSuccess(M data) {
                send.accept(data);
            }

            @Override
            protected void dealWithError(int code, String message) {
                EventBus.getDefault().post(code == HttpStatus.GOLD_NOMORE ? new GoldCoinNotEnoughEvent(message)
                        : code == HttpStatus.NEED_CART_AUTH || code == HttpStatus.NEED_CART_AUTH_FACE ? new IdNeedAuthEvent(message)
                        : new CommonSendMsgFailEvent(message));
            }
        }, e -> EventBus.getDefault().post(new CommonSendMsgFailEvent("网络请求失败，请稍后重试")));
    }

    /** Opens the "more" panel with the default actions as the config's chatInputMenu customizes them; closes it when open. */
    private void toggleMore() {
        if (chatView.getMorePanel().getVisibility() == View.VISIBLE) {
            chatView.getMorePanel().setVisibility(View.GONE);
            return;
        }
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(ACTION_ALBUM, android.R.drawable.ic_menu_gallery, 0));
        items.add(new ActionItem(ACTION_CAMERA, android.R.drawable.ic_menu_camera, 0));
        ChatUIConfig config = ChatKitClient.getChatUIConfig();
        if (config != null && config.chatInputMenu != null) {
            items = config.chatInputMenu.customizeInputMore(items);
        }
        LinearLayout box = chatView.getMoreItems();
        box.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (ActionItem item : items) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding(pad, pad, pad, pad);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.getIconResId());
            TextView title = new TextView(getContext());
            title.setText(item.getTitleResId() != 0 ? getString(item.getTitleResId()) : ACTION_ALBUM.equals(item.getAction()) ? "相册" : "拍摄");
            cell.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            cell.addView(title);
            cell.setOnClickListener(v -> onAction(v, item.getAction()));
            box.addView(cell);
        }
        chatView.getMorePanel().setVisibility(View.VISIBLE);
    }

    private void onAction(View view, String action) {
        chatView.getMorePanel().setVisibility(View.GONE);
        ChatUIConfig config = ChatKitClient.getChatUIConfig();
        if (config != null && config.chatInputMenu != null && !config.chatInputMenu.onCustomInputClick(getContext(), view, action)) {
            return;
        }
        if (ACTION_ALBUM.equals(action)) {
            albumLauncher.launch("image/*");
        } else if (ACTION_CAMERA.equals(action)) {
            try {
                cameraFile = SendMediaHelper.createImageFile();
                cameraLauncher.launch(SendMediaHelper.getUriForFile(cameraFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
