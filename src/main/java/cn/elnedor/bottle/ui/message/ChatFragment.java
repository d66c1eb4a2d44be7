/*
 * Runs a one-to-one chat screen with the user whose id comes in the fragment arguments, wiring the
 * UI kit's message list panel and input panel to the IM SDK's incoming-message, read-receipt and
 * custom-notification observers. A ChatStatus is fetched from the session presenter on every
 * resume and after every send, and it gates which message kinds and input actions are allowed,
 * with the server's error text shown in one of two dialogs when something is blocked. Images go
 * through a presenter upload and text goes to the presenter first, while other kinds go straight
 * to the SDK through sendMsgBySDK. Unlocked paid photos are recorded in SPHelper under a
 * per-target key, which the list panel reads back through checkObj and getObj. Arguments are
 * parsed in onCreate before initData builds the panels and registers observers, and onDestroy
 * removes those observers.
 */
package cn.elnedor.bottle.ui.message;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.im.action.ImageAction;
import cn.elnedor.bottle.im.action.PhotoAction;
import cn.elnedor.bottle.im.action.PwdGiftAction;
import cn.elnedor.bottle.im.action.QuestionAction;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.message.SecretMsgAttachment;
import cn.elnedor.bottle.model.bean.CallParam;
import cn.elnedor.bottle.model.bean.ChatStatus;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.CallPresenter;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.presenter.SessionPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.ChatMessageView;
import cn.elnedor.bottle.ui.base.ChatView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.pwdgift.GotPwdGiftDetailsFragment;
import cn.elnedor.bottle.ui.pwdgift.PwdGiftFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoGiftFragment;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.ChatAllowDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.DialogUtil;
import cn.elnedor.bottle.view.dialog.GettingPwdGiftDialog;

import com.hjq.permissions.XXPermissions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.bottle.session.module.list.IAttachmentBase;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.FriendDataCache;
import com.netease.nim.uikit.impl.cache.RobotInfoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the kit's ModuleProxy for sending and for panel expand and collapse, as the view for the
 * presenters, as click handler for input actions and message items, and as its own permission
 * callback for action 1.
 */
public class ChatFragment extends BaseFragment implements ModuleProxy, ChatView, ChatMessageView, BaseAction.IClick, SessionEventListener, PermissionUtils.PermissionCheckCallBack, IAttachmentBase {

    /**
     * True between onResume and onPause; showCommandMessage drops notifications while it is false.
     */
    private boolean isResume = false;
    /**
     * String form of mTargetUid, set in parseIntent, and used as the P2P session id for observers,
     * the SDK chatting account and robot lookups.
     */
    protected String sessionId;

    /**
     * Created once in initInputPannelView and reused through reload if the views are set up again.
     */
    protected MessageListPanelEx messageListPanel;

    protected InputPanel inputPanel;

    /**
     * Read from the arguments and may be null, in which case no extra actions or custom background
     * are applied.
     */
    private SessionCustomization customization;

    /**
     * Created lazily on first registration so that unregistering removes the same instance.
     */
    private UserInfoObserver uinfoObserver;

    /**
     * Target user id from the "targetUid" argument; Bundle.getLong yields 0 when the key is
     * absent.
     */
    private long mTargetUid;

    @Inject
    private SessionPresenter mSessionPresenter;

    @Inject
    private FriendPresenter mFriendPresenter;

    @Inject
    private CallPresenter mCallPresenter;

    /**
     * Warm-tip banner; initData shows it when isShowWarm is true, and the close button hides it.
     */
    @Bind(R.id.rl_warm)
    private RelativeLayout rl_warm;


    @Inject
    private UserPresenter mUserPresenter;

    /**
     * May be null when the argument is missing; getTitleString maps null to an empty title.
     */
    private String mNickname;

    /**
     * Latest permission snapshot for this chat. It stays null until the first non-null result
     * reaches updateChatStatus, and while it is null every send and action check returns false.
     */
    private ChatStatus mChatStatus;

