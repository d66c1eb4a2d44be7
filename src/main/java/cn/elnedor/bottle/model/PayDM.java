/*
 * Lists payment types and places VIP or bean purchase orders through signed calls, each order
 * returning PayInfo for the chosen payType and productId.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.PayInfo;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.utils.SPHelper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class PayDM extends BaseDM {


    //  获取支付列表
    public Observable<HttpResponse<List<PayType>>> getPayTypeList() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().payTypeList(signParam);
    }


    // 支付 vip
    public Observable<HttpResponse<PayInfo>> buyVip(int payType, int productId) {
        HashMap<String, String> signParam = getSignParam();
        // Both ids go over as decimal strings; no range is checked here.
        signParam.put("payType", String.valueOf(payType));
        signParam.put("productId", String.valueOf(productId));
        return client.getApi().buyVip(signParam);
    }

    // 支付 鱼豆
    public Observable<HttpResponse<PayInfo>> buyBean(int payType, int productId) {
        HashMap<String, String> signParam = getSignParam();
        signParam.put("payType", String.valueOf(payType));
        signParam.put("productId", String.valueOf(productId));
        // Only the bean order carries oaid, read from SPHelper at call time; buyVip sends no such
        // key.
        signParam.put("oaid", SPHelper.getOaid());
        return client.getApi().buyBean(signParam);
    }


}
