/*
 * Sends identity verification requests for the signed-in user through the API client, each built
 * from getSignParam(). One shared instance is reached through getInstance() and is created on
 * first use by the holder class.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.IdCardInfo;

import io.reactivex.Observable;

import java.util.HashMap;

public class UserIdentityAuthDM extends BaseDM {

    /**
     * The JVM initialises this holder only when getInstance() first reads INSTANCE, and class
     * initialisation runs once, so no explicit locking is needed.
     */
    private static class SingletonHolder {
        private static UserIdentityAuthDM INSTANCE = new UserIdentityAuthDM();
    }

    public static UserIdentityAuthDM getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public Observable<HttpResponse<IdCardInfo>> verifyFace() {
        HashMap map = getSignParam();
        return client.getApi().verifyFace(map);
    }

    public Observable<HttpResponse<IdCardInfo>> createFaceId() {
        HashMap map = getSignParam();
        return client.getApi().createFaceId(map);
    }

    /**
     * The name and number are sent under the keys cartName and cartNo.
     */
    public Observable<HttpResponse<String>> addIdCard(String cardName, String cardNo) {
        HashMap map = getSignParam();
        map.put("cartName", cardName);
        map.put("cartNo", cardNo);
        return client.getApi().idCard(map);
    }

    public Observable<HttpResponse<IdCardInfo>> getIdCardInfo() {
        HashMap map = getSignParam();
        return client.getApi().getIdCardInfo(map);
    }
}
