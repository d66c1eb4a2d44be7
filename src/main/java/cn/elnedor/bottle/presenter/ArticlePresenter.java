/*
 * Loads, pages and posts articles and article categories for a BaseActivity. Each ArticleDM
 * request becomes an Rx subscription that runs on an IO thread, delivers on the main thread and is
 * tracked by the base presenter for disposal. Paging state lives in the ArticleDM instances: mDm
 * serves the cid-filtered lists, while mDms holds three separate instances keyed 0 to 2. These
 * serve the recommended list, categories of a given type and posting. Successful pages pass
 * through loadComplete, which updates that instance's counters and tells the PageView whether to
 * clear, show empty or append.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.ArticleDM;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticlePresenter extends BasePresenter {
    private ArticleDM mDm;
    /**
     * The constructor fills only keys 0, 1 and 2. Any other type makes mDms.get return null, and
     * the calling method throws NullPointerException.
     */
    private HashMap<Integer, ArticleDM> mDms;

    public ArticlePresenter(BaseActivity activity) {
        super(activity);
        mDm = new ArticleDM();
        mDms = new HashMap<>();

        mDms.put(0, new ArticleDM());
        mDms.put(1, new ArticleDM());
        mDms.put(2, new ArticleDM());
    }

    public void getRecomendedList(final PageView<Article> view, boolean isRefresh) {
        // Always uses the key-0 instance, which both save methods also use.
        final int type = 0;
        BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>> consumer
                = new BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Article> result) {
                super.onSuccess(code, result);
                loadComplete(mDms.get(type), view, type, result);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.loadFail();
            }
        };
        // The two flag arguments are complementary: a refresh sends 1 and 0, and a load-more sends
        // 0 and 1.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mDms.get(type).getArticles(0L, isRefresh ? 1 : 0, !isRefresh ? 1 : 0, 0L)), consumer));
    }


    /**
     * Filters by cid through the last argument of getArticles, whereas getArticlesByCid passes it
     * as the first. Both share mDm's page state, which resetPage() and loadAll() read.
     */
    public void getArticleList(final PageView<Article> view, long cid) {
        BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>> consumer
                = new BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Article> result) {
                super.onSuccess(code, result);
                loadComplete(mDm, view, 0, result);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getArticles(0L, 0, 0, cid)), consumer));
    }


    public void getArticlesByCid(final PageView<Article> view, long cid) {
        BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>> consumer
                = new BaseConsumer<HttpResponse<ListResponse<Article>>, ListResponse<Article>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Article> result) {
                super.onSuccess(code, result);
                loadComplete(mDm, view, 0, result);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mDm.getArticles(cid, 0, 0, 0L)), consumer));
    }


    /**
     * Loads categories as a paged list into the mDms entry for type. That entry's page counters
     * are shared with resetPage(type) and loadAll(type).
     */
    public void load(final PageView<ArticleCategory> view, final int type) {
        BaseConsumer<HttpResponse<ListResponse<ArticleCategory>>, ListResponse<ArticleCategory>> consumer
                = new BaseConsumer<HttpResponse<ListResponse<ArticleCategory>>, ListResponse<ArticleCategory>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<ArticleCategory> result) {
                super.onSuccess(code, result);
                loadComplete(mDms.get(type), view, type, result);
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDms.get(type).getCategoryList(type)), consumer));
    }

    /**
     * The parameter mDm shadows the field, so counters change on whichever instance the caller
     * passes. A null result counts as a failure.
     */
    private <T> void loadComplete(ArticleDM mDm, PageView<T> view, int type, ListResponse<T> result) {
        if(null != result) {
            // isFirstPage below is evaluated after this assignment, so it reflects the page number
            // reported by the server.
            mDm.setCurrentPage(result.getPageNumber());
            mDm.setLastPage(result.isLastPage());
            // A total of 0 shows the empty state without clearing. Otherwise the view is cleared
            // only for the first page, so later pages append. loadSuccess runs in both cases.
            if (result.getTotalPage() == 0) {
                view.showEmpty();
            } else if (mDm.isFirstPage()) {
                view.clear();
            }
            view.loadSuccess(result.getList());
            // Advances the counter only when items came back and more pages exist. A non-last page
            // 2 with 10 items leaves the current page at 3 for the next request. An empty or last
            // page keeps the reported number.
            if (result.getList() != null && result.getList().size() > 0 && !result.isLastPage()) {
                mDm.setCurrentPage(result.getPageNumber() + 1);
            }
        }else{
            view.loadFail();
        }
    }

    public void resetPage() {
        mDm.resetPage();
    }

    public void resetPage(int type) {
        mDms.get(type).resetPage();
    }

    /**
     * True once the last response handled through mDm reported the last page.
     */
    public boolean loadAll() {
        return mDm.isLastPage();
    }

    public boolean loadAll(int type) {
        return mDms.get(type).isLastPage();
    }

    public void getCategory(final ObjectView<List<ArticleCategory>> view, final int type) {
        // Categories are cached per type in the mDms entry. Once cached, the view is answered at
        // once without a request.
        if (mDms.get(type).getCategorys() != null) {
            view.updateObj(mDms.get(type).getCategorys(), true);
            return;
        }

        BaseConsumer<HttpResponse<ListResponse<ArticleCategory>>, ListResponse<ArticleCategory>> consumer
                = new BaseConsumer<HttpResponse<ListResponse<ArticleCategory>>, ListResponse<ArticleCategory>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<ArticleCategory> result) {
                super.onSuccess(code, result);
                // The view is updated before the list is cached. An error reports null with false
                // and caches nothing, so the next call requests again.
                view.updateObj(result.getList(), true);
                mDms.get(type).setCategorys(result.getList());
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                view.updateObj(null, false);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mDms.get(type).getCategorys(type)), consumer));
    }


    public void save(final ObjectView<String> view, long category, String content, ArrayList<File> files) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>
                (mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                view.updateObj(null, true);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(msg);
            }
        };
        // BaseConsumer.onStart is called explicitly before the subscription is created.
        consumer.onStart();
        // Posting goes through the key-0 instance, the same one the recommended list pages with.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mDms.get(0).addArticle(category, content, files)), consumer));
    }


    /**
     * Variant taking one file and a length, passed through to ArticleDM.addArticle. Error handling
     * matches the multi-file variant.
     */
    public void save(final ObjectView<String> view, long category, String content, File file, long len) {
        BaseConsumer<HttpResponse<String>, String> consumer = new BaseConsumer<HttpResponse<String>, String>
                (mActivity) {
            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                view.updateObj(null, true);
            }

            @Override
            public void onError(String msg) {
                ToastUtil.show(msg);
            }
        };
        consumer.onStart();
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(
                mDms.get(0).addArticle(category, content, file, len)), consumer));
    }

    /**
     * Only success is handled here. On failure the callback is never invoked, and BaseConsumer's
     * default error handling applies.
     */
    public void getAddVdata(final SimpleCallback<ArticleAddTip> callback) {
        BaseConsumer<HttpResponse<ArticleAddTip>, ArticleAddTip> consumer
                = new BaseConsumer<HttpResponse<ArticleAddTip>, ArticleAddTip>(mActivity) {
            @Override
            public void onSuccess(int code, ArticleAddTip result) {
                super.onSuccess(code, result);
                callback.onResult(true, result);
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getAddVdata()), consumer));

    }

    /**
     * As with getAddVdata, the view hears nothing on failure.
     */
    public void getDetails(final ObjectView<Article> view, long id) {
        BaseConsumer<HttpResponse<Article>, Article> consumer
                = new BaseConsumer<HttpResponse<Article>, Article>(mActivity) {

            @Override
            public void onSuccess(int code, Article result) {
                super.onSuccess(code, result);
                view.updateObj(result, true);
            }

        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.getDetails(id)), consumer));
    }

    public void addPraise(long id, final SimpleCallback<String> callback) {
        BaseConsumer<HttpResponse<String>, String> consumer
                = new BaseConsumer<HttpResponse<String>, String>(mActivity) {

            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                // The server's result string is discarded and an empty string is passed instead;
                // deleteArticle does the same.
                callback.onResult(true, "");
            }

        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.addPraise(id)), consumer));

    }

    public void deleteArticle(long id, final SimpleCallback<String> callback) {
        BaseConsumer<HttpResponse<String>, String> consumer
                = new BaseConsumer<HttpResponse<String>, String>(mActivity) {

            @Override
            public void onSuccess(int code, String result) {
                super.onSuccess(code, result);
                callback.onResult(true, "");
            }

        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.delete(id)), consumer));
    }

    public void pay(long id, final SimpleCallback<Article> callback) {
        BaseConsumer<HttpResponse<Article>, Article> consumer
                = new BaseConsumer<HttpResponse<Article>, Article>(mActivity) {

            @Override
            public void onSuccess(int code, Article result) {
                super.onSuccess(code, result);
                callback.onResult(true, result);
            }

        };
        // Hands the Article returned by the server to the callback.
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mDm.pay(id)), consumer));
    }
}
