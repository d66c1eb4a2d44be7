/*
 * Builds signed requests for articles: paged lists, categories, details, praises, comments,
 * adding, praising, deleting and paying. Each method takes a fresh map from getSignParam, adds its
 * own fields and returns the client's Observable. Paged calls send whatever getCurrentPage from
 * the PageDM base returns at call time. The two addArticle overloads instead turn every field into
 * a multipart string part, so files can travel in the same request. A category list can also be
 * kept in memory through setCategorys.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.bean.ArticleComment;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ArticleDM extends PageDM {

    /**
     * Category list held only in memory. It is null until setCategorys is called, and no method
     * here fills it from a response.
     */
    private List<ArticleCategory> mCategories;

    public Observable<HttpResponse<ListResponse<Article>>> getArticles(long categoryId,
                                                                       int newest,
                                                                       int recommend,
                                                                       long targetUid) {

        Map<String, String> map = getSignParam();
        // categoryId and targetUid are added only when positive, so passing 0 leaves them out.
        // recommend and newest are always sent. For example, categoryId 0, newest 1, recommend 0
        // and targetUid 0 send pageNumber, recommend=0 and newest=1, with no articleCategoryId or
        // targetUid.
        if (categoryId > 0)
            map.put("articleCategoryId", String.valueOf(categoryId));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        map.put("recommend", String.valueOf(recommend));
        map.put("newest", String.valueOf(newest));
        if (targetUid > 0) {
            map.put("targetUid", String.valueOf(targetUid));
        }
        return client.getApi().getArticles(map);
    }


    public Observable<HttpResponse<ListResponse<ArticleCategory>>> getCategoryList(int type){

        Map<String, String> map = getSignParam();
        map.put("pageNumber",String.valueOf(getCurrentPage()));
        map.put("type", String.valueOf(type));

        return client.getApi().getCategoryList(map);
    }

    public Observable<HttpResponse<Article>> getArticleDetails(long id) {

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(id));

        return client.getApi().getArticleDetails(map);
    }

    public Observable<HttpResponse<ListResponse<ArticleComment>>> getArticlePraises(long id) {

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(id));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getArticlePraises(map);
    }


    public Observable<HttpResponse<ListResponse<ArticleComment>>> getArticleComments(long id) {

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(id));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getArticleComments(map);
    }

    /**
     * Hits the same endpoint as getCategoryList but sends no pageNumber.
     */
    public Observable<HttpResponse<ListResponse<ArticleCategory>>> getCategorys(int type){

        Map<String, String> map = getSignParam();
        map.put("type",String.valueOf(type));
        return client.getApi().getCategoryList(map);
    }

    public List<ArticleCategory> getCategorys() {
        return mCategories;
    }

    public void setCategorys(List<ArticleCategory> categories) {
        this.mCategories = categories;
    }

    public Observable<HttpResponse<String>> addArticle(
            long categoryId,
            String html,
            List<File> fileList) {

        Map<String, String> map = getSignParam();

        // Multipart requests here take no parameter map, so each signature field is copied into
        // its own string part. The keys read here must match the ones getSignParam puts.
        RequestBody appid = client.prepareStringPart(map.get("appid"));
        RequestBody sign = client.prepareStringPart(map.get("sign"));
        RequestBody timestamp = client.prepareStringPart(map.get("timestamp"));
        RequestBody token = client.prepareStringPart(map.get("token"));
        RequestBody ver = client.prepareStringPart(map.get("ver"));

        RequestBody rbCategoryId = client.prepareStringPart(String.valueOf(categoryId));
        RequestBody rbHtml = client.prepareStringPart(html);

        List<MultipartBody.Part> parts = new ArrayList<>();
        // Adds one part named filedata per file, in list order. An empty list sends no file parts,
        // and a null list throws before any request is built.
        for (int i = 0; i < fileList.size(); i++) {
            parts.add(client.prepareFilePart("filedata", fileList.get(i)));
        }

        return client.getApi().addArticle(
                appid,
                sign,
                timestamp,
                token,
                ver,
                rbCategoryId,
                rbHtml,
                parts);
    }

    public Observable<HttpResponse<String>> addArticle(
            long categoryId,
            String html,
            File bgm,
            long targetUid) {

        Map<String, String> map = getSignParam();

        RequestBody appid = client.prepareStringPart(map.get("appid"));
        RequestBody sign = client.prepareStringPart(map.get("sign"));
        RequestBody timestamp = client.prepareStringPart(map.get("timestamp"));
        RequestBody token = client.prepareStringPart(map.get("token"));
        RequestBody ver = client.prepareStringPart(map.get("ver"));

        // targetUid is always sent here, even when it is 0, unlike the positive-only check in
        // getArticles. bgm goes in as the single filedata part.
        RequestBody rbTargetUid = client.prepareStringPart(String.valueOf(targetUid));
        RequestBody rbCategoryId = client.prepareStringPart(String.valueOf(categoryId));
        RequestBody rbHtml = client.prepareStringPart(html);

        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(client.prepareFilePart("filedata", bgm));

        return client.getApi().addArticle(
                appid,
                sign,
                timestamp,
                token,
                ver,
                rbTargetUid,
                rbCategoryId,
                rbHtml,
                parts);
    }


    /**
     * Only the signature fields are sent.
     */
    public Observable<HttpResponse<ArticleAddTip>> getAddVdata(){

        HashMap<String, String> map = getSignParam();
        return client.getApi().getAddVdata(map);
    }

    /**
     * Sends the same request, with the same parameters, as getArticleDetails.
     */
    public Observable<HttpResponse<Article>> getDetails(long articleId){

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(articleId));
        return client.getApi().getArticleDetails(map);
    }

    public Observable<HttpResponse<String>> addPraise(long articleId){

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(articleId));
        return client.getApi().addArticlePraise(map);
    }

    public Observable<HttpResponse<String>> delete(long articleId){

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(articleId));
        return client.getApi().removeArticle(map);
    }

    /**
     * The response is typed as an Article rather than the status string that delete and addPraise
     * return.
     */
    public Observable<HttpResponse<Article>> pay(long articleId) {

        Map<String, String> map = getSignParam();
        map.put("articleId", String.valueOf(articleId));
        return client.getApi().pay(map);
    }
}
