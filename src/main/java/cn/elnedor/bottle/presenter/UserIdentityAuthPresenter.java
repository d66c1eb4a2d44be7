/*
 * Reads and submits identity card details through UserIdentityAuthDM, which this presenter creates
 * for itself. getIdCardInfo passes both the response code and the IdCardInfo to the view, so the
 * view can branch on the code. addIdCard tells the view nothing on success. The view hears only
 * about error code 9200, and every other error goes to the BaseConsumer default handling.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.UserIdentityAuthDM;
import cn.elnedor.bottle.model.bean.IdCardInfo;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.CommonView;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class UserIdentityAuthPresenter extends BasePresenter {
    private UserIdentityAuthDM userIdentityAuthDM = new UserIdentityAuthDM();

    public UserIdentityAuthPresenter(BaseActivity activity) {
        super(activity);
    }


    /**
     * On success the view gets setDataItem(code, info). Errors take the base handling, because the
     * dealWithError override only calls super.
     */
    public void getIdCardInfo(final CommonView<IdCardInfo> view){
        BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo> baseConsumer =
                new BaseConsumer<HttpResponse<IdCardInfo>, IdCardInfo>(mActivity) {
            @Override
            public void onSuccess(int code, IdCardInfo idCardInfo) {
                super.onSuccess(code, idCardInfo);
                view.setDataItem(code,idCardInfo);
            }

            @Override
            protected void dealWithError(int code, String msg) {
                super.dealWithError(code, msg);
            }
        };
        Flowable<HttpResponse<IdCardInfo>> flowable = RxHelper.io2main(userIdentityAuthDM.getIdCardInfo());
        Disposable disposable = RxHelper.createDisposable(flowable, baseConsumer);
        addDisposable(disposable);
    }

    /**
     * idNum and name are sent as given; this method does not check them.
     */
    public void addIdCard(final CommonView<String> view, String idNum, String name){
        BaseConsumer<HttpResponse<String>, String> baseConsumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {
                    @Override
                    public void onSuccess(int code, String msg) {
                        super.onSuccess(code, msg);
                    }

                    // 9200 is passed on to the view instead of the default error handling
                    @Override
                    protected void dealWithError(int code, String msg) {
                        if(code == 9200){
                            view.setDataItem(code,msg);
                        }else {
                            super.dealWithError(code, msg);
                        }
                    }
                };
        Flowable<HttpResponse<String>> flowable = RxHelper.io2main(userIdentityAuthDM.addIdCard(idNum,name));
        Disposable disposable = RxHelper.createDisposable(flowable, baseConsumer);
        addDisposable(disposable);
    }

    /**
     * Delegates to BasePresenter.release and adds no cleanup of its own.
     */
    @Override
    public void release() {
        super.release();
    }
}
