/*
 * Wraps red packet, product and note requests: each method takes the signed parameters from
 * getSignParam(), adds its own fields and returns the API client's Observable. Only getRedpacks is
 * paged, using the current page held by PageDM.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Note;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.model.bean.Redpacket;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class RedpackDM extends PageDM {
    /**
     * These values are passed to getRedpacks as status and sent as "0" or "1".
     */
    public static final int TYPE_UNTAKE = 0; // 未提现
    public static final int TYPE_TAKE = 1; // 已提现

    public Observable<HttpResponse<ListResponse<Redpacket>>> getRedpacks(int status) {
        HashMap map = getSignParam();
        map.put("status", String.valueOf(status));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().redpacks(map);
    }

    public Observable<HttpResponse<Wallet>> exchangeRedpack(){
        HashMap map = getSignParam();
        return client.getApi().exchangeRedpack(map);
    }


    public Observable<HttpResponse<List<Product>>> getProducts() {
        HashMap map = getSignParam();
        // The product type is fixed at 1 here, while UserDM.getproducts sends no type field.
        map.put("type", String.valueOf(1));
        return client.getApi().getProducts(map);
    }


    public Observable<HttpResponse<List<Note>>> getNotes() {
        HashMap map = getSignParam();
        return client.getApi().getVIPNote(map);
    }






}
