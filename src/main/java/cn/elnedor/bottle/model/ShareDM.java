/*
 * Fetches share content through the API client with the signed parameters from getSignParam(); the
 * music variant also sends a level and a song game id as decimal strings.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ShareContent;

import io.reactivex.Observable;

import java.util.HashMap;

public class ShareDM extends BaseDM{

    public Observable<HttpResponse<ShareContent>> getShareData(){
        HashMap map = getSignParam();
        return client.getApi().getShareContent(map);
    }

    public Observable<HttpResponse<ShareContent>> getMusicShareContent(long level, long songId) {
        HashMap map = getSignParam();
        map.put("level", String.valueOf(level));
        map.put("songGameId", String.valueOf(songId));
        return client.getApi().getMusicShareContent(map);
    }

}
