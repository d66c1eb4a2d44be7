/*
 * Shows two tabs of article lists in a pager. Each tab is an ItemView page whose ListView a
 * presenter fills through pull-to-refresh and load-more. Each page pairs with a view creator that
 * both binds rows and serves as the presenter's PageView, so results travel presenter → creator →
 * ItemView → adapter. Voice articles play through a MusicPlayer and ListenerHelper that are built
 * on first use and paused in onPause, while unpaid ones go through payAnswer and updateItem, which
 * patch the row in place and start playback. Deletion events on the main thread remove the article
 * from both tabs.
 */
package cn.elnedor.bottle.ui.find;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.bean.FunPhoto;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.ListenerHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.BaseAdapter.DefaultViewHolder;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItem;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItemAdapter;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItems;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunMeetFragment extends BaseFragment {

    /**
     * Largest gap in milliseconds between two toolbar taps that still counts as a double tap.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 300;
    @Inject
    private ArticlePresenter mArticlePresenter;
    @Bind(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @Bind(R.id.vp_activitys)
    private ViewPager mViewPager;
    @Bind(R.id.tab_activitys)
    private SmartTabLayout mTab;
    private ViewPagerItemAdapter mAdapter;
    /**
     * The two tab pages; they stay null until initTabLayout runs, which is why onEvent checks them
     * before use.
     */
    private ItemView<Article> mRecommendView;
    private ItemView<Article> mNewestView;
    /**
     * Time of the previous toolbar tap. It is updated on every tap, so in a chain of quick taps
     * each pair is judged on its own.
     */
    private long lastPressTime = 0;

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.fun_meet);
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleMenu();
        initTabLayout();
    }

    private void initTitleMenu() {
        // Reuses the menu button on the activity's toolbar. The layout-params cast below needs the
        // button's parent to be a LinearLayout, or it throws ClassCastException.
        Button button = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.ic_home_page);

        int margin = getResources().getDimensionPixelSize(R.dimen.px_38_dp);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        // Sizes the icon to 18 by 20 dp, converted to pixels for the screen density.
        layoutParams.width = DensityUtil.dp2px(mActivity, 18);
        layoutParams.height = DensityUtil.dp2px(mActivity, 20);
        layoutParams.rightMargin = margin;
        button.setLayoutParams(layoutParams);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page of the logged-in user, looked up by uid through UserDM.
                UIJumper.OpenFunByUID(mActivity, UserDM.getInstance().getLoginUser().getUid());
            }
        });
    }

    private void initTabLayout() {
        // Both tabs use the same page layout and type 0, so each gets an ArticleViewCreator and
        // starts loading when inflated. They differ only in the newest flag that loadMore passes
        // to getRecomendedList.
        mRecommendView = new ItemView<>("热门", R.layout.page_activity, 0, false);
        mNewestView = new ItemView<>("最新", R.layout.page_activity, 0, true);

        ViewPagerItems.Creator creator = ViewPagerItems.with(getContext())
                .add(mRecommendView)
                .add(mNewestView);
        mAdapter = new ViewPagerItemAdapter(creator.create());

        // A limit of 2 keeps both pages alive once they are created, so each page's cached view
        // and loaded rows survive switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mTab.setViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // 热门
                        break;
                    case 1:
                        break;
                    case 2:
                        if (!mNewestView.hasData()) {
                            mNewestView.onRefresh();
                        }
                        break;
                    case 3:
                        if (!mNewestView.hasData()) {
                            mNewestView.onRefresh();
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the first tab.
        mViewPager.setCurrentItem(0);

        mActivity.getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps at 1000 ms and 1250 ms differ by 250, which is under 300, so the
                // second tap logs. A next tap at 1600 ms is 350 after the last one and does not.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastPressTime < DOUBLE_PRESS_INTERVAL) {
                    LogUtil.d("==funmeet mViewPager top==");
                    // 双击标题栏
                }
                lastPressTime = currentTimeMillis;
            }
        });
    }

    /**
     * Asks the presenter to pay for the article with this id. The callback ignores the success
     * flag and passes the returned article, with the row's list, adapter and position, to
     * updateItem.
     */
    private <T> void payAnswer(final ListView listView, final BaseAdapter<T, DefaultViewHolder> mAdapter, final int position, long id) {
        mArticlePresenter.pay(id, new SimpleCallback<Article>() {
            @Override
            public void onResult(boolean success, Article result) {
                updateItem(listView, mAdapter, position, result);
            }
        });
    }

    /**
     * Click handler for a voice row. It holds the url and the row views that playback should
     * drive.
     */
    private class OnClickPlayListener implements View.OnClickListener {

        private String url;
        private RelativeLayout rl_video;
        private ImageView iv_video;
        private TextView tv_video_status;

        OnClickPlayListener(String url, RelativeLayout rl_video, ImageView iv_video, TextView tv_video_status) {
            this.url = url;
            this.rl_video = rl_video;
            this.iv_video = iv_video;
            this.tv_video_status = tv_video_status;
        }

        @Override
        public void onClick(View v) {
            // An empty url shows a message instead of playing.
            if (TextUtils.isEmpty(url)) {
                showMsg("该录音已失效！");
                return;
            }
            // Creates the player and helper on first use, then passes the row views and url to
            // ListenerHelper.play.
            initListenerHelper();
            mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
        }
    }

    /**
     * Patches one row after a payment through ViewUtils.updateOne, whose callback receives the row
     * view and the paid article.
     */
    private <T> void updateItem(ListView listView, final BaseAdapter<T, DefaultViewHolder> mAdapter, final int position, Article result) {
        ViewUtils.updateOne(listView, position, result, new ViewUtils.IUpdateListener<Article>() {
            @Override
            public void update(View item, Article data) {
                String url = data.getVoiceUrl();
                // Each guard returns before any data changes: no voice url, a position outside the
                // adapter, or no item at that position.
                if (TextUtils.isEmpty(url)) return;
                if (position < 0 || position >= mAdapter.getCount()) return;
                if (mAdapter.getItem(position) == null) return;
                ((Article) mAdapter.getItem(position)).setPayStatus(1);
                ((Article) mAdapter.getItem(position)).setVoiceUrl(url);

                ImageView iv_video = (ImageView) item.findViewById(R.id.iv_video);
                TextView tv_video_status = (TextView) item.findViewById(R.id.tv_video_status);
                // Gives the row the same paid look that bindData sets: play prompt, yellow
                // background and a play listener.
                tv_video_status.setText("点击播放");

                RelativeLayout rl_video = (RelativeLayout) item.findViewById(R.id.rl_video);
                rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);
                OnClickPlayListener listener = new OnClickPlayListener(url, rl_video, iv_video, tv_video_status);
                rl_video.setOnClickListener(listener);
                // Calls the new listener directly, so playback starts right after payment without
                // a second tap.
                listener.onClick(rl_video);
            }
        });
    }

    /**
     * EventBus delivers this on the main thread, where the adapter changes in updateView must run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnDelArticleEvent event) {
        if (mRecommendView != null) {
            updateView(mRecommendView, event.articleId);
        }
        if (mNewestView != null) {
            updateView(mNewestView, event.articleId);
        }
    }

    /**
     * Removes each row whose id equals articleId from the tab's adapter data, notifying the list
     * after each removal. A tab that has not been inflated has no adapter yet and is skipped.
     */
    private void updateView(ItemView<Article> view, long articleId) {
        final BaseAdapter<Article, DefaultViewHolder> adapter = view.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getId() == articleId) {
                    adapter.getData().remove(i);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /************************ 音频播放 ****************************/
    private MusicPlayer mMusicPlayer;
    private ListenerHelper mListenerHelper;

    /**
     * Creates the player and helper only once and reuses them afterwards. The player's listener is
     * set to the helper again on every call.
     */
    private void initListenerHelper() {
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer(null);
        }
        if (mListenerHelper == null) {
            mListenerHelper = new ListenerHelper(mMusicPlayer);
        }
        mMusicPlayer.setOnPlayerListener(mListenerHelper);
    }

    /**
     * The bottom buttons open the fun-type screen with id 1 or 2. Category clicks in
     * ArticleViewCreator use the same 1 and 2 to split voice from non-voice articles.
     */
    @OnClick(R.id.ll_bottom_moring)
    public void onClickTakeRecord(View view) {
        UIJumper.OpenFunTypeByID(mActivity, 1, true);
    }

    @OnClick(R.id.ll_bottom_taken)
    public void onClickTakePhoto(View view) {
        UIJumper.OpenFunTypeByID(mActivity, 2, true);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet;
    }

    @Override
    public void onPause() {
        // Pauses and resets playback when the fragment leaves the foreground. Nothing happens if
        // no audio has been played yet.
        super.onPause();
        if (mMusicPlayer != null) {
            mMusicPlayer.pauseAndReset();
        }
    }

    /**
     * 列表Tab页
     */
    private class ItemView<T> extends ViewPagerItem implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener {

        private ListView listView;
        private BaseAdapter<T, DefaultViewHolder> adapter;
        private LoadMoreHelper mLoadMoreHelper;
        /**
         * layout1 holds the list and layout2 the empty state. Each sits in its own
         * SwipeRefreshLayout, so pull-to-refresh works whichever one is showing.
         */
        private LinearLayout layout1;
        private LinearLayout layout2;
        private ViewCreator creator;
        private SwipeRefreshLayout refreshLayout1;
        private SwipeRefreshLayout refreshLayout2;
        /**
         * Type 0 selects article rows and recommended-list loading. Any other value selects
         * category rows and presenter.load.
         */
        private int type;
        /**
         * Cached page view; initiate builds it the first time only.
         */
        private View mView;
        /**
         * Passed to getRecomendedList to tell the newest tab apart from the other one.
         */
        private boolean newest;

        protected ItemView(CharSequence title, int resource, int type, boolean newest) {
            super(title, 1.0f, resource);
            this.type = type;
            this.newest = newest;
        }

        public int getType() {
            return type;
        }

        public boolean hasData() {
            // True once at least one row has loaded. Before initiate the adapter is still null, so
            // this is false.
            return adapter != null && adapter.getCount() > 0;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            L.d("-----------initiate---" + getType() + "---------------");
            // Later calls return the cached view, so listeners, the load-more helper and the
            // adapter are set up once per ItemView.
            if (mView == null) {
                mView = super.initiate(inflater, container);
                listView = (ListView) mView.findViewById(R.id.lv);
                refreshLayout1 = (SwipeRefreshLayout) mView.findViewById(R.id.layout_refresh);
                refreshLayout1.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
                refreshLayout1.setOnRefreshListener(this);
                refreshLayout2 = (SwipeRefreshLayout) mView.findViewById(R.id.layout_refresh_empty);
                refreshLayout2.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
                refreshLayout2.setOnRefreshListener(this);
                layout1 = (LinearLayout) mView.findViewById(R.id.layout_list);
                layout2 = (LinearLayout) mView.findViewById(R.id.layout_empty);

                // 文章列表不显示分隔线
                if (type == 0) {
                    listView.setDivider(null);
                }
                listView.setSelector(android.R.color.transparent);
                listView.setBackgroundResource(android.R.color.transparent);
                mLoadMoreHelper = new LoadMoreHelper(listView, this);
                // The creator also serves as the presenter's PageView, so this choice decides both
                // how rows look and where load results arrive.
                if (type == 0) {
                    creator = new ArticleViewCreator(this);
                } else {
                    creator = new CategoryViewCreator(this, type);
                }
                adapter = new BaseAdapter<>(new ArrayList<T>(), creator);
                listView.setAdapter(adapter);
                // Article tabs start their first load as soon as their view is built.
                if (type == 0) {
                    onRefresh();
                }
            }
            return mView;
        }

        public ListView getListView() {
            return listView;
        }

        public BaseAdapter<T, DefaultViewHolder> getAdapter() {
            return adapter;
        }

        public void clear() {
            // Replaces the adapter data with an empty list. The creators' clear callbacks lead
            // here.
            adapter.update(new ArrayList<T>());
        }

        public void loadSuccess(List<T> result) {
            // Stops load-more and both refresh spinners, whatever the result.
            mLoadMoreHelper.loadMoreComplete();
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
            // A null or empty result leaves the current rows and visibility unchanged. A non-empty
            // result is appended to the adapter, and the list is shown in place of the empty
            // layout.
            if (null != result && result.size() > 0) {
                adapter.addData(result);
                ViewUtils.gone(layout2, true);
                ViewUtils.gone(layout1, false);
            }
            mView.requestLayout();
            // When the presenter reports that every page of this type has loaded, the load-more
            // helper is told that no more pages follow.
            if (mArticlePresenter.loadAll(type)) {
                mLoadMoreHelper.loadEnd();
            }
        }

        public void loadFail() {
            // A failed load stops the spinners and keeps the rows already shown.
            mLoadMoreHelper.loadMoreComplete();
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
        }

        public void showEmpty() {
            mLoadMoreHelper.loadMoreComplete();
            refreshLayout1.setRefreshing(false);
            refreshLayout2.setRefreshing(false);
            // Hides the list and shows the empty layout, whose own refresh layout still allows
            // pulling to retry.
            ViewUtils.gone(layout1, true);
            ViewUtils.gone(layout2, false);
            mView.requestLayout();
        }

        @Override
        public void onRefresh() {
            // Before initiate there is no helper, so a refresh on a page that is not yet inflated
            // is ignored. Otherwise paging state in the helper and presenter is reset and the
            // first page is requested.
            if (mLoadMoreHelper != null) {
                mLoadMoreHelper.reset();
                mArticlePresenter.resetPage(type);
                loadMore();
            }
        }

        @Override
        public void loadMore() {
            // Passes the creator as the PageView, so the presenter's callbacks reach this ItemView
            // through the creator's forwarding methods.
            if (type == 0) {
                mArticlePresenter.getRecomendedList((PageView) creator, newest);
            } else {
                mArticlePresenter.load((PageView) creator, type);
            }
        }
    }

    /**
     * 文章列表 View Creator
     */
    class ArticleViewCreator implements ViewCreator<Article, DefaultViewHolder>, PageView<Article> {

        /**
         * Size of the row image; the constructor replaces these defaults.
         */
        private int imgWidth = 100;
        private int imgHeight = 100;

        private ItemView<Article> view;

        ArticleViewCreator(ItemView view) {
            this.view = view;
            // Example: on a 1080 px screen at density 3, 54 dp is 162 px, so the width is 918 and
            // the height is 918*370/480 = 707 after integer division.
            imgWidth = ScreenUtil.getWidth(mActivity) - DensityUtil.dp2px(mActivity, 54);
            imgHeight = imgWidth * 370 / 480;
        }

        @Override
        public DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return DefaultViewHolder.create(getContext(), R.layout.item_fun_recommend_article, parent);
        }

        @Override
        public void bindData(final int position, DefaultViewHolder holder, final Article data) {
            // 头像
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avatar), data.getHeadUrl(), 8);
            // Tapping the avatar opens the author's page by uid.
            holder.get(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByUID(mActivity, data.getUid());
                }
            });

            // 昵称
            holder.setText(R.id.tv_nickname, data.getNickname());

            // 点赞数
            holder.setText(R.id.tv_praise_count, data.getPraiseCount() + "");
            // 评论数
            holder.setText(R.id.tv_comment_count, data.getCommentCount() + "");
            // 分类名称
            holder.setText(R.id.tv_category, data.getArticleCategoryTitle());
            // 所属位置
            if (TextUtils.isEmpty(data.getPublishRegion())) {
                // List rows are reused, so every optional view is set both to visible and to gone.
                // This keeps a previous article's state from showing through.
                holder.get(R.id.tv_loc).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.tv_loc, data.getPublishRegion());
                holder.get(R.id.tv_loc).setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(data.getTextContent())) {
                holder.get(R.id.tv_title).setVisibility(View.GONE);
            } else {
                holder.get(R.id.tv_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_title, data.getTextContent());
            }
            // 内容图片
            if (data.isVoice()) {
                // Voice articles hide the image and its count and show the voice block instead.
                holder.get(R.id.iv_img).setVisibility(View.GONE);
                holder.get(R.id.tv_img_count).setVisibility(View.GONE);
                holder.get(R.id.rl_vioce_).setVisibility(View.VISIBLE);
                if (data.getDuration() > 0) {
                    // Example: a duration of 15 shows 15 followed by a double quote, and zero or
                    // less shows nothing.
                    holder.setText(R.id.tv_duration, data.getDuration() + "\"");
                } else {
                    holder.setText(R.id.tv_duration, "");
                }
                // A paid row gets the yellow style and plays on click. An unpaid row shows the pay
                // tip and the blue style and starts payment on click.
                if (data.isPayed()) {
                    holder.setText(R.id.tv_video_status, "点击播放");
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_yellow);
                    holder.get(R.id.rl_video).setOnClickListener(
                            new OnClickPlayListener(data.getVoiceUrl(),
                                    (RelativeLayout) holder.get(R.id.rl_video),
                                    (ImageView) holder.get(R.id.iv_video),
                                    (TextView) holder.get(R.id.tv_video_status)));
                } else {
                    holder.setText(R.id.tv_video_status, data.getPayPlayTips());
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_blue);
                    holder.get(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the owning tab's list and adapter and the bound position, so
                            // updateItem can patch exactly this row.
                            payAnswer(view.getListView(), view.getAdapter(), position, data.getId());
                        }
                    });
                }
            } else {
                holder.get(R.id.rl_vioce_).setVisibility(View.GONE);
                holder.get(R.id.iv_img).setVisibility(View.VISIBLE);

                // Applies the size computed once in the constructor. The cast needs the image's
                // parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.get(R.id.iv_img).getLayoutParams();
                layoutParams.width = imgWidth;
                layoutParams.height = imgHeight;
                holder.get(R.id.iv_img).setLayoutParams(layoutParams);
                holder.get(R.id.tv_img_count).setVisibility(View.VISIBLE);
                // Shows the photo count and loads the first image, with a default image while
                // loading.
                holder.setText(R.id.tv_img_count, "共" + data.getPhotoCount() + "张");
                ImageLoader.load(mActivity, (ImageView) holder.get(R.id.iv_img), data.getFirstImgUrl(), R.drawable.nim_image_default);
            }
            // 是否最热
            if (data.isHot()) {
                holder.get(R.id.iv_hot).setVisibility(View.VISIBLE);
            } else {
                holder.get(R.id.iv_hot).setVisibility(View.GONE);
            }
            // Tapping the row opens the article by its id and type.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByID(mActivity, data.getId(), data.getType());
                }
            });
            holder.get(R.id.rl_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1 for a voice article, 2 for any other, paired with the article's category
                    // id and titles.
                    int type = data.isVoice() ? 1 : 2;
                    UIJumper.OpenFunByType(mActivity, type, data.getArticleCategoryId(), data.getArticleCategoryTitle(), data.getSubTitle());
                }
            });
        }

        @Override
        public void loadSuccess(List<Article> result) {
            // The PageView callbacks forward to the owning ItemView, which handles the spinners
            // and the list state.
            view.loadSuccess(result);
        }

        @Override
        public void loadFail() {
            view.loadFail();
        }

        @Override
        public void showEmpty() {
            view.showEmpty();
        }

        @Override
        public void showError() {

        }

        @Override
        public void close() {

        }

        @Override
        public void clear() {
            view.clear();
        }

        @Override
        public void showMsg(String msg) {
            ToastUtil.show(msg);
        }
    }

    /**
     * 分类列表 View Creator
     */
    class CategoryViewCreator implements ViewCreator<ArticleCategory, DefaultViewHolder>, PageView<ArticleCategory> {

        private int type;
        private ItemView<ArticleCategory> view;
        private int size;

        CategoryViewCreator(ItemView view, int type) {
            this.type = type;
            this.view = view;

            // Example: on a 1080 px screen at density 3, 20 dp is 60 px, so (1080 − 180) / 3 gives
            // a 300 px square for each image.
            size = (ScreenUtil.getWidth(mActivity) - DensityUtil.dp2px(mActivity, 20) * 3) / 3;
        }

        @Override
        public DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return DefaultViewHolder.create(getContext(), R.layout.item_fun_recommend_category, parent);
        }

        @Override
        public void bindData(int position, DefaultViewHolder holder, final ArticleCategory data) {
            holder.setText(R.id.tv_title, data.getTitle());

            ArrayList<FunPhoto> picList = data.getPicList();
            if (picList != null) {
                // At most three pictures fill the three fixed slots, and any beyond the third are
                // skipped.
                for (int i = 0; i < picList.size(); i++) {
                    if (i >= 3) break;
                    int itemID, imgID, titleID;
                    if (i == 0) {
                        titleID = R.id.tv_sub_title1;
                        imgID = R.id.iv_img1;
                        itemID = R.id.ll_item1;
                    } else if (i == 1) {
                        titleID = R.id.tv_sub_title2;
                        imgID = R.id.iv_img2;
                        itemID = R.id.ll_item2;
                    } else {
                        titleID = R.id.tv_sub_title3;
                        imgID = R.id.iv_img3;
                        itemID = R.id.ll_item3;
                    }
                    // Type 1 fills the slot with the picture's text. Other types show a square
                    // image, hide the text and load a rounded picture.
                    if (type == 1) {
                        holder.get(titleID).setVisibility(View.VISIBLE);
                        holder.setText(titleID, picList.get(i).getContent());
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.get(imgID).getLayoutParams();
                        layoutParams.width = size;
                        layoutParams.height = size;
                        holder.get(imgID).setLayoutParams(layoutParams);

                        holder.get(titleID).setVisibility(View.GONE);
                        ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(imgID), picList.get(i).getPicUrl(), R.drawable.nim_image_default, 8);
                    }
                    // Each filled slot is made visible again, since rows are reused, and opens
                    // this category's list for the current type on click.
                    holder.get(itemID).setVisibility(View.VISIBLE);
                    holder.get(itemID).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIJumper.OpenFunByType(mActivity, type, data.getId(), data.getTitle(), data.getSubTitle());
                        }
                    });
                }
            }
            // Slots without a picture are hidden.
            int count = picList == null ? 0 : picList.size();
            // Example: with two pictures the count is 2, so slots 1 and 2 stay visible and slot 3
            // is hidden. A null list hides all three.
            if (count < 1) {
                holder.get(R.id.ll_item1).setVisibility(View.GONE);
            }
            if (count < 2) {
                holder.get(R.id.ll_item2).setVisibility(View.GONE);
            }
            if (count < 3) {
                holder.get(R.id.ll_item3).setVisibility(View.GONE);
            }
        }

        @Override
        public void loadSuccess(List<ArticleCategory> result) {
            // Forwards loaded categories to the owning ItemView, which appends them and updates
            // the list state.
            view.loadSuccess(result);
        }

        @Override
        public void loadFail() {

        }

        @Override
        public void showEmpty() {
            view.showEmpty();
        }

        @Override
        public void showError() {

        }

        @Override
        public void close() {

        }

        @Override
        public void clear() {
            view.clear();
        }

        @Override
        public void showMsg(String msg) {
            ToastUtil.show(msg);
        }
    }
}
