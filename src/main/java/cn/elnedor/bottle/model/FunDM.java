/*
 * Wraps the signed requests behind a member profile card, article praise, comments and removal,
 * the head's icon and nickname changes, friend requests and review of membership applications.
 * Each method takes the parameter map from getSignParam, adds its own fields as strings and hands
 * the map to the matching client.getApi() call. It returns that Observable for the caller to
 * subscribe to. The icon upload instead splits the signing fields into separate multipart parts.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.User;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FunDM extends BaseDM {


    // 查看用户信息(个人资料卡)
    public Observable<HttpResponse<User>> getArticleUserInfo(long targetUid) {
        Map<String, String> signParam = getSignParam();
        signParam.put("targetUid", String.valueOf(targetUid));
        return client.getApi().getArticleUserInfo(signParam);
    }

    // 点赞
    public Observable<HttpResponse<String>> addArticlePraise(long articleId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("articleId", String.valueOf(articleId));
        return client.getApi().addArticlePraise(signParam);
    }


    // 评论
    public Observable<HttpResponse<String>> addArticleComment(long articleId, String content, long replyTargetUid) {
        Map<String, String> signParam = getSignParam();
        signParam.put("articleId", String.valueOf(articleId));
        signParam.put("content", content);
        // replyTargetUid is sent only when positive, so 0 or a negative value posts a plain
        // comment and the request carries no replyTargetUid key at all.
        if (replyTargetUid > 0) {
            signParam.put("replyTargetUid", String.valueOf(replyTargetUid));
        }
        return client.getApi().addArticleComment(signParam);
    }

    // 删除
    public Observable<HttpResponse<String>> removeArticle(long articleId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("articleId", String.valueOf(articleId));
        return client.getApi().removeArticle(signParam);
    }

    // 会长 更换图标
    public Observable<HttpResponse<String>> uploadFunHeadImg(File file) {
        // The multipart endpoint takes each field as its own part, so the appid, sign, timestamp,
        // token and ver values are read out of the signed map and wrapped one by one; the image
        // goes in a single part named filedata.
        Map<String, String> signParam = getSignParam();
        RequestBody appid = client.prepareStringPart(signParam.get("appid"));
        RequestBody sign = client.prepareStringPart(signParam.get("sign"));
        RequestBody timestamp = client.prepareStringPart(signParam.get("timestamp"));
        RequestBody token = client.prepareStringPart(signParam.get("token"));
        RequestBody ver = client.prepareStringPart(signParam.get("ver"));
        MultipartBody.Part filedata = client.prepareFilePart("filedata", file);
        return client.getApi().uploadFunHeadImg(appid, sign, timestamp, token, ver, filedata);
    }

    // 会长 修改昵称
    public Observable<HttpResponse<String>> updateFunNickname(String nickname) {
        Map<String, String> signParam = getSignParam();
        signParam.put("nickname", nickname);
        return client.getApi().updateFunNickname(signParam);
    }


    /**
     * Sends only the signing fields, with no request-specific parameter.
     */
    public Observable<HttpResponse<ArticleAddTip>> getAddVdata() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().getAddVdata(signParam);
    }

    // 添加会友
    public Observable<HttpResponse<String>> addFriend(long toUid) {
        Map<String, String> signParam = getSignParam();
        signParam.put("toUid", String.valueOf(toUid));
        return client.getApi().addFriend(signParam);
    }

    // 会员申请 详情
    public Observable<HttpResponse<User>> getApplyDetail(long id) {
        Map<String, String> signParam = getSignParam();
        signParam.put("id", String.valueOf(id));
        return client.getApi().getApplyDetail(signParam);
    }

    // 审核 申请
    public Observable<HttpResponse<String>> checkApply(long id,int status) {
        Map<String, String> signParam = getSignParam();
        signParam.put("id", String.valueOf(id));
        // status goes over as its decimal string, e.g. 2 becomes "2"; which values the server
        // accepts is not checked here.
        signParam.put("status", String.valueOf(status));
        return client.getApi().checkApply(signParam);
    }
}
