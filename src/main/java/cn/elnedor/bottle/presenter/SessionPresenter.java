/*
 * Drives the chat screens. It waits for login data sync on entry, loads the recent-contact list
 * from the NIM message service, and makes server calls that check whether chatting is allowed and
 * send text, dice and image messages. Each server call follows one pattern: a BaseConsumer
 * subclass holds the reaction for that call, RxHelper.io2main wraps the UserDM request,
 * RxHelper.createDisposable subscribes the consumer, and addDisposable hands the subscription to
 * the BasePresenter. Results reach the caller only through the view passed in, never through
 * return values.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ChatMessageStatus;
import cn.elnedor.bottle.model.bean.ChatStatus;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ChatMessageView;
import cn.elnedor.bottle.ui.base.ChatView;
import cn.elnedor.bottle.ui.base.RecentContactsView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.message.FriendsFragment;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import com.netease.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.netease.nim.uikit.bottle.config.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class SessionPresenter extends BasePresenter{

    /**
     * UserDM singleton that builds every server request made by this presenter.
     */
    private UserDM mUserDM = UserDM.getInstance();
    public SessionPresenter(BaseActivity activity) {
        super(activity);

    }

    /**
     * The return value says whether the login data sync has already finished. If it has, the
     * status bar config is applied at once. Otherwise the loading dialog shows until the observer
     * gets the sync event, which applies the config and hides the dialog.
     */
    public void syncData() {
        boolean syncCompleted = LoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void aVoid) {
                // This callback runs only in the not-yet-synced case, after showLoadingDialog
                // below, so the dialog it hides is the one opened there.
                NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
                SessionPresenter.this.mActivity.hideLoadingDialog();
            }
        });
        L.d("sync completed = " + syncCompleted);
        if(!syncCompleted) {
            mActivity.showLoadingDialog();
        } else {
            NIMClient.updateStatusBarNotificationConfig(UserPreferences.getStatusConfig());
        }
    }


    /**
     * When logged in, this asks the NIM message service for recent sessions and passes the list to
     * the view with true whatever the result code, so a null list can arrive flagged true. When
     * logged out, the view gets null and false at once and no query is made. A null view is
     * tolerated in both branches.
     */
    public void queryRecentContacts(final RecentContactsView view) {
        if (checkLogin()) {
            NIMSDK.getMsgService().queryRecentContacts()
                    .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                        @Override
                        public void onResult(int code, List<RecentContact> recents, Throwable e) {
                            // recents参数即为最近联系人列表（最近会话列表）
                            L.d("查询结果："+code + ",size=" + (recents!=null?recents.size():0));

                            if (view!=null) {
                                view.updateData(recents, true);
                            }

                        }
                    });
        } else {
            if (view!=null) {
                view.updateData(null, false);
            }
        }

    }

    public void showMyFriends() {
        if(checkLogin()) {
            UIJumper.openPage(mActivity, FriendsFragment.class.getName());
        }
    }


    /**
     * Asks the server through UserDM.isAllowChat whether chatting with userId is allowed, and
     * hands the returned ChatStatus to view on success.
     */
    public void getChatStatus(final ChatView view, long userId) {
        BaseConsumer<HttpResponse<ChatStatus>, ChatStatus> consumer = new BaseConsumer<HttpResponse<ChatStatus>, ChatStatus>(mActivity) {
            @Override
            public void onSuccess(int code, ChatStatus chatStatus) {
                super.onSuccess(code, chatStatus);
                view.updateChatStatus(chatStatus);
            }
        };
        Flowable<HttpResponse<ChatStatus>> flowable = RxHelper.io2main(mUserDM.isAllowChat(userId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

    /**
     * The server sends the text. On success, the content it returns overwrites the content of
     * message before view gets it, so the view shows the server's version of the text rather than
     * what was typed.
     */
    public void sendTextMsg(final ChatMessageView view, long userId, final IMMessage message) {
        BaseConsumer<HttpResponse<ChatMessageStatus>, ChatMessageStatus> consumer = new BaseConsumer<HttpResponse<ChatMessageStatus>, ChatMessageStatus>(mActivity) {
            @Override
            public void onSuccess(int code, ChatMessageStatus chatMessageStatus) {
                super.onSuccess(code, chatMessageStatus);
                message.setContent(chatMessageStatus.getContent());
                view.updateChatMessageStatus(message);
            }
        };
        Flowable<HttpResponse<ChatMessageStatus>> flowable = RxHelper.io2main(mUserDM.sendTextMsg(userId, message.getContent()));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }


    /**
     * On success only the base consumer's handling runs; no view is told of the result.
     */
    public void sendDiceMsg(long userId) {
        BaseConsumer<HttpResponse<ChatMessageStatus>, ChatMessageStatus> consumer = new BaseConsumer<HttpResponse<ChatMessageStatus>, ChatMessageStatus>(mActivity) {
            @Override
            public void onSuccess(int code, ChatMessageStatus chatMessageStatus) {
                super.onSuccess(code, chatMessageStatus);
            }
        };
        Flowable<HttpResponse<ChatMessageStatus>> flowable = RxHelper.io2main(mUserDM.sendDiceMsg(userId));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }


    /**
     * Uploads the file at imgPath as a picture message. Code 7001 counts as success through
     * isSuccessful, and only that code makes onSuccess call imgView.load(imgPath, imgUrl, true); a
     * success under any other code leaves the view untouched.
     */
    public void sendImage(final UploadImgView imgView, long userId, final String imgPath) {
        File imgFile = new File(imgPath);
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String imgUrl) {
                super.onSuccess(code, imgUrl);
                if(code == 7001) {
                    imgView.load(imgPath, imgUrl, true);
                }
            }

            // 7001 is also treated as a successful upload
            @Override
            protected boolean isSuccessful(int code) {
                return super.isSuccessful(code) || code == 7001;
            }

            // Replaces the base error handling: super is not called. The error text goes to
            // imgView in the place of the path, with a null URL and false.
            @Override
            public void onError(String s) {
                imgView.load(s, null, false);
            }
        };

        Flowable<HttpResponse<String>> flowable = RxHelper.io2main(mUserDM.sendPicMsg(userId, imgFile));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }
}
