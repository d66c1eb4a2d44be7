/*
 * Shows the user's bottle friends as two tabbed lists, "关注" with type 1 and "好友" with type 3, each
 * backed by a FriendsPageView. A FriendsPageView owns its own refresh layout, list adapter,
 * empty-view helper and load-more helper. initData builds the tabs, then posts a first load of
 * both pages to the pager. One shared FriendPresenter fetches pages per type and reports back
 * through the FriendsView callbacks, which append rows, track whether everything is loaded, and
 * write the total count into the tab label tagged with that page's title. Pull-to-refresh resets
 * paging for one type before fetching again.
 */
package cn.elnedor.bottle.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.ui.base.FriendsView;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItem;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItemAdapter;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsFragment extends BaseFragment{

    @Bind(R.id.tab_friends)
    private SmartTabLayout mTab;
    @Bind(R.id.vp_friends)
    private ViewPager mViewPager;

    @Inject
    private FriendPresenter mFriendPresenter;

    /**
     * Page for type 1, created in initTabLayout; it is passed to the presenter both as the
     * callback view and as the source of its type.
     */
    private FriendsPageView attentionView;//关注
    private FriendsPageView middleView;
    private FriendsPageView friendView;//好友


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    protected void initData() {
        super.initData();
        initTabLayout();
        // Posted to the pager rather than called directly, so the first fetch of both lists runs
        // after initData has returned.
        mViewPager.post(() -> refreshAll(true));
    }

    private void initTabLayout() {
        // The third argument is the list category sent to the presenter. Both pages reuse
        // fragment_record, which must contain layout_refresh and lv.
        attentionView = new FriendsPageView("关注", R.layout.fragment_record, 1);
        friendView = new FriendsPageView("好友", R.layout.fragment_record, 3);

        // The order of add calls sets the tab order: attention first, friends second.
        ViewPagerItemAdapter adapter = new ViewPagerItemAdapter(ViewPagerItems.with(getContext())
                .add(attentionView)
                .add(friendView)
                .create());
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both page views alive, so presenter callbacks
        // for the hidden page still reach existing widgets.
        mViewPager.setOffscreenPageLimit(2);
        // The custom tab provider is set before setViewPager, which is where the tab views are
        // built from it.
        mTab.setCustomTabView(new FriendTabProvider());
        mTab.setViewPager(mViewPager);
    }

    private class FriendTabProvider implements SmartTabLayout.TabProvider{

        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            View tabView = LayoutInflater.from(container.getContext()).inflate(R.layout.tab_friends, container, false);
            TextView tabType = (TextView) tabView.findViewById(R.id.tv_tab_type);
            TextView tabNum = (TextView) tabView.findViewById(R.id.tv_tab_num);
            tabType.setText(adapter.getPageTitle(position));
            // The count label is tagged with the page title so updateCount can find it with
            // findViewWithTag. This needs the page titles to be distinct.
            tabNum.setTag(adapter.getPageTitle(position));
            return tabView;
        }

        @Override
        public boolean isSmoothScroll() {
            return false;
        }
    }

    /**
     * Each request passes its page as the callback view, so each result lands in the list it
     * belongs to.
     */
    private void refreshAll(boolean showLoading){
        mFriendPresenter.getFriends(attentionView, attentionView.getType());
        mFriendPresenter.getFriends(friendView, friendView.getType());
    }


    @Override
    public String getTitleString() {
        return "我的瓶友";
    }

    /**
     * One pager page: it builds its list in initiate and receives the presenter's results for its
     * own type. The adapter, refresh layout and helpers exist only after initiate has run.
     */
    class FriendsPageView extends ViewPagerItem implements FriendsView, SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener {

        private LoadMoreHelper mLoadMoreHelper;
        private EmptyViewHelper mViewHelper;
        private SwipeRefreshLayout refreshLayout;
        BaseAdapter<Friend, BaseAdapter.DefaultViewHolder> adapter;
        private int type;

        protected FriendsPageView(CharSequence title, int layoutResource, int type) {
            super(title, 1, layoutResource);
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            View view = super.initiate(inflater, container);

            refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.layout_refresh);
            refreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
            refreshLayout.setOnRefreshListener(this);
            // The empty-state helper wraps the refresh layout. showEmpty switches to the empty
            // view, and reset switches back once data arrives.
            mViewHelper = new EmptyViewHelper(refreshLayout, this);
            ItemViewCreator creator = new ItemViewCreator(type);
            ListView listView = (ListView) view.findViewById(R.id.lv);
            listView.setBackgroundResource(android.R.color.transparent);
            // The adapter starts empty and keeps the rows, because loadSuccess appends each page
            // with addData.
            listView.setAdapter(adapter = new BaseAdapter<>(new ArrayList<Friend>(), creator));
            // Registers this page as the load-more listener, so scrolling the list to the end
            // leads to loadMore.
            mLoadMoreHelper = new LoadMoreHelper(listView, this);

            return view;
        }

        @Override
        public void loadSuccess(List<Friend> list, int count) {
            this.refreshLayout.setRefreshing(false);
            if (list != null && list.size() > 0) {
                mViewHelper.reset();
                adapter.addData(list);
                mLoadMoreHelper.loadMoreComplete();

                if (mFriendPresenter.isLoadAll(type)) {
                    // The flag is true only when the presenter is past the first page for this
                    // type.
                    mLoadMoreHelper.loadEnd(!mFriendPresenter.isFirsetPage(type));
                }
            } else {
                mLoadMoreHelper.loadEnd(!mFriendPresenter.isFirsetPage(type));
            }
            // Uses the page title, the same value set as the tag in createTabView, to reach this
            // page's count label.
            updateCount(getTitle(), count);
        }

        @Override
        public void loadSuccess(List<Friend> list) {

        }

        @Override
        public void loadFail() {
            refreshLayout.setRefreshing(false);
            // Stops the pull spinner and marks load-more as failed, using the same first-page flag
            // as loadSuccess.
            mLoadMoreHelper.loadMoreFail(!mFriendPresenter.isFirsetPage(type));
        }

        @Override
        public void showEmpty() {
            if (mViewHelper == null) {
                L.e(".mViewHelper is null.....");
            }
            mViewHelper.showEmpty();
        }

        @Override
        public void showError() {
            mLoadMoreHelper.loadMoreFail(!mFriendPresenter.isFirsetPage(type));
        }

        @Override
        public void showMsg(String msg) {

        }

        @Override
        public void clear() {
            // Resets load-more state and replaces the adapter contents with a new empty list.
            mLoadMoreHelper.reset();
            adapter.update(new ArrayList<Friend>());
        }

        @Override
        public void onRefresh() {
            mLoadMoreHelper.reset();
            mFriendPresenter.resetPage(type);
            mFriendPresenter.getFriends(this, type);
        }

        @Override
        public void close() {

        }

        @Override
        public void loadMore() {
            mFriendPresenter.getFriends(this, type);
        }
    }

    /**
     * Searches the whole tab strip for the view tagged with the title. If no tab with that tag
     * exists, the count is dropped.
     */
    private void updateCount(CharSequence title, int amount) {
        TextView tv = (TextView) mTab.findViewWithTag(title);
        if (tv != null) {
            tv.setText(String.valueOf(amount));
        }
    }

    /**
     * Inflates item_friend rows and fills them from a Friend.
     */
    class ItemViewCreator implements ViewCreator<Friend, BaseAdapter.DefaultViewHolder> {

        private int type;

        ItemViewCreator(int type) {
            this.type = type;
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int pos, final ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_friend, parent);
        }

        @Override
        public void bindData(int pos, BaseAdapter.DefaultViewHolder holder, final Friend data) {
            holder.setText(R.id.tv_name, data.getNickname());
            // Shows "亲密度 " followed by the love value, for example "亲密度 42".
            holder.setText(R.id.tv_sweet, "亲密度 "+data.getLoveVal());
            // Sex code 2 selects the female icon, and every other value selects the male icon.
            if (data.getSex() == 2) {
                holder.setBackgroundResource(R.id.iv_sex, R.drawable.ic_home_femalemale);
            }else {
                holder.setBackgroundResource(R.id.iv_sex, R.drawable.ic_home_male);
            }

            // Avatar is loaded with rounded corners of radius 8.
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator), data.getHeadUrl(), 8);

            // Listeners are set again on every bind, so a recycled row always acts on the friend
            // it currently shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFriendPresenter.showInfo(data.getUid());

                }
            });
            // Tapping the intimacy label opens the love view for this friend's uid and nickname,
            // instead of the profile that a tap on the rest of the row opens.
            holder.get(R.id.tv_sweet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFriendPresenter.showLove(data.getUid(), data.getNickname());
                }
            });
        }


    }

    /**
     * Receives attention events on the main thread through EventBus, but takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.AttentionEvent event) {

    }



}
