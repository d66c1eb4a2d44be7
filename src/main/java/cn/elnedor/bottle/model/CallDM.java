/*
 * Holds voice-call state for the whole app and sends the call-setting requests. The holder class
 * creates one instance the first time getInstance runs, so every caller shares the cached
 * CallStatus and token. setCallStatus fills the status, hasInitCallStatus reports whether it is
 * set, and cleanData clears both fields. None of the request methods read or change that state.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.CallParam;
import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CallDM extends BaseDM {

    private CallStatus mCallStatus;

    /**
     * Separate from the login token that getSignParam reads. Only setToken, getToken and cleanData
     * touch it.
     */
    private String mToken;

    private CallDM() {
    }

    public static CallDM getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        /**
         * Class initialization assigns this once, when getInstance first touches SingletonHolder.
         */
        private static CallDM INSTANCE = new CallDM();
    }

    public void setCallStatus(CallStatus callStatus) {
        this.mCallStatus = callStatus;
    }

    public CallStatus getCallStatus() {
        return this.mCallStatus;
    }

    public void cleanData(){
        this.mToken = null;
        this.mCallStatus = null;
    }

    /**
     * False after cleanData until setCallStatus is called again with a non-null value.
     */
    public boolean hasInitCallStatus(){
        return this.mCallStatus != null;
    }

    public Observable<HttpResponse<CallStatus>> getSettingInfo() {

        HashMap<String, String> map = getSignParam();
        return client.getApi().getSettingInfo(map);
    }

    public Observable<HttpResponse<ListResponse<CallType>>> getSettingList() {

        HashMap<String, String> map = getSignParam();
        return client.getApi().getSettingList(map);
    }

    /**
     * The setting id is sent under the key voiceCallSettingId.
     */
    public Observable<HttpResponse<String>> saveSetting(int settingId){
        Map<String, String> map = getSignParam();
        map.put("voiceCallSettingId",String.valueOf(settingId));
        return client.getApi().saveSetting(map);
    }

    public Observable<HttpResponse<String>> setStatus(int status){
        Map<String, String> map = getSignParam();
        map.put("status", String.valueOf(status));
        return client.getApi().setStatus(map);
    }

    public Observable<HttpResponse<CallParam>> getPrice(long targetUid){

        Map<String, String> map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));

        return client.getApi().getPrice(map);
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

}