    /**
     * List position of the last opened type-61 photo; the pay-photo event later replaces the item
     * at this index.
     */
    private int mCurrentIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // parseIntent has to run here, before initData, because the panels and observers read
        // sessionId and mTargetUid.
        super.onCreate(savedInstanceState);
        LogUtil.d("账号:" + NimUIKit.getAccount());
        parseIntent();
        mActivity.setTitle(mNickname);
    }

    @Override
    public String getTitleString() {
        return mNickname == null ? "" : mNickname;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initData() {
        // Order of setup: toolbar menu, then SDK observers, then panels. After that the fragment
        // is set as the kit's global session listener, so message item clicks land in the
        // SessionEventListener methods below.
        super.initData();
        initTitleMenu();
        registerObservers(true);
        initInputPannelView();
        NimUIKitImpl.setSessionListener(this);
        // Only ever made visible here; otherwise the banner keeps whatever visibility the layout
        // gives it.
        if(isShowWarm()) {
            rl_warm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter reports back through updateChatStatus. Until that happens, checks still see
     * the previous snapshot.
     */
    private void queryChatStatus() {
        L.d("------------queryChatStatus------------");
        mSessionPresenter.getChatStatus(this, mTargetUid);
    }

    private void initTitleMenu() {
        // The menu icon is a 20dp square with 15dp margins on both sides.
        int size = DensityUtil.dp2px(getContext(), 20);
        // Without a toolbar there is no menu button to set up.
        if (mActivity.getToolbar() == null) {
            return;
        }
        Button btn = mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        btn.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = btn.getLayoutParams();
        params.width = size;
        params.height = size;

        // This cast needs the button's parent to supply MarginLayoutParams; any other type would
        // throw ClassCastException.
        ViewGroup.MarginLayoutParams pp = (ViewGroup.MarginLayoutParams) params;
        pp.rightMargin = DensityUtil.dp2px(getContext(), 15);
        pp.leftMargin = DensityUtil.dp2px(getContext(), 15);

        btn.setLayoutParams(params);

        btn.setBackgroundResource(R.drawable.ic_news_lianxiren);

        // The same listener is put on the button and its container, so tapping either one opens
        // the target's profile.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFriendPresenter.showInfo(mTargetUid);
            }

        };

        btn.setOnClickListener(listener);
        mActivity.getToolbar().findViewById(R.id.ll_title_menu).setOnClickListener(listener);
    }

    /**
     * 注册用户信息变化监听
     */
    private void registerUserInfoObserver() {
        if (uinfoObserver == null) {
            uinfoObserver = accounts -> {
                // Only changes to this chat's account trigger updateUserInfo.
                if (accounts.contains(sessionId)) {
                    updateUserInfo();
                }
            };
        }

        UserInfoHelper.registerObserver(mActivity, uinfoObserver);
    }

    private void unregisterUserInfoObserver() {
        if (uinfoObserver != null) {
            UserInfoHelper.unregisterObserver(uinfoObserver);
        }
    }

    /**
     * One switch covers both directions: initData passes true and onDestroy passes false. Because
     * the same observer fields are used each time, the SDK can match each removal to its
     * registration.
     */
    private void registerObservers(boolean register) {

        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }

        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);

        FriendDataCache.getInstance().registerObservers(register);

        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);

        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
    }

    /**
     * 命令消息接收观察者
     */
    Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            // Ignores notifications for other sessions and for any session type other than P2P.
            if (!sessionId.equals(message.getSessionId()) || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
            showCommandMessage(message);
        }
    };

    protected void showCommandMessage(CustomNotification message) {
        if (!isResume) {
            return;
        }
        String content = message.getContent();
        // The content is parsed as JSON and its "id" read; a parse failure is only printed.
        try {
            new JSONObject(content).getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        // Clears the SDK's current chatting account, undoing the call in onResume while the screen
        // is not visible.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.d("=====onResume======");
        isResume = true;
        // The status is refreshed on every resume, so permissions changed elsewhere are picked up
        // before the next send.
        queryChatStatus();
        messageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, SessionTypeEnum.P2P); // 设置当前会话
        // Makes the hardware volume keys adjust the voice-call stream while this screen is in
        // front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same observer instances used in initData. messageListPanel is
        // assumed to exist here, while inputPanel is null-checked.
        registerObservers(false);
        messageListPanel.onDestroy();
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
    }

    /**
     * 消息接收观察者
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Null or empty batches are ignored, so no receipt is sent for them.
            if (messages == null || messages.isEmpty()) {
                return;
            }
            messageListPanel.onIncomingMessage(messages);
            // A read receipt is sent after the new messages are added to the list.
            sendMsgReceipt(); // 发送已读回执
        }
    };


    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // The receipt list itself is not read; the list panel refreshes its own receipt state.
            receiveReceipt();
        }
    };


    /**
     * 刷新消息列表
     */
    public void refreshMessageList() {
        messageListPanel.refreshMessageList();
    }

    public boolean onBackPressed() {
        // Returns true when back was used up by collapsing the input panel. Otherwise the list
        // panel reacts and false lets the host do its default back handling.
        if (inputPanel.collapse(true)) {
            return true;
        }

        messageListPanel.onBackPressed();
        return false;
    }

    private void parseIntent() {
        // getArguments() must be non-null. If targetUid is missing, mTargetUid becomes 0 and
        // sessionId becomes "0".
        mTargetUid = getArguments().getLong("targetUid");
        mNickname = getArguments().getString("nickname");

        sessionId = String.valueOf(mTargetUid);
        customization = (SessionCustomization) getArguments().getSerializable("customization");
    }

    // 初始化消息列表和输入栏
    private void initInputPannelView() {
        // The anchor message is optional; null is passed through to the list panel.
        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");

        Container container = new Container(getActivity(), sessionId, SessionTypeEnum.P2P, this);

        // On a second run, for example after the view is recreated, the existing panels are
        // reloaded with the new container instead of being rebuilt.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanelEx(container, mRootView, anchor, false, false);
        } else {
            messageListPanel.reload(container, anchor);
        }

        if (inputPanel == null) {
            inputPanel = new InputPanel(container, mRootView, getActionList());
            inputPanel.callback = new InputPanel.Callback() {
                @Override
                public void checkRecord(InputPanel.ActionCallback callback) {
                    // Asks for storage and microphone permissions through a dialog, and runs the
                    // recording action only once they are granted.
                    DialogUtil.klDialog(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, getString(R.string.per_tip_title),
                            getString(R.string.per_tip_content1),
                            getString(R.string.per_tip_error1), () -> callback.action(), false);
                }

                @Override
                public boolean canSendRecord() {
                    // Voice is allowed only when the voice code is 0. For example, a code of 2006
                    // shows a ConfirmDialog with its errMsg and returns false, while a null status
                    // returns false without any dialog.
                    boolean canSend = mChatStatus != null && mChatStatus.getVoiceMsg().getCode() == 0;
                    if (!canSend && mChatStatus != null) {
                        showAllowDialog2(mChatStatus.getVoiceMsg().getErrMsg());
                    }
                    return canSend;
                }
            };
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        // 对方为机器人时切换到机器人模式
        inputPanel.switchRobotMode(RobotInfoCache.getInstance().getRobotByAccount(sessionId) != null);

        // 设置定制的聊天背景
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }

        messageListPanel.scrollToBottom();
    }

    /*
    * 是否允许发信息
     * */
    protected boolean isAllowSendMessage(IMMessage message) {
        if (mChatStatus == null || mChatStatus.getTextMsg() == null) {
            return false;
        }
        MsgTypeEnum msgType = message.getMsgType();
        if (mChatStatus.getTextMsg().getCode() == 2003 && (msgType == MsgTypeEnum.text || msgType == MsgTypeEnum.image || msgType == MsgTypeEnum.audio)) {

            showAllowDialog(mChatStatus.getTextMsg().getErrMsg());
            return false;
        } else if (mChatStatus.getPhotoMsg().getCode() != 0 && msgType == MsgTypeEnum.image) {

            showAllowDialog(mChatStatus.getPhotoMsg().getErrMsg());
            return false;
        } else if (mChatStatus.getVideoMsg().getCode() != 0 && msgType == MsgTypeEnum.video) {
            showAllowDialog2(mChatStatus.getVideoMsg().getErrMsg());
            return false;
        }
        return true;
    }

    private void showAllowDialog(String errMsg) {
        // The dialog gets the target id and nickname along with the message, unlike
        // showAllowDialog2, which is a plain notice with a single button.
        ChatAllowDialog dialog = new ChatAllowDialog(mActivity, mTargetUid, mNickname, errMsg);
        dialog.show();
    }

    private void showAllowDialog2(String errMsg) {
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setMessage(errMsg)
                .setPositiveButton(getString(R.string.iknow), getResources().getColor(R.color.blue_2dd5f6), null)
                .show();
    }

    private void sendMsgBySDK(IMMessage message) {
        // Push content and payload must be set before sendMessage. The false argument sends the
        // message as new rather than as a resend, and the list panel then shows the outgoing item.
        appendPushConfig(message);
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        messageListPanel.onMsgSend(message);
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        L.d("============sendMessage==============");
        if (!isAllowSendMessage(message)) {
            return false;
        }
        if (message.getMsgType() == MsgTypeEnum.image) {
            sendImage(message);
        } else if (message.getMsgType() == MsgTypeEnum.text) {
            mSessionPresenter.sendTextMsg(this, mTargetUid, message);
        } else {
            sendMsgBySDK(message);
        }

        queryChatStatus();
        return true;
    }

    private boolean isChatWithRobot() {
        return RobotInfoCache.getInstance().getRobotByAccount(sessionId) != null;
    }

    private void appendPushConfig(IMMessage message) {
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        // Without a custom push provider, the message keeps its default push fields.
        if (customConfig != null) {
            String content = customConfig.getPushContent(message);
            Map<String, Object> payload = customConfig.getPushPayload(message);
            message.setPushContent(content);
            message.setPushPayload(payload);
        }
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press menus are turned off while a voice message is being recorded.
        return !inputPanel.isRecording();
    }

    @Override
    public void onAvatarClicked(Context context, IMMessage message) {
        String account = message.getFromAccount();
        try {
            // The sender account must be numeric; otherwise the NumberFormatException is printed
            // and no profile opens.
            mFriendPresenter.showInfo(Long.parseLong(account));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAckMsgClicked(Context context, IMMessage message) {

    }

    @Override
    public void onItemFooterClick(IMMessage message) {
    }

    @Override
    public void onReplyMessage(IMMessage message) {
    }

    @Override
    public void onAvatarClicked(String s) {

    }

    @Override
    public void onAvatarLongClicked(Context context, IMMessage message) {

    }

    @Override
    public void onSecretMsgClick(SecretMsgAttachment attachment) {
        // Routes by attachment type: 1040 opens a function by article id and type, 1030 opens
        // secret messages from the sender, and 1050 opens a friend application. Any other type is
        // ignored.
        if (attachment.getMsgType() == 1040) {
            UIJumper.OpenFunByID(mActivity, attachment.getArticleId(), attachment.getArticleType());

        } else if (attachment.getMsgType() == 1030) {
            UIJumper.openSecretMsg(mActivity, attachment.getFromUid(), attachment.getNickname());

        } else if (attachment.getMsgType() == 1050) {
            UIJumper.openFriendApply(mActivity, attachment.getFriendApplyId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to both panels, so actions started from the input panel or the
        // list receive them.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向输入栏添加action
     */
    protected List<BaseAction> getActionList() {
        // The five built-in actions come first (two ImageAction variants, pwd gift, question,
        // photo), and any actions from the customization are appended after them.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new ImageAction(false, this, getContext()));
        actions.add(new ImageAction(true, this, getContext()));
        actions.add(new PwdGiftAction(this));
        actions.add(new QuestionAction(this));
        actions.add(new PhotoAction(this));
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    /**
     * 发送已读回执
     */
    private void sendMsgReceipt() {
        messageListPanel.sendReceipt();
    }

    // 收到已读回执
    public void receiveReceipt() {
        messageListPanel.receiveReceipt();
    }

    @Override
    public void updateChatStatus(ChatStatus chatStatus) {
        // A null result keeps the previous snapshot instead of clearing it.
        if (chatStatus != null) {
            mChatStatus = chatStatus;
        }
    }

    @Override
    public void updateChatMessageStatus(IMMessage message) {
        // A non-null message coming back from the presenter is sent through the SDK; null means
        // nothing is sent.
        if (message != null) {
            sendMsgBySDK(message);
        }
    }

    /*
    * 是否允许发往消息:
    * <=1.照片
    * 2.视频
    * 3.礼物
    * 4.问问题
    * 5.照片邀请
    * */
    @Override
    public boolean isEnable(int type) {
        if (mChatStatus == null || mChatStatus.getTextMsg() == null) {
            return false;
        }
        if (type <= 1) {
            if (mChatStatus.getPhotoMsg().getCode() == 2006) {
                showAllowDialog2(mChatStatus.getPhotoMsg().getErrMsg());
                return false;
            } else if (mChatStatus.getPhotoMsg().getCode() != 0) {
                showAllowDialog(mChatStatus.getPhotoMsg().getErrMsg());
                return false;
            }
        }
        if (type == 2) {
            if (mChatStatus.getVideoMsg().getCode() == 2003) {
                showAllowDialog(mChatStatus.getVideoMsg().getErrMsg());
                return false;
            } else if (mChatStatus.getVideoMsg().getCode() == 2006) {
                showAllowDialog2(mChatStatus.getVideoMsg().getErrMsg());
                return false;
            } else if (mChatStatus.getVideoMsg().getCode() != 0) {
                showAllowDialog2(mChatStatus.getVideoMsg().getErrMsg());
                return false;
            }
        } else if (type == 3) {
            if (mChatStatus.getGiftMsg().getCode() != 0) {
                showAllowDialog2(mChatStatus.getGiftMsg().getErrMsg());
                return false;
            }
        } else if (type == 4) {
            if (mChatStatus.getQuestionMsg().getCode() != 0) {
                showAllowDialog2(mChatStatus.getQuestionMsg().getErrMsg());
                return false;
            }
        } else if (type == 5) {
            if (mChatStatus.getPhotoInviteMsg() != null && mChatStatus.getPhotoInviteMsg().getCode() != 0) {
                showAllowDialog2(mChatStatus.getPhotoInviteMsg().getErrMsg());
                return false;
            }
        }
        return true;
    }

    private void updateUserInfo() {
    }

    @Override
    public void onClick(int action, BaseAction baseAction) {
        // The action and its number are stored before anything else, because the permission
        // callback for action 1 reads them later in onHasPermission.
        this.action = baseAction;
        position = action;
        if (action == 0) {
            // Action 0 needs storage read and write permission. If either denial path is taken,
            // permissions are requested again with request code 8. Once granted, the action's own
            // onClick runs.
            PermissionUtils.checkAndRequestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
                }

                @Override
                public void onHasPermission(String... permission) {
                    baseAction.onClick();
                }
            });
        } else if (action == 1) {
            // Action 1 uses this fragment as the callback, so the outcome arrives in the
            // onHasPermission and denial overrides below.
            PermissionUtils.checkAndRequestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, this);
        } else if (action == 2) {
            // Action 2 asks through a dialog and calls permissionClick, not onClick, once the
            // permissions are granted.
            DialogUtil.klDialog(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, getString(R.string.per_tip_title),
                    "开启存储、相机权限，以便您可以领取礼物",
                    "获取存储、相机、录音权限失败", () -> {
                        baseAction.permissionClick();
                    });
        } else if (action == 3) {
            // Actions 3 and 4 open a page directly without a permission check and collapse the
            // input panel so it is closed on return.
            Bundle bundle = new Bundle();
            bundle.putLong("targetUid", mTargetUid);
            bundle.putString("nickname", mNickname);
            UIJumper.openPage(getActivity(), PwdGiftFragment.class.getName(), bundle);
            inputPanel.collapse(false);
        } else if (action == 4) {
            UIJumper.showQuestion(mActivity, mTargetUid, mNickname);
            inputPanel.collapse(false);
        } else if (action == 5) {
            inviteTakePhote();
        }

    }

    // 执行的position
    private int position = -1;
    private BaseAction action;

    @Override
    public void onHasPermission(String... permission) {
        // Position 1 runs the action's onClick; any other stored position runs permissionClick.
        if (position == 1) {
            action.onClick();
        } else {
            action.permissionClick();
        }
    }

    public void showOpenSettingTip(List<String> permissions) {

        // The negative button only dismisses. The positive button sends the user to the system
        // permission page for the given permissions through XXPermissions.
        new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage("请在设置-权限管理在开启权限，否则可能会影响功能体验")
                .setNegativeButton("退出", (dialog, which) -> {
                })
                .setPositiveButton("去设置", (dialog, which) -> {
                    XXPermissions.startPermissionActivity(mActivity, permissions);
                })
                .show();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String... permission) {
        // Both denial paths for action 1 ask again with request code 4, whereas the other flows
        // here use 8.
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }

    private void inviteTakePhote() {
        // Only the target id is passed; the photo gift page receives no nickname.
        Bundle bundle = new Bundle();
        bundle.putLong("targetUid", mTargetUid);
        UIJumper.openPage(mActivity, PhotoGiftFragment.class.getName(), bundle);
    }

    @Override
    public void onPwdGiftClicked(long giftSendId, String wish, boolean isGot) {
        // After storage and microphone are granted, a gift already received opens its details, and
        // any other gift opens the claiming dialog with the sender's wish.
        DialogUtil.klDialog(getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, getString(R.string.per_tip_title),
                "开启存储、录音权限，以便您可以领取礼物",
                getString(R.string.per_tip_error1), () -> {
                    if (isGot) {
                        go2PwdGiftDetails(giftSendId);
                    } else {
                        GettingPwdGiftDialog dialog = new GettingPwdGiftDialog(getContext(), giftSendId, wish);
                        dialog.show();
                    }
                });
    }

    private void go2PwdGiftDetails(long giftSendId) {
        Bundle bundle = new Bundle();
        bundle.putLong("giftSendId", giftSendId);
        UIJumper.openPage(getActivity(), GotPwdGiftDetailsFragment.class.getName(), bundle);
    }

    @Override
    public void onPwdGiftNotifyClick(long giftSendId) {
        // Only storage permission is needed before the gift details page opens.
        PermissionUtils.checkAndRequestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
            }

            @Override
            public void onHasPermission(String... permission) {
                go2PwdGiftDetails(giftSendId);
            }
        });
    }

    @Override
    public void onQuestionClick(long uid, boolean systemNotify) {
        // The flag is inverted: a system notification opens the question page with false.
        UIJumper.go2Question(mActivity, uid, !systemNotify);
    }

    private void showCallPrice() {
        mCallPresenter.showPrice(mTargetUid, new SimpleCallback<CallParam>() {
            @Override
            public void onResult(boolean success, CallParam result) {
                // The dialog opens whenever a result is present; the success flag is not read.
                if (result != null) {
                    showCallDialog(result.getBeanCount());
                }
            }
        });

    }

    private void showCallDialog(int price) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_call, null);
        TextView tv_price = contentView.findViewById(R.id.tv_price);

        // For example, a bean count of 10 shows "资费说明：10暖豆/分钟".
        tv_price.setText("资费说明：" + price + "暖豆/分钟");

        BottomPopDialog dialog = new BottomPopDialog(mActivity, contentView, R.id.ll_container);
        // Tapping the menu area closes the dialog through superDismiss, while the cancel text uses
        // dismiss, so the two taps take different close paths.
        dialog.getContentView().findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.superDismiss();
            }
        });
        dialog.getContentView().findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

    }

    @OnClick(R.id.btn_warm_close)
    public void onClickWarmClose(View v) {
        // The close is saved so that isShowWarm returns false for this target on later visits.
        rl_warm.setVisibility(View.GONE);
        updateWramData();
    }

    /**
     * 私信界面 温馨提示是否显示
     *
     * @return true or false
     */
    public boolean isShowWarm() {
        if (mTargetUid == 10000) {
            return false;
        }
        return !SPHelper.beSave("WARM", String.valueOf(mTargetUid), true);
    }

    /**
     * 修改私信界面 温馨提示是否显示
     */
    public void updateWramData() {
        SPHelper.save("WARM", String.valueOf(mTargetUid));
    }

    @Override
    public void onAttachmentMsgClick(int position, IMMessage attachment, boolean isMySelf) {
        // Only PhotoAttachment messages react. Type 60 opens the take-photo page, and only for the
        // other side's message. Type 61 is a lockable photo whose list position is remembered for
        // the unlock update. Type 62 is a plain image that is never locked.
        MsgAttachment msgAttachment = attachment.getAttachment();
        if (msgAttachment instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) msgAttachment;
            if (photoAttachment.getMsgType() == 60) {
                // 邀请拍照
                if (!isMySelf) {
                    UIJumper.OpenTakePhoto(mActivity, photoAttachment.getUserPhotoInviteId());
                }
            } else if (photoAttachment.getMsgType() == 61) {
                mCurrentIndex = position;
                showImages(photoAttachment, isMySelf, true);
            } else if (photoAttachment.getMsgType() == 62) {
                // 图片
                showImages(photoAttachment, isMySelf, false);
            }
        }
    }

    /**
     * Builds the SPHelper key for a photo. For example, id 42 and url "a.jpg" give "_42*a.jpg",
     * and with no url the key is just "_42*". Saves include the url, while lookups use the id-only
     * form.
     */
    private String createPhotoKey(long id, String url) {
        return "_" + String.valueOf(id) + "*" + url;
    }

    // 显示图片
    private void showImages(PhotoAttachment photoAttachment, boolean isMine, boolean needLock) {
        ArrayList<Photo> photos = new ArrayList<>();
        Photo photo = new Photo();
        photo.setId(photoAttachment.getUserPhotoInviteId());

        if (needLock) {
            boolean hasUnlock = SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), false);
            boolean needUnlock = false;
            needUnlock = photoAttachment.isLock() && !hasUnlock && !isMine;
            photo.setLock(needUnlock ? 1 : 0);
        } else {
            photo.setLock(0);
        }

        photo.setTip("点击解锁");

        photo.setPicUrl(photoAttachment.getPicUrl());
        photos.add(photo);
        L.d("--- show url -- " + photoAttachment.getPicUrl());

        UIJumper.showImages(mActivity, "", photos, 0, false, false, 1);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdatePayPhotoEvent event) {
        if (event.photo != null) {
            SPHelper.save("PHOTO_" + mTargetUid, createPhotoKey(event.photo.getId(), event.photo.getPicUrl()));
            PhotoAttachment attachment = new PhotoAttachment(3);
            attachment.setPicUrl(event.photo.getPicUrl());
            attachment.setStatus(event.photo.getLock());
            messageListPanel.updateMessage(mCurrentIndex, attachment);
        }
    }

    private void sendImage(IMMessage message) {
        // The cast relies on sendMessage calling this only for image messages. If the file is
        // missing or mTargetUid is not positive, nothing is uploaded or sent, although sendMessage
        // still returns true.
        String imgPath = ((ImageAttachment) message.getAttachment()).getPath();
        if (new File(imgPath).exists() && mTargetUid > 0) {
            mSessionPresenter.sendImage(new UploadImgView() {
                @Override
                public void load(String msg, String reason, boolean complete) {
                    // An incomplete upload shows the message as a tip. A completed upload sends
                    // the original image message through the SDK.
                    if (!complete) {
                        showUploadTip(msg);
                    } else {
                        sendMsgBySDK(message);
                    }
                }
            }, mTargetUid, imgPath);
        }
    }

    private void showUploadTip(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        // The tip can only be closed with its button, not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg)
                .setPositiveButton(
                        getString(R.string.has_know),
                        getResources().getColor(R.color.blue_2dd5f6),
                        null)
                .show();

    }

    @Override
    public boolean checkObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            return SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), false);
        }
        return false;
    }

    @Override
    public Object getObj(Object object) {
        if (object instanceof PhotoAttachment) {
            PhotoAttachment photoAttachment = (PhotoAttachment) object;
            String share = SPHelper.getSave("PHOTO_" + mTargetUid, createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""));
            if (!TextUtils.isEmpty(share)) {
                return share.replace(createPhotoKey(photoAttachment.getUserPhotoInviteId(), ""), "");
            }
        }
        return null;
    }
}
