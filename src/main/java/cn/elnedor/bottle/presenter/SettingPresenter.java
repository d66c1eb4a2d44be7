/*
 * Checks for an app update through AppDM and shows the returned Version in the view's update
 * dialog. No request is made when no user is logged in.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.AppDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.CheckVersionView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

public class SettingPresenter extends BasePresenter {
    private AppDM mAppDM;
    public SettingPresenter(BaseActivity activity) {
        super(activity);
        mAppDM = new AppDM();

    }

    /**
     * When showToast is false, a failure is only logged. When it is true, the failure also goes
     * through BaseConsumer.onError. When logged out, the method returns without calling view.
     */
    public void checkVersion(final CheckVersionView view, final boolean showToast) {
        if(!UserDM.getInstance().isLogin()) {
            return;
        }
        BaseConsumer<HttpResponse<Version>, Version> consumer = new BaseConsumer<HttpResponse<Version>, Version>(mActivity) {
            @Override
            public void onSuccess(int code, Version version) {
                super.onSuccess(code, version);
                view.showUpdateDialog(version);
            }

            @Override
            public void onError(String s) {
                L.d(s);
                if(showToast) {
                    super.onError(s);
                }
            }
        };
        Flowable<HttpResponse<Version>> flowable = RxHelper.io2main(mAppDM.check(mActivity));
        Disposable disposable = RxHelper.createDisposable(flowable, consumer);
        addDisposable(disposable);
    }

}
