/*
 * Drives account, profile, social and chat-login actions for a screen. Each server call follows
 * the same pattern: an observable from UserDM or UserIdentityAuthDM is run through
 * RxHelper.io2main and handled by a BaseConsumer subclass, which can override success, error and
 * which result codes count as success. The subscription is then registered with addDisposable.
 * Every login path ends in loginSuccess, which posts a LoginEvent and logs into the NIMClient chat
 * service with the app token. Chat-login failures and lost-connection states feed refreshToken,
 * which fetches a new IM token and retries until a counter reaches its limit, then logs out. Local
 * logout clears the stored user, call data and the IM session.
 */
package cn.elnedor.bottle.presenter;

import android.text.TextUtils;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.Config;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.CallDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.UserIdentityAuthDM;
import cn.elnedor.bottle.model.bean.AccountNo;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.IdCardInfo;
import cn.elnedor.bottle.model.bean.ImToken;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.response.UserResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.AttentionView;
import cn.elnedor.bottle.ui.base.BaseView;
import cn.elnedor.bottle.ui.base.CodeView;
import cn.elnedor.bottle.ui.base.CommonView;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.ReportView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.ui.persion.VipCenterFragment;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.bottle.config.UserPreferences;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserPresenter extends BasePresenter {
    /**
     * Singleton data managers fetched once in the constructor: mUserDM holds the stored login user
     * and issues the account requests, and userIdentityAuthDM issues the ID-card and face
     * requests.
     */
    private UserDM mUserDM;
    private UserIdentityAuthDM userIdentityAuthDM;
    /**
     * Set when loginByWx starts a request and cleared in that consumer's onComplete; loginByWx
     * returns early only while it is set and a user is already logged in.
     */
    private boolean isLogining;
    /**
     * Counts delayed chat re-login attempts in reLoginChatRoom; reset to 0 by a successful chat
     * login and when refreshToken receives a new token.
     */
    private int currentLoginTime = 0;
    /**
     * Limit passed as the times argument to refreshToken, both from failed chat logins and from
     * the online-status observer.
     */
    private final int MAX_LOGIN_TIME = 10;
    /**
     * Number of IM token refreshes since the last successful chat login. With a limit of 10, calls
     * one to ten raise it to 10, and the eleventh call sees 10 >= 10, resets it and logs out.
     */
    private int refreshTokenTime = 0;
    /**
     * Kept in a final field so loginInChatRoom can unregister and re-register the same instance;
     * it only logs the start and end of post-login data sync.
     */
    private final Observer<LoginSyncStatus> loginSyncStatusObserver = status -> {
        if (status == LoginSyncStatus.BEGIN_SYNC) {
            LogUtil.d("B-LOGIN", "login sync data begin");
        } else if (status == LoginSyncStatus.SYNC_COMPLETED) {
            LogUtil.d("B-LOGIN", "login sync data completed");
        }
    };

    public UserPresenter(BaseActivity activity) {
        super(activity);
        mUserDM = UserDM.getInstance();
        userIdentityAuthDM = UserIdentityAuthDM.getInstance();
    }

    /**
     * Opens the user info screen with the argument "1" only when checkLogin returns true.
     */
    public void showUserInfoPanel(OwnerFragment fragment) {
        if (checkLogin()) {
            UIJumper.showUserInfo(fragment.getBaseActivity(), "1");
        }
    }

    /**
     * Reconciles the stored user with the saved token. If a user is stored but the SPTOKEN
     * preference is empty, the user is cleared and a LogoutEvent is posted; in every other case
     * the method only logs.
     */
    public void checkLoginData() {
        if (mUserDM.getLoginUser() != null) {
            if (TextUtils.isEmpty((String) SPHelper.get(Config.SPTOKEN, ""))) {
                mUserDM.saveLoginUser(null, true);
                EventBus.getDefault().post(new Event.LogoutEvent());
            } else {
                L.d("checkLoginData token not null...");
            }
        } else {
            L.d("checkLoginData loginUser is null...");
        }
    }

    /**
     * Logs in with the given code. The user is saved for every accepted code. Code 1001 opens the
     * perfect-data screen, 1003 opens the bind-mobile screen, and any other accepted code
     * completes the login through loginSuccess.
     */
    public void loginByWx(String code) {
        if (isLogining && mUserDM.isLogin()) {
            return;
        }
        isLogining = true;
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse data) {
                super.onSuccess(resultCode, data);
                // The second argument is true only for result code 0, so for example 1001 and 1003
                // save the user with false.
                mUserDM.saveLoginUser(data, resultCode == 0);
                if (resultCode == 1001) {
                    UIJumper.perfectData(mActivity);
                } else if (resultCode == 1003) {
                    UIJumper.bindingMobile(mActivity);
                } else {
                    loginSuccess();
                }
            }

            @Override
            protected boolean isSuccessful(int code) {
                // Widens success so that 1001 and 1003 reach onSuccess instead of the error path.
                return super.isSuccessful(code) || code == 1001 || code == 1003;
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Cleared on completion so that the next loginByWx call is not skipped by the
                // guard above.
                isLogining = false;
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.login(code)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Login with a phone number and password; forgetPassword is passed straight through to
     * UserDM.login. Code 1001 is routed to the perfect-data screen, and any other accepted code
     * completes the login.
     */
    public void loginByNum(String mobile, String password, boolean forgetPassword) {
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse data) {
                super.onSuccess(resultCode, data);
                mUserDM.saveLoginUser(data, resultCode == 0);
                if (resultCode == 1001) {
                    UIJumper.perfectData(mActivity);
                } else {
                    loginSuccess();
                }
            }

            @Override
            protected boolean isSuccessful(int code) {
                // 返回 1008 时发出一键重新登录事件，并按登录失败处理
                if (code == 1008) {
                    Event.OneClickReLoginEvent event = new Event.OneClickReLoginEvent();
                    EventBus.getDefault().post(event);
                    return false;
                }
                // Unlike loginByWx, code 1003 is not accepted here and goes to the base error
                // handling.
                return super.isSuccessful(code) || code == 1001;
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.login(mobile, password, forgetPassword)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * 绑定手机号
     */
    public void bindingNum(String mobile, String code) {
        // Same flow as loginByNum but built on UserDM.binding. On 1001 the current activity is
        // also finished after the perfect-data screen is opened, so the binding screen closes.
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse data) {
                super.onSuccess(resultCode, data);
                mUserDM.saveLoginUser(data, resultCode == 0);
                if (resultCode == 1001) {
                    UIJumper.perfectData(mActivity);
                    mActivity.finish();
                } else {
                    loginSuccess();
                }
            }

            @Override
            protected boolean isSuccessful(int code) {
                // Accepting 1001 lets the perfect-data branch in onSuccess run instead of the
                // error path.
                return super.isSuccessful(code) || code == 1001;
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.binding(mobile, code)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Local logout: clears the stored user, CallDM data and the IM session, in that order. With
     * sendEvent true it also zeroes both unread counters and posts a LogoutEvent; every caller in
     * this class passes true.
     */
    public void logout(boolean sendEvent) {
        mUserDM.saveLoginUser(null, true);
        CallDM.getInstance().cleanData();
        NIMClient.getService(AuthService.class).logout();
        if (sendEvent) {
            Event.notifyUnReadMsgCount(0);
            Event.notifySecretMsgUnReadCount(0);
            EventBus.getDefault().post(new Event.LogoutEvent());
        }
    }

    /**
     * Server logout. The local logout with events runs in onComplete rather than onSuccess, and no
     * onStart call is made for this request.
     */
    public void logout() {
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.logout()), new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onComplete() {
                super.onComplete();
                logout(true);
            }
        });
        addDisposable(disposable);
    }

    /**
     * Pushes the stored login user to the view as is, including when it is null.
     */
    public void initView(UserView<User> view) {
        view.updateView(mUserDM.getLoginUser(), true);
    }

    public void openPage(String url) {
        if (checkLogin()) {
            UIJumper.openPage(mActivity, url);
        }
    }
    /**
     * Submits the nickname, sex and the saved oaid, then merges the response into the stored user.
     * The head URL and nickname are copied only when non-empty, sex always comes from the
     * argument, and the typed nickname is used if the user still has none. The merged user is
     * saved, loginSuccess runs and the activity finishes.
     */
    public void saveInfo(String nickName, int sex) {
        HashMap<String, String> map = new ParamBuilder().add("nickname", nickName).add("sex", String.valueOf(sex)).add("oaid", SPHelper.getOaid()).get();
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse user) {
                super.onSuccess(resultCode, user);
                // Requires a stored login user whose runtime type is UserResponse, because it is
                // cast here and dereferenced below.
                UserResponse loginUser = (UserResponse) mUserDM.getLoginUser();
                if (user != null) {
                    LogUtil.d("user.getHeadUrl()1:" + user.getHeadUrl());
                    if (!TextUtils.isEmpty(user.getHeadUrl())) {
                        loginUser.setHeadUrl(user.getHeadUrl());
                    }
                    if (!TextUtils.isEmpty(user.getNickname())) {
                        loginUser.setNickname(user.getNickname());
                    }
                }
                loginUser.setSex(sex);
                // Example: if the server returns an empty nickname and none was stored before, the
                // nickName argument is kept.
                if (TextUtils.isEmpty(loginUser.getNickname())) loginUser.setNickname(nickName);
                mUserDM.saveLoginUser(loginUser, true);
                loginSuccess();
                mActivity.finish();
            }

        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.saveBaseInfo(map)), consumer);
        addDisposable(disposable);
    }
    /**
     * imlogin
     */
    public void initLoginData(){
        // If the returned value is true, sync has already completed, so the same updates also run
        // directly here. The work therefore happens whether sync finishes before or after this
        // call.
        if(mUserDM.isLogin()){
            boolean syncCompleted = LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
                @Override
                public void onEvent(Void aVoid) {
                    updateUnreadMsgCount();
                    NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                }
            });
            if (syncCompleted) {
                updateUnreadMsgCount();
                // 动态更新保存的消息提醒设置
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
            }
        }
    }
    /**
     * Logs into the IM service as the stored user's uid with the given token. Returns early when
     * no user is logged in, and runs the server logout if the stored user is null. On success both
     * retry counters are reset and a LoginChatRoomEvent is posted; a failure passes its code to
     * refreshToken; an exception is only logged.
     */
    private void loginInChatRoom(String token) {
        if (!mUserDM.isLogin()) {
            L.e("用户尚未登录");
            return;
        }
        mUserDM.getLoginUser().getUid();
        User user = UserDM.getInstance().getLoginUser();
        if (user != null) {
            LoginInfo info = new LoginInfo(String.valueOf(user.getUid()), token);
            LogUtil.d("登录im:" + info.getAccount());
            info.getAccount();
            // Unregistering before registering means repeated calls leave a single registration of
            // the same observer instead of stacking copies.
            NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, false);
            NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, true);
            new SDKOptions().authProvider = account1 -> info.getToken();
            // The login is asynchronous; its result arrives in the callback set below.
            AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(info);
            loginRequest.setCallback(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo param) {
                    LogUtil.d("聊天服登录成功!");
                    currentLoginTime = 0;
                    refreshTokenTime = 0;
                    EventBus.getDefault().post(new Event.LoginChatRoomEvent());
                    updateUnreadMsgCount();
                }

                @Override
                public void onFailed(int code) {

                    LogUtil.e("聊天服登录失败: " + code);
                    // The numeric failure code becomes the code argument of refreshToken, which
                    // sends it to UserDM.refreshImToken.
                    refreshToken(code + "", MAX_LOGIN_TIME);
                }

                @Override
                public void onException(Throwable exception) {
                    exception.printStackTrace();
                    LogUtil.e("聊天服登录异常：" + exception.getMessage());

                }
            });
        } else {
            logout();
        }

    }

    /**
     * Common tail of every login path: posts a LoginEvent carrying the stored user, then starts
     * the IM login with the app token. If the teenager flag was set, it also re-enables
     * notifications and push, clears the flag and sends a teenager change event with 0.
     */
    private void loginSuccess() {
        Event.LoginEvent event = new Event.LoginEvent();
        event.user = mUserDM.getLoginUser();
        EventBus.getDefault().post(event);
        loginInChatRoom(BottleApplication.getApp().getToken());
        if (SPHelper.isTeenagerOpen()) {
            updateMultiportPushConfig(true);
            SPHelper.setTeenagerOpen(false);
            Event.sendTeenagerChangeEvent(0);
        }
    }

    /**
     * 配置云信推送
     *
     * @param value true:开启？
     */
    private void updateMultiportPushConfig(boolean value) {
        // The same value drives both the SDK notification toggle and MixPushService. Only when
        // enabling is the chatting account reset to none, so that no session is treated as the one
        // being viewed.
        NIMClient.toggleNotification(value);
        // 同时开启、关闭桌面角标和MIUI、华为推送
        if (value) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
        NIMClient.getService(MixPushService.class).enable(value);
    }

    private void updateUnreadMsgCount() {
    }
    /**
     * Does nothing when no user is stored. If a view is given, it shows the stored user at once;
     * otherwise it starts the IM login. In both cases it then fetches fresh info, saves it and
     * posts an update event with the saved user. A given view is updated again with the server
     * data.
     */
    public void refreshUserInfo(UserView<User> view) {
        User user=mUserDM.getLoginUser();
        if (user == null) return;
        if (view != null) {
            view.updateView(user, true);
        } else {
            loginInChatRoom(BottleApplication.getApp().getToken());
        }
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse data) {
                super.onSuccess(resultCode, data);
                // Saving before posting means listeners read the refreshed user from getLoginUser.
                mUserDM.saveLoginUser(data, true);
                Event.sendUpdateInfoEvent(mUserDM.getLoginUser());
                if (view != null) {
                    view.updateView(data, true);
                }
            }
        };

        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.getInfo()), consumer);
        addDisposable(disposable);
    }

    /**
     * Skipped when logged out. Each call increments refreshTokenTime, and reaching times triggers
     * a local logout with events. A null or empty token in the response, or a request error, shows
     * a toast and runs the server logout.
     */
    public void refreshToken(String code, int times) {
        if (!mUserDM.isLogin()) return;
        if (refreshTokenTime >= times) {
            refreshTokenTime = 0;
            logout(true);
            return;
        }
        refreshTokenTime++;
        BaseConsumer<HttpResponse<ImToken>, ImToken> consumer = new BaseConsumer<HttpResponse<ImToken>, ImToken>(mActivity) {
            @Override
            public void onSuccess(int resultCode, ImToken data) {
                super.onSuccess(resultCode, data);
                if (data == null||TextUtils.isEmpty(data.getImToken())){
                    ToastUtil.show("账号或密码错误，请重新登录!!");
                    logout();
                    return;
                }
                // A new token restarts the re-login counter before the chat login is attempted.
                currentLoginTime = 0;
                LogUtil.d("登陆：获取到newToken");
                // With i = 0, reLoginChatRoom calls loginInChatRoom once and schedules no timer.
                reLoginChatRoom(data.getImToken(), 0);
                SPHelper.saveImToken(data.getImToken());
            }


            @Override
            public void onError(String errMsg) {
                super.onError(errMsg);
                ToastUtil.show("账号或密码错误，请重新登录");
                logout();
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.refreshImToken(code)), consumer);
        addDisposable(disposable);
    }
    /**
     * Passes the stored user's VIP end date to the fragment only while a user is logged in.
     */
    public void initVIPData(VipCenterFragment view){
        if(mUserDM.isLogin()){
            view.initVipData(mUserDM.getLoginUser().getVipEndDate());
        }
    }
    /**
     * Sends only the fields that are given: cityId when positive, nickname when non-empty, and
     * signature when non-null, so an empty signature is still sent. Example: updateInfo(v, 0, "",
     * "") sends only signature. On success the view is updated with null and an UpdateInfoEvent
     * targeted at OwnerFragment is posted; the stored user is not changed here.
     */
    public void updateInfo (UserView<User> view, int cityId, String nickName, String signature) {
        ParamBuilder builder = new ParamBuilder();
        if (cityId > 0) {
            builder.add("cityId", String.valueOf(cityId));
        }
        if (!TextUtils.isEmpty(nickName)) {
            builder.add("nickname", nickName);
        }
        if (signature != null) {
            builder.add("signature", signature);
        }
        HashMap<String, String> map = builder.get();
        BaseConsumer<HttpResponse<UserResponse>, UserResponse> consumer = new BaseConsumer<HttpResponse<UserResponse>, UserResponse>(mActivity) {
            @Override
            public void onSuccess(int resultCode, UserResponse data) {
                super.onSuccess(resultCode, data);
                view.updateView(null, true);
                Event.UpdateInfoEvent event = new Event.UpdateInfoEvent();
                event.target = OwnerFragment.class;
                EventBus.getDefault().post(event);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.updateInfo(map)), consumer);
        addDisposable(disposable);
    }

    /**
     * Uploads the image file at path. On success the returned URL becomes the stored user's head
     * URL, the image view loads it, the user is saved with false, the view is refreshed and an
     * update event is posted. On error the image view receives a null URL and false.
     */
    public void uploadAvatar(UserView<User> view, UploadImgView imgView, String path) {
        File image = new File(path);
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int resultCode, String url) {
                super.onSuccess(resultCode, url);
                // Requires a stored login user, since it is dereferenced without a check.
                mUserDM.getLoginUser().setHeadUrl(url);
                imgView.load(path, url, true);
                mUserDM.saveLoginUser(mUserDM.getLoginUser(), false);
                view.updateView(mUserDM.getLoginUser(), true);
                Event.sendUpdateInfoEvent(mUserDM.getLoginUser());
            }

            @Override
            public void onError(String errMsg) {
                super.onError(errMsg);
                imgView.load(path, null, false);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.uploadAvatar(image)), consumer);
        addDisposable(disposable);
    }

    /**
     * Fetches another user's profile by id and passes it straight to the view.
     */
    public void queryInfo(UserView<Friend> view, long userId) {
        BaseConsumer<HttpResponse<Friend>, Friend> consumer = new BaseConsumer<HttpResponse<Friend>, Friend>(mActivity) {
            @Override
            public void onSuccess(int resultCode, Friend data) {
                super.onSuccess(resultCode, data);
                view.updateView(data, true);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.getInfo(userId)), consumer);
        addDisposable(disposable);
    }

    /**
     * On success, tells the view the user is no longer followed (false), then posts AttentionEvent
     * so other screens can refresh.
     */
    public void unAttention(AttentionView view, long userId) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int resultCode, String data) {
                super.onSuccess(resultCode, data);
                view.updateunAttention(userId, false);
                EventBus.getDefault().post(new Event.AttentionEvent());
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.unAttention(userId)), consumer);
        addDisposable(disposable);
    }

    /**
     * Mirror of unAttention: passes true to updateunAttention, then posts the same AttentionEvent.
     */
    public void attention(AttentionView view, long userId) {
        BaseConsumer<HttpResponse<Friend>, Friend> consumer = new BaseConsumer<HttpResponse<Friend>, Friend>(mActivity) {
            @Override
            public void onSuccess(int resultCode, Friend data) {
                super.onSuccess(resultCode, data);
                view.updateunAttention(userId, true);
                EventBus.getDefault().post(new Event.AttentionEvent());
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.attention(userId)), consumer);
        addDisposable(disposable);
    }

    /**
     * Adds the user to the blacklist, then shows a confirmation and posts AttentionEvent so follow
     * lists can refresh.
     */
    public void addBacklist(BaseView view, long userId) {
        BaseConsumer<HttpResponse<Friend>, Friend> consumer = new BaseConsumer<HttpResponse<Friend>, Friend>(mActivity) {
            @Override
            public void onSuccess(int resultCode, Friend data) {
                super.onSuccess(resultCode, data);
                view.showMsg("已成功添加到黑名单");
                EventBus.getDefault().post(new Event.AttentionEvent());
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.addBacklist(userId)), consumer);
        addDisposable(disposable);
    }

    /**
     * Sends the per-user message sound setting; success does nothing beyond the base consumer
     * handling.
     */
    public void setMessageSound(long userId, boolean sound) {
        BaseConsumer<HttpResponse<Friend>, Friend> consumer = new BaseConsumer<HttpResponse<Friend>, Friend>(mActivity) {
            @Override
            public void onSuccess(int resultCode, Friend data) {
                super.onSuccess(resultCode, data);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.setMessageSound(userId, sound)), consumer);
        addDisposable(disposable);
    }

    /**
     * Sends a report with the loading dialog disabled and no onStart call. Success shows a
     * thank-you message and calls onReportSuccess, and any error calls onReportFail.
     */
    public void report(ReportView view, String code, String id, long beUid, int follow) {
        BaseConsumer<HttpResponse<Friend>, Friend> consumer = new BaseConsumer<HttpResponse<Friend>, Friend>(mActivity) {
            @Override
            public void onSuccess(int resultCode, Friend data) {
                super.onSuccess(resultCode, data);
                view.showMsg("感谢您的举报！");
                view.onReportSuccess();
            }

            @Override
            public void onError(String errMsg) {
                super.onError(errMsg);
                view.onReportFail();
            }

            @Override
            protected boolean isShowLoadingDialog() {
                return false;
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.report(code, id, beUid, follow)), consumer);
        addDisposable(disposable);
    }

    /**
     * Requests a verification code. Result 0 reports the send as successful; 1004 and 1005 both
     * show the image code, and 1005 also toasts the server message.
     */
    public void getCode(CodeView view, int from, String phone, String code) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            protected boolean isSuccessful(int code) {
                return super.isSuccessful(code) || code == 1004 || code == 1005;
            }

            // Overrides the three-argument onSuccess to get the server message, then forwards to
            // the two-argument super method.
            @Override
            public void onSuccess(int resultCode, String msg, String data) {
                super.onSuccess(resultCode, data);
                if (resultCode == 0) {
                    view.onSendSucc();
                } else if (resultCode == 1004 || resultCode == 1005) {
                    view.showImageCode();
                    if (resultCode == 1005) {
                        ToastUtil.show(msg);
                    }
                }
            }

            @Override
            public void onError(String errMsg) {
                super.onError(errMsg);
                view.onSendError();
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.sendCode(from, phone, code)), consumer);
        addDisposable(disposable);
    }


    /**
     * 以给定 token 重新登录聊天服，i 为最大重试次数
     */
    private void reLoginChatRoom(String token, int i) {
        // Logs in at once, then returns if i is 0. Otherwise, after a 3000 ms RxTimer delay, the
        // callback increments currentLoginTime and either clears the timer when the status is
        // already LOGINED or logs in again. It then releases the timer and logs out once the
        // counter exceeds i. Example: i = 2 with a counter of 0 leaves the counter at 1, so no
        // logout happens.
        loginInChatRoom(token);
        if (i == 0) {
            return;
        }
        RxTimer timer = new RxTimer();
        timer.delay(3000, (number) -> {
            LogUtil.d("reLoginChatRoom：尝试登陆次数：" + currentLoginTime + " number:" + number);
            currentLoginTime++;
            if (mUserDM.isLogin()) {
                LogUtil.d("reLoginChatRoom：NIMClient.getStatus():" + NIMClient.getStatus().toString());
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    timer.clear();
                } else {
                    LogUtil.d("reLoginChatRoom：登陆成功");
                    loginInChatRoom(token);
                }
            }
            timer.release();
            if (currentLoginTime > i) {
                logout(true);
            }
        });
    }

    /**
     * Returns an online-status observer for the caller to register. Because the first branch is
     * tested first, a status matching it never reaches the branches below.
     */
    public Observer<StatusCode> getOnLineStatus(BaseView view) {
        LogUtil.d("登陆-注册用户状态监听");
        return new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                LogUtil.d("LOGIN", "登录监听:" + status.toString());
                // The two kick-out states are excluded here so they fall through to the toast
                // branch below instead of triggering a token refresh.
                if (status.wontAutoLogin() && status != StatusCode.KICKOUT && status != StatusCode.KICK_BY_OTHER_CLIENT) {//自动登陆终止
                    if (UserDM.getInstance().isLogin()) {
                        // The app token is passed as the code argument of refreshToken, with
                        // MAX_LOGIN_TIME as the limit.
                        refreshToken(BottleApplication.getApp().getToken(), MAX_LOGIN_TIME);
                    } else {
                        logout(true);
                    }
                } else if (status == StatusCode.NET_BROKEN) { //当前网络连接不可用
                    LogUtil.d("登陆：reLoginChatRoom");
                    refreshToken(BottleApplication.getApp().getToken(), MAX_LOGIN_TIME);
                } else if (status == StatusCode.UNLOGIN) { //未登录/登录失败
                } else if (status == StatusCode.CONNECTING) {
                    LogUtil.d("正在连接服务器");
                } else if (status == StatusCode.LOGINING) { //正在登录
                    LogUtil.d("正在登录中...");
                } else if (status == StatusCode.LOGINED) {
                    LogUtil.d("聊天服正常状态...");
                } else if (status == StatusCode.FORBIDDEN) { //被禁止登录
                    ToastUtil.show("服务器已禁止登录");
                } else if (status == StatusCode.VER_ERROR) { //客户端版本错误
                    ToastUtil.show("客户端版本错误");
                } else if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT) { //当前账号被踢
                    ToastUtil.show("您已被踢下线");
                } else {
                    LogUtil.e("用户连线状态：" + status);
                }
            }
        };
    }

    /**
     * Fetches the account's phone number and passes it to the view with updateObj.
     */
    public void getPhoneNo(ObjectView<AccountNo> view) {
        BaseConsumer<HttpResponse<AccountNo>, AccountNo> consumer = new BaseConsumer<HttpResponse<AccountNo>, AccountNo>(mActivity) {
            @Override
            public void onSuccess(int resultCode, AccountNo data) {
                super.onSuccess(resultCode, data);
                view.updateObj(data, true);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.getPhoneNo()), consumer);
        addDisposable(disposable);
    }

    /**
     * Changes the phone number using the verification code, then hands the returned string to the
     * view.
     */
    public void updatePhoneNo(ObjectView<String> view, String phone, String code) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int resultCode, String data) {
                super.onSuccess(resultCode, data);
                view.updateObj(data, true);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.updatePhoneNo(phone, code)), consumer);
        addDisposable(disposable);
    }

    /**
     * Deletes the account on the server; only on success does the local logout with events run.
     */
    public void accountLogout() {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int resultCode, String data) {
                super.onSuccess(resultCode, data);
                logout(true);
            }
        };
        consumer.onStart();
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mUserDM.accountLogout()), consumer);
        addDisposable(disposable);
    }

    /**
     * Fetches the stored ID-card info and passes both the result code and the data to the view; no
     * onStart call is made.
     */
    public void getIdCardInfo(CommonView<IdCardInfo> view) {
        BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo> consumer = new BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo>(mActivity) {
            @Override
            public void onSuccess(int resultCode, IdCardInfo data) {
                super.onSuccess(resultCode, data);
                view.setDataItem(resultCode, data);
            }

            @Override
            protected void dealWithError(int code, String message) {
                super.dealWithError(code, message);
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(userIdentityAuthDM.getIdCardInfo()), consumer);
        addDisposable(disposable);
    }

    /**
     * Submits a name and ID number. Error code 9200 is passed to the view with null data instead
     * of going through the base error handling; all other errors go to the base.
     */
    public void addIdCard(CommonView<IdCardInfo> view, String name, String idcardNo) {
        BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo> consumer = new BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo>(mActivity) {
            @Override
            public void onSuccess(int resultCode, IdCardInfo data) {
                super.onSuccess(resultCode, data);
                view.setDataItem(resultCode, data);
            }

            @Override
            protected void dealWithError(int code, String message) {
                if (code == 9200) {
                    view.setDataItem(code, null);
                } else {
                    super.dealWithError(code, message);
                }
            }
        };

        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(userIdentityAuthDM.addIdCard(name, idcardNo)), consumer);
        addDisposable(disposable);
    }

    /**
     * Logs the certify id before the base handling runs, so the response data must be non-null;
     * the view then receives the code and data.
     */
    public void createFaceId(CommonView<IdCardInfo> view) {
        BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo> consumer = new BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo>(mActivity) {
            @Override
            public void onSuccess(int resultCode, IdCardInfo data) {
                LogUtil.d("getCertifyId:" + data.getCertifyId());
                super.onSuccess(resultCode, data);
                view.setDataItem(resultCode, data);
            }

            @Override
            protected void dealWithError(int code, String message) {
                super.dealWithError(code, message);
            }
        };

        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(userIdentityAuthDM.createFaceId()), consumer);
        addDisposable(disposable);
    }

    /**
     * Only logs the certify id and runs the base success handling; no view is notified of the
     * result.
     */
    public void verifyFace(CommonView<IdCardInfo> view) {
        BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo> consumer = new BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo>(mActivity) {
            @Override
            public void onSuccess(int resultCode, IdCardInfo data) {
                LogUtil.d("getCertifyId:" + data.getCertifyId());
                super.onSuccess(resultCode, data);
            }

            @Override
            protected void dealWithError(int code, String message) {
                super.dealWithError(code, message);
            }
        };

        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(userIdentityAuthDM.verifyFace()), consumer);
        addDisposable(disposable);
    }


}
