/*
 * Shows a paged, pull-to-refresh list of records of one kind. The kind comes from the "type"
 * argument read in onCreate, and it decides the title, the unit suffix and how amounts are
 * coloured. initData wires the list, hands this view and the type to RecordPresenter, then calls
 * onRefresh to fetch the first page. The presenter answers through the PageView callbacks:
 * loadSuccess appends rows and drives the load-more footer, and the adapter's load-more trigger
 * calls loadMore for the next page. Swiping a row reveals a delete item that asks the presenter to
 * remove that record by id.
 */
package cn.elnedor.bottle.ui.persion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.Record;
import cn.elnedor.bottle.presenter.RecordPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.RecycleViewBaseAdapter;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.RecyclerViewDivider;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecordsFragment extends BaseFragment implements PageView<Record>,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener, RecycleViewBaseAdapter.OnLoadMoreListener {

    @Inject
    private RecordPresenter mRecordPresenter;

    /**
     * These are the values expected in the "type" argument. Any other value, including the 0 that
     * getInt returns when the key is absent, falls through to the base title and the 暖豆 unit.
     */
    public static final int RECHARGE = 1;//充值记录
    public static final int INCOME = 2;//收益记录
    public static final int RECEIVE = 3;//领取记录


    public boolean isRecharge() {
        return mCurrentType == RECHARGE;
    }

    public boolean isIncome() {
        return mCurrentType == INCOME;
    }

    public boolean isReceive() {
        return mCurrentType == RECEIVE;
    }

    /**
     * Picks the title string resource for the current type, so it only gives the right title after
     * onCreate has set mCurrentType.
     */
    @Override
    public String getTitleString() {
        if (isRecharge()) {
            return BottleApplication.getApp().getString(R.string.details);
        } else if (isIncome()) {
            return BottleApplication.getApp().getString(R.string.details_income);
        } else if (isReceive()) {
            return BottleApplication.getApp().getString(R.string.receive_record);
        } else {
            return super.getTitleString();
        }
    }

    @Bind(R.id.lv)
    private SwipeMenuRecyclerView mListView;

    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.bg_empty)
    private View mEmptyBg;

    @Bind(R.id.layout_refresh_empty)
    private SwipeRefreshLayout mEmptyRefreshLayout;


    private RecordAdapter mAdapter;

    private ArrayList<Record> datas;//adapter中的list实例

    /**
     * Set once in onCreate and never changed afterwards, so every row in one fragment is bound
     * with the same type.
     */
    private int mCurrentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() has to be non-null here; a fragment opened without arguments throws a
        // NullPointerException at this line.
        mCurrentType = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_secretmsg_list;
    }

    @Override
    protected void initData() {
        super.initData();
        // The list and adapter are created before the presenter is initialised and before
        // onRefresh runs, because onRefresh calls mAdapter.reset() and would fail on a null
        // adapter.
        initListView();
        mActivity.setTitle(getTitleString());
        mRecordPresenter.init(this, mCurrentType);
        onRefresh();
    }

    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);

        // The fragment keeps this list so the swipe-delete handler and removeItem can find a
        // record by adapter position or by id; both rely on it matching the rows the adapter
        // shows.
        datas = new ArrayList<>();
        // Passing true and this turns on the adapter's load-more trigger and routes it to
        // loadMore().
        mAdapter = new RecordAdapter(mActivity, datas, true, this);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new RecyclerViewDivider(mActivity, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(mActivity, R.color.split_line)));
        mListView.setSwipeMenuCreator(createSwipeMenuCreator());
        mListView.setSwipeMenuItemClickListener(createMenuItemClickListener());
    }

    private SwipeMenuCreator createSwipeMenuCreator() {
        return new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
                // Every position gets the same single right-side item, which fills the row height
                // and is 80dp wide.
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity)
                        .setText("删除")
                        .setTextSize(16)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setWidth(DensityUtil.dp2px(mActivity, 80.0F))
                        .setTextColor(Color.WHITE)
                        .setBackground(R.drawable.selector_red);
                rightMenu.addMenuItem(deleteItem);
            }
        };
    }

    private SwipeMenuItemClickListener createMenuItemClickListener() {
        return new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                menuBridge.closeMenu();
                final int position = menuBridge.getAdapterPosition();
                // The adapter position can be -1 or fall outside the list once rows have changed;
                // in those cases the click does nothing.
                if (null != datas && position >= 0 && position < datas.size()) {
                    final Record message = datas.get(position);
                    if (null != message) {
                        removeItem(message.getId());
                    }
                }
            }
        };
    }

    /**
     * The row is removed only once the presenter reports success. It is looked up again by id at
     * that time, since the list may have changed since the click.
     */
    private void removeItem(final long id) {
        mRecordPresenter.remove(new ObjectView<String>() {
            @Override
            public void updateObj(String obj, boolean isSuccess) {
                if (isSuccess) {
                    for (int i = 0; i < datas.size(); i++) {
                        Record record = datas.get(i);
                        if (null != record && record.getId() == id) {
                            mAdapter.remove(i);
                            break;
                        }
                    }
                    mAdapter.loadMoreComplete();
                }
            }
        }, id);
    }

    /**
     * Example: for INCOME or RECEIVE, num 30 reads "30钻石"; for RECHARGE it reads "30暖豆".
     */
    private String getUnit() {
        if (mCurrentType == INCOME || mCurrentType == RECEIVE) {
            return "钻石";
        }
        return "暖豆";
    }


    /**
     * Example: the first page returns 20 rows and the presenter reports loading complete, so the
     * rows are added and loadEnd(false) is called. A later page that returns an empty list calls
     * loadEnd(true). Both branches stop the refresh spinner first.
     */
    @Override
    public void loadSuccess(List<Record> list) {
        loadComplete();
        if (null != list && list.size() > 0) {
            mAdapter.addData(list);
            mAdapter.loadMoreComplete();
            if (mRecordPresenter.isLoadComplete()) {
                mAdapter.loadEnd(!mRecordPresenter.isFirstPage());
            }
        } else {
            mAdapter.loadEnd(!(mRecordPresenter.isFirstPage()));//不是第一页 "没有更多数据"
        }
    }

    @Override
    public void loadFail() {
        loadComplete();
    }

    @Override
    public void showEmpty() {
        loadComplete();
    }

    @Override
    public void showError() {
    }

    /**
     * resetPage runs before load so that this fetch asks for the first page; the same method also
     * serves as the initial load from initData.
     */
    @Override
    public void onRefresh() {
        mAdapter.reset();
        mRecordPresenter.resetPage();
        mRecordPresenter.load();
    }

    /**
     * Resets the adapter, empties the shared list and hands that same emptied list back to the
     * adapter.
     */
    @Override
    public void clear() {
        mAdapter.reset();
        datas.clear();
        mAdapter.setNewData(this.datas);
    }

    /**
     * Leaves the page counter alone, so the presenter fetches whichever page follows the last one
     * it loaded.
     */
    @Override
    public void loadMore() {
        mRecordPresenter.load();
    }

    /**
     * Only the main list's refresh spinner is stopped here.
     */
    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    class RecordAdapter extends RecycleViewBaseAdapter<Record> {

        public RecordAdapter(Context context, List<Record> mDatas, boolean isOpenLoadMore, RecycleViewBaseAdapter.OnLoadMoreListener mListener) {
            super(context, mDatas, isOpenLoadMore, mListener);
        }

        @Override
        protected int getItemLayoutId() {//获取布局id
            return R.layout.item_recharge_record;
        }

        /**
         * Example for RECHARGE: num 50 shows "+50暖豆" in blue, while -20 shows "-20暖豆" and 0 shows
         * "0暖豆", both in red. INCOME amounts are blue with no sign added. RECEIVE keeps the
         * layout's text colour; recycled rows are fine with this because one fragment only ever
         * shows one type.
         */
        @Override
        protected void convert(RecycleViewBaseAdapter.ViewHolder holder, Record item, int position) {

            TextView money = (TextView) holder.getView(R.id.tv_money);
            holder.setText(R.id.tv_name, item.getTitle());
            holder.setText(R.id.tv_time, item.getCreateTimeStr());

            if (isIncome()) {
                money.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
            }

            // Default text with no sign; the recharge branch below overwrites it.
            holder.setText(R.id.tv_money, item.getNum() + getUnit());
            if (isRecharge()) {
                if (item.getNum() > 0) {
                    holder.setText(R.id.tv_money, "+" + item.getNum() + getUnit());
                    money.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
                } else {
                    holder.setText(R.id.tv_money, item.getNum() + getUnit());
                    money.setTextColor(getResources().getColor(R.color.red_ff6978));
                }
            }
        }
    }


    /**
     * Builds and binds rows exactly as RecordAdapter does, but through the BaseAdapter and
     * ViewCreator API. Any change to how a row looks has to be made in both places.
     */
    private class RecordViewCreator implements ViewCreator<Record, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int viewType, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_recharge_record, parent);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder holder, Record item) {
            TextView money = (TextView) holder.get(R.id.tv_money);
            holder.setText(R.id.tv_name, item.getTitle());
            holder.setText(R.id.tv_time, item.getCreateTimeStr());

            if (isIncome()) {
                money.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
            }

            holder.setText(R.id.tv_money, item.getNum() + getUnit());
            if (isRecharge()) {
                if (item.getNum() > 0) {
                    holder.setText(R.id.tv_money, "+" + item.getNum() + getUnit());
                    money.setTextColor(getResources().getColor(R.color.blue_2dd5f6));
                } else {
                    holder.setText(R.id.tv_money, item.getNum() + getUnit());
                    money.setTextColor(getResources().getColor(R.color.red_ff6978));
                }
            }
        }
    }

}
