/*
 * Fetches the login user's share data with a signed call and keeps a local copy in AppDatabase
 * keyed by that user's uid.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.db.AppDatabase;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ShareData;
import cn.elnedor.bottle.model.bean.User;

import io.reactivex.Observable;

import java.util.HashMap;

public class InvitateDM extends BaseDM {


    public Observable<HttpResponse<ShareData>> getShareData() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().getShareData(signParam);
    }

    public ShareData getShareDataFromDB() {
        User loginUser = UserDM.getInstance().getLoginUser();
        // Without a logged-in user there is no key, so null is returned.
        if (loginUser != null) {
           return (ShareData) AppDatabase.getInstance().find(ShareData.class, loginUser.getUid());
        }
        return null;
    }


    public void save(ShareData shareData) {
        User loginUser = UserDM.getInstance().getLoginUser();
        if (loginUser != null) {
           // The uid is stamped onto the passed object before the write; with no login user the
           // save is skipped without notice.
           shareData.setUserId(loginUser.getUid());
           AppDatabase.getInstance().updateOrInsertById(shareData);
        }
    }






}
