/*
 * Shows matches in three tabs, each a page with a refreshable list whose rows count down to a
 * match start and then to its end. initData creates four RxTimers before building the tabs,
 * because each page receives one of them when it is constructed. The first page loads itself when
 * its view is created, and the other two load the first time they are selected. The presenter
 * reports list results to each page and reports details, award tips and level data to the
 * fragment, which opens dialogs or other pages. The fourth timer rotates the award tips, and
 * onRelease releases all four timers.
 */
package cn.elnedor.bottle.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.AwardRecord;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameDetails;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;
import cn.elnedor.bottle.presenter.GamePresenter;
import cn.elnedor.bottle.rx.RxTimer;
import cn.elnedor.bottle.ui.base.GamePlayView;
import cn.elnedor.bottle.ui.base.GameTipView;
import cn.elnedor.bottle.ui.base.GameView;
import cn.elnedor.bottle.ui.base.GamesView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.TimeUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.AutoVerticalScrollTextView;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;
import cn.elnedor.bottle.view.dialog.DetailsDialog;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItem;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItemAdapter;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItems;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter's callback for match details, award tips and level play, while each tab
 * page handles its own list results.
 */
public class ActivitysFragment extends BaseFragment implements GameView, GameTipView, GamePlayView
{

    /**
     * All loading, joining and detail requests go through this presenter, and results come back
     * through the view callbacks in this class and in ActivityItemView.
     */
    @Inject
    private GamePresenter mGamePresenter;

