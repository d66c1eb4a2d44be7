/*
 * Shows a one-to-one chat screen with the user whose id comes from the fragment arguments. It
 * embeds the chat kit's P2P fragment in fl_chat and installs a global ChatUIConfig and a global
 * session listener that reshape menus and route message clicks. The kit's item-click listener
 * looks the session listener up through NimUIKitImpl, so message taps reach the anonymous handlers
 * in initUI only while that listener is the registered one. Chat permissions are fetched on every
 * resume and stored by updateChatStatus; the custom input actions check them before opening pages
 * or sending. EventBus handlers mark clicked messages through their local extension, so the
 * message saved by the last click must be set before they fire.
 */
package cn.elnedor.bottle.ui.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.chatkit.NIMLoginKit;
import cn.elnedor.bottle.event.CommonSendMsgFailEvent;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.event.GoldCoinNotEnoughEvent;
import cn.elnedor.bottle.event.IMReconnectionEvent;
import cn.elnedor.bottle.event.IdNeedAuthEvent;
import cn.elnedor.bottle.event.ImageMsgHasGetPermissionEvent;
import cn.elnedor.bottle.event.PermissionCheckEvent;
import cn.elnedor.bottle.im.action.PhotoAction;
import cn.elnedor.bottle.im.action.PwdGiftAction;
import cn.elnedor.bottle.im.action.QuestionAction;
import cn.elnedor.bottle.im.message.GiftAttachment;
import cn.elnedor.bottle.im.message.LuckPanAttachment;
import cn.elnedor.bottle.im.message.PhotoAttachment;
import cn.elnedor.bottle.im.message.QuestionAttachment;
import cn.elnedor.bottle.im.message.SecretMsgAttachment;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ChatStatus;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.preferences.TokenManager;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.presenter.SessionPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFragment;
import cn.elnedor.bottle.ui.base.ChatView;
import cn.elnedor.bottle.ui.pwdgift.GotPwdGiftDetailsFragment;
import cn.elnedor.bottle.ui.pwdgift.PwdGiftFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoGiftFragment;
import cn.elnedor.bottle.ui.takephoto.PhotoInviteResultFragment;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.TimeUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.ChatAllowDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.DialogUtil;
import cn.elnedor.bottle.view.dialog.FlashImgGetDialog;
import cn.elnedor.bottle.view.dialog.GettingPwdGiftDialog;
import cn.elnedor.bottle.view.dialog.LuckPanGetDialog;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.bottle.db.DBHelper;
import com.netease.nim.uikit.bottle.db.bean.PwdGift;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;
import com.netease.yunxin.kit.chatkit.ui.ChatUIConfig;
import com.netease.yunxin.kit.chatkit.ui.IChatInputMenu;
import com.netease.yunxin.kit.chatkit.ui.fun.builder.P2PChatFragmentBuilder;
import com.netease.yunxin.kit.chatkit.ui.fun.page.fragment.FunChatP2PFragment;
import com.netease.yunxin.kit.chatkit.ui.interfaces.IMessageItemClickListener;
import com.netease.yunxin.kit.chatkit.ui.model.ChatMessageBean;
import com.netease.yunxin.kit.chatkit.ui.view.message.MessageProperties;
import com.netease.yunxin.kit.chatkit.ui.view.popmenu.ChatPopMenuAction;
import com.netease.yunxin.kit.chatkit.ui.view.popmenu.IChatPopMenu;
import com.netease.yunxin.kit.common.ui.action.ActionItem;
import com.netease.yunxin.kit.common.ui.utils.ToastX;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the ChatView that receives chat-status results from the session presenter, and as the
 * subscriber for the chat-related EventBus events handled below.
 */
public class ChatSessionFragment extends BaseFragment implements ChatView {

    /**
     * Static, so it is shared by every instance and by any other code that reads it. Each onCreate
     * replaces it with the gifts stored for the logged-in account, or with an empty map when the
     * query throws.
     */
    static public Map<String, PwdGift> pwdGiftMap;
    @Inject
    private SessionPresenter mSessionPresenter;
    @Bind(R.id.fl_chat) private FrameLayout fl_chat;
    @Inject
    private FriendPresenter mFriendPresenter;
    private SessionCustomization customization;
    /**
     * Holds String.valueOf(mTargetUid). It is passed to the chat kit as the account id, checked
     * with UserDM.isKefu, and parsed back to a long for the luck-pan dialog, which always works
     * because it came from a long.
     */
    protected String sessionId; // 联系人账号
    /**
     * Either the instance the child fragment manager restored after recreation or a newly built
     * one. The event handlers use its chatView to refresh the message list.
     */
    private FunChatP2PFragment chatP2PFragment;
    @Inject
    private UserPresenter mUserPresenter;

