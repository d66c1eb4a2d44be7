/*
 * Holds the signed-in user's state for the whole app in one lazily created instance and builds the
 * account, profile, social and chat requests sent through the API client. The user, wallet and
 * unread count live in fields here, and the user object and token are also stored through SPHelper
 * so initLoginUser() or getLoginUser() can restore them after a restart. The login calls build
 * their own unsigned maps and clear isAutoLogin, and saveLoginUser() records a user and token.
 * Most other methods add a few fields to getSignParam() and return the client's Observable.
 */
package cn.elnedor.bottle.model;

import android.text.TextUtils;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.Config;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.AccountNo;
import cn.elnedor.bottle.model.bean.ChatMessageStatus;
import cn.elnedor.bottle.model.bean.ChatStatus;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.ImToken;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.model.response.UserResponse;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * kefu.uid=10000;
 */
public class UserDM extends BaseDM {

    /**
     * Public and non-final, so the value can be reassigned at run time; isKefu reads whatever
     * value is current.
     */
    public static String sysKeFuUid = "10000";

    public static String sysKF2Uid = "10001";

    /**
     * Matches either of the two fixed uids; equals is called on the constants, so a null uid gives
     * false and not an exception.
     */
    public static boolean isKefu(String uid){
        return sysKeFuUid.equals(uid) || sysKF2Uid.equals(uid);
    }


    private boolean isAutoLogin = true; //第一次登陆时该值为true
    /**
     * Holds the last result of isLogin(), which recomputes it on every call; clearUserData()
     * resets it.
     */
    private boolean isLogin;

    private Wallet mWallet;
    private User loginUser;
    private int mUnReadMsgCount;

    private UserDM(){}

    /**
     * The holder class is initialised only when getInstance() first reads INSTANCE, so the single
     * instance is created once, on first use.
     */
    private static class SingletonHolder{
        private static UserDM INSTANCE = new UserDM();
    }

    public  static UserDM getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * Signed in means a non-empty token on the application object and a non-null user from
     * getLoginUser(), which may reload the user from storage as a side effect.
     */
    public boolean isLogin() {
        isLogin = !TextUtils.isEmpty(BottleApplication.getApp().getToken()) && getLoginUser() != null;
        return isLogin;
    }



    public boolean isAutoLogin() {
        return isAutoLogin;
    }


    /**
     * After this call isAutoLogin() returns false; the map holds only the code and a fixed ver,
     * with no signed fields.
     */
    public Observable<HttpResponse<UserResponse>> login(String code) {
        isAutoLogin = false;
        HashMap map = new HashMap();
        map.put("code", code);
        map.put("ver", "1.18.2");
        return client.getApi().wxLogin(map);
    }


    /**
     * oneClick is sent as "1" or "0" under isOneClick.
     */
    public Observable<HttpResponse<UserResponse>> login(String phoneNum, String password, boolean oneClick) {
        isAutoLogin = false;
        HashMap map = new HashMap();
        map.put("phoneNo",phoneNum);
        map.put("password", password);
        map.put("isOneClick", oneClick?"1":"0");
        map.put("ver", "1.18.2");
        return client.getApi().loginByNum(map);
    }

    public Observable<HttpResponse<UserResponse>> binding(String phoneNo, String password) {
        HashMap map = getSignParam();
        map.put("phoneNo",phoneNo);
        map.put("password", password);
        return client.getApi().phoneBinding(map);
    }

    /**
     * The caller's map is changed in place: fromChannel is added, then the signed fields are
     * copied in with putAll, so a caller key with the same name as a signed field is overwritten.
     */
    public Observable<HttpResponse<UserResponse>> saveBaseInfo(Map<String, String> map){
        map.put("fromChannel","hw");
        map.putAll(getSignParam());
        return client.getApi().saveBaseInfo(map);
    }

    /**
     * Same in-place merge as saveBaseInfo, without the fromChannel field.
     */
    public Observable<HttpResponse<UserResponse>> updateInfo(Map<String, String> map){
        map.putAll(getSignParam());
        return client.getApi().updateInfo(map);
    }

    public Observable<HttpResponse<UserResponse>> getInfo(){
        HashMap map = getSignParam();
        return client.getApi().getMyInfo(map);
    }

    public Observable<HttpResponse<ImToken>> refreshImToken(String targetId) {
        HashMap map = getSignParam();
        map.put("code", targetId);
        return client.getApi().refreshImToken(map);
    }


