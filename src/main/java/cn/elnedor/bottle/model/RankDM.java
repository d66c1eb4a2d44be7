/*
 * Builds signed request parameters for ranking lists and passes them to the API client.
 * getRankList sends the signed fields alone, while getUserRankList adds a song game id and the
 * current page held by PageDM, so only the second list is paged here.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.Award;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class RankDM extends PageDM{

    public Observable<HttpResponse<ListResponse<ActivityMatch>>> getRankList() {
        HashMap map = this.getSignParam();
        return client.getApi().rankList(map);
    }


    public Observable<HttpResponse<ListResponse<Award>>> getUserRankList(long id) {
        Map map = getSignParam();
        map.put("songGameId", String.valueOf(id));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().userRankList(map);
    }
}
