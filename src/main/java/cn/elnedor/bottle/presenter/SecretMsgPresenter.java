/*
 * Backs the private-message screens with one SecretMsgDM: the unread count, the paged list of
 * conversation partners, sending and removing messages, and the message history with one user.
 * Each request builds a BaseConsumer, subscribes it to the model's observable through
 * RxHelper.io2main, and registers the Disposable with addDisposable. getUsers keeps its paging in
 * the model, which isFirstPage and isLoadAll read back. getSecretMsgs instead takes its page
 * number from the caller and keeps no state here.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.SecretMsgDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.SecretMsg;
import cn.elnedor.bottle.model.bean.SecretMsgCount;
import cn.elnedor.bottle.model.bean.SecretMsgTip;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

public class SecretMsgPresenter extends BasePresenter{

    private SecretMsgDM mMsgDM;

    public SecretMsgPresenter(BaseActivity activity) {
        super(activity);
        mMsgDM = new SecretMsgDM();
    }

    /**
     * Stores the server's unread count on the UserDM singleton first and then broadcasts it
     * through Event, so listeners that read UserDM on the event see the new value.
     */
    public void getUnreadCount(){
        BaseConsumer<HttpResponse<SecretMsgCount>, SecretMsgCount> consumer = new BaseConsumer<HttpResponse<SecretMsgCount>, SecretMsgCount>(mActivity) {
            @Override
            public void onSuccess(int code, SecretMsgCount response) {
                super.onSuccess(code, response);
                UserDM.getInstance().setUnReadMsgCount(response.getSecretMsgCount());
                Event.notifySecretMsgUnReadCount(response.getSecretMsgCount());
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.getUnreadSecretMsgCount()), consumer));
    }

    /**
     * With reset true, the model's page state is rewound before the request is created.
     */
    public void getUsers(final PageView<User> view, boolean reset){
        if (reset){
            mMsgDM.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<User>>, ListResponse<User>> consumer = new BaseConsumer<HttpResponse<ListResponse<User>>, ListResponse<User>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<User> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    mMsgDM.setCurrentPage(response.getPageNumber());
                    mMsgDM.setTotalPage(response.getTotalPage());
                    // The empty check and the first-page check are independent here: an empty
                    // first page both shows the empty state and clears the view before loadSuccess
                    // runs with the returned list.
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    }
                    if (mMsgDM.isFirstPage()){
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    // Advances past the shown page only when it had items and was not the last.
                    // Example: page 1 of 3 with items sets current page 2, while page 3 of 3 stays
                    // at 3.
                    if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                        mMsgDM.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.getSecretMsgUsers()), consumer));
    }

    public boolean isFirstPage(){
        return mMsgDM.isFirstPage();
    }

    public boolean isLoadAll(){
        return mMsgDM.isLoadComplete();
    }

    /**
     * Opens the one-to-one chat for uId through UIJumper with the current activity, and no request
     * is made.
     */
    public void start2Chat(long uId,String name){
        UIJumper.openSecretMsg(mActivity,uId,name);
    }

    /**
     * Fetches the tip data the send screen shows for userId and passes it to the view with true.
     */
    public void getSendVdata(final ObjectView<SecretMsgTip> view,long userId){
        BaseConsumer<HttpResponse<SecretMsgTip>,SecretMsgTip> consumer= new BaseConsumer<HttpResponse<SecretMsgTip>, SecretMsgTip>(mActivity){
            @Override
            public void onSuccess(int code, SecretMsgTip secretMsgTip) {
                super.onSuccess(code, secretMsgTip);
                view.updateObj(secretMsgTip,true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.getSendVdata(userId)),consumer));
    }

    /**
     * Sends content to userId, and the string the server returns is passed to the view unchanged.
     */
    public void sendMsg(final ObjectView<String> view,long userId,String content){
        BaseConsumer<HttpResponse<String>,String> consumer =  new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String answerId) {
                super.onSuccess(code, answerId);
                view.updateObj(answerId,true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.sendSecretMsg(userId,content)),consumer));
    }

    public void removeUser(final ObjectView<String> view,long userId) {
        BaseConsumer<HttpResponse<String>,String> consumer =  new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.updateObj(message,true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.removeSecretMsg(userId)),consumer));
    }

    /**
     * The page number comes from the caller and is sent as is; only page 1 clears the view, so
     * later pages append. There is no onError override, so on failure the view receives no
     * loadFail.
     */
    public void getSecretMsgs(final PageView<SecretMsg> view,long uid,int currentPage) {
        BaseConsumer<HttpResponse<ListResponse<SecretMsg>>, ListResponse<SecretMsg>> consumer = new BaseConsumer<HttpResponse<ListResponse<SecretMsg>>, ListResponse<SecretMsg>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<SecretMsg> response) {
                super.onSuccess(code, response);
                // A null response is a load failure, as in getUsers; otherwise the list goes to
                // the view unchanged.
                if (response == null) {
                    view.loadFail();
                    return;
                }
                if (currentPage == 1) view.clear();
                view.loadSuccess(response.getList());
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mMsgDM.getSecretMsgs(uid,currentPage)), consumer));
    }
}
