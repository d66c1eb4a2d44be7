/*
 * Builds signed parameters for listing and removing bill records and sends them through the API
 * client. It extends BaseDM rather than PageDM and takes the page number from the caller, so the
 * caller keeps track of paging.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Record;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.Map;

public class RecordDM extends BaseDM{

    public Observable<HttpResponse<ListResponse<Record>>> getRecords(int type,int pageNumber) {
        Map map = getSignParam();
        map.put("pageNumber",String.valueOf(pageNumber));
        map.put("type", String.valueOf(type));

        return client.getApi().bills(map);
    }

    public Observable<HttpResponse<String>> removeBill(long billId) {
        Map map = getSignParam();
        map.put("billId",String.valueOf(billId));
        return client.getApi().removeBill(map);
    }

}
