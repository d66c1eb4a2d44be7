/*
 * Builds signed requests for a user's relation lists, love data and back-list removal. The list
 * request sends the current page from PageDM.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.LoveData;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.Map;

public class FriendDM extends PageDM {

    /**
     * Values for the type argument of getFriends: 1 follows, 2 fans, 3 friends, 4 back list.
     */
    public static final int TYPE_FOLLOWS = 1;
    public static final int TYPE_FANS = 2;
    public static final int TYPE_FRIENDS = 3;
    public static final int TYPE_BACKLIST = 4;


    /**
     * Sends type with the current page number. type is not checked against the constants above.
     */
    public Observable<HttpResponse<ListResponse<Friend>>> getFriends(int type){

        Map<String, String> map = getSignParam();
        map.put("type", String.valueOf(type));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().userList(map);
    }

    public Observable<HttpResponse<LoveData>> getLoveInfo(long targetUid) {

        Map<String, String> map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().loveInfo(map);
    }

    public Observable<HttpResponse<String>> removeBacklist(long targetUid){

        Map<String, String> map = getSignParam();
        map.put("targetUid", String.valueOf(targetUid));
        return client.getApi().removeBacklist(map);
    }





}
