/*
 * Builds the request parameters for question-and-answer calls and passes them to the API client,
 * returning the client's Observable unchanged. Each method starts from getSignParam(), adds its
 * own fields as strings, and calls one client API method. The list methods add the current page
 * held by PageDM, so the page must be moved there before calling again to get the next page.
 * answerUpload instead sends the signed fields and the file as separate multipart parts.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.Question;
import cn.elnedor.bottle.model.bean.QuestionInit;
import cn.elnedor.bottle.model.response.ListResponse;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class QuestionDM extends PageDM {


    /**
     * The page number is the only field added, so which user's questions come back depends on the
     * signed fields alone.
     */
    public Observable<HttpResponse<ListResponse<Question>>> getMyQuestions() {
        HashMap map = getSignParam();
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().getMyQuestions(map);
    }

    public Observable<HttpResponse<ListResponse<Question>>> getMyAnswers(long uid) {
        HashMap map = getSignParam();
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().myAnswerQuestions(map);
    }

    /**
     * answerUid chooses whose open questions are listed; ids are sent as decimal strings, so 42
     * becomes "42".
     */
    public Observable<HttpResponse<ListResponse<Answer>>> listOpenQuestions(long answerUid) {
        HashMap map = getSignParam();
        map.put("answerUid", String.valueOf(answerUid));
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().listOpenQuestions(map);
    }


    public Observable<HttpResponse<ListResponse<Answer>>> listRecommendQuestions() {
        HashMap map = getSignParam();
        map.put("pageNumber", String.valueOf(getCurrentPage()));
        return client.getApi().listRecommendQuestions(map);
    }


    public Observable<HttpResponse<QuestionInit>> getQuestionAddVdata(){
        HashMap map = getSignParam();
        return client.getApi().getQuestionAddVdata(map);
    }


    /**
     * Each argument becomes a string form field, for example type 2 is sent as "2"; the title is
     * passed as given.
     */
    public Observable<HttpResponse<String>> addQuestion(long answerUid, String title,int type,Integer fromType) {
        HashMap map = getSignParam();
        map.put("answerUid", String.valueOf(answerUid));
        map.put("title", title);
        map.put("type", String.valueOf(type));
        map.put("fromType", String.valueOf(fromType));

        return client.getApi().addQuestion(map);
    }

    public Observable<HttpResponse<Answer>> getDetails(long questionId){
        HashMap map = getSignParam();
        map.put("questionId", String.valueOf(questionId));
        return client.getApi().getQuestionDetails(map);
    }


    /**
     * Keyed by questionId, while answerPlay and praiseAnswer below take an answer id.
     */
    public Observable<HttpResponse<String>> rejectAnswer(long questionId) {
        HashMap map = getSignParam();
        map.put("questionId", String.valueOf(questionId));
        return client.getApi().rejectAnswer(map);
    }

    public Observable<HttpResponse<Answer>> answerPlay(long answerId) {
        HashMap map = getSignParam();
        map.put("answerId", String.valueOf(answerId));
        return client.getApi().answerPlay(map);
    }

    public Observable<HttpResponse<String>> praiseAnswer(long answerId) {
        HashMap map = getSignParam();
        map.put("answerId", String.valueOf(answerId));
        return client.getApi().praiseAnswer(map);
    }

    /**
     * A plain form map cannot carry the file, so the signed fields are read back out of the map by
     * key and each is wrapped as its own text part.
     */
    public Observable<HttpResponse<String>> answerUpload(long answerId,long questionId,File file) {

        // Typed as HashMap<String,String>, so map.get returns a String without the casts the
        // upload methods in UserDM need.
        HashMap<String,String> map = getSignParam();

        RequestBody appid = client.prepareStringPart(map.get("appid"));
        RequestBody sign = client.prepareStringPart(map.get("sign"));
        RequestBody timestamp = client.prepareStringPart(map.get("timestamp"));
        RequestBody token = client.prepareStringPart(map.get("token"));
        RequestBody ver = client.prepareStringPart(map.get("ver"));
        // Both ids go as text parts next to the file; the argument order in the call below must
        // match the parameter order of answerUpload on the API.
        RequestBody questionId1 = client.prepareStringPart(String.valueOf(questionId));
        RequestBody answerId1 = client.prepareStringPart(String.valueOf(answerId));
        // The file part is sent under the field name "filedata".
        MultipartBody.Part fileData = client.prepareFilePart("filedata", file);

        return client.getApi().answerUpload(appid,sign,timestamp,token,ver,questionId1,answerId1,fileData);
    }

    public Observable<HttpResponse<String>> remove(long questionId){
        Map map = getSignParam();
        map.put("questionId", String.valueOf(questionId));
        return client.getApi().removeQuestion(map);
    }


    public Observable<HttpResponse<String>> setPrivacy(long questionId){
        Map map = getSignParam();
        map.put("questionId", String.valueOf(questionId));
        return client.getApi().setPrivacyQuestion(map);
    }


}