    /**
     * The raw Map type forces the String casts; the signed fields go as separate text parts, with
     * the file under "filedata".
     */
    public Observable<HttpResponse<String>> uploadAvatar(File file) {
        Map map = getSignParam();
        RequestBody appid = client.prepareStringPart((String) map.get("appid"));
        RequestBody sign = client.prepareStringPart((String) map.get("sign"));
        RequestBody timestamp = client.prepareStringPart((String) map.get("timestamp"));
        RequestBody token = client.prepareStringPart((String) map.get("token"));
        RequestBody ver = client.prepareStringPart((String) map.get("ver"));
        MultipartBody.Part fileData = client.prepareFilePart("filedata", file);
        return client.getApi().uploadHeadImg(appid,sign,timestamp,token,ver,fileData);
    }


    /**
     * Resets the in-memory fields, deletes the stored user and token, then clears the application
     * token, so isLogin() returns false afterwards; isAutoLogin is left unchanged.
     */
    public void clearUserData() {
        isLogin = false;
        mWallet = null;
        loginUser = null;
        mUnReadMsgCount = 0;
        SPHelper.remove(Config.SPUSER);
        SPHelper.remove(Config.SPTOKEN);
        BottleApplication.getApp().setToken(null);
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
       this.mUnReadMsgCount = unReadMsgCount;
    }

    public int getUnReadMsgCount(){
        return this.mUnReadMsgCount;
    }

    public void saveLoginUserWallet(Wallet wallet){
        this.mWallet = wallet;
    }

    public Wallet getLoginUserWallet(){
        return  mWallet;
    }


    /**
     * loginUser and the application token are updated on every call; native_v controls only
     * storage. With native_v true, a non-null user is written and its non-empty token saved, while
     * a null user deletes both stored entries; with native_v false, storage is not touched.
     */
    public void saveLoginUser(User user, boolean native_v){
        loginUser = user;
        if(user != null && !TextUtils.isEmpty(user.getToken())){
            BottleApplication.getApp().setToken(user.getToken());
        }else{
            // A missing token becomes an empty string, which isLogin() treats the same as no
            // token.
            BottleApplication.getApp().setToken("");
        }

        if(null != user && native_v){
            LogUtil.d("save "+user.getNickname()+" info:"+user.getNickname());
            SPHelper.saveObject(Config.SPUSER,loginUser);
            if(null != user && !TextUtils.isEmpty(user.getToken())){
                saveToken(user.getToken());
            }
        }else if(native_v){
            SPHelper.remove(Config.SPTOKEN);
            SPHelper.remove(Config.SPUSER);
        }
    }

    /**
     * The token's bytes go through bytes2HexString before being stored; initLoginUser() reverses
     * this with string2Bytes.
     */
    private void saveToken(String token){
        if(!TextUtils.isEmpty(token)){
            BottleApplication.getApp().setToken(token);
            SPHelper.set(Config.SPTOKEN,SPHelper.bytes2HexString(token.getBytes()));
        }
    }


    /**
     * Reloads from storage when no user is held or its uid is 0, so a held user with uid 0 is
     * replaced by the stored one; if nothing is stored, the current value, possibly null, is
     * returned.
     */
    public User getLoginUser(){
        if(null == loginUser || 0 == loginUser.getUid()){
            User user = (User) SPHelper.getObject(Config.SPUSER);
            if (null != user) {
                loginUser = user;
                LogUtil.d("getLoginUser :" + loginUser.getNickname());
            }
        }
        return loginUser;
    }



    /**
     * Both a stored token and a stored user must be present; otherwise loginUser and the
     * application token are left unchanged. The token is turned back from its stored form before
     * it is set on the application.
     */
    public void initLoginUser() {
        String tokenHex = SPHelper.get(Config.SPTOKEN,"");
        if(!TextUtils.isEmpty(tokenHex)){
            String token = new String(SPHelper.string2Bytes(tokenHex));
            if(!TextUtils.isEmpty(token)){
                User user = (User)SPHelper.getObject(Config.SPUSER);
                if(null != user){
                    loginUser = user;
                    BottleApplication.getApp().setToken(token);
                    LogUtil.d("login user :" + loginUser.getNickname());
                }
            }else{
                LogUtil.d("login token is error...");
            }
        }else{
            LogUtil.d("login token is null...");
        }
    }


    public Observable<HttpResponse<Wallet>> getWallet() {
        HashMap map = getSignParam();
        return client.getApi().getWallet(map);
    }

