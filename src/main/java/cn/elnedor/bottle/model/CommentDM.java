/*
 * Builds signed requests to list, add and delete an article's comments and to list its praises.
 * The list calls send the page number from the PageDM base at call time.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ArticleComment;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.util.Map;

public class CommentDM extends PageDM {

    public Observable<HttpResponse<ListResponse<ArticleComment>>> getList(long id){

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(id));
        map.put("pageNumber",String.valueOf(getCurrentPage()));
        return client.getApi().getArticleComments(map);
    }


    public Observable<HttpResponse<ListResponse<ArticleComment>>> getArticlePraises(long id) {

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(id));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getArticlePraises(map);
    }

    public Observable<HttpResponse<String>> addComment(long articleId, String content, long uid){

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(articleId));
        map.put("content", content);
        // replyTargetUid is added only for a positive uid, so 0 sends the comment with no reply
        // target.
        if (uid > 0){
            map.put("replyTargetUid", String.valueOf(uid));
        }

        return client.getApi().addArticleComment(map);
    }

    public Observable<HttpResponse<String>> delete(long id){

        Map<String, String> map = getSignParam();
        // This endpoint takes the comment's own id under the key id, not an article id.
        map.put("id", String.valueOf(id));
        return client.getApi().removeArticleComment(map);
    }



}
