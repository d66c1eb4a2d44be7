/*
 * Application subclass that starts the app's services when the process starts and tracks whether
 * any activity is on screen. onCreate sets up LogUtil and SPHelper first, because the consent
 * flag, the token and the saved user are all read through SPHelper. It then loads the token, the
 * database and the login user, and calls initAllSdk. The IM client gets the user's uid and token
 * when a user is known, and the WeChat API handle and the verification services are set up. Full
 * analytics and crash reporting start only after consent or login; before that only a pre-init
 * runs. Start and stop callbacks count the visible activities to detect moving to the foreground
 * or background.
 */
package cn.elnedor.bottle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.elnedor.bottle.db.AppDatabase;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.im.message.CustomAttachParser;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderDiceSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderLuckPanResultSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderLuckPanSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoInvit;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPhotoSend;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPwdGift;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderPwdGiftNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderQuestion;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderQuestionNotification;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderSecretMsg;
import cn.elnedor.bottle.im.view.holder.MsgViewHolderSticker;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.preferences.TokenManager;
import cn.elnedor.bottle.utils.APKUtil;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;

import com.alipay.mobile.android.verify.sdk.MPVerifyService;
import com.alipay.zoloz.toyger.SgomInfoManager;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.yunxin.kit.chatkit.ui.ChatKitClient;
import com.netease.yunxin.kit.corekit.im.IMKitClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.List;

/**
 * Registers itself as its own activity lifecycle listener in onCreate, so one object holds both
 * the startup logic and the foreground counter.
 */
