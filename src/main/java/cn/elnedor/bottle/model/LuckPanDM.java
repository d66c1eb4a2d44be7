/*
 * Sends lucky wheel messages to a target user through signed calls: the wheel setup goes as the
 * luckDatas string and the outcome as luckHit, each passed through unchanged beside the target
 * uid.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;

import io.reactivex.Observable;

import java.util.Map;

public class LuckPanDM extends PageDM {


    // 检测并发送幸运大转盘
    public Observable<HttpResponse<String>> sendLuckPanMsg(long targetUid, String luckDatas) {
        Map<String, String> signParam = getSignParam();
        signParam.put("targetUid", String.valueOf(targetUid));
        // luckDatas is put as is, so null becomes a null map value and an empty string an empty
        // parameter; no format is checked here.
        signParam.put("luckDatas", luckDatas);
        return client.getApi().sendLuckPanMsg(signParam);
    }

    // 保存幸运大转盘配置
    public Observable<HttpResponse<String>> saveLuckPanMsg(long targetUid, String luckDatas) {
        Map<String, String> signParam = getSignParam();
        signParam.put("targetUid", String.valueOf(targetUid));
        signParam.put("luckDatas", luckDatas);
        return client.getApi().sendLuckPanMsg(signParam);
    }

    // 发送幸运大转盘结果
    public Observable<HttpResponse<String>> sendLuckPanResultMsg(long targetUid, String luckHit) {
        Map<String, String> signParam = getSignParam();
        signParam.put("targetUid", String.valueOf(targetUid));
        signParam.put("luckHit", luckHit);
        return client.getApi().sendLuckPanResultMsg(signParam);
    }

}