    @Bind(R.id.tab_activitys)
    private SmartTabLayout mTab;
    @Bind(R.id.vp_activitys)
    private ViewPager mViewPager;
    @Bind(R.id.tv_tip)
    private AutoVerticalScrollTextView mTipView;
    /**
     * Holds the three ActivityItemView pages in their tab order.
     */
    private ViewPagerItemAdapter mAdapter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_activitys;
    }

    @Override
    public String getTitleString()
    {
        return "欢乐猜歌";
    }

    @Override
    protected void initData()
    {
        super.initData();
        // Must run before initTabLayout, because the pages keep the timer references they receive
        // in their constructors; in the other order they would hold null.
        initTimer();
        initTitleMenu();
        initTabLayout();
        if (mGamePresenter != null)
        {
            mGamePresenter.getAwardShowList(this);
        }
    }

    /**
     * mTimer1 to mTimer3 each drive the row countdowns of one tab page, and mTipTimer drives the
     * rotation of the award tip text.
     */
    private RxTimer mTimer1, mTimer2, mTimer3, mTipTimer;

    private void initTimer()
    {
        mTimer1 = new RxTimer();
        mTimer2 = new RxTimer();
        mTimer3 = new RxTimer();
        mTipTimer = new RxTimer();
    }

    /**
     * Called from onRelease and dereferences all four timers, so initTimer must have run first.
     */
    private void releaseTimer()
    {
        mTimer1.release();
        mTimer2.release();
        mTimer3.release();
        mTipTimer.release();
    }

    private void initTitleMenu()
    {
        // Expects the host activity's toolbar to contain btn_title_menu; the button is shown and
        // relabelled here so that it opens the ranking page.
        Button menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setText("比赛排名");
        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UIJumper.openPage(getActivity(), RankingFragment.class.getName());
            }
        });
    }

    private void initTabLayout()
    {
        // The int argument is the match type later passed to mGamePresenter.load, so pager
        // positions 0, 1 and 2 map to types 1, 2 and 3.
        final ActivityItemView feeItem = new ActivityItemView("话费赛", R.layout.page_activity, 1, mTimer1);
        final ActivityItemView cashItem = new ActivityItemView("现金红包赛", R.layout.page_activity, 2, mTimer2);
        final ActivityItemView goodsItem = new ActivityItemView("实物赛", R.layout.page_activity, 3, mTimer3);
        mAdapter = new ViewPagerItemAdapter(ViewPagerItems.with(getContext())
                .add(feeItem)
                .add(cashItem).add(goodsItem)
                .create());

        // Keeps every page in memory, so each page's cached mView, its list and its running
        // countdowns survive swiping between tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mTab.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Position 0 is absent because type 1 loads itself in initiate. Pages 1 and 2 load
                // only while their list is empty, so reselecting a filled page does not reload it.
                // After a failed or empty load hasData stays false, and the next selection tries
                // again.
                if (position == 1)
                {
                    if (!cashItem.hasData())
                    {
                        mGamePresenter.load(cashItem, cashItem.getType());
                    }
                } else if (position == 2)
                {
                    if (!goodsItem.hasData())
                    {
                        mGamePresenter.load(goodsItem, goodsItem.getType());
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The first page gets its data from initiate, not from the page listener.
        mViewPager.setCurrentItem(0);
    }

    /**
     * The placeholder stays in the view until Glide delivers the image from the URL.
     */
    private void loadImage(ImageView view, String url)
    {
        Glide.with(mActivity).load(url)
                .placeholder(R.drawable.ic_me_red_envelop)
                .into(view);
    }

    /**
     * One tab page for a single match type. It inflates its layout once and keeps it in mView. Two
     * swipe layouts, one around the list and one around the empty state, both trigger onRefresh.
     * layout1 and layout2 are toggled so that only one of them is visible.
     */
    class ActivityItemView extends ViewPagerItem implements GamesView, SwipeRefreshLayout.OnRefreshListener
    {

        private BaseAdapter<ActivityMatch, BaseAdapter.DefaultViewHolder> adapter;
        private View mView;
        private SwipeRefreshLayout refreshLayout1, refreshLayout2;
        private LinearLayout layout1, layout2;
        private int type;
        private RxTimer timer;

        protected ActivityItemView(CharSequence title, int layoutResId, int type, RxTimer timer)
        {
            super(title, 1.0F, layoutResId);
            this.type = type;
            this.timer = timer;
        }

        public int getType()
        {
            return type;
        }

        public boolean hasData()
        {
            // Stays false before initiate has created the adapter and also after a load that added
            // no rows.
            return adapter != null && adapter.getCount() > 0;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container)
        {
            L.d("-----------initiate---" + getType() + "---------------");
            // The pager may call initiate again for the same page. The cached view is returned so
            // the adapter, creator and running timers are not rebuilt.
            if (mView == null)
            {
                mView = super.initiate(inflater, container);
                ListView listview = (ListView) mView.findViewById(R.id.lv);
                refreshLayout1 = (SwipeRefreshLayout) mView.findViewById(R.id.layout_refresh);
                // The same colour passed four times keeps the refresh spinner from cycling through
                // colours.
                refreshLayout1.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6,
                        R.color.blue_2dd5f6, R.color.blue_2dd5f6);
                refreshLayout1.setOnRefreshListener(this);
                refreshLayout2 = (SwipeRefreshLayout) mView.findViewById(R.id.layout_refresh_empty);
                refreshLayout2.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6,
                        R.color.blue_2dd5f6, R.color.blue_2dd5f6);
                refreshLayout2.setOnRefreshListener(this);

                layout1 = (LinearLayout) mView.findViewById(R.id.layout_list);
                layout2 = (LinearLayout) mView.findViewById(R.id.layout_empty);
                listview.setDivider(null);
                listview.setSelector(android.R.color.transparent);
                listview.setBackgroundResource(android.R.color.transparent);
                // The creator gets this page's list and timer so it can patch visible rows in
                // place as countdowns tick.
                creator = new ItemViewCreator(listview, type, timer);
                adapter = new BaseAdapter<ActivityMatch, BaseAdapter.DefaultViewHolder>(new ArrayList<ActivityMatch>(),
                        creator);
                listview.setAdapter(adapter);
                // Only type 1 loads on creation; the other types wait for onPageSelected.
                if (type == 1)
                {
                    onRefresh();
                }
            }
            return mView;
        }

        private ItemViewCreator creator;

        @Override
        public void clear()
        {
            // Stops the countdowns and empties times before the rows go, because times is keyed by
            // list position and old entries would otherwise apply to new rows.
            timer.clear();
            creator.clearTimes();
            adapter.update(new ArrayList<ActivityMatch>());
        }

        @Override
        public void loadSuccess(List<ActivityMatch> data)
        {
            // Clearing times lets bindData start fresh countdowns as rows are bound again. addData
            // appends; emptying the list is done by clear. With null or empty data the current
            // layout is left as it is, and showEmpty switches to the empty state.
            timer.clear();
            creator.clearTimes();
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
            if (data != null && data.size() > 0)
            {
                adapter.addData(data);
                ViewUtils.gone(layout2, true);
                ViewUtils.gone(layout1, false);
            }
            mView.requestLayout();
        }

        @Override
        public void loadFail()
        {
            // Only stops the spinners and leaves the current rows and layout untouched.
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
        }

        @Override
        public void showEmpty()
        {
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
            ViewUtils.gone(layout1, true);
            ViewUtils.gone(layout2, false);
            mView.requestLayout();
        }

        @Override
        public void showError()
        {
        }

        @Override
        public void close()
        {
        }

        @Override
        public void showMsg(String msg)
        {
            ToastUtil.show(msg);
        }

        @Override
        public void onRefresh()
        {
            // Shared by both swipe layouts and by the first load of type 1, and passes this page
            // as the callback for the result.
            mGamePresenter.load(this, type);
        }
    }

    /**
     * Builds and binds the match rows and runs per-row countdowns on the page's timer. The
     * presence of a position in times means a countdown is already running for it, so rebinding a
     * recycled row does not start a second one.
     */
    class ItemViewCreator implements ViewCreator<ActivityMatch, BaseAdapter.DefaultViewHolder>
    {

        /**
         * Maps a list position to the seconds left in its current phase, either before the start
         * or during play.
         */
        private HashMap<Integer, Integer> times;
        private ListView listview;
        private RxTimer timer;
        private int type;

        ItemViewCreator(ListView listview, int type, RxTimer timer)
        {
            this.type = type;
            this.timer = timer;
            this.listview = listview;
            times = new HashMap<>();
        }

        public void clearTimes()
        {
            times.clear();
        }

        /**
         * Patches a row that is already bound without notifying the adapter, and only if it is on
         * screen. The child index is position minus the first visible position: with first visible
         * 5 and position 7 it is child 2. Off-screen rows pick up the new values from times when
         * bindData runs for them again.
         */
        private void updateOneItem(int position, final ActivityMatch data)
        {
            int visibleFirstPosi = listview.getFirstVisiblePosition();
            int visibleLastPosi = listview.getLastVisiblePosition();

            if (position >= visibleFirstPosi && position <= visibleLastPosi)
            {
                View view = listview.getChildAt(position - visibleFirstPosi);
                TextView textTip = (TextView) view.findViewById(R.id.tv_tip);
                LinearLayout opLayout = (LinearLayout) view.findViewById(R.id.ll_op);

                // Reads the seconds stored by the latest tick and formats them with TimeUtil.
                String time = TimeUtil.secToTime(times.get(position));
                // The time text is refreshed only while a row counts toward its start or through
                // its play time.
                if (data.isBeginStart() || data.isStarting())
                {
                    TextView textTime = (TextView) view.findViewById(R.id.tv_time);
                    textTime.setText(time);
                }
                if (data.isStarting())
                {
                    textTip.setText("进行中");
                    TextView textOp = (TextView) view.findViewById(R.id.tv_op);
                    textOp.setText("进入比赛");
                    view.findViewById(R.id.tv_op_tip).setVisibility(View.GONE);
                    opLayout.setBackgroundResource(R.drawable.shape_corner_yellow);

                    // Swaps the listener for one that starts the match directly, now that the row
                    // is in progress.
                    opLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mGamePresenter.start(ActivitysFragment.this, data.getId());
                        }
                    });
                }
                if (data.isOver())
                {
                    textTip.setText("已结束");
                    opLayout.setBackgroundResource(R.drawable.shape_corner_gray);
                    opLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            UIJumper.openPage(getActivity(), RankingFragment.class.getName());
                        }
                    });
                }

            }
        }

        /**
         * Each tick stores num as the remaining seconds for this position and redraws the row, and
         * a tick of 0 schedules updateStatus. The put after scheduling marks the position at once,
         * so checkTimer will not start another countdown for it.
         */
        private void startTimer(int duration, final int position, final ActivityMatch data)
        {
            timer.timer(duration, new RxTimer.IRxNext()
            {
                @Override
                public void doNext(long num)
                {
                    times.put(position, (int) num);
                    updateOneItem(position, data);
                    if (num == 0)
                    {
                        updateStatus(position, data);
                    }
                }
            });
            times.put(position, duration);
        }

        /**
         * Starts nothing when the position is already counting or the countdown is zero or
         * negative.
         */
        private void checkTimer(int position, ActivityMatch data)
        {
            if (!times.containsKey(position) && data.getCountDown() > 0)
            {
                startTimer(data.getCountDown(), position, data);
            }
        }

        /**
         * Advances a row one phase after a delay of 1000. A row about to start becomes in progress
         * and starts a new countdown of getGamePlaySeconds, which overwrites its times entry. A
         * row in progress becomes over. The status is changed on the list's own object, so a later
         * rebind shows the new state.
         */
        private void updateStatus(final int position, final ActivityMatch data)
        {
            timer.delay(1000, new RxTimer.IRxNext()
            {
                @Override
                public void doNext(long num)
                {
                    if (data.isBeginStart())
                    {
                        // status 2: match in progress
                        data.setStatus(2);
                        startTimer(data.getGamePlaySeconds(), position, data);
                        updateOneItem(position, data);
                    } else if (data.isStarting())
                    {
                        // status 4: match over
                        data.setStatus(4);
                        updateOneItem(position, data);
                    }
                }
            });
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent)
        {
            // Every row uses item_activity whatever the view type.
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_activity, parent);
        }

        @Override
        public void bindData(final int position, BaseAdapter.DefaultViewHolder holder, final ActivityMatch data)
        {
            // Runs first, so a row with a positive countdown already has a times entry when its
            // time text is read below.
            checkTimer(position, data);
            // Rows fall into three display states: in progress (yellow, enter), open for
            // registration today or about to start (blue, with a cost), and any other status
            // (gray, marked tomorrow).
            if (data.isStarting())
            {
                holder.setText(R.id.tv_op, "进入比赛");
                holder.setText(R.id.tv_tip, "进行中");
                holder.setText(R.id.tv_time, TimeUtil.secToTime(times.get(position)));
                holder.get(R.id.tv_op_tip).setVisibility(View.GONE);
                holder.setBackgroundResource(R.id.ll_op, R.drawable.shape_corner_yellow);
            } else if (data.isBeginStart() || data.isUnStart())
            {
                holder.get(R.id.tv_op_tip).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_op, "报名");
                if (data.isUnStart())
                {
                    holder.setText(R.id.tv_tip, "今天");
                    holder.setText(R.id.tv_time, data.getStartTime());
                } else
                {
                    holder.setText(R.id.tv_tip, "即将开赛");
                    holder.setText(R.id.tv_time, TimeUtil.secToTime(times.get(position)));
                }
                // Shows the registration cost next to the button, e.g. " x 20" for an amount of
                // 20.
                holder.setText(R.id.tv_op_tip, " x " + data.getBeanAmount());
                holder.setBackgroundResource(R.id.ll_op, R.drawable.shape_corner_blue);
            } else
            {
                holder.setText(R.id.tv_op, "即将开启");
                holder.setText(R.id.tv_tip, "明天");
                holder.setText(R.id.tv_time, data.getStartTime());
                holder.get(R.id.tv_op_tip).setVisibility(View.GONE);
                holder.setBackgroundResource(R.id.ll_op, R.drawable.shape_corner_gray);
            }
            holder.setText(R.id.tv_name, data.getTitle());
            holder.setText(R.id.tv_name_tip, data.getSubTitle());
            loadImage((ImageView) holder.get(R.id.iv_red), data.getIconUrl());
            // The status is checked at click time, not at bind time, so a row advanced by
            // updateStatus acts on its current state. Clicks on rows in other states do nothing.
            holder.get(R.id.ll_op).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (data.isStarting())
                    {
                        mGamePresenter.start(ActivitysFragment.this, data.getId());
                    } else if (data.isBeginStart() || data.isUnStart())
                    {
                        showConfirmDialog(data);
                    }
                }
            });
            // Tapping the description area asks the presenter for details, which come back through
            // showDetail.
            holder.get(R.id.rl_des).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mGamePresenter.getDetails(ActivitysFragment.this, data.getId());
                }
            });
        }
    }

    /**
     * Passes the level to the game page as a serializable argument under the key "data".
     */
    private void go2Game(GameLevel data)
    {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        UIJumper.openPage(getActivity(), GuessSongFragment.class.getName(), args);
    }

    /**
     * Uses the same "data" key as go2Game, but opens the result page.
     */
    private void showResult(GameLevel data)
    {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        UIJumper.openPage(getActivity(), GameResultFragment.class.getName(), args);
    }

    private void showRechargeDialog()
    {
        new ConfirmDialog(getContext())
                .setMessage("没有足够的暖豆了，快去充值再来报名吧！")
                .setNegativeButton(getString(R.string.has_know), null)
                .setPositiveButton("去充值", getResources().getColor(R.color.blue_2dd5f6), null)
                .show();
    }

    /**
     * The dialog dismisses itself before joinGame, and the presenter reports the outcome through
     * the view callbacks.
     */
    private void showConfirmDialog(final ActivityMatch data)
    {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("确定要消耗" + data.getBeanAmount() + "暖豆报名么？")
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_ok), getResources().getColor(R.color.blue_2dd5f6),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                                mGamePresenter.joinGame(ActivitysFragment.this, data.getId());
                            }
                        })
                .show();
    }

    private void showDetailsDialog(GameDetails details)
    {
        new DetailsDialog(getContext(), details).show();
    }


    @Override
    public void onRelease()
    {
        // Releases the timers after the base class has done its own release.
        super.onRelease();
        releaseTimer();
    }

    @Override
    public void showDetail(GameDetails details)
    {
        // A null result is reported to the user as a load error rather than opening an empty
        // dialog.
        if (details != null)
        {
            showDetailsDialog(details);
        } else
        {
            showMsg("获取数据错误，请稍后再试");
        }
    }

    @Override
    public void showTips(int qSeq, GameTips data)
    {

    }

    @Override
    public void showTips(List<AwardRecord> tips)
    {
        // Replaces the tip list on each call. The first title is shown at once and the view made
        // visible, and then rotation starts again from that first tip.
        mTips.clear();
        if (tips != null && tips.size() > 0)
        {
            mTips.addAll(tips);
            mTipView.setText(tips.get(0).getTitle());
            ViewUtils.gone(mTipView, false);
        }
        if (mTips.size() > 0)
        {
            resetTipTimer();
        }
    }

    /**
     * Read by the interval callback on every tick, so replacing its contents changes what later
     * ticks show.
     */
    private List<AwardRecord> mTips = new ArrayList<>();
    private int showTipTime;

    /**
     * showTipTime counts the ticks and the index is the count modulo the list size. With 3 tips,
     * ticks 1, 2, 3 and 4 show indexes 1, 2, 0 and 1, since index 0 was already shown by showTips.
     */
    private void resetTipTimer()
    {
        showTipTime = 0;
        mTipTimer.clear();
        mTipTimer.interval(5000, new RxTimer.IRxNext()
        {
            @Override
            public void doNext(long num)
            {
                showTipTime++;
                int index = showTipTime % mTips.size();

                if (index < mTips.size())
                {
                    mTipView.next();
                    mTipView.setText(mTips.get(index).getTitle());
                }
            }
        });
    }

    @Override
    public void showAnswer(GameAnswer answer, boolean isNext)
    {
    }

    /**
     * A finished level opens the result page and any other level opens the game page, while a null
     * level is ignored.
     */
    @Override
    public void playGame(GameLevel data)
    {
        if (data != null)
        {
            if (data.isFinish())
            {
                showResult(data);
            } else
            {
                go2Game(data);
            }
        }
    }

}
