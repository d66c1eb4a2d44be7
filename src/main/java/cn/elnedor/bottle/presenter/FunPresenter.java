/*
 * Handles a user's public profile: fetching user details and friend-application details, uploading
 * an avatar, changing the nickname, sending a friend request and answering an application. Each
 * method builds a BaseConsumer whose success handler pushes the outcome into the passed view. It
 * then subscribes a FunDM request through RxHelper.io2main and keeps the subscription with
 * addDisposable.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.FunDM;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.view.BaseActivity;

import java.io.File;

public class FunPresenter extends BasePresenter {

    private FunDM mFunDM = new FunDM();

    public FunPresenter(BaseActivity base) {
        super(base);
    }

    public void getUserInfo(final UserView<User> userView, long uid) {
        BaseConsumer<HttpResponse<User>, User> consumer = new BaseConsumer<HttpResponse<User>, User>(mActivity) {
            @Override
            public void onSuccess(int code, User result) {
                super.onSuccess(code, result);
                userView.updateView(result, true);
            }
        };
        // onStart is called by hand before subscribing. getUserInfo, uploadAvatar and updateInfo
        // do this, while addFriend, getApplyInfo and answerApply do not.
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.getArticleUserInfo(uid)), consumer));
    }

    public void uploadAvatar(final UploadImgView uploadImgView, final String filePath) {
        // The File is built from the path with no check here. The same path is echoed back to the
        // view on both success and error.
        File file = new File(filePath);
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The server's string comes back together with the local path and true. On error
                // the view gets null and false.
                uploadImgView.load(filePath, result,true);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                uploadImgView.load(filePath, null,false);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.uploadFunHeadImg(file)), consumer));
    }

    public void updateInfo(final UserView<User> userView, final String content) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The new nickname is broadcast from the submitted content, not from the server
                // result. The view then gets a null user with true, so it must accept null.
                Event.notifyFunNameChange(content);
                userView.updateView(null, true);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.updateFunNickname(content)), consumer));
    }

    public void addFriend(final ObjectView<String> objectView, long uid) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result, String msg) {
                super.onSuccess(code, result, msg);
                // This three-argument onSuccess also receives msg. The flag is true only for code
                // 6001, so both success codes are delivered but can be told apart.
                objectView.updateObj(result, code == 6001);
            }

            @Override
            protected boolean isSuccessful(int code) {
                return super.isSuccessful(code) || code == 6001;
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.addFriend(uid)), consumer));
    }

    public void getApplyInfo(final UserView<User> userView, long id) {
        BaseConsumer<HttpResponse<User>, User> consumer = new BaseConsumer<HttpResponse<User>, User>(mActivity) {
            @Override
            public void onSuccess(int code, User result) {
                super.onSuccess(code, result);
                userView.updateView(result, true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.getApplyDetail(id)), consumer));
    }

    public void answerApply(final ObjectView<String> objectView, long id, final int status) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The view gets back, as a string, the status it sent rather than the server
                // result.
                objectView.updateObj(String.valueOf(status), true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mFunDM.checkApply(id, status)), consumer));
    }
}
