/*
 * Holds paging state for subclasses that pass getCurrentPage() as their page parameter.
 */
package cn.elnedor.bottle.model;

public class PageDM extends BaseDM {

    private static int FIRSTPAGE = 1;
    private int mCurentPage = FIRSTPAGE; //当前请求的页码
    /**
     * Stays 0 until setTotalPage is called.
     */
    private int mTotalPage; // 总页数
    public boolean lastPage;//客户端自己设置 到底了判断

    /**
     * Resets only the page number; mTotalPage and lastPage keep their values.
     */
    public void resetPage() {
        mCurentPage = FIRSTPAGE;
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
    }

    public void setCurrentPage(int page) {
        mCurentPage = page;
    }

    public int getCurrentPage() {
        return mCurentPage;
    }

    public boolean isFirstPage() {
        return mCurentPage == FIRSTPAGE;
    }

    public boolean isLoadComplete() {
        // True only on equality, e.g. page 3 of 3.
        return mCurentPage == mTotalPage;
    }

    public void setLastPage(boolean isLastPage) {
        lastPage = isLastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

}