    /**
     * Sends no type field, while RedpackDM.getProducts sends type 1.
     */
    public Observable<HttpResponse<List<Product>>> getproducts() {
        HashMap map = getSignParam();
        return client.getApi().products(map);
    }

    public Observable<HttpResponse<String>> logout() {
        HashMap map = getSignParam();
        return client.getApi().lougout(map);
    }


    public Observable<HttpResponse<Friend>> getInfo(long targetUid) {
        HashMap map = getSignParam();
        map.put("targetUid",String.valueOf(targetUid));
        return client.getApi().getInfo(map);
    }

    public Observable<HttpResponse<String>> attention(long targetUid) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().attention(map);
    }

    public Observable<HttpResponse<String>> unAttention(long targetUid) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().unAttention(map);
    }

    public Observable<HttpResponse<String>> addBacklist(long targetUid) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().addBacklist(map);
    }

    public Observable<HttpResponse<String>> setMessageSound(long targetUid,boolean isSoundOff) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        map.put("isSoundOff",isSoundOff?"1":"0");
        return client.getApi().setMessageSound(map);
    }

    /**
     * paths is passed through as one string under pics, and type is sent in its decimal form.
     */
    public Observable<HttpResponse<String>> report(String reason, String paths, long targetUid, int type) {
        HashMap map = getSignParam();
        map.put("targetUid",String.valueOf(targetUid));
        map.put("contents", reason);
        map.put("pics", paths);
        map.put("type", String.valueOf(type));
        return client.getApi().report(map);
    }



    public Observable<HttpResponse<ChatStatus>> isAllowChat(long targetUid) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().isAllowChat(map);
    }

    /**
     * The recipient goes under toUid here, while sendDiceMsg uses targetUid.
     */
    public Observable<HttpResponse<ChatMessageStatus>> sendTextMsg(long messageUid, String text) {
        HashMap map = getSignParam();
        map.put("toUid", String.valueOf(messageUid));
        map.put("content", text);
        return client.getApi().sendTextMsg(map);
    }

    public Observable<HttpResponse<ChatMessageStatus>> sendDiceMsg(long messageUid) {
        HashMap map = getSignParam();
        map.put("targetUid", String.valueOf(messageUid));
        return client.getApi().sendDiceMsg(map);
    }

    /**
     * Types 2 and 3 carry the full signed parameters, and any other type sends only a fixed ver,
     * as the login calls do. For example, type 1 sends ver, type, phoneNo and imageCode, with no
     * token.
     */
    public Observable<HttpResponse<String>> sendCode(int type,String phoneNum,String imgCode) {
        HashMap map = new HashMap();
        if(type == 2 || type == 3){
            map.putAll(this.getSignParam());
        }else{
            map.put("ver","1.18.2");
        }
        map.put("type",String.valueOf(type));
        map.put("phoneNo",phoneNum);
        map.put("imageCode",imgCode);
        return client.getApi().sendCode(map);
    }

    /**
     * Same multipart layout as uploadAvatar, with the recipient id added as an extra text part
     * before the file.
     */
    public Observable<HttpResponse<String>> sendPicMsg(long messageUid, File file) {

        Map map = getSignParam();
        RequestBody appid = client.prepareStringPart((String) map.get("appid"));
        RequestBody sign = client.prepareStringPart((String) map.get("sign"));
        RequestBody timestamp = client.prepareStringPart((String) map.get("timestamp"));
        RequestBody token = client.prepareStringPart((String) map.get("token"));
        RequestBody ver = client.prepareStringPart((String) map.get("ver"));
        RequestBody toUid = client.prepareStringPart(String.valueOf(messageUid));
        MultipartBody.Part fileData = client.prepareFilePart("filedata", file);
        return client.getApi().sendPicMsg(appid,sign,timestamp,token,ver,toUid,fileData);
    }



    public Observable<HttpResponse<AccountNo>> getPhoneNo() {
        HashMap map = getSignParam();
        return client.getApi().getPhoneNo(map);
    }

    /**
     * The code is sent under the key password, as binding does.
     */
    public Observable<HttpResponse<String>> updatePhoneNo(String phoneNo, String code) {
        HashMap map = getSignParam();
        map.put("phoneNo",phoneNo);
        map.put("password",code);
        return client.getApi().updatePhoneNo(map);
    }


    /**
     * Only sends the request; it does not call clearUserData(), so the local user and token stay
     * until cleared separately.
     */
    public Observable<HttpResponse<String>> accountLogout(){
        HashMap map = getSignParam();
        return client.getApi().accountLougout(map);
    }

}
