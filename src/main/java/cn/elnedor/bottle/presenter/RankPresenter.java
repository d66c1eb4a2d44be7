/*
 * Feeds the hall-of-fame screens from two independent RankDM instances: mRankDm serves the overall
 * ranking list and mUserRankDm the paged awards of one user. Resetting or paging one therefore
 * never moves the other. Each request builds a BaseConsumer that updates the view, wraps the
 * model's observable with RxHelper.io2main, and registers it through addDisposable.
 */
package cn.elnedor.bottle.presenter;

import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.RankDM;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.Award;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.rx.BaseConsumer;
import cn.elnedor.bottle.rx.RxHelper;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.RankListView;
import cn.elnedor.bottle.view.BaseActivity;

public class RankPresenter extends BasePresenter {

    //名人堂
    private RankDM mRankDm;
    /**
     * Separate page state for getUserRankList, and isFirstPage reports only this one.
     */
    private RankDM mUserRankDm;

    public RankPresenter(BaseActivity activity) {
        super(activity);
        mRankDm = new RankDM();
        mUserRankDm =new RankDM();
    }

    /**
     * Every success replaces the whole list: the view is cleared and then filled, and an empty or
     * null list shows the empty state instead. Page numbers from the response are never stored, so
     * reset is the only step here that touches mRankDm's paging.
     */
    public void getRankList(final RankListView view,boolean reset) {
        if (reset){
            mRankDm.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<ActivityMatch>>, ListResponse<ActivityMatch>> consumer = new BaseConsumer<HttpResponse<ListResponse<ActivityMatch>>, ListResponse<ActivityMatch>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<ActivityMatch> response) {
                super.onSuccess(code, response);
                if (response.getList() != null && response.getList().size() > 0) {
                    view.clear();
                    view.loadSuccess(response.getList());
                }else{
                    view.showEmpty();
                }
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mRankDm.getRankList()), consumer));
    }

    public void getUserRankList(final PageView<Award> view, long uid, boolean reset) {
        if (reset){
            mUserRankDm.resetPage();
        }
        BaseConsumer<HttpResponse<ListResponse<Award>>, ListResponse<Award>> consumer = new BaseConsumer<HttpResponse<ListResponse<Award>>, ListResponse<Award>>(mActivity) {
            @Override
            public void onSuccess(int code, ListResponse<Award> response) {
                super.onSuccess(code, response);
                // Syncs page state to the response, then moves one page ahead whenever items
                // arrived, with no last-page check. Example: page 3 of 3 with items leaves current
                // page 4.
                mUserRankDm.setCurrentPage(response.getPageNumber());
                mUserRankDm.setTotalPage(response.getTotalPage());
                if (response.getTotalPage() == 0) {
                    view.showEmpty();
                } else if (mUserRankDm.isFirstPage()) {
                    view.clear();
                }
                if (response.getList() != null && response.getList().size() > 0) {
                    mUserRankDm.setCurrentPage(response.getPageNumber() + 1);
                }
                view.loadSuccess(response.getList());
            }
            @Override
            public void onError(String message) {
                super.onError(message);
                view.loadFail();
            }
        };
        addDisposable(RxHelper.createDisposable(RxHelper.io2main(mUserRankDm.getUserRankList(uid)), consumer));
    }

    public boolean isFirstPage(){
        return mUserRankDm.isFirstPage();
    }
}
