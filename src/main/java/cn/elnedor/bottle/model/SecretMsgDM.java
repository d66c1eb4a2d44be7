/*
 * Builds signed requests for secret messages: the unread count, the paged list of users with
 * messages, the messages with one user, and sending or removing them. The user list pages through
 * the current page held by PageDM, while getSecretMsgs takes its page number from the caller, so
 * the two lists page independently.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.SecretMsg;
import cn.elnedor.bottle.model.bean.SecretMsgCount;
import cn.elnedor.bottle.model.bean.SecretMsgTip;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.Map;

public class SecretMsgDM extends PageDM  {

    public Observable<HttpResponse<SecretMsgCount>> getUnreadSecretMsgCount() {
        Map map = getSignParam();
        return client.getApi().getUnreadSecretMsgCount(map);
    }


    public Observable<HttpResponse<ListResponse<User>>> getSecretMsgUsers() {
        Map map = getSignParam();
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getSecretMsgUsers(map);
    }

    /**
     * pageNum comes from the caller and not from PageDM, so moving the user list to another page
     * does not change this one.
     */
    public Observable<HttpResponse<ListResponse<SecretMsg>>> getSecretMsgs(long targetId,int pageNum) {
        Map map = getSignParam();
        map.put("pageNumber", String.valueOf(pageNum));
        map.put("targetId", String.valueOf(targetId));
        return client.getApi().getSecretMsgs(map);
    }

    public Observable<HttpResponse<String>> sendSecretMsg(long toUid,String content) {
        Map map = getSignParam();
        map.put("toUid",String.valueOf(toUid));
        map.put("content", content);
        return client.getApi().sendSecretMsg(map);
    }

    public Observable<HttpResponse<String>> removeSecretMsg(long toUid) {
        Map map = getSignParam();
        // The id is sent under targetUid here, while sendSecretMsg and getSendVdata send it under
        // toUid.
        map.put("targetUid", String.valueOf(toUid));
        return client.getApi().removeSecretMsg(map);
    }

    public Observable<HttpResponse<SecretMsgTip>> getSendVdata(long toUid) {
        Map map = getSignParam();
        map.put("toUid", String.valueOf(toUid));
        return client.getApi().getSendVdata(map);
    }
}
