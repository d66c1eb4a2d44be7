/*
 * Shows a pull-to-refresh list of ranking entries (ActivityMatch) and opens the user ranking for a
 * tapped row. initData hooks the SwipeRefreshLayout to this fragment, builds an adapter over an
 * empty list, then starts the first load through onRefresh, which asks RankPresenter for the list.
 * The presenter answers through the RankListView callbacks: loadSuccess appends rows and stops the
 * spinner, loadFail only stops it, showEmpty and showError hand the state to EmptyViewHelper, and
 * clear swaps in an empty list.
 */
package cn.elnedor.bottle.ui.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.presenter.RankPresenter;
import cn.elnedor.bottle.ui.base.RankListView;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends BaseFragment implements RankListView, SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.lv)
    private ListView mListView;

    @Inject
    private RankPresenter mPresenter;

    private EmptyViewHelper mViewHelper;

    private BaseAdapter<ActivityMatch, BaseAdapter.DefaultViewHolder> mAdapter;

    @Override
    protected void initData() {
        super.initData();
        // initListView must run before onRefresh, because the presenter callbacks use mAdapter and
        // mViewHelper, which are created there.
        initListView();
        onRefresh();
    }

    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        // The same color is passed four times, so the refresh spinner keeps one color instead of
        // cycling.
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        // reset in loadSuccess brings the list back after an empty or error state.
        mViewHelper = new EmptyViewHelper(mRefreshLayout, this);
        List<ActivityMatch> demoList = new ArrayList<>();
        ItemViewCreator creator = new ItemViewCreator();
        // The list starts empty, and rows appear only once loadSuccess adds data.
        mAdapter = new BaseAdapter<>(demoList, creator);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void loadSuccess(List<ActivityMatch> list) {
        mRefreshLayout.setRefreshing(false);
        // A null or empty result leaves the rows and any empty or error view as they are. The
        // empty state comes only through the separate showEmpty callback.
        if (list != null && list.size() > 0) {
            mViewHelper.reset();
            // addData appends to the existing rows. Only clear replaces them, through update with
            // a new empty list.
            mAdapter.addData(list);
        }
    }

    @Override
    public void loadFail() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmpty() {
        mViewHelper.showEmpty();
    }

    @Override
    public void showError() {
        mViewHelper.showError();
    }

    @Override
    public void clear() {
        mAdapter.update(new ArrayList<>());
    }

    @Override
    public void onRefresh() {
        // The second argument is true on every call, for both the first load and a
        // pull-to-refresh.
        mPresenter.getRankList(this, true);
    }

    private class ItemViewCreator implements ViewCreator<ActivityMatch, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int viewType, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_activity_rank, parent);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder, final ActivityMatch data) {
            holder.setText(R.id.tv_name, data.getTitle());
            holder.setText(R.id.tv_time, data.getStartTime());
            // The listener is set again on each bind, so a reused row opens the entry it currently
            // shows, captured through the final data parameter.
            holder.get(R.id.rl_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.showUserRank(mActivity, data, true);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rankings;
    }

    @Override
    public String getTitleString() {
        return "最新排名";
    }
}
