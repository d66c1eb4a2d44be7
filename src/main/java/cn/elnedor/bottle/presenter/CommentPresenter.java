/*
 * Loads paged comment and praise lists for an article into a PageView, and adds or deletes
 * comments. Each call is an Rx request moved from the IO thread to the main thread and registered
 * with addDisposable. Comments and praises keep their page state in two separate CommentDM
 * instances and have separate in-flight flags, so one list can load while the other does. Both
 * list loads share loadComplete, which copies the server's page data into the matching CommentDM
 * and then fills or empties the view.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.CommentDM;
import cn.elnedor.bottle.model.bean.ArticleComment;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.view.BaseActivity;

public class CommentPresenter extends BasePresenter {
    /**
     * True while a comment request is pending. It is set before subscribing and cleared only in
     * that request's onSuccess or onError, so another getComments call in between returns at once.
     */
    private boolean isLoading1 = false;
    /**
     * The same guard for getPraises, kept apart so praise loading never blocks comment loading.
     */
    private boolean isLoading2 = false;
    /**
     * False from the start of each praise request until that request succeeds. An error leaves it
     * false.
     */
    private boolean hasLoadPraise = false;
    /**
     * mDm holds the comment list's page state and also sends addComment and delete. mDm2 holds
     * only the praise list's page state.
     */
    private CommentDM mDm = new CommentDM();
    private CommentDM mDm2 = new CommentDM();

    public CommentPresenter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void getComments(final PageView<ArticleComment> pageView, long articleId) {
        if (isLoading1) {
            return;
        }
        isLoading1 = true;
        BaseConsumer<HttpResponse<ListResponse<ArticleComment>>, ListResponse<ArticleComment>> consumer = new BaseConsumer<HttpResponse<ListResponse<ArticleComment>>, ListResponse<ArticleComment>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<ArticleComment> result) {
                super.onSuccess(code, result);
                loadComplete(mDm, pageView, result);
                isLoading1 = false;
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                pageView.loadFail();
                isLoading1 = false;
            }
        };
        // mDm reads its own current page through getList, so resetPage must be called before
        // reloading from the start.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getList(articleId)), consumer));
    }

    public boolean hasLoadPraise() {
        return hasLoadPraise;
    }

    public void getPraises(final PageView<ArticleComment> pageView, long articleId) {
        if (isLoading2) {
            return;
        }
        isLoading2 = true;
        hasLoadPraise = false;
        BaseConsumer<HttpResponse<ListResponse<ArticleComment>>, ListResponse<ArticleComment>> consumer = new BaseConsumer<HttpResponse<ListResponse<ArticleComment>>, ListResponse<ArticleComment>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<ArticleComment> result) {
                super.onSuccess(code, result);
                loadComplete(mDm2, pageView, result);
                isLoading2 = false;
                hasLoadPraise = true;
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                pageView.loadFail();
                isLoading2 = false;
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm2.getArticlePraises(articleId)), consumer));
    }

    /**
     * The page number is stored first so that isFirstPage tests the page just returned, and the
     * view is cleared before loadSuccess appends. Example: pageNumber 1, totalPage 3, ten items,
     * not the last page. The current page is set to 1, the view is cleared if dm treats 1 as
     * first, the items are loaded, and then the current page becomes 2 for the next request. When
     * totalPage is 0 the empty state is shown, but loadSuccess still runs.
     */
    private <T> void loadComplete(CommentDM dm, PageView<T> pageView, ListResponse<T> response) {
        if (response != null) {
            dm.setCurrentPage(response.getPageNumber());
            dm.setLastPage(response.isLastPage());
            if (response.getTotalPage() == 0) {
                pageView.showEmpty();
            } else if (dm.isFirstPage()) {
                pageView.clear();
            }
            pageView.loadSuccess(response.getList());
            // The page advances only after a non-empty page that is not the last, so otherwise the
            // next call asks for the same page again.
            if (response.getList() != null && response.getList().size() > 0 && !response.isLastPage()) {
                dm.setCurrentPage(response.getPageNumber() + 1);
            }
        } else {
            // A null response counts as a failure even though the request itself reached
            // onSuccess.
            pageView.loadFail();
        }
    }

    public void resetPage() {
        mDm.resetPage();
    }

    /**
     * Reports the last-page flag that loadComplete stored for the comment list.
     */
    public boolean loadAll() {
        return mDm.isLastPage();
    }

    public boolean loadPraiseAll() {
        return mDm2.isLastPage();
    }

    /**
     * The callback is invoked only from onSuccess and receives the server's string. This consumer
     * does not override onError.
     */
    public void addComment(final SimpleCallback<String> callback, long articleId, String content, long replyCommentId) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                callback.onResult(true, result);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.addComment(articleId, content, replyCommentId)), consumer));
    }

    public void resetPraisePage() {
        mDm2.resetPage();
    }

    /**
     * Deletion goes through the comment CommentDM. On success the callback gets true and an empty
     * string instead of the server result.
     */
    public void deleteComment(final long commentId, final SimpleCallback<String> callback) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>(mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                callback.onResult(true, "");
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.delete(commentId)), consumer));
    }
}