    private String mNickname;
    /**
     * Read from the "targetUid" argument. Bundle.getLong yields 0 when the key is absent.
     */
    private long mTargetUid;
    /**
     * Stays null until the first updateChatStatus call. Later null results never clear it, so
     * after one successful fetch it keeps the last status.
     */
    private ChatStatus mChatStatus;
    /**
     * Kept in a field so onDestroy can tell whether the global listener is still this one.
     */
    private SessionEventListener mSessionListener;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        parseIntent();
        mActivity.setTitle(mNickname);
        init();
        initUI();

        FragmentManager fm = getChildFragmentManager();

        // After recreation the child fragment manager has already restored the embedded fragment,
        // so looking it up here avoids adding a second copy on top of it.
        chatP2PFragment = (FunChatP2PFragment) fm.findFragmentById(R.id.fl_chat);
        //判断是否fragment已经被实例化
        if (chatP2PFragment == null) {
            // Builds the kit fragment, passes the chat partner's account under "chat_account_id",
            // and adds it with commitAllowingStateLoss, so no exception is thrown if the state has
            // already been saved.
            P2PChatFragmentBuilder builder = new P2PChatFragmentBuilder();
            chatP2PFragment = builder.build();
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_account_id", sessionId);
            chatP2PFragment.setArguments(bundle);//参数设置

            //使用add方法加入Fragment
            fm.beginTransaction().
                    add(R.id.fl_chat,chatP2PFragment).commitAllowingStateLoss();
        }
    }

    private void init() {
        // Loads the stored password gifts for the current IM account. Any failure is only printed
        // and leaves an empty map, so code that reads pwdGiftMap never sees null after this runs.
        DBHelper  dbHelper = new DBHelper(mActivity);
        try {
            pwdGiftMap = dbHelper.queryAll(NimUIKitImpl.getAccount());
        }catch (Exception e){
            e.printStackTrace();
            pwdGiftMap = new HashMap<>();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-queries on every resume, so the gating status is refreshed when the user comes back
        // from the pages this screen opens.
        queryChatStatus();
    }

    public void queryChatStatus(){
        L.d("------------queryChatStatus------------");
        // Passes this fragment as the ChatView, whose updateChatStatus stores the result that the
        // input-panel actions check.
        mSessionPresenter.getChatStatus(this, mTargetUid);
    }

    private void initUI() {

        initTitleMenu();

        // Handles the clicks that the kit's messageItemClickListener forwards through
        // NimUIKitImpl.getSessionListener(). Only the methods with bodies below have an effect.
        mSessionListener = new SessionEventListener() {
            @Override
            public void onAvatarClicked(String account) {
                // The account is a numeric user id as a string. A non-numeric value throws
                // NumberFormatException, which is caught, so the tap does nothing.
                try {
                    mFriendPresenter.showInfo(Long.parseLong(account));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onAvatarClicked(Context context, IMMessage message) {

            }

            @Override
            public void onAvatarLongClicked(Context context, IMMessage message) {

            }

            @Override
            public void onAttachmentMsgClick(int position, IMMessage message,boolean isSelf) {
                MsgAttachment msgAttachment = message.getAttachment();

                if (msgAttachment instanceof LuckPanAttachment) {

                    LuckPanAttachment luckPanAttachment = (LuckPanAttachment) msgAttachment;

                    if(luckPanAttachment.getType() == 8002){
                        if (!isSelf) {
                            Map<String, Object> localExtension = message.getLocalExtension();
                            // The "hasRead" key is written by the OnUpdateLuckPanFinishEvent
                            // handler. After the wheel has been drawn once, further taps only show
                            // a toast instead of reopening the dialog.
                            if (localExtension != null && localExtension.containsKey("hasRead")) {
                                ToastUtil.show("已抽过");
                            } else {

                                LuckPanGetDialog originDialog = new LuckPanGetDialog(getContext(), luckPanAttachment.getLuckDatas(), Long.parseLong(sessionId));
                                originDialog.show();
                            }
                        } else {
                            ToastUtil.show("只有对方可打开");
                        }
                    }

                }

                if (msgAttachment instanceof PhotoAttachment) {
                    PhotoAttachment clickAttachment = (PhotoAttachment) msgAttachment;
                    LogUtil.d("flashimg:" + clickAttachment.getType());
                    // Type 60 opens the take-photo page for the invite id, but only for the
                    // receiver. A tap by the sender does nothing.
                    if (clickAttachment.getType() == 60) {
                        if (!isSelf) {

                            UIJumper.OpenTakePhoto(mActivity, clickAttachment.getUserPhotoInviteId());
                        }
                    } else if (clickAttachment.getType() == 61) {
                        //加锁照片查看
                        mCurrentIndex = position;
                        // In the session whose id equals UserDM.sysKeFuUid, a type-61 photo opens
                        // the invite result page instead of the image viewer.
                        if(message.getSessionId().equals(UserDM.sysKeFuUid)){
                            Bundle bundle = new Bundle();
                            bundle.putLong("userPhotoInviteId", clickAttachment.getUserPhotoInviteId());
                            UIJumper.openPage(mActivity, PhotoInviteResultFragment.class.getName(), bundle);
                        }else{
                            // hasCheck is true here, so showImages consults the saved payment
                            // record before deciding whether to show the photo locked.
                            showImages(clickAttachment,isSelf,true);
                        }
                    } else if (clickAttachment.getType() == 62) {
                        //加锁照片解锁看查看
                        showImages(clickAttachment,isSelf,false);

                    } else if (clickAttachment.getType() == 7001) {
                        // 闪照
                        if (!isSelf) {
                            Map<String, Object> localExtension = message.getLocalExtension();
                            // Same one-time guard as the luck pan. The OnUpdateFlashImgSeeEvent
                            // handler sets "hasRead" on the message that onMessageClick saved in
                            // clickPhotoChatMessageBean.
                            if (localExtension != null && localExtension.containsKey("hasRead")) {
                                ToastUtil.show("已看过");
                            } else {
                                clickIMMessage = message;
                                // The dialog receives the invite id, the picture URL and the
                                // number of seconds the attachment allows the image to be shown.
                                FlashImgGetDialog originDialog = new FlashImgGetDialog(getContext(), clickAttachment.getUserPhotoInviteId(), clickAttachment.getPicUrl(), clickAttachment.getShowSeconds());
                                originDialog.show();
                            }
                        } else {
                            ToastUtil.show("只有对方可查看");
                        }
                    }
                }

            }

            @Override
            public void onPwdGiftClicked(long giftSendId, String wordCommand, boolean isSelf){

                // Passes both permissions and the prompt texts to DialogUtil.klDialog together
                // with the branch as its callback. In that branch the sender opens the gift
                // details, and the receiver gets the claim dialog with the gift's word command.
                DialogUtil.klDialog(getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO"}, getString(R.string.per_tip_title), "开启存储、录音权限，以便您可以领取礼物", getString(R.string.per_tip_error1),()->{

                    if (isSelf) {
                        go2PwdGiftDetails(giftSendId);
                    } else {
                        GettingPwdGiftDialog giftDialog = new GettingPwdGiftDialog(getContext(),giftSendId, wordCommand);
                        giftDialog.show();
                    }
                });
            }

            @Override
            public void onPwdGiftNotifyClick(long giftSendId) {
                // Notification messages (gift type 11 in onMessageClick) always open the details
                // page, whoever sent them.
                LogUtil.d("onPwdGiftNotifyClick");
                go2PwdGiftDetails(giftSendId);
            }

            @Override
            public void onQuestionClick(long questionId, boolean isSelf){
                // The third argument is !isSelf, so it is true when the tapping user is the
                // receiver.
                UIJumper.go2Question(mActivity, questionId, !isSelf);
            }

            @Override
            public void onAckMsgClicked(Context context, IMMessage message) {

            }

            @Override
            public void onSecretMsgClick(SecretMsgAttachment secretMsgAttachment) {
                // Routes by msgType: 1040, 1030, 1050 and 1060 each open a different target, and
                // any other type is ignored.
                if(secretMsgAttachment.getMsgType()==1040){
                    UIJumper.OpenFunByID(mActivity,secretMsgAttachment.getArticleId(),secretMsgAttachment.getArticleType());
                }else if(secretMsgAttachment.getMsgType()==1030){
                    UIJumper.openSecretMsg(mActivity,secretMsgAttachment.getFromUid(),secretMsgAttachment.getNickname());
                }else if(secretMsgAttachment.getMsgType()==1050){
                    UIJumper.openFriendApply(mActivity,secretMsgAttachment.getFriendApplyId());
                }else if(secretMsgAttachment.getMsgType()==1060){
                    try {
                        // Restricted by setPackage to a single store package. If no activity can
                        // handle the intent, startActivity throws, and the exception is swallowed,
                        // so the tap does nothing.
                        Uri uri = Uri.parse("market://details?id=cn.elnedor.bottle&th_name=need_comment");
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.setPackage("com.bbk.appstore");
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        };
        // The listener is process-wide and replaces whatever listener was set before. onDestroy
        // clears it only if it is still this one.
        NimUIKitImpl.setSessionListener(mSessionListener);
        // This config is handed to ChatKitClient at the end of initUI and applies to the kit
        // screens built afterwards, including the P2P fragment created in onCreate.
        ChatUIConfig chatUIConfig = new ChatUIConfig();
        MessageProperties messageProperties = new MessageProperties();
        messageProperties.showTitleBar = false;
        messageProperties.showP2pMessageStatus = false;
        // 200dp is converted to pixels for the device's density before it is used as the avatar
        // corner radius.
        messageProperties.avatarCornerRadius = (float) DensityUtil.dp2px(getContext(),200);
        chatUIConfig.chatPopMenu=new IChatPopMenu() {
            @Override
            public List<ChatPopMenuAction> customizePopMenu(List<ChatPopMenuAction> chatPopMenuActoins, ChatMessageBean chatMessageBean) {
                if(chatPopMenuActoins!=null){
                    // Walks backwards so that removing index i does not shift the entries that
                    // have not been checked yet. A null list is returned unchanged.
                    for(int i=chatPopMenuActoins.size()-1;i>=0;i--){
                        if(TextUtils.equals(chatPopMenuActoins.get(i).getAction(),"POP_ACTION_PIN")
                                || TextUtils.equals(chatPopMenuActoins.get(i).getAction(),"POP_ACTION_RECALL")
                                || TextUtils.equals(chatPopMenuActoins.get(i).getAction(),"POP_ACTION_MULTI_SELECT")
                                || TextUtils.equals(chatPopMenuActoins.get(i).getAction(),"POP_ACTION_TRANSMIT")){
                            chatPopMenuActoins.remove(i);
                        }
                    }

                }
                return chatPopMenuActoins;
            }
        };

        chatUIConfig.chatInputMenu=new IChatInputMenu() {
            @Override
            public List<ActionItem> customizeInputBar(List<ActionItem> actionItemList) {
                // Leaves the bottom input bar exactly as the kit built it.
                return actionItemList;
            }

            @Override
            public List<ActionItem> customizeInputMore(List<ActionItem> actionItemList) {
                // Walks forwards, so after a removal i is stepped back to re-check the item that
                // shifted into that slot. For example, [LOCATION, FILE, ALBUM] removes LOCATION at
                // i=0, goes back to -1, then examines FILE at index 0.
                for(int i=0;i<actionItemList.size();i++){
                    if(TextUtils.equals(actionItemList.get(i).getAction(),"ACTION_TYPE_LOCATION")
                            || TextUtils.equals(actionItemList.get(i).getAction(),"ACTION_TYPE_FILE")
                            || TextUtils.equals(actionItemList.get(i).getAction(),"ACTION_TYPE_VIDEO_CALL")){
                        actionItemList.remove(i);
                        i--;
                        continue;
                    }

                    // The album and camera entries stay in place but are given this app's icons.
                    if(actionItemList.get(i).getAction().equals("ACTION_TYPE_ALBUM")){
                        ActionItem item=actionItemList.get(i);
                        item.setIconResId(R.drawable.nim_message_plus_image_normal);
                    }
                    if(actionItemList.get(i).getAction().equals("ACTION_TYPE_TAKE_CAMERA")){
                        ActionItem item=actionItemList.get(i);
                        item.setIconResId(R.drawable.nim_message_plus_cam_normal);
                    }

                }
                // Extra actions are added only outside service-account sessions. The flash-image
                // entry is left out until updateChatStatus has delivered mChatStatus.
                if(!UserDM.isKefu(sessionId)) {
                    // The custom entries are added after the kit's remaining built-in items, in
                    // the order they appear in the panel. Their action strings are the values that
                    // onCustomInputClick matches on.
                    actionItemList.add(new ActionItem(PwdGiftAction.class.getName(), R.drawable.nim_pwd_gift_normal, R.string.input_panel_pwd_gift));
                    actionItemList.add(new ActionItem(QuestionAction.class.getName(), R.drawable.nim_message_plus_voice_normal, R.string.input_panel_question));
                    actionItemList.add(new ActionItem(PhotoAction.class.getName(), R.drawable.nim_message_photo_normal, R.string.input_panel_photo2));
                    if (mChatStatus != null && mChatStatus.getFlashMsg() != null && mChatStatus.getFlashMsg().getCode() == 0) {
                        actionItemList.add(new ActionItem("ACTION_TYPE_FLASH_IMG", R.drawable.nim_message_plus_flash_normal, R.string.input_panel_flash_img));
                    }

                    actionItemList.add(new ActionItem("ACTION_TYPE_LUCK_PAN", R.drawable.nim_message_plus_luck_pan_normal, R.string.input_panel_luck_pan));

                    actionItemList.add(new ActionItem("ACTION_TYPE_DICE_IMG", R.drawable.nim_message_plus_dice_normal, R.string.input_panel_dice));
                    actionItemList.add(new ActionItem("ACTION_TYPE_VIDEO", R.drawable.nim_message_plus_video1_normal, R.string.input_panel_video));
                }


                return actionItemList;
            }

            // Code 0 in a status means the action is allowed. Any other code shows its errMsg and
            // returns false. Unknown actions, and allowed ones, return true. Before the status has
            // arrived, the actions that it gates do nothing.
            @Override
            public boolean onCustomInputClick(Context context, View view, String action) {
                if (mChatStatus == null && (PwdGiftAction.class.getName().equals(action) || QuestionAction.class.getName().equals(action) || PhotoAction.class.getName().equals(action))) {
                    return false;
                }

                if (PwdGiftAction.class.getName().equals(action)) {
                    // A code of 0 opens the gift page with the target's uid and nickname.
                    // Otherwise the server's errMsg is shown in a confirm dialog.
                    if (mChatStatus.getGiftMsg().getCode() == 0) {
                        Bundle data = new Bundle();
                        data.putLong("targetUid", mTargetUid);
                        data.putString("nickname", mNickname);
                        UIJumper.openPage(getActivity(), PwdGiftFragment.class.getName(), data);
                    } else {
                        showAllowDialog2(mChatStatus.getGiftMsg().getErrMsg());
                        return false;
                    }
                }else if (QuestionAction.class.getName().equals(action)) {
                    if (mChatStatus.getQuestionMsg().getCode() == 0) {
                        UIJumper.showQuestion(mActivity, mTargetUid, mNickname);
                    } else {
                        showAllowDialog2(mChatStatus.getQuestionMsg().getErrMsg());
                        return false;
                    }
                } else if (PhotoAction.class.getName().equals(action)) {
                    // A missing photo-invite status counts as allowed. Only a present status with
                    // a non-zero code blocks the invite page.
                    if(mChatStatus.getPhotoInviteMsg()!=null){

                        if(mChatStatus.getPhotoInviteMsg().getCode()!=0){
                            showAllowDialog2(mChatStatus.getPhotoInviteMsg().getErrMsg());
                            return false;
                        }

                    }

                    inviteTakePhote();
                } else if ("ACTION_TYPE_FLASH_IMG".equals(action)) {
                    // When the flash status is missing, nothing opens and the method still returns
                    // true.
                    if (mChatStatus.getFlashMsg() != null) {
                        if (mChatStatus.getFlashMsg().getCode() != 0) {
                            showAllowDialog2(mChatStatus.getFlashMsg().getErrMsg());
                            return false;
                        } else {
                            UIJumper.OpenFlashPhoto(mActivity, mTargetUid);
                        }
                    }
                } else if ("ACTION_TYPE_DICE_IMG".equals(action)) {

                    // Throttles dice sends. If calculateSecondsBetween reports 1 second since the
                    // last send, the click is refused with a toast, and at 2 it goes through.
                    if (lastSendDate != null && TimeUtil.calculateSecondsBetween(lastSendDate, new Date()) < 2) {
                        ToastX.showShortToast("发送消息间隔时间不能少于2秒");
                        return false;
                    } else {
                        // Dice sends are gated by the text-message status. A missing text status
                        // means nothing is sent and the method still returns true.
                        if (mChatStatus.getTextMsg() != null) {
                            if (mChatStatus.getTextMsg().getCode() != 0) {
                                showAllowDialog2(mChatStatus.getTextMsg().getErrMsg());
                                return false;
                            } else {

                                // The timestamp is updated only when a dice is actually sent, so
                                // refused clicks do not restart the two-second window.
                                lastSendDate = new Date();
                                mSessionPresenter.sendDiceMsg(mTargetUid);

                            }
                        }
                    }
                }else if ("ACTION_TYPE_LUCK_PAN".equals(action)) {

                    // The luck-pan send page is also gated by the text-message status, not by a
                    // status of its own.
                    if (mChatStatus.getTextMsg() != null) {
                        if (mChatStatus.getTextMsg().getCode() != 0) {
                            showAllowDialog2(mChatStatus.getTextMsg().getErrMsg());
                            return false;
                        } else {

                            UIJumper.OpenLuckPanSendPage(mActivity, mTargetUid);
                        }
                    }
                }
                return true;
            }
        };
        LogUtil.d("chatview:"+chatUIConfig.chatViewCustom);
        // Turns the kit's message taps into calls on the global session listener.
        chatUIConfig.messageItemClickListener=new IMessageItemClickListener() {
            @Override
            public boolean onUserIconClick(View view, int i, ChatMessageBean data) {
                // Both avatar handlers forward the message sender's account. If the global
                // listener has been cleared, the resulting NullPointerException is caught and
                // printed, and the tap is still reported as handled.
                String account = data.getMessageData().getMessage().getFromAccount();
                try {
                    NimUIKitImpl.getSessionListener().onAvatarClicked(account);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onSelfIconClick(View view, int i, ChatMessageBean data) {
                String account = data.getMessageData().getMessage().getFromAccount();
                try {
                    NimUIKitImpl.getSessionListener().onAvatarClicked(account);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;

            }

            @Override
            public boolean onMessageClick(View view, int i, ChatMessageBean data) {
                LogUtil.d("onUserIconClick=====2");
                ChatMessageBean chatMessageBean=data;
                MsgAttachment attachment=chatMessageBean.getMessageData().getMessage().getAttachment();
                if (attachment instanceof GiftAttachment) {
                    GiftAttachment giftAttachment =(GiftAttachment)attachment;
                    // Gift type 11 is sent to the notification handler. Every other gift goes to
                    // the password-gift handler, with isSelf true when the logged-in account sent
                    // the message.
                    if(giftAttachment.getType()==11){
                        NimUIKitImpl.getSessionListener().onPwdGiftNotifyClick(giftAttachment.getGiftSendId());
                    }else{
                        NimUIKitImpl.getSessionListener().onPwdGiftClicked(giftAttachment.getGiftSendId(),giftAttachment.getWordCommand(),chatMessageBean.getMessageData().getMessage().getFromAccount().equals(NimUIKitImpl.getAccount()));
                    }

                }else if(attachment instanceof PhotoAttachment){

                    PhotoAttachment photoAttachment = (PhotoAttachment) attachment;
                    LogUtil.d("查看自拍");
                    // Photo attachments with any type other than these four are not forwarded.
                    if (photoAttachment.getType() == 61 || photoAttachment.getType() == 62 || photoAttachment.getType() == 60 || photoAttachment.getType() == 7001) {

                        // The bean and position are saved before dispatching, because the
                        // flash-image, luck-pan and paid-photo event handlers later update the
                        // message saved here.
                        clickPhotoChatMessageBean = chatMessageBean;
                        clickMsgPosition = i;
                        NimUIKitImpl.getSessionListener().onAttachmentMsgClick(i, chatMessageBean.getMessageData().getMessage(), chatMessageBean.getMessageData().getMessage().getFromAccount().equals("" + NimUIKitImpl.getAccount()));

                    }

                }else if (attachment instanceof LuckPanAttachment) {

                    clickPhotoChatMessageBean = chatMessageBean;
                    clickMsgPosition = i;
                    NimUIKitImpl.getSessionListener().onAttachmentMsgClick(i, chatMessageBean.getMessageData().getMessage(), chatMessageBean.getMessageData().getMessage().getFromAccount().equals("" + NimUIKitImpl.getAccount()));

                }else if(attachment instanceof QuestionAttachment){
                    QuestionAttachment questionAttachment=(QuestionAttachment)attachment;

                    // isSelf is true when the logged-in account sent the question.
                    boolean isSelf=chatMessageBean.getMessageData().getMessage().getFromAccount().equals(NimUIKitImpl.getAccount());
                    NimUIKitImpl.getSessionListener().onQuestionClick(questionAttachment.getQuestionId(),isSelf);
                }
                else{
                    LogUtil.d("不是");
                }
                return false;
            }
        };
        chatUIConfig.messageProperties=messageProperties;
        // Installs the config globally, so it also affects other chat screens built after this
        // call.
        ChatKitClient.setChatUIConfig(chatUIConfig);
    }

    private void initTitleMenu() {
        // The menu button is sized to a 20dp square, converted to pixels.
        int with = DensityUtil.dp2px(getContext(), 20);

        // Hosts without a toolbar get no title menu at all.
        if (mActivity.getToolbar() == null) {
            return;
        }

        Button mTitleMenu = mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        mTitleMenu.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams ps = mTitleMenu.getLayoutParams();
        ps.width = with;
        ps.height = with;
        // This cast requires the button's parent layout to supply MarginLayoutParams, otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ps;
        lp.rightMargin = DensityUtil.dp2px(getContext(), 15);
        lp.leftMargin = DensityUtil.dp2px(getContext(), 15);
        mTitleMenu.setLayoutParams(ps);
        mTitleMenu.setBackgroundResource(R.drawable.ic_news_lianxiren);
        // The same listener is set on the button and on its wrapper, so tapping either one opens
        // the chat partner's profile.
        View.OnClickListener callClick = v -> UIJumper.showInfo(mActivity, mTargetUid, false);

        mTitleMenu.setOnClickListener(callClick);
        mActivity.getToolbar().findViewById(R.id.ll_title_menu).setOnClickListener(callClick);
    }


    @Override
    public String getTitleString(){
        // Falls back to an empty title when the "nickname" argument was missing.
        return mNickname==null?"":mNickname;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_chat_session;
    }

    private void parseIntent(){
        // Requires the fragment to have arguments, because getArguments() is dereferenced
        // directly.
        mTargetUid = getArguments().getLong("targetUid");
        mNickname = getArguments().getString("nickname");
        sessionId = String.valueOf(mTargetUid);
        // Records the chat target in two separate stores, UserPreferences and TokenManager.
        UserPreferences.saveTargetUId(mTargetUid);
        new TokenManager(BottleApplication.getApp()).saveTargetUId(mTargetUid);
        customization = (SessionCustomization) getArguments().getSerializable("customization");
    }

    @Override
    public void updateChatStatus(ChatStatus chatStatus) {

        // A null result is ignored, so the previous status stays in effect.
        if (chatStatus != null) {
            mChatStatus = chatStatus;
        }
    }

    private void showAllowDialog(String msg) {
        // Used for the gold-coin event. Unlike showAllowDialog2, it receives the target's uid and
        // nickname as well as the message.
        new ChatAllowDialog(mActivity, mTargetUid, mNickname,msg).show();
    }

    private void showAllowDialog2(String msg) {

        // A single-button dialog. The positive button uses the app's blue color and has no
        // listener.
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setMessage(msg);
        int color = getResources().getColor(R.color.blue_2dd5f6);
        dialog.setPositiveButton(getString(R.string.iknow), color, null);
        dialog.show();
    }

    private void inviteTakePhote() {
        // Opens the photo-gift page for the current target. It is reached from the photo action
        // once its status check passes.
        Bundle data = new Bundle();
        data.putLong("targetUid", mTargetUid);
        UIJumper.openPage(mActivity, PhotoGiftFragment.class.getName(), data);
    }

    private void go2PwdGiftDetails(long giftSendId) {
        Bundle data = new Bundle();
        data.putLong("giftSendId", giftSendId);
        UIJumper.openPage(getActivity(), GotPwdGiftDetailsFragment.class.getName(), data);
    }

    /**
     * Set by showImages. OnUpdatePayPhotoEvent updates and re-shows this same attachment.
     */
    PhotoAttachment clickAttachment;
    IMMessage clickIMMessage;
    /**
     * Set in onMessageClick for photo and luck-pan messages. The event handlers below read it
     * without a null check, so they rely on an earlier click.
     */
    ChatMessageBean clickPhotoChatMessageBean;
    private Date lastSendDate;

    private int clickMsgPosition;
    private int mCurrentIndex;

    /**
     * Shows a single-photo list in the image viewer, starting at index 0.
     */
    private void showImages(PhotoAttachment currentPhoto, boolean isSelf,boolean hasCheck) {
        LogUtil.d("showImages:" + isSelf + "," + hasCheck);
        ArrayList<Photo> photos = new ArrayList<>();

        Photo photo1 = new Photo();
        photo1.setUserPhotoInviteId(currentPhoto.getUserPhotoInviteId());
        int isLock=0;
        if (hasCheck) {
            // Looks up the key from createPhotoKey(id, "") in the "PHOTO_<targetUid>" store. For
            // invite 42 and target 7, that is "_42*" in "PHOTO_7".
            boolean checkBePay = (SPHelper.beSave("PHOTO_" + mTargetUid, createPhotoKey(currentPhoto.getUserPhotoInviteId(), ""), false)) ? true : false;
            // The photo shows locked (1) only when the attachment is locked, no payment record is
            // saved, and the viewer is not the sender. Otherwise it is 0.
            isLock = (currentPhoto.isLock() && !checkBePay && !isSelf) ? 1 : 0;
            photo1.setLock(isLock);
        }else{
            // Without the check, the lock is always 0, which is the path used after a paid unlock.
            photo1.setLock(isLock);
        }
        photo1.setTip("点击解锁");

        photo1.setPicUrl(currentPhoto.getPicUrl());
        // Saved so that the paid-photo event can update this attachment and show it again.
        clickAttachment = currentPhoto;
        photos.add(photo1);
        L.d("--- show url -- " + currentPhoto.getPicUrl());

        UIJumper.showImages(mActivity, "", photos, 0, false, false,1);
    }


    private String createPhotoKey(long userPhotoInviteId, String picUrl) {

        // Joins the id and URL with "_" and "*". For example, (42, "") gives "_42*".
        String key = "_" + String.valueOf(userPhotoInviteId) + "*" + picUrl;
        return key;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GoldCoinNotEnoughEvent event) {

        // Delivered on the main thread and shown with the partner-aware allow dialog.
        showAllowDialog(event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IdNeedAuthEvent event) {

        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setNegativeButton(getString(R.string.cancel), null);
        // The positive button opens the identity-verification page and then dismisses the dialog.
        // Cancel simply closes it.
        confirmDialog.setPositiveButton("点击去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIJumper.openPage(getContext(), UserIdentityAuthFragment.class.getName());
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setMessage(event.getMsg());
        confirmDialog.show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IMReconnectionEvent event) {
        ToastUtil.show("网络重连中，请稍候");
        // Refreshes the token only when NIMLoginKit reports that a new login is needed.
        if (NIMLoginKit.hasNeedReLogin()) {
            mUserPresenter.refreshToken("", 10);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommonSendMsgFailEvent event) {
        showAllowDialog2(event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PermissionCheckEvent event) {
        // Passes the requested permissions and the event's message to klDialog. Its callback posts
        // ImageMsgHasGetPermissionEvent with the same type back on the bus for the code that
        // asked.
        DialogUtil.klDialog(getContext(), event.getPermissions(), getString(R.string.per_tip_title), event.getMsg(), "您取消了权限申请", ()->
                EventBus.getDefault().post(new ImageMsgHasGetPermissionEvent(event.getType())));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdateFlashImgSeeEvent event) {

        Map<String, Object> localExtension = clickPhotoChatMessageBean.getMessageData().getMessage().getLocalExtension();

        // The flag is written and persisted with updateIMMessage only the first time. The list is
        // refreshed either way so the bubble redraws.
        if (localExtension == null || !localExtension.containsKey("hasRead")) {
            if (localExtension == null) {
                localExtension = new HashMap<>();
            }

            localExtension.put("hasRead", 1);
            clickPhotoChatMessageBean.getMessageData().getMessage().setLocalExtension(localExtension);

            NIMClient.getService(MsgService.class).updateIMMessage(clickPhotoChatMessageBean.getMessageData().getMessage());
        }

        // Refreshes the whole adapter, because only the saved bean is known, not a reliable
        // position.
        chatP2PFragment.chatView.getMessageListView().getMessageAdapter().notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdateLuckPanFinishEvent event) {

        Map<String, Object> localExtension = clickPhotoChatMessageBean.getMessageData().getMessage().getLocalExtension();

        // Mirrors the flash-image handler: it marks the last clicked luck-pan message as drawn,
        // which the 8002 branch in onAttachmentMsgClick checks.
        if (localExtension == null || !localExtension.containsKey("hasRead")) {
            if (localExtension == null) {
                localExtension = new HashMap<>();
            }

            localExtension.put("hasRead", 1);
            clickPhotoChatMessageBean.getMessageData().getMessage().setLocalExtension(localExtension);

            NIMClient.getService(MsgService.class).updateIMMessage(clickPhotoChatMessageBean.getMessageData().getMessage());
        }

        chatP2PFragment.chatView.getMessageListView().getMessageAdapter().notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdatePayPhotoEvent event) {
        // Events without a photo are ignored entirely.
        if (event.photo != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Pops one entry from the activity's back stack, if there is one, before showing the
            // unlocked picture.
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                fm.popBackStack();
            }

            // Puts the unlocked URL and status 1 on the attachment that showImages saved.
            clickAttachment.setPicUrl(event.photo.getPicUrl());
            clickAttachment.setStatus(1);


            //存本地
            Map<String, Object> localExtension = clickPhotoChatMessageBean.getMessageData().getMessage().getLocalExtension();

            // An existing "picUrl" is kept. Only the first unlock is written into the local
            // extension and persisted.
            if (localExtension == null || !localExtension.containsKey("picUrl")) {
                if (localExtension == null) {
                    localExtension = new HashMap<>();
                }

                localExtension.put("picUrl", event.photo.getPicUrl());
                clickPhotoChatMessageBean.getMessageData().getMessage().setLocalExtension(localExtension);
                NIMClient.getService(MsgService.class).updateIMMessage(clickPhotoChatMessageBean.getMessageData().getMessage());
            }

            chatP2PFragment.chatView.getMessageListView().getMessageAdapter().notifyDataSetChanged();

            // hasCheck is false, so the lock is 0 and the viewer shows the new URL unlocked.
            showImages(clickAttachment, false,false);
        }
    }

    @Override
    public void onPause()  {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the global listener only if it is still this fragment's, so a newer chat screen
        // that has since installed its own keeps it.
        if (NimUIKitImpl.getSessionListener() == mSessionListener) {
            NimUIKitImpl.setSessionListener(null);
        }
        super.onDestroy();
    }

}
