/*
 * Shows one article category as a scrolling list, in voice mode or photo mode depending on the
 * "type" argument, with buttons that open the matching upload or record page. initData reads the
 * arguments, sets up the list and asks ArticlePresenter for the first page. The presenter answers
 * through the PageView callbacks, and LoadMoreHelper and pull-to-refresh drive later pages. Row 0
 * of the adapter is always a placeholder article drawn as a header holding the title and subtitle.
 * Unpaid voice rows go through payAnswer and then updateItem, which marks the row paid and starts
 * playback through a lazily created MusicPlayer and ListenerHelper that are reset in onPause.
 */
package cn.elnedor.bottle.ui.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.ListenerHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunMeetListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener, PageView<Article> {
    @Bind(R.id.lv)
    private ListView mListView;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;
    @Inject
    private ArticlePresenter mArticlePresenter;
    /**
     * Category id, title and subtitle are read once from the arguments and passed on unchanged to
     * the upload and record pages.
     */
    private long categoryId;
    private BaseAdapter<Article, BaseAdapter.DefaultViewHolder> mAdapter;
    private LoadMoreHelper mLoadMoreHelper;
    @Bind(R.id.ll_record_voice)
    private LinearLayout ll_record_voice;
    @Bind(R.id.ll_record_photo)
    private LinearLayout ll_record_photo;
    @Bind(R.id.tv_main_title)
    private TextView tv_main_title;

    /**
     * Type 1 selects voice mode; any other value, including a missing argument read as 0, selects
     * photo mode.
     */
    private int type;
    private String title;
    private String subTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_list;
    }

    @Override
    protected void initData() {
        super.initData();
        resetToolBar();
        // getArguments() must be non-null here, so this fragment has to be opened with a Bundle.
        type = getArguments().getInt("type");
        categoryId = getArguments().getLong("articleCategoryId");
        title = getArguments().getString("title");
        subTitle = getArguments().getString("subtitle");
        if (type == 1) {
            mActivity.setTitle("趣相遇-语音");
            ll_record_voice.setVisibility(View.VISIBLE);
        } else {
            mActivity.setTitle("趣相遇-照片");
            ll_record_photo.setVisibility(View.VISIBLE);
        }
        // The list must be set up before loadMore, because the presenter's callbacks use mAdapter
        // and mLoadMoreHelper.
        initListView();
        loadMore();
    }

    @OnClick(R.id.ll_finish)
    public void onClickFinish(View v) {
        mActivity.finish();
    }

    private void resetToolBar() {
        mActivity.setToolBarBg(getResources().getDrawable(R.drawable.bg_toolbar_red));
    }

    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        mRefreshLayout.setPadding(0, 0, 0, 0);
        // A blank Article is seeded at index 0 so that bindData can draw the header there; real
        // articles therefore start at position 1.
        List<Article> list = new ArrayList<>();
        list.add(new Article());
        ViewCreator<Article, BaseAdapter.DefaultViewHolder> creator = new ItemViewCreator();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setBackgroundResource(android.R.color.transparent);
        mAdapter = new BaseAdapter<>(list, creator);
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView, this);
        mLoadMoreHelper.setColor(getResources().getColor(android.R.color.white));
    }


    @OnClick(R.id.ll_photo)
    public void onClickTakePhoto(View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("articleCategoryId", categoryId);
        bundle.putString("title", title);
        bundle.putString("subtitle", subTitle);
        UIJumper.openPage(mActivity, FunMeetUploadFragment.class.getName(), bundle, false, true);
    }

    @OnClick(R.id.ll_record)
    public void onClickTakeRecord(View v) {
        Bundle bundle = new Bundle();
        bundle.putLong("articleCategoryId", categoryId);
        bundle.putString("title", title);
        bundle.putString("subtitle", subTitle);
        UIJumper.openPage(mActivity, FunMeetRecordFragment.class.getName(), bundle, false, true);
    }

    @Override
    public String getTitleString() {
        return "类目";
    }

    @Override
    public void loadMore() {
        // Paging is tracked inside the presenter, so repeated calls fetch successive pages until
        // resetPage is called.
        mArticlePresenter.getArticlesByCid(this, categoryId);
    }

    @Override
    public void loadSuccess(List<Article> list) {
        // Both loading indicators are stopped first, so a page that returns no rows still ends the
        // spinner.
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
        if (list != null && list.size() > 0) {
            // Rows are appended after the existing ones; this method never removes any.
            mAdapter.addData(list);
        }
        // Once the presenter reports that every page is loaded, the helper is told to stop asking
        // for more.
        if (mArticlePresenter.loadAll()) {
            mLoadMoreHelper.loadEnd();
        }
    }

    @Override
    public void loadFail() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showEmpty() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showError() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clear() {
        // Clearing rebuilds the list with only the header placeholder, so the title row stays
        // visible.
        List<Article> list = new ArrayList<>();
        list.add(new Article());
        mAdapter.update(list);
    }

    @Override
    public void onRefresh() {
        // The helper and the page counter are reset before loadMore, so that the request asks for
        // the first page again.
        mLoadMoreHelper.reset();
        mArticlePresenter.resetPage();
        loadMore();
    }

    /**
     * Asks the presenter to pay for an article and hands the returned article to updateItem; the
     * callback passes on the result without checking the success flag.
     */
    private <T> void payAnswer(final int position, long id) {
        mArticlePresenter.pay(id, new SimpleCallback<Article>() {
            @Override
            public void onResult(boolean success, Article result) {
                updateItem(mListView, mAdapter, position, result);
            }
        });
    }


    private <T> void updateItem(ListView mListView, final BaseAdapter<T, BaseAdapter.DefaultViewHolder> mAdapter, final int position, Article data) {
        // Only the on-screen view at this position is updated, instead of notifying the whole
        // adapter.
        ViewUtils.updateOne(mListView, position, data, new ViewUtils.IUpdateListener<Article>() {
            @Override
            public void update(View updateView, Article result) {
                final String url = result.getVoiceUrl();
                // The cached item is changed only when the result has a non-empty voice URL and
                // the position still lies inside the adapter.
                if (url != null && !TextUtils.isEmpty(url) && position >= 0 && position < mAdapter.getCount() && mAdapter.getItem(position) != null) {
                    ((Article) mAdapter.getItem(position)).setPayStatus(1);
                    ((Article) mAdapter.getItem(position)).setVoiceUrl(url);
                    final ImageView iv_video = (ImageView) updateView.findViewById(R.id.iv_video);
                    final TextView tv_video_status = (TextView) updateView.findViewById(R.id.tv_video_status);
                    tv_video_status.setText("点击播放");
                    final RelativeLayout rl_video = (RelativeLayout) updateView.findViewById(R.id.rl_video);
                    rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);
                    View.OnClickListener listener = new OnClickPlayListener(url, rl_video, iv_video, tv_video_status);
                    rl_video.setOnClickListener(listener);
                    // The new play listener is fired at once, so playback starts right after a
                    // successful payment without a second tap.
                    listener.onClick(rl_video);
                }
            }
        });
    }

    /**
     * Binds each article row, sizing photos to the screen width so that images keep a fixed
     * 480:370 ratio.
     */
    class ItemViewCreator implements ViewCreator<Article, BaseAdapter.DefaultViewHolder> {
        private int imgWidth = 100;
        private int imgHeight = 100;

        public ItemViewCreator() {
            // Example: a 1080 px wide screen at density 3 gives 1080 − 162 = 918 px wide, and 918
            // × 370 / 480 = 707 px high after integer division. The multiplication is done first
            // so that precision is not lost.
            imgWidth = ScreenUtil.getWidth(mActivity) - DensityUtil.dp2px(mActivity, 54.0F);
            imgHeight = imgWidth * 370 / 480;
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_fun_recommend_article, parent);
        }

        @Override
        public void bindData(final int position, BaseAdapter.DefaultViewHolder holder, final Article data) {
            // Position 0 is the placeholder row: only the header block is shown, and the method
            // returns before any article fields are read.
            if (position == 0) {
                holder.setText(R.id.tv_title1, title);
                holder.setText(R.id.tv_sub_title, subTitle);
                holder.get(R.id.ll_title).setVisibility(View.VISIBLE);
                holder.get(R.id.ll_item).setVisibility(View.GONE);
                return;
            }
            // Every visibility is set explicitly in both branches because list views are recycled,
            // and a row could otherwise keep a state left over from another article.
            holder.get(R.id.ll_title).setVisibility(View.GONE);
            holder.get(R.id.ll_item).setVisibility(View.VISIBLE);
            //头像
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avatar), data.getHeadUrl(), 8);
            //头像点击
            holder.get(R.id.iv_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByUID(mActivity, data.getUid());
                }
            });

            ((TextView) holder.get(R.id.tv_nickname)).setTextColor(getResources().getColor(android.R.color.white));
            holder.setText(R.id.tv_nickname, data.getNickname());
            holder.setText(R.id.tv_praise_count, data.getPraiseCount() + "");
            holder.setText(R.id.tv_comment_count, data.getCommentCount() + "");
            holder.setText(R.id.tv_category, data.getArticleCategoryTitle());

            if (TextUtils.isEmpty(data.getTextContent())) {
                holder.get(R.id.tv_title).setVisibility(View.GONE);
            } else {
                holder.get(R.id.tv_title).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_title, data.getTextContent());
            }

            if (data.isVoice()) {
                holder.get(R.id.iv_img).setVisibility(View.GONE);
                holder.get(R.id.tv_img_count).setVisibility(View.GONE);
                holder.get(R.id.rl_vioce_).setVisibility(View.VISIBLE);
                // A positive duration is shown with a trailing quote mark, for example 15 becomes
                // 15"; zero or less shows nothing.
                if (data.getDuration() > 0) {
                    holder.setText(R.id.tv_duration, data.getDuration() + "\"");
                } else {
                    holder.setText(R.id.tv_duration, "");
                }
                // A paid voice row plays on tap, while an unpaid one shows the pay tip and starts
                // payment on tap, keeping its position so that updateItem can find the view later.
                if (data.isPayed()) {
                    holder.setText(R.id.tv_video_status, "点击播放");
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_yellow);
                    View.OnClickListener listener = new OnClickPlayListener(data.getVoiceUrl(), (RelativeLayout) holder.get(R.id.rl_video), (ImageView) holder.get(R.id.iv_video), (TextView) holder.get(R.id.tv_video_status));
                    holder.get(R.id.rl_video).setOnClickListener(listener);
                } else {
                    holder.setText(R.id.tv_video_status, data.getPayPlayTips());
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_blue);
                    holder.get(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payAnswer(position, data.getId());
                        }
                    });
                }

            } else {
                holder.get(R.id.rl_vioce_).setVisibility(View.GONE);
                holder.get(R.id.iv_img).setVisibility(View.VISIBLE);
                // The cast needs iv_img to sit inside a RelativeLayout in the item layout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.get(R.id.iv_img).getLayoutParams();
                lp.width = imgWidth;
                lp.height = imgHeight;
                holder.get(R.id.iv_img).setLayoutParams(lp);
                holder.get(R.id.tv_img_count).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_img_count, "共" + data.getPhotoCount() + "张");
                ImageLoader.load(mActivity, (ImageView) holder.get(R.id.iv_img), data.getFirstImgUrl(), R.drawable.nim_image_default);
            }

            if (data.isHot()) {
                holder.get(R.id.iv_hot).setVisibility(View.VISIBLE);
            } else {
                holder.get(R.id.iv_hot).setVisibility(View.GONE);
            }

            // Tapping anywhere else on the row opens the article by its id and type, while the
            // avatar opens the author's page.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByID(mActivity, data.getId(), data.getType());
                }
            });

            holder.get(R.id.view_line).setVisibility(View.GONE);
            holder.get(R.id.rl_category).setVisibility(View.GONE);
            holder.get(R.id.iv_arrow).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Both objects are created on first playback by initListenerHelper and are shared by every
     * row.
     */
    private MusicPlayer mMusicPlayer;
    private ListenerHelper mListenerHelper;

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
            // An empty URL shows a notice instead of trying playback.
            if (TextUtils.isEmpty(url)) {
                showMsg("该录音已失效！");
                return;
            }
            initListenerHelper();
            mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
        }
    }

    /**
     * Builds the player and helper only once. The player listener is set again on every call,
     * which is harmless because it is always the same helper.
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

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused and reset when the fragment leaves the foreground; nothing happens if
        // nothing was ever played.
        if (mMusicPlayer != null) {
            mMusicPlayer.pauseAndReset();
        }
    }

    /**
     * Runs on the main thread, so the adapter can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnDelArticleEvent event) {
        if (mAdapter != null) {
            long id = event.articleId;
            // Compares each row's id with the deleted article's id, removes the matching row from
            // the adapter data and refreshes the list.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getId().longValue() == id) {
                    mAdapter.getData().remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