public class BottleApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String WXID = "YOUR_WX_APP_ID";
    /**
     * Set in onCreate, so getApp returns null before the application object is created.
     */
    private static BottleApplication mInstance;
    /**
     * Written only by the success callback in initOneLogin; it stays null and prefetchResult stays
     * false until a prefetch succeeds.
     */
    private static String prefetchMobileNumber;
    private static boolean prefetchResult = false;
    private String mToken;
    private IWXAPI mWXApi;
    /**
     * Number of activities started but not yet stopped; the foreground and background switches
     * depend on it reaching 1 and 0.
     */
    private int activityReferences = 0;
    private boolean isActivityVisible = false;
    /**
     * Starts as true, so the app counts as in the background until the first activity starts.
     */
    private boolean isApplicationInBackground = true;


    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        LogUtil.init();
        // Must come before every SPHelper.get, including the consent check below and the token and
        // user lookups inside initNIMSDK.
        SPHelper.init(this);
        mInstance = this;
        // 用户未同意前只做友盟预初始化
        int agree = SPHelper.get("agree", 0);
        if (agree == 0) {
            UMConfigure.preInit(getApplicationContext(), "YOUR_UMENG_APP_KEY", "vivo");
        }

        // mToken is null on a fresh instance, so this branch takes the token from TokenManager.
        if (TextUtils.isEmpty(this.mToken)) {
            this.mToken = new TokenManager(this).getToken();
        }

        AppDatabase.setup(getApplicationContext());

        // Loaded before initAllSdk because initNIMSDK reads the login user to decide whether the
        // IM client gets login info.
        UserDM.getInstance().initLoginUser();
        initAllSdk();
        // Full analytics runs if the user is logged in or agree is 1. Example: agree 0 and not
        // logged in gives only the pre-init above and no crash reporting.
        if (UserDM.getInstance().isLogin() || SPHelper.get("agree", 0) == 1) {
            initUMConfigure(this);

        }

        UserDM.getInstance().isLogin();
    }

    public static String getPrefetchMobileNumber() {
        return BottleApplication.prefetchMobileNumber;
    }

    public static boolean isPrefetchResult() {
        return BottleApplication.prefetchResult;
    }

    /**
     * The prefetch runs asynchronously. On error nothing is stored, so callers should check
     * isPrefetchResult before using the number.
     */
    private void initOneLogin() {
        QuickLogin quickLogin = QuickLogin.getInstance();
        quickLogin.init(this, "YOUR_QUICKLOGIN_BUSINESS_ID");
        QuickLoginPreMobileListener listener = new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String s, String s1) {
                BottleApplication.prefetchResult = true;
                BottleApplication.prefetchMobileNumber = s1;
            }

            @Override
            public void onGetMobileNumberError(String s, String s1) {

            }
        };
        quickLogin.prefetchMobileNumber(listener);

    }

    /**
     * initNIMSDK runs first. Exceptions from the two verification setups are only printed, so
     * onCreate still finishes.
     */
    public void initAllSdk() {
        initNIMSDK();

        this.mWXApi = WXAPIFactory.createWXAPI(this, WXID, true);
        try {
            //阿里初始化
            MPVerifyService.setup(this);
            //初始化蚂蚁指纹等传感器信息
            SgomInfoManager.setup(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BottleApplication getApp() {
        return mInstance;
    }

    /**
     * Looks for the token in order: the cached mToken, then the encoded copy in SPHelper under
     * Config.SPTOKEN, then TokenManager. It can return null or empty when none of them holds a
     * token.
     */
    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            String token = SPHelper.get(Config.SPTOKEN, "");
            if (!TextUtils.isEmpty(token))
                mToken = new String(SPHelper.string2Bytes(token));
        }
        if (TextUtils.isEmpty(mToken)) {
            mToken = new TokenManager(this).getToken();
        } else {
            // If the token came from memory or SPHelper but TokenManager is empty, it is copied
            // there so later lookups through TokenManager find it.
            TokenManager tm = new TokenManager(this);
            if (TextUtils.isEmpty(tm.getToken())) {
                tm.saveToken(mToken);
            }
        }
        return mToken;
    }

    public IWXAPI getWXApi() {
        return this.mWXApi;
    }

    /**
     * Updates the cache and TokenManager but not the SPHelper entry. Because getToken checks
     * mToken first, the new value wins in this process.
     */
    public void setToken(String token) {
        this.mToken = token;
        new TokenManager(this).saveToken(token);
    }

    private void initNIMSDK() {
        SDKOptions options = new SDKOptions();
        options.appKey = "YOUR_NIM_APP_KEY";
        MixPushConfig config = new MixPushConfig();
        config.hwAppId = "YOUR_HW_APP_ID";
        config.hwCertificateName = "HWPushDis";
        config.xmAppId = "YOUR_XM_APP_ID";
        config.xmAppKey = "YOUR_XM_APP_KEY";
        config.xmCertificateName = "XmPushDis";
        config.honorCertificateName = "HonorPushDis";
        config.oppoAppId = "YOUR_OPPO_APP_ID";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "OppoPushDis";
        config.vivoCertificateName = "VivoPushDis";

        options.mixPushConfig = config;

        // Falls back to the user object saved in SPHelper under Config.SPUSER when UserDM has no
        // login user yet.
        User loginUser = UserDM.getInstance().getLoginUser();
        if (loginUser == null) {
            loginUser = (User) SPHelper.getObject(Config.SPUSER);
        }
        if (loginUser != null) {
            String token = getToken();
            // A non-empty IM-specific token in SPHelper overrides the app token as the IM
            // credential.
            if (!TextUtils.isEmpty(SPHelper.getImToken())) {
                LogUtil.d("get from imtoken");
                token = SPHelper.getImToken();
            }
            // The IM account is the uid in decimal form. info only supplies that account to the
            // builder, which gets the same token.
            LoginInfo info = new LoginInfo(String.valueOf(loginUser.getUid()), token);

            LogUtil.d("im->uid:" + info.getAccount());
            LoginInfo.LoginInfoBuilder
                    loginInfoBuilder = LoginInfo.LoginInfoBuilder.loginInfoDefault(info.getAccount(), token);

            IMKitClient.init(this, loginInfoBuilder.build(), options);
        } else {
            // Without a known user the client starts with no login info.
            IMKitClient.init(this, null, options);
        }

        // 只在主进程里执行
        if (NIMUtil.isMainProcess(this)) {
            NimUIKit.init(this);

            initIMConfig();
            //设置focus
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                    SessionTypeEnum.None);
            // Devices that don't support Honor push go through ActivityMgr; supported ones start
            // HonorPushClient instead.
            if (!HonorPushClient.getInstance().checkSupportHonorPush(this)) {
                // 华为推送处理
                ActivityMgr.INST.init(this);
            } else {
                HonorPushClient.getInstance().init(getApplicationContext(), true);

            }

        }
    }

    /**
     * Registers the attachment parser, then maps custom message type numbers to view holder
     * classes. One class may serve several numbers, such as MsgViewHolderPhotoSend for 61 and
     * 7001, and MsgViewHolderSecretMsg for 1030, 1040, 1050 and 1060.
     */
    public void initIMConfig() {
        /**
         * 自定义消息
         */
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        ChatKitClient.addCustomViewHolder(10, MsgViewHolderPwdGift.class);
        ChatKitClient.addCustomViewHolder(11,
                MsgViewHolderPwdGiftNotification.class);
        ChatKitClient.addCustomViewHolder(20, MsgViewHolderQuestion.class);
        ChatKitClient.addCustomViewHolder(21,
                MsgViewHolderQuestionNotification.class);
        ChatKitClient.addCustomViewHolder(60, MsgViewHolderPhotoInvit.class);
        ChatKitClient.addCustomViewHolder(61, MsgViewHolderPhotoSend.class);
        ChatKitClient.addCustomViewHolder(62,
                MsgViewHolderPhotoNotification.class);
        ChatKitClient.addCustomViewHolder(7001, MsgViewHolderPhotoSend.class);

        ChatKitClient.addCustomViewHolder(8001, MsgViewHolderDiceSend.class);
        ChatKitClient.addCustomViewHolder(8002, MsgViewHolderLuckPanSend.class);
        ChatKitClient.addCustomViewHolder(8003, MsgViewHolderLuckPanResultSend.class);
        ChatKitClient.addCustomViewHolder(9001, MsgViewHolderSticker.class);


        ChatKitClient.addCustomViewHolder(1030, MsgViewHolderSecretMsg.class);
        ChatKitClient.addCustomViewHolder(1050, MsgViewHolderSecretMsg.class);
        ChatKitClient.addCustomViewHolder(1040, MsgViewHolderSecretMsg.class);
        ChatKitClient.addCustomViewHolder(1060, MsgViewHolderSecretMsg.class);

        // Both observers ignore the list they receive and ask MsgService for the total unread
        // count. They then broadcast it through Event, so the badge count also updates when a
        // contact is deleted.
        Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {
            @Override
            public void onEvent(List<RecentContact> messages) {
                int totalUnreadCount =
                        NIMClient.getService(MsgService.class).getTotalUnreadCount();
                Event.notifyUnReadMsgCount(totalUnreadCount);
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, true);
        Observer<RecentContact> deleteRomainMessageObserver = new Observer<RecentContact>() {
            @Override
            public void onEvent(RecentContact bean) {
                int totalUnreadCount =
                        NIMClient.getService(MsgService.class).getTotalUnreadCount();
                Event.notifyUnReadMsgCount(totalUnreadCount);
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(deleteRomainMessageObserver, true);

    }

    /**
     * The OAID arrives later in the callback and is only then saved through SPHelper.setOaid.
     * Crash reporting is set up afterwards with the version name from APKUtil, and its debug flag
     * is set to false.
     */
    public static void initUMConfigure(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "vivo", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                SPHelper.setOaid(oaid);
                LogUtil.d("umoaid:" + oaid);
            }
        });

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("elnedor");
        strategy.setAppVersion(APKUtil.getVersionName(context));
        strategy.setAppPackageName("cn.elnedor.bottle");
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The pre-increment makes only the first started activity switch to the foreground.
        // Example: A starts (0 to 1), foreground; B starts (1 to 2), no change.
        if (++activityReferences == 1 && !isActivityVisible) {
            isActivityVisible = true;
            isApplicationInBackground = false;
            onBecameForeground();
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Mirror of onActivityStarted. Continuing the example: A stops (2 to 1), no change; B
        // stops (1 to 0), background.
        if (--activityReferences == 0 && isActivityVisible) {
            isActivityVisible = false;
            isApplicationInBackground = true;
            onBecameBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void onBecameForeground() {
        // 应用进入前台的处理逻辑
        LogUtil.d("MyApplication", "App is in foreground");
    }

    private void onBecameBackground() {
        // 应用进入后台的处理逻辑
        LogUtil.d("MyApplication", "App is in background");
        // enableNotify defaults to true when it was never saved.
        boolean enable = SPHelper.get("enableNotify", true);
        LogUtil.d("MyApplication-enable1", "enable1:" + enable);
        // When notifications are turned off, mixed push is disabled only if it is currently on.
        // Otherwise the focused session is cleared, so messages in every conversation can notify
        // while the app is in the background.
        if (!enable) {
            boolean enable1 = NIMClient.getService(MixPushService.class).isEnable();
            if (enable1) {
                NIMClient.getService(MixPushService.class).enable(false);
            }
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                    SessionTypeEnum.None);
        }

    }


}
