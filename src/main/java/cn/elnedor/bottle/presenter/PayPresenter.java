/*
 * Starts payments. It fetches the available pay types, asks the server for order info for a VIP or
 * bean purchase, and hands that info to a payment route. Pay type 2 sends the order string to the
 * Alipay SDK. Any other type opens the returned scheme URL in a browser. The Alipay call blocks,
 * so it runs on a new thread and posts its result map to a Handler, which shows a success or
 * failure toast.
 */
package cn.elnedor.bottle.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.PayDM;
import cn.elnedor.bottle.model.bean.PayInfo;
import cn.elnedor.bottle.model.bean.PayResult;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.PayView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import com.alipay.sdk.app.PayTask;

import java.util.List;
import java.util.Map;

public class PayPresenter extends BasePresenter {
    private static final int SDK_PAY_FLAG = 1;
    private PayDM mDm;
    public PayPresenter(BaseActivity activity) {
        super(activity);
        mDm = new PayDM();
    }

    /**
     * Loads the pay-type list and passes it to the view unchanged. Unlike pay and buy, it does not
     * call onStart before subscribing.
     */
    public void intiPayType(final PayView view){
        BaseConsumer<HttpResponse<List<PayType>>,List<PayType>> consumer = new BaseConsumer<HttpResponse<List<PayType>>, List<PayType>>(mActivity){
            @Override
            public void onSuccess(int code, List<PayType> data) {
                super.onSuccess(code, data);
                view.initPayTypes(data);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getPayTypeList()),consumer));
    }

    /**
     * Requests a VIP order for the pay type and id. payType is final because the anonymous
     * consumer reads it later, when the response arrives, to choose the payment route.
     */
    public void pay(final int payType, int id) {
        BaseConsumer<HttpResponse<PayInfo>,PayInfo> consumer = new BaseConsumer<HttpResponse<PayInfo>, PayInfo>(mActivity){

            @Override
            public void onSuccess(int code, PayInfo payInfo) {
                super.onSuccess(code, payInfo);
                LogUtil.d("payInfo.getSchemeUrl():"+payInfo.getSchemeUrl());
                if(payType == 2){
                    payByAli(payInfo.getOrderinfo());
                }else {
                    payByWx(payInfo);
                }
            }
        };
        // Called by hand before subscribing, so BaseConsumer's start handling runs before the
        // request is issued.
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.buyVip(payType,id)),consumer));
    }

    /**
     * Same flow as pay, except the order comes from buyBean instead of buyVip, and the scheme URL
     * is logged before super.onSuccess.
     */
    public void buy(final int payType, int id){
        LogUtil.d("payInfo.getSchemeUrl-buy");
        BaseConsumer<HttpResponse<PayInfo>,PayInfo> consumer = new BaseConsumer<HttpResponse<PayInfo>, PayInfo>(mActivity){

            @Override
            public void onSuccess(int code, PayInfo payInfo) {
                LogUtil.d("payInfo.getSchemeUrl():"+payInfo.getSchemeUrl());
                super.onSuccess(code, payInfo);
                if(payType == 2){
                    payByAli(payInfo.getOrderinfo());
                }else {
                    payByWx(payInfo);
                }
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.buyBean(payType,id)),consumer));
    }

    /**
     * 微信支付
     * @param payInfo
     */
    public void payByWx(PayInfo payInfo){
        // A null or empty scheme URL leaves the payment unstarted and gives the user no message.
        if(!TextUtils.isEmpty(payInfo.getSchemeUrl())){
            UIJumper.openBrowser(mActivity,payInfo.getSchemeUrl());
        }
    }

    /**
     * 支付宝支付调用处
     * @param payinfo
     */
    public void payByAli(final String payinfo) {
        L.d("payinfo="+payinfo);
        //支付回调
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is the map that payV2 returned. This handler only receives the one
                // message sent below, so msg.what is not checked.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtil.show("支付成功");

                } else {
                    ToastUtil.show("支付失败");
                }
            }
        };
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow finishes, which is why it runs on a separate
                // thread. The true argument asks the SDK to show its own loading view.
                PayTask payTask = new PayTask(mActivity);
                L.d("paysdk version = " + payTask.getVersion());
                Map<String, String> result = payTask.payV2(payinfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
