/*
 * Shows a paged list of recommended answered questions, in which the user can praise an answer,
 * pay to unlock a voice answer, play it, or tap the answerer's avatar to ask them a question.
 * initData reads the logged-in uid, builds the list with its adapter, load-more and empty-view
 * helpers, then calls onRefresh to load the first page from listRecommendQuestions. The presenter
 * reports back through loadSuccess, loadFail, showEmpty, showError and clear. Taps on a row call
 * the presenter with that row's position, and the presenter answers through the two notifyAnswer
 * methods, which patch only that row's views through ViewUtils.updateOne and leave the list
 * unchanged. All playback uses one MusicPlayer and ListenerHelper, created on first play and
 * stopped in canFinsh.
 */
package cn.elnedor.bottle.ui.question;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.QuestionPresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.QuestionPraiseView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.ListenerHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

public class FindQuestionFragment extends BaseFragment implements PageView<Answer>, SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener, QuestionPraiseView {

    @Inject
    private QuestionPresenter mPresenter;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.lv)
    private ListView mListView;
    private BaseAdapter<Answer, BaseAdapter.DefaultViewHolder> mAdapter;
    private LoadMoreHelper mLoadMoreHelper;
    private EmptyViewHelper mViewHelper;

    /**
     * Stays 0 when there is no logged-in user.
     */
    private long myUid;
    private long mTargetUid;
    private String mNickname;
    /**
     * Created lazily by initListenerHelper; canFinsh sets it back to null so the next play builds
     * a new one.
     */
    private ListenerHelper mListenerHelper;
    private MusicPlayer mMusicPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_find;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        mActivity.setTitle("趣问答");
    }

    private void parseIntent() {
    }

    @Override
    protected void initData() {
        super.initData();
        User user = UserDM.getInstance().getLoginUser();
        if (user != null) {
            myUid = user.getUid();
        }
        initListView();
        // Loads the first page directly, with no swipe gesture needed.
        onRefresh();
    }

    private void initListView() {
        mListView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setDividerHeight(DensityUtil.dp2px(mActivity, 6));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        mViewHelper = new EmptyViewHelper(mRefreshLayout, this);
        // Starts empty; each page returned by the presenter is appended with addData.
        mAdapter = new BaseAdapter<>(new ArrayList<Answer>(), new QuestionViewCreator());
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView, this);
    }

    @Override
    public void onRefresh() {
        // true asks for the first page; the presenter's paging state is read back later through
        // isFirstPage and isLoadAll.
        load(true);
    }

    private void load(boolean first) {
        mPresenter.listRecommendQuestions(this, first);
    }

    @Override
    public void loadMore() {
        load(false);
    }

    @Override
    public void loadSuccess(List<Answer> list) {
        loadComplete();
        // For a non-empty page this hides the empty view, appends the rows and stops the load-more
        // spinner. If the presenter reports that everything is loaded, it also marks the end,
        // passing whether this page came after the first.
        if (list != null && list.size() > 0) {
            mViewHelper.reset();
            mAdapter.addData(list);
            mLoadMoreHelper.loadMoreComplete();
            if (mPresenter.isLoadAll()) {
                mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
            }
        } else {
            // A null or empty page also marks the end, with the same first-page flag.
            mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
        }
    }

    private void loadComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadFail() {
        loadComplete();
        mViewHelper.showError();
    }

    @Override
    public void showEmpty() {
        mViewHelper.showEmpty(R.drawable.ic_question_empty, "还没瓶友提问哦~");
    }

    @Override
    public void showError() {
        // The error view is shown only when the presenter is past its first page.
        if (!mPresenter.isFirstPage()) {
            mViewHelper.showError();
        }
    }

    @Override
    public void clear() {
        // Load-more state is reset before the rows are replaced with an empty list, so a following
        // refresh can page again.
        mLoadMoreHelper.reset();
        mAdapter.update(new ArrayList<Answer>());
    }

    /**
     * Called after paying for an answer, with the voice URL of the row at position; an empty URL
     * shows a message and leaves the row as it is.
     */
    public void notifyAnswer(final int position, final String answer) {
        if (TextUtils.isEmpty(answer)) {
            showMsg("获取地址失败，请刷新后重试！");
            return;
        }
        ViewUtils.updateOne(mListView, position, null, new ViewUtils.IUpdateListener<Answer>() {
            @Override
            public void update(View v, Answer entity) {
                if (TextUtils.isEmpty(answer)) {
                    return;
                }
                // Returns without changes when position is no longer inside the adapter, for
                // example after the list was cleared by a refresh.
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                ((Answer) mAdapter.getItem(position)).setPayStatus(1);
                ((Answer) mAdapter.getItem(position)).setVoiceUrl(answer);
                ImageView iv_video = (ImageView) v.findViewById(R.id.iv_video);
                TextView tv_video_status = (TextView) v.findViewById(R.id.tv_video_status);
                tv_video_status.setText("点击播放");
                RelativeLayout rl_video = (RelativeLayout) v.findViewById(R.id.rl_video);
                rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);

                // Swaps the pay click handler for a play handler and calls it once directly, so
                // playback starts right after the purchase.
                OnClickPlayListener listener = new OnClickPlayListener(answer, rl_video, iv_video, tv_video_status);
                rl_video.setOnClickListener(listener);
                listener.onClick(rl_video);
            }
        });
    }


    @Override
    public void notifyAnswer(final int position, final long questionId, final boolean isPraise) {
        ViewUtils.updateOne(mListView, position, null, new ViewUtils.IUpdateListener<Answer>() {
            @Override
            public void update(View v, Answer answer) {
                if (position < 0 || position >= mAdapter.getCount()) {
                    return;
                }
                if (mAdapter.getItem(position) == null) {
                    return;
                }
                ((Answer) mAdapter.getItem(position)).setHasPraise(1);
                TextView tv_praise = (TextView) v.findViewById(R.id.tv_praise);
                QuestionViewUtil.updatePraise(tv_praise, true);
                // Adds one to the number shown, for example "12" becomes "13"; text that is not a
                // number is left unchanged and the exception is printed.
                String countStr = tv_praise.getText().toString();
                if (!TextUtils.isEmpty(countStr)) {
                    try {
                        int i = Integer.parseInt(countStr);
                        tv_praise.setText("" + (i + 1));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    private void payAnswer(final int position, final long questionId) {
        // Passes position so the presenter's callback can patch the same row.
        mPresenter.answerPlayInFind(this, questionId, position);
    }

    private void praiseAnswer(final int position, final long questionId) {
        mPresenter.praiseAnswer(this, questionId, position);
    }

    private class QuestionViewCreator implements ViewCreator<Answer, BaseAdapter.DefaultViewHolder> {

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_question_his, parent);
        }

        @Override
        public void bindData(final int position, BaseAdapter.DefaultViewHolder holder, final Answer item) {
            holder.setText(R.id.tv_content, item.getTitle());
            holder.get(R.id.iv_video).setBackgroundResource(R.drawable.ic_audio_animation_left_3);
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator), item.getHeadUrl(), 8);
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator_answer), item.getAnswerHeadUrl(), 8);
            // Durations are shown with a trailing double quote, for example 15 becomes 15".
            holder.setText(R.id.tv_duration, item.getDuration() + "\"");
            holder.setText(R.id.tv_praise, item.getPraiseCount() + "");
            // The praise count is hidden, though its text, style and click handler are still set
            // below.
            holder.get(R.id.tv_praise).setVisibility(View.GONE);
            holder.setText(R.id.tv_tip, "");
            // A duration of zero or less shows no text.
            if (item.getDuration() > 0) {
                holder.setText(R.id.tv_duration, item.getDuration() + "\"");
            } else {
                holder.setText(R.id.tv_duration, "");
            }
            QuestionViewUtil.updatePraise((TextView) holder.get(R.id.tv_praise), item.isPraise());
            holder.get(R.id.tv_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a praise only for items not yet praised.
                    if (!item.isPraise()) {
                        praiseAnswer(position, item.getAnswerId());
                    }
                }
            });
            holder.get(R.id.iv_avator_answer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 2 as the from type when opening the ask screen for the answerer.
                    UIJumper.askQuestion(mActivity, item.getAnswerUid(), item.getAnswerNickname(), 2);
                    LogUtil.d("click-iv_avator_answer");
                }
            });
            // Both branches set the background, status text and click handler, so a recycled row
            // never keeps the other state. Paid rows play the stored URL; unpaid rows show the
            // price and start a payment on click.
            if (item.isPayed()) {
                holder.setText(R.id.tv_video_status, "点击播放");
                holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_yellow);
                holder.get(R.id.rl_video).setOnClickListener(new OnClickPlayListener(item.getVoiceUrl(), (RelativeLayout) holder.get(R.id.rl_video), (ImageView) holder.get(R.id.iv_video), (TextView) holder.get(R.id.tv_video_status)));
            } else {
                holder.setText(R.id.tv_video_status, item.getBeanCount() + "暖豆偷偷听");
                holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_blue);
                holder.get(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payAnswer(position, item.getAnswerId());
                    }
                });
            }
        }
    }

    private void initListenerHelper() {
        // The player and helper are created once and then reused, while the player listener is set
        // again on every call.
        if (mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer(null);
        }
        if (mListenerHelper == null) {
            mListenerHelper = new ListenerHelper(mMusicPlayer);
        }
        mMusicPlayer.setOnPlayerListener(mListenerHelper);
    }

    /**
     * Keeps the URL and row views captured when the handler was created, so playback updates that
     * row's animation and status text.
     */
    private class OnClickPlayListener implements View.OnClickListener {

        private String url;
        private TextView tv_video_status;
        private RelativeLayout rl_video;
        private ImageView iv_video;

        OnClickPlayListener(String url, RelativeLayout rl_video, ImageView iv_video, TextView tv_video_status) {
            this.url = url;
            this.rl_video = rl_video;
            this.iv_video = iv_video;
            this.tv_video_status = tv_video_status;
        }

        @Override
        public void onClick(View v) {
            // An empty URL shows a message and starts no playback.
            if (TextUtils.isEmpty(url)) {
                showMsg("该录音已失效！");
                return;
            }
            initListenerHelper();
            mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
        }
    }

    @Override
    public boolean canFinsh() {
        // Stops any playback before the screen closes and drops the helper; the player is kept for
        // later use.
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
            mListenerHelper = null;
        }
        return super.canFinsh();
    }
}
