/*
 * Covers the gift boxes handled here: listing gifts, sending one with a word command, claiming one
 * by uploading a file with the entered sequences, and viewing who claimed a sent box page by page.
 * Claiming builds multipart parts from the signing fields, while every other call adds its fields
 * to the signed map.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.GotPwdGift;
import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;
import cn.elnedor.bottle.model.bean.GotPwdGiftUser;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PwdGiftDM extends PageDM {


    // 密令宝箱礼物列表
    public Observable<HttpResponse<List<PwdGift>>> getPwdGiftList() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().getPwdGiftList(signParam);
    }

    public Observable<HttpResponse<GotPwdGiftDetails>> gotPwdGiftDetails(String giftSendId) {
        Map<String, String> signParam = getSignParam();
        // String.valueOf on a String returns it unchanged, and a null giftSendId becomes the text
        // "null".
        signParam.put("giftSendId", String.valueOf(giftSendId));
        return client.getApi().gotPwdGiftDetails(signParam);
    }


    // 发送密令礼物
    public Observable<HttpResponse<String>> sendPwdGift(int count, long giftId, long targetId, String wordCommand) {
        Map<String, String> params = getSignParam();
        // count travels under the key giftCount; wordCommand is put unchanged.
        params.put("giftCount", String.valueOf(count));
        params.put("giftId", String.valueOf(giftId));
        params.put("targetId", String.valueOf(targetId));
        params.put("wordCommand", wordCommand);
        return client.getApi().sendPwdGift(params);
    }


    // 用户领取密令礼物
    public Observable<HttpResponse<GotPwdGift>> gettingPwdGift(String sequences, File file, long targetUid) {
        Map<String, String> signParam = getSignParam();
        RequestBody appid = client.prepareStringPart(signParam.get("appid"));
        RequestBody sign = client.prepareStringPart(signParam.get("sign"));
        RequestBody timestamp = client.prepareStringPart(signParam.get("timestamp"));
        RequestBody token = client.prepareStringPart(signParam.get("token"));
        RequestBody ver = client.prepareStringPart(signParam.get("ver"));


        // sequences is sent as text exactly as given and targetUid as its decimal string; the file
        // goes in one part named filedata.
        RequestBody requestSequences = client.prepareStringPart(sequences);
        RequestBody requestTargetId = client.prepareStringPart(String.valueOf(targetUid));


        MultipartBody.Part filedata = client.prepareFilePart("filedata", file);


        return client.getApi().gettingPwdGift(appid, sign, timestamp, token, ver, requestSequences, requestTargetId, filedata);
    }


    //  领取成员列表
    public Observable<HttpResponse<ListResponse<GotPwdGiftUser>>> getPwdGiftGotUserList(long giftSendId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("giftSendId", String.valueOf(giftSendId));

        // pageNumber is read from this instance's page counter, so set or reset it before each
        // request, e.g. resetPage() for the first page.
        signParam.put("pageNumber", String.valueOf(getCurrentPage()));

        return client.getApi().getPwdGiftGotUserList(signParam);
    }


}
