/*
 * Connects the question and answer screens to a QuestionDM. Each public method builds a
 * BaseConsumer whose callbacks update the given view, subscribes it to an observable from the
 * model wrapped by RxHelper.io2main, and registers the resulting Disposable with addDisposable.
 * The four list methods share a single QuestionDM, so its current and total page state belongs to
 * whichever list was loaded last. Callers pass reset true when starting a list, and isLoadAll and
 * isFirstPage read that same state. The action methods (asking, rejecting, praising, uploading,
 * deleting, privacy) report success to a view, and some of them also broadcast through Event.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.QuestionDM;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.Question;
import cn.elnedor.bottle.model.bean.QuestionInit;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.BaseView;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.QuestionPraiseView;
import cn.elnedor.bottle.ui.base.QuestionsView;
import cn.elnedor.bottle.ui.question.FindQuestionFragment;
import cn.elnedor.bottle.ui.question.HisQuestionFragment;
import cn.elnedor.bottle.ui.question.QuestionDetailsFragment;
import cn.elnedor.bottle.view.BaseActivity;

import io.reactivex.disposables.Disposable;

import java.io.File;

public class QuestionPresenter extends BasePresenter {

    //问题管理
    private QuestionDM mDM;

    public QuestionPresenter(BaseActivity activity) {
        super(activity);
        mDM = new QuestionDM();
    }

    /**
     * Loads one page of the user's own questions into a paged view. With reset true, the model's
     * page state is rewound before the request is created; with reset false, whatever page state
     * the shared model already holds is kept.
     */
    public void getMyQuestions(final PageView<Question> view, boolean reset) {
        if (reset) {
            mDM.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<Question>>, ListResponse<Question>> consumer = new BaseConsumer<HttpResponse<ListResponse<Question>>, ListResponse<Question>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Question> response) {
                super.onSuccess(code, response);
                // A null body is handled like an error: the view only gets loadFail, and the page
                // state is left untouched.
                if (response != null) {
                    // Page state is first synced to the page the server says it returned, so the
                    // isFirstPage check below reflects this response rather than the page
                    // requested.
                    mDM.setCurrentPage(response.getPageNumber());
                    mDM.setTotalPage(response.getTotalPage());
                    // Zero total pages means no data at all, so showEmpty replaces the clear, and
                    // loadSuccess still runs with whatever list came back. Otherwise the view is
                    // cleared only when this response is the first page, so later pages append.
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    } else if (mDM.isFirstPage()) {
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    // Advances the page only when this page held items and was not the last.
                    // Example: page 2 of 5 with 10 items sets current page to 3, while page 5 of 5
                    // leaves it at 5.
                    if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                        mDM.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }

            // Errors arrive here after BaseConsumer's own handling, and the view is told loadFail
            // so it can end the load.
            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.getMyQuestions()), consumer));
    }

    /**
     * Same paging flow as getMyQuestions, for the user's answered questions within groupId. It
     * moves the same shared page state, so switching from another list without reset continues
     * from that list's page.
     */
    public void getMyAnswer(final PageView<Question> view, long groupId, boolean reset) {
        if (reset) {
            mDM.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<Question>>, ListResponse<Question>> consumer = new BaseConsumer<HttpResponse<ListResponse<Question>>, ListResponse<Question>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Question> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    mDM.setCurrentPage(response.getPageNumber());
                    mDM.setTotalPage(response.getTotalPage());
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    } else if (mDM.isFirstPage()) {
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                        mDM.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.getMyAnswers(groupId)), consumer));
    }


    /**
     * Loads Answer items from listOpenQuestions for groupId, using the same reset, empty, clear
     * and page-advance rules as the methods above.
     */
    public void getHisAnswer(final PageView<Answer> view, long groupId, boolean reset) {
        if (reset) {
            mDM.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<Answer>>, ListResponse<Answer>> consumer = new BaseConsumer<HttpResponse<ListResponse<Answer>>, ListResponse<Answer>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Answer> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    mDM.setCurrentPage(response.getPageNumber());
                    mDM.setTotalPage(response.getTotalPage());
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    } else if (mDM.isFirstPage()) {
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                        mDM.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.listOpenQuestions(groupId)), consumer));
    }

    /**
     * Recommended list with the same paging flow and no group filter.
     */
    public void listRecommendQuestions(final PageView<Answer> view, boolean reset) {
        if (reset) {
            mDM.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<Answer>>, ListResponse<Answer>> consumer = new BaseConsumer<HttpResponse<ListResponse<Answer>>, ListResponse<Answer>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Answer> response) {
                super.onSuccess(code, response);
                if (response != null) {
                    mDM.setCurrentPage(response.getPageNumber());
                    mDM.setTotalPage(response.getTotalPage());
                    if (response.getTotalPage() == 0) {
                        view.showEmpty();
                    } else if (mDM.isFirstPage()) {
                        view.clear();
                    }
                    view.loadSuccess(response.getList());
                    if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                        mDM.setCurrentPage(response.getPageNumber() + 1);
                    }
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.listRecommendQuestions()), consumer));
    }

    /**
     * Both this and isFirstPage read the shared QuestionDM, so they describe the list most
     * recently loaded by any of the four list methods.
     */
    public boolean isLoadAll(){
        return mDM.isLoadComplete();
    }

    public boolean isFirstPage(){
        return mDM.isFirstPage();
    }

    /**
     * Fetches the data a question-composing screen needs and hands it straight to the view. There
     * is no onError override here, so failures get only BaseConsumer's default handling.
     */
    public void initQuestion(final QuestionsView view){
        BaseConsumer<HttpResponse<QuestionInit>,QuestionInit> consumer = new BaseConsumer<HttpResponse<QuestionInit>,QuestionInit>(mActivity){
            @Override
            public void onSuccess(int code, QuestionInit questionInit) {
                super.onSuccess(code, questionInit);
                view.initQuestion(questionInit);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.getQuestionAddVdata()), consumer));

    }

    /**
     * Posts a new question, and success is announced app-wide through Event.notifyAskSuccess. This
     * consumer overrides the three-argument onSuccess (code, message, data).
     */
    public void addQuestion(final BaseView view, long groupId, String content, int ty, Integer price){
        BaseConsumer<HttpResponse<String>,String>consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity){
            @Override
            public void onSuccess(int code, String message,String  data) {
                super.onSuccess(code, message,data);
                Event.notifyAskSuccess();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.addQuestion(groupId,content,ty,price)),consumer));
    }

    /**
     * Fetches one question's details by id. The server returns it as an Answer, which is passed to
     * the view's update.
     */
    public void getQuestion(final QuestionsView view,final long questionId){
        BaseConsumer<HttpResponse<Answer>,Answer> consumer = new BaseConsumer<HttpResponse<Answer>, Answer>(mActivity){
            @Override
            public void onSuccess(int code, String message,Answer question) {
                super.onSuccess(code, message,question);
                view.update(question);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.getDetails(questionId)),consumer));
    }

    /**
     * Rejects the answer on questionId. On success the current view updates itself, and
     * Event.rejectAnswer(questionId, true) informs other listeners; answerUpload sends the same
     * event with false.
     */
    public void rejectAnswer(final QuestionsView view,final long questionId){
        BaseConsumer<HttpResponse<String>,String>consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity){
            @Override
            public void onSuccess(int code, String message, String s) {
                super.onSuccess(code, message, s);
                view.rejectAnswer();
                Event.rejectAnswer(questionId,true);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDM.rejectAnswer(questionId)),consumer));
    }

    /**
     * Requests the playable answer for the row at position in HisQuestionFragment and returns its
     * voice URL together with that position, so the view can match it to the row. The disposable
     * is created first, then onStart is invoked on the consumer directly, and then the disposable
     * is registered.
     */
    public void answerPlay(final HisQuestionFragment view,long questionId,final int position){
        BaseConsumer<HttpResponse<Answer>,Answer> consumer = new BaseConsumer<HttpResponse<Answer>, Answer>(mActivity){
            @Override
            public void onSuccess(int code, String message, Answer answer) {
                super.onSuccess(code, message, answer);
                view.notifyAnswer(position,answer.getVoiceUrl());
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.answerPlay(questionId)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Same as answerPlay, but reports to FindQuestionFragment. Both call mDM.answerPlay, and only
     * the view type differs.
     */
    public void answerPlayInFind(final FindQuestionFragment view,long questionId,final int position){
        BaseConsumer<HttpResponse<Answer>,Answer> consumer = new BaseConsumer<HttpResponse<Answer>, Answer>(mActivity){
            @Override
            public void onSuccess(int code, String message, Answer answer) {
                super.onSuccess(code, message, answer);
                view.notifyAnswer(position,answer.getVoiceUrl());
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.answerPlay(questionId)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Praises an answer and tells the view the row position, the question id and true. The
     * two-argument onSuccess is overridden, so no response data is read.
     */
    public void praiseAnswer(final QuestionPraiseView view, final long questionId, final int position){
        BaseConsumer<HttpResponse<String>,String> consumer = new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.notifyAnswer(position,questionId,true);
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.praiseAnswer(questionId)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Uploads a voice answer file along with voiceId for questionId. On success the details screen
     * refreshes the question, and Event.rejectAnswer(questionId, false) is broadcast, the
     * counterpart of the true flag sent by rejectAnswer.
     */
    public void answerUpload(final QuestionDetailsFragment view, final long questionId, long voiceId, File file){
        BaseConsumer<HttpResponse<String>,String> consumer = new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.refreshQuestion(true);
                Event.rejectAnswer(questionId,false);
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.answerUpload(questionId,voiceId,file)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Removes a question. The view receives only a success signal through updateObj with true,
     * because nothing from the response is passed on.
     */
    public void deleteQuestion(final ObjectView<String> view,final long questionId){
        BaseConsumer<HttpResponse<String>,String> consumer = new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.updateObj("",true);
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.remove(questionId)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }

    /**
     * Same pattern as deleteQuestion, but for mDM.setPrivacy, so the view cannot tell the two
     * results apart by payload.
     */
    public void setPrivacy(final ObjectView<String> view,final long questionId){
        BaseConsumer<HttpResponse<String>,String> consumer = new BaseConsumer<HttpResponse<String>,String>(mActivity){
            @Override
            public void onSuccess(int code, String message) {
                super.onSuccess(code, message);
                view.updateObj("",true);
            }
        };
        Disposable disposable = RxHelper.createDisposable(RxHelper.io2main(mDM.setPrivacy(questionId)), consumer);
        consumer.onStart();
        addDisposable(disposable);
    }


}
