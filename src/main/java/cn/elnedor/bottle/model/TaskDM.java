/*
 * Issues two signed requests through the API client, one returning ChatTask data and one returning
 * FindData; neither adds fields beyond those from getSignParam().
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ChatTask;
import cn.elnedor.bottle.model.bean.FindData;

import io.reactivex.Observable;

import java.util.HashMap;

public class TaskDM extends BaseDM{


    public Observable<HttpResponse<ChatTask>> getChatSuccessData(){
        HashMap map = this.getSignParam();
        return client.getApi().getChatSuccessData(map);
    }


    public Observable<HttpResponse<FindData>> getFindData(){
        HashMap map = this.getSignParam();
        return client.getApi().getFindData(map);
    }




}
