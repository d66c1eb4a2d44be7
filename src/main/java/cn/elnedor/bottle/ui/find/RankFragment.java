/*
 * Lists the user ranking for one activity match passed in as "data", with pull-to-refresh and
 * load-more paging. onRefresh resets paging and asks RankPresenter for the first page, and
 * loadMore asks for the next one. The presenter answers through the PageView callbacks. Those
 * callbacks add rows to the adapter, switch the empty or error view and tell LoadMoreHelper
 * whether more pages may follow. The first three rows get medal images.
 */
package cn.elnedor.bottle.ui.find;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.Award;
import cn.elnedor.bottle.presenter.RankPresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageView<Award>, LoadMoreHelper.OnLoadMoreListener {
    @Bind(R.id.lv)
    private ListView mListView;
    @Bind(R.id.tv_tip)
    private TextView mTipView;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;
    private EmptyViewHelper mViewHelper;
    @Inject
    private RankPresenter mPresenter;
    private BaseAdapter<Award, BaseAdapter.DefaultViewHolder> mAdapter;
    private LoadMoreHelper mLoadMoreHelper;
    /**
     * Set once from the arguments; onRefresh and loadMore read its id without a null check, so
     * they rely on initData having found it.
     */
    private ActivityMatch mGame;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

    @Override
    public String getTitleString() {
        return "排行榜";
    }

    @Override
    protected void initData() {
        super.initData();
        mGame = (ActivityMatch) getArguments().getSerializable("data");
        if (mGame != null) {
            // The header is the start time, two spaces and the title. With a null start time and
            // the title "Weekly", it reads "  Weekly".
            mTipView.setText((mGame.getStartTime()!=null ? (mGame.getStartTime() ):"")+"  "+mGame.getTitle());
            initListView();
            // The list is only set up and loaded when a match was passed in.
            onRefresh();
        }
    }

    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        // All four spinner colours are the same, so the refresh indicator stays one colour.
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6);
        mRefreshLayout.setPadding(0, 0, 0, 0);
        mViewHelper = new EmptyViewHelper(mRefreshLayout, this);
        List<Award> list = new ArrayList<>();
        ViewCreator<Award, BaseAdapter.DefaultViewHolder> creator = new ItemViewCreator();
        mListView.setSelector(android.R.color.transparent);
        mListView.setBackgroundResource(android.R.color.transparent);
        mAdapter = new BaseAdapter<>(list, creator);
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView, this);
    }

    @Override
    public void onRefresh() {
        // Paging state is reset before the first-page request (true), so a finished earlier load
        // does not block load-more.
        mLoadMoreHelper.reset();
        mPresenter.getUserRankList(this,mGame.getId(), true);
    }

    @Override
    public void loadSuccess(List<Award> list) {
        mRefreshLayout.setRefreshing(false);
        // An empty or null page ends paging. Rows are only appended here; only clear() empties the
        // adapter.
        if (list != null && list.size() > 0) {
            mViewHelper.reset();
            mAdapter.addData(list);
            mLoadMoreHelper.loadMoreComplete();
        } else {
            mLoadMoreHelper.loadEnd();
        }
    }

    @Override
    public void loadFail() {
        mRefreshLayout.setRefreshing(false);
        // The flag tells the helper whether the failure came after the first page.
        mLoadMoreHelper.loadMoreFail(!mPresenter.isFirstPage());
    }

    @Override
    public void showEmpty() {
        mViewHelper.showEmpty();
    }

    @Override
    public void showError() {
        mViewHelper.showError();
        // The error view is shown, and load-more is told of the failure using the same first-page
        // check as loadFail.
        mLoadMoreHelper.loadMoreFail(!mPresenter.isFirstPage());
    }

    @Override
    public void clear() {
        mLoadMoreHelper.reset();
        // Replaces the adapter data with an empty list and resets paging.
        mAdapter.update(new ArrayList<Award>());
    }

    @Override
    public void loadMore() {
        // The false flag asks for the next page rather than the first.
        mPresenter.getUserRankList(this,mGame.getId(),false);
    }

    class ItemViewCreator implements ViewCreator<Award, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int index, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(RankFragment.this.getContext(), R.layout.item_rank, parent);
        }

        @Override
        public void bindData(int index, BaseAdapter.DefaultViewHolder holder, Award t) {
            TextView tv_rank_num =(TextView)holder.get(R.id.tv_rank_num);
            holder.setText(R.id.tv_rank_num, t.getRankName());
            holder.setText(R.id.tv_rank_name, t.getNickname());
            holder.setText(R.id.tv_rank_time, t.getSpendTime());
            holder.setText(R.id.tv_rank_score, t.getScore()+"分");
            holder.setText(R.id.tv_rank_money, t.getAwardName());
            // Indexes 0, 1 and 2 get medals 1 to 3, with left-aligned rank text. Every later index
            // gets centred text, the image container marked gone and a transparent medal
            // background.
            if (index == 0) {
                tv_rank_num.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                ViewUtils.gone(holder.get(R.id.ll_img_container),false);
                holder.setBackgroundResource(R.id.iv_rank, R.drawable.ic_find_medals_1);
            } else if (index == 1) {
                tv_rank_num.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                ViewUtils.gone(holder.get(R.id.ll_img_container),false);
                holder.setBackgroundResource(R.id.iv_rank, R.drawable.ic_find_medals_2);
            } else if (index == 2) {
                tv_rank_num.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                ViewUtils.gone(holder.get(R.id.ll_img_container),false);
                holder.setBackgroundResource(R.id.iv_rank, R.drawable.ic_find_medals_3);
            } else {
                tv_rank_num.setGravity(Gravity.CENTER);
                ViewUtils.gone(holder.get(R.id.ll_img_container),true);
                holder.get(R.id.iv_rank).setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
