/*
 * Blocked-list screen: it shows the friends that FriendPresenter returns for list type 4 in a
 * ListView, with pull-to-refresh, paged loading at the bottom and an empty view. The presenter
 * keeps the page state for each type. The fragment calls getFriends in initData and in loadMore,
 * and resets the page before fetching again on refresh. Each result arrives in loadSuccess and is
 * appended, and the presenter's first-page check decides how load-more and the empty view end.
 * Attention and remove events both restart the list from the first page.
 */
package cn.elnedor.bottle.ui.persion;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.ui.base.FriendsView;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackListFragment extends BaseFragment implements FriendsView, SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener {

    @Bind(R.id.lv)
    private ListView mListView;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;
    @Inject
    private FriendPresenter mFriendPresenter;

    private BaseAdapter<Friend, BaseAdapter.DefaultViewHolder> mAdapter;
    private EmptyViewHelper mViewHelper;

    private LoadMoreHelper mLoadMoreHelper;

    /**
     * The list type is passed to every presenter call, so all page queries refer to the same list.
     */
    private final int mType = 4;

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.backlist);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_backlist;
    }

    @Override
    protected void initData() {
        super.initData();
        initListView();
        // Both helpers wrap views that initListView and binding have already set up.
        mLoadMoreHelper = new LoadMoreHelper(mListView, this);
        mViewHelper = new EmptyViewHelper(mRefreshLayout, this);
        mFriendPresenter.getFriends(this, mType);
    }

    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        ArrayList<Friend> list = new ArrayList<>();

        // The adapter starts empty and grows through addData.
        ViewCreator<Friend, BaseAdapter.DefaultViewHolder> creator = new BackListViewCreator();
        mAdapter = new BaseAdapter<>(list, creator);
        mListView.setAdapter(mAdapter);
    }

    private class BackListViewCreator implements ViewCreator<Friend, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int i, ViewGroup viewGroup) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_friend, viewGroup);
        }

        @Override
        public void bindData(int i, BaseAdapter.DefaultViewHolder holder, final Friend data) {
            holder.setText(R.id.tv_name, data.getNickname());
            ViewUtils.gone(holder.get(R.id.tv_sweet), true);
            ViewUtils.gone(holder.get(R.id.iv_sweet), true);

            // A sex value of 2 gets the female icon; any other value, 0 included, gets the male
            // icon.
            if (data.getSex() == 2) {
                holder.setBackgroundResource(R.id.iv_sex, R.drawable.ic_home_femalemale);
            } else {
                holder.setBackgroundResource(R.id.iv_sex, R.drawable.ic_home_male);
            }

            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator), data.getHeadUrl(), 8);
            // The listener is set on every bind, so a reused row always opens the profile of the
            // friend it currently shows.
            holder.mView.setOnClickListener((v) -> {
                mFriendPresenter.showInfo(data.getUid(), true);
            });
        }
    }

    @Override
    public void onRefresh() {
        // Rows already shown are not removed here. loadSuccess appends, and clear() is the method
        // that empties the adapter.
        mLoadMoreHelper.reset();
        mFriendPresenter.resetPage(mType);
        mFriendPresenter.getFriends(this, mType);
    }

    @Override
    public void loadSuccess(List<Friend> data, int type) {
        mRefreshLayout.setRefreshing(false);
        if (data != null && data.size() > 0) {
            mViewHelper.reset();
            // Pages are appended to the rows already shown and never replace them.
            mAdapter.addData(data);
            mLoadMoreHelper.loadMoreComplete();
            if (mFriendPresenter.isLoadAll(mType)) {
                // The argument is true only past the first page, so a list that fits in one page
                // ends load-more with false.
                mLoadMoreHelper.loadEnd(!mFriendPresenter.isFirsetPage(mType));
            }
        } else {
            // An empty page ends load-more and shows the empty view only on the first page.
            final boolean firsetPage = mFriendPresenter.isFirsetPage(mType);
            mLoadMoreHelper.loadEnd(!firsetPage);
            if (firsetPage) {
                showEmpty();
            }
        }
    }

    @Override
    public void loadSuccess(List<Friend> data) {

    }

    @Override
    public void loadFail() {
        mRefreshLayout.setRefreshing(false);
        final boolean firsetPage = mFriendPresenter.isFirsetPage(mType);
        // The rows are kept, and the helper gets true only when the failed load was past the first
        // page.
        mLoadMoreHelper.loadMoreFail(!firsetPage);
    }

    @Override
    public void showEmpty() {
        mViewHelper.showEmpty();
    }

    @Override
    public void showError() {
        // Same page test as loadFail, but the refresh indicator is left as it is.
        final boolean firsetPage = mFriendPresenter.isFirsetPage(mType);
        mLoadMoreHelper.loadMoreFail(!firsetPage);
    }

    @Override
    public void clear() {
        mLoadMoreHelper.reset();
        // The helper is reset before the rows are emptied, so no load-more state outlives the old
        // data.
        mAdapter.update(new ArrayList<>());
    }

    @Override
    public void loadMore() {
        mFriendPresenter.getFriends(this, mType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.AttentionEvent e) {
        // A follow change can alter this list, so it reloads from the first page.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.RemoveBackEvent e) {
        onRefresh();
    }
}
