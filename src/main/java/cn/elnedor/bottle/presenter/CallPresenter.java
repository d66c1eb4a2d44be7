/*
 * Fetches and changes the call settings through CallDM and reports results to a CallStatusView or
 * a SimpleCallback. CallDM comes from getInstance, so the call status cached in initData is kept
 * in the object getInstance returns, not in this presenter. Every request is registered for
 * disposal with the base presenter. Only success paths are overridden, so failures get
 * BaseConsumer's default handling and never reach the view or callback.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.CallDM;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.CallParam;
import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.CallStatusView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

public class CallPresenter extends BasePresenter {

    private CallDM mCallDM;

    private UserDM mUserDM;

    public CallPresenter(BaseActivity activity) {
        super(activity);
        mCallDM = CallDM.getInstance();
        mUserDM = UserDM.getInstance();
    }

    public void initData(final CallStatusView view, boolean isReload) {
        // Uses the cached status unless isReload is set or none has been stored yet. A reload
        // always fetches.
        if (mCallDM.hasInitCallStatus() && !isReload) {
            view.initCall(mCallDM.getCallStatus());
            return;
        }
        BaseConsumer<HttpResponse<CallStatus>, CallStatus> consumer =
                new BaseConsumer<HttpResponse<CallStatus>, CallStatus>(mActivity) {
                    @Override
                    public void onSuccess(int code, CallStatus result) {
                        super.onSuccess(code, result);
                        // The view is initialised before the result is cached. A failed fetch
                        // leaves any earlier cached status in place.
                        view.initCall(result);
                        mCallDM.setCallStatus(result);
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mCallDM.getSettingInfo()), consumer));
    }

    public void getCallTypes(final CallStatusView view) {
        BaseConsumer<HttpResponse<ListResponse<CallType>>, ListResponse<CallType>> consumer =
                new BaseConsumer<HttpResponse<ListResponse<CallType>>, ListResponse<CallType>>(mActivity) {
                    @Override
                    public void onSuccess(int code, ListResponse<CallType> result) {
                        super.onSuccess(code, result);
                        // Passes only the list part of the response to the view.
                        view.initCallTypes(result.getList());
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mCallDM.getSettingList()), consumer));
    }

    public void saveSetting(final int id, final SimpleCallback<Integer> callback) {
        BaseConsumer<HttpResponse<String>, String> consumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {
                    @Override
                    public void onSuccess(int code, String result) {
                        super.onSuccess(code, result);
                        // The callback receives the id that was sent, not the server's response.
                        callback.onResult(true, id);
                    }
                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mCallDM.saveSetting(id)), consumer));
    }


    public void setStatus(final int status, final SimpleCallback<String> callback) {
        BaseConsumer<HttpResponse<String>, String> consumer =
                new BaseConsumer<HttpResponse<String>, String>(mActivity) {
                    @Override
                    public void onSuccess(int code, String result) {
                        super.onSuccess(code, result);
                        // Here the server's result string is passed on.
                        callback.onResult(true, result);
                    }

                };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mCallDM.setStatus(status)), consumer));
    }

    public void showPrice(long nid, final SimpleCallback<CallParam> callback) {
        BaseConsumer<HttpResponse<CallParam>, CallParam> consumer =
                new BaseConsumer<HttpResponse<CallParam>, CallParam>(mActivity) {
                    @Override
                    public void onSuccess(int code, CallParam result) {
                        super.onSuccess(code, result);
                        callback.onResult(true, result);
                    }
                };
        // Requests the price for nid and hands the returned CallParam to the callback.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mCallDM.getPrice(nid)), consumer));
    }

    public void call() {
        // Delegates to UIJumper.openPage with a null second argument; no request is made.
        UIJumper.openPage(mActivity, null);
    }
}
