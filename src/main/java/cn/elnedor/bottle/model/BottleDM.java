/*
 * Sends bottle requests: putting, taking, giving up, checking and replying. Each adds its own
 * fields to a fresh signature map and returns the client's Observable.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Bottle;

import io.reactivex.Observable;

import java.util.HashMap;

public class BottleDM extends BaseDM {

    public Observable<HttpResponse<String>> put(int type, String msgContent){

        HashMap<String, String> map = getSignParam();
        map.put("type", String.valueOf(type));
        map.put("msgContent", msgContent);
        return client.getApi().putBottle(map);
    }

    /**
     * Sends only the signature fields; the bottle comes back in the response.
     */
    public Observable<HttpResponse<Bottle>> take() {

        HashMap<String, String> map = getSignParam();
        return client.getApi().takeBottle(map);
    }

    public Observable<HttpResponse<String>> giveUp(long bottleId){

        HashMap<String, String> map = getSignParam();
        map.put("bottleId", String.valueOf(bottleId));
        return client.getApi().giveUp(map);
    }

    /**
     * The type value is passed through unchanged, and the server's answer is read as an Integer.
     */
    public Observable<HttpResponse<Integer>> check(int type) {
        HashMap<String, String> map = getSignParam();
        map.put("type", String.valueOf(type));
        return client.getApi().check(map);
    }

    /**
     * Calls the replyBottle endpoint with only the bottle id; no reply text is sent.
     */
    public Observable<HttpResponse<String>> replay(long bottleId) {
        HashMap<String, String> map = getSignParam();
        map.put("bottleId", String.valueOf(bottleId));
        return client.getApi().replyBottle(map);
    }
}
