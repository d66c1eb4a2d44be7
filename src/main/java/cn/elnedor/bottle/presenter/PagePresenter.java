/*
 * Keeps page-number state for a paged list and routes load results to a PageView. A successful
 * first-page load with no data shows the empty state. Any other successful first-page load clears
 * the view before appending, and each successful load advances the counter. A failure always calls
 * loadFail and also shows the error state on the first page. setPageView must be called before
 * either load callback, because both use mPageView directly.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.view.BaseActivity;

import java.util.List;

@Deprecated
public class PagePresenter<T> extends BasePresenter {
    private static int FIRSTPAGE = 1;
    protected PageView<T> mPageView;
    private int mCurentPage = FIRSTPAGE;
    private int mTotalPage;

    public PagePresenter(BaseActivity activity) {
        super(activity);
    }

    public void setPageView(PageView<T> pageView) {
        this.mPageView = pageView;
    }

    public void load() {

    }

    public void resetPage() {
        this.mCurentPage = FIRSTPAGE;
    }

    protected void setTotalPage(int totalPage){
        this.mTotalPage = totalPage;
    }

    protected void setCurrentPage(int currentPage){
        this.mCurentPage = currentPage;
    }

    public int getCurrentPage(){
        return mCurentPage;
    }

    public boolean isFirstPage() {
        return mCurentPage == FIRSTPAGE ;
    }

    public boolean isLoadComplete() {
        // A total of zero counts as complete, so a list that has no pages reads as finished.
        return mCurentPage == mTotalPage || mTotalPage == 0;
    }

    protected void loadSuccess(List<T> data) {
        // Only the first page can show the empty state. An empty later page still goes through the
        // branch below.
        if(isFirstPage() && (data == null || data.size() == 0)) {
            mPageView.showEmpty();
        }else {
            if(isFirstPage()) {
                mPageView.clear();
            }
            mPageView.loadSuccess(data);
            // The counter advances even when a later page comes back empty, so getCurrentPage then
            // reports the following page.
            mCurentPage ++;
        }
    }

    protected void loadFail() {
        mPageView.loadFail();
        if(isFirstPage()) {
            mPageView.showError();
        }
    }
}
