/*
 * Shows a paged list of answers that another user (the target uid from the fragment arguments) has
 * given, and lets the viewer ask that user a question, praise an answer, pay to unlock an answer's
 * voice clip and play it. initData builds the list and calls onRefresh, which asks
 * QuestionPresenter for a page; the PageView callbacks (loadSuccess, loadFail, showEmpty,
 * showError, clear) then fill the adapter and drive the refresh, load-more and empty views. Pay
 * and praise taps pass the fragment and the row position to the presenter, and the two
 * notifyAnswer methods update just that row in place. One MusicPlayer and its ListenerHelper are
 * created lazily and shared by every row; canFinsh stops the player when the screen closes.
 */
package cn.elnedor.bottle.ui.question;

import android.graphics.drawable.ColorDrawable;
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
import cn.elnedor.bottle.event.Event;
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
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HisQuestionFragment extends BaseFragment
        implements PageView<Answer>, SwipeRefreshLayout.OnRefreshListener
        , LoadMoreHelper.OnLoadMoreListener, QuestionPraiseView {


    /**
     * Filled from the logged-in user in initData; it stays 0 when no user is logged in.
     */
    private long myUid;
    private long mTargetUid;
    private String mNickname;
    /**
     * Defaults to 1 when the argument is absent and is passed unchanged to the ask screen.
     */
    private Integer fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        mActivity.setTitle(mNickname + "的问答");
    }

    /**
     * Needs non-null fragment arguments, because the bundle is read without a null check.
     */
    private void parseIntent() {
        Bundle bundle = getArguments();
        mTargetUid = bundle.getLong("targetUid");
        fromType = bundle.getInt("fromType", 1);
        mNickname = bundle.getString("nickname");
        ViewUtils.gone(ll_bottom, false);
    }

    @OnClick(R.id.tv_ask)
    public void onClickAsk(View v) {
        // Same guard as onRefresh: without a positive target uid the fragment neither asks nor
        // loads.
        if(mTargetUid > 0){
            UIJumper.askQuestion(mActivity, mTargetUid,mNickname,fromType);
        }
    }

    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.lv)
    private ListView mListView;

    private BaseAdapter<Answer,BaseAdapter.DefaultViewHolder> mAdapter;

    private LoadMoreHelper mLoadMoreHelper;
    private EmptyViewHelper mViewHelper;

    @Inject
    private QuestionPresenter mPresenter;

    @Bind(R.id.ll_bottom)
    private LinearLayout ll_bottom;


    @Override
    protected void initData() {
        super.initData();

        User user = UserDM.getInstance().getLoginUser();
        if(user != null){
            myUid = user.getUid();
        }

        initListView();

        // Starts the first page load as soon as the list is ready.
        onRefresh();
    }


    private void initListView() {
        // A transparent divider with a 6dp height leaves plain gaps between the answer cards.
        mListView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mListView.setDividerHeight(DensityUtil.dp2px(mActivity,6));
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6,
                R.color.blue_2dd5f6);
        // Wraps the refresh layout so the empty and error states can take the place of the list.
        mViewHelper = new EmptyViewHelper(mRefreshLayout,this);
        List<Answer> list = new ArrayList<>();
        ViewCreator<Answer,BaseAdapter.DefaultViewHolder> creator = new QuestionViewCreator();
        // The adapter starts empty; rows are only appended by loadSuccess or replaced by clear.
        mAdapter = new BaseAdapter<>(list,creator);
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView,this);
    }

    private void loadComplete(){
        // Stops the pull-to-refresh spinner; called on both success and failure, whether the load
        // was a refresh or a load-more.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadSuccess(List<Answer> list) {
        loadComplete();

        // The bottom ask bar is shown after any successful load, even an empty one.
        ll_bottom.setVisibility(View.VISIBLE);
        // A non-empty page is appended and load-more is re-armed, then paging is closed only if
        // the presenter reports everything loaded. An empty page always closes paging. The loadEnd
        // flag is the inverse of isFirstPage, so a single complete first page gives loadEnd(false)
        // and an empty third page gives loadEnd(true).
        if(list != null && list.size() > 0){
            mViewHelper.reset();
            mAdapter.addData(list);
            mLoadMoreHelper.loadMoreComplete();
            if (mPresenter.isLoadAll()) {
                mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
            }
        }else {
            mLoadMoreHelper.loadEnd(!mPresenter.isFirstPage());
        }
    }

    @Override
    public void loadFail() {
        loadComplete();
        // Unlike showError, a failed load shows the error view whatever page it was.
        mViewHelper.showError();
    }

    @Override
    public void showEmpty() {
        mViewHelper.showEmpty(R.drawable.ic_question_empty,"TA还没收到瓶友的提问~");
    }

    @Override
    public void showError() {
        // Errors on the first page are not shown here; only later pages show the error view.
        if (!mPresenter.isFirstPage()) {
            mViewHelper.showError();
        }

    }

    @Override
    public void clear() {
        // Resets paging and swaps in a fresh empty list, so the next successful load starts from
        // row zero.
        mLoadMoreHelper.reset();
        mAdapter.update(new ArrayList<Answer>());
    }

    @Override
    public void onRefresh() {
        if(mTargetUid > 0){
            load(true);
        }
    }

    private void load(boolean isRefresh){
        // isRefresh is true for the initial and pull-down loads and false for load-more; the
        // presenter keeps the page state that isFirstPage and isLoadAll report.
        mPresenter.getHisAnswer(this,mTargetUid,isRefresh);
    }

    /**
     * Asking a question ends with an OnAskEvent, which closes the host activity on the main thread
     * unless it is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnAskEvent event) {
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    @Override
    public void loadMore() {
        load(false);
    }

    private ListenerHelper mListenerHelper;

    /**
     * Empty URLs stop with a message. Otherwise only the row at position is redrawn: the answer is
     * marked paid (payStatus 1) and given the URL, so later rebinds take the isPayed branch. The
     * row turns yellow, gets a play listener, and that listener is run at once so playback starts
     * right after unlocking.
     */
    public void notifyAnswer(final int position,final String voiceUrl){

        if(TextUtils.isEmpty(voiceUrl)){
            showMsg("获取地址失败，请刷新后重试！");
            return;
        }

        ViewUtils.updateOne(mListView, position, null, new ViewUtils.IUpdateListener<Answer>() {
            @Override
            public void update(View view, Answer time) {

                if(!TextUtils.isEmpty(voiceUrl)){
                    // The list may have changed since the request was sent, so the position is
                    // checked against the current adapter before it is used.
                    if(position >= 0 && position < mAdapter.getCount()){
                        if(mAdapter.getItem(position) != null){
                            mAdapter.getItem(position).setPayStatus(1);
                            mAdapter.getItem(position).setVoiceUrl(voiceUrl);
                            ImageView iv_video = view.findViewById(R.id.iv_video);
                            TextView tv_video_status = view.findViewById(R.id.tv_video_status);
                            tv_video_status.setText("点击播放");
                            RelativeLayout rl_video = view.findViewById(R.id.rl_video);
                            OnClickPlayListener listener = new OnClickPlayListener(voiceUrl, rl_video, iv_video, tv_video_status);
                            rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);
                            rl_video.setOnClickListener(listener);
                            listener.onClick(rl_video);
                        }
                    }
                }

            }

        });

    }

    /**
     * Marks the row's answer as praised, restyles the praise view and adds one to the count shown,
     * so "12" becomes "13". Text that is not a number leaves the count unchanged and only prints
     * the exception.
     */
    @Override
    public void notifyAnswer(final int position,final long answerId,final boolean praiseStatus) {


        ViewUtils.updateOne(mListView, position, null, new ViewUtils.IUpdateListener<Answer>() {
            @Override
            public void update(View view, Answer time) {

                if(position >= 0 && position < mAdapter.getCount()){
                    if(mAdapter.getItem(position) != null){
                        mAdapter.getItem(position).setHasPraise(1);
                        TextView tv_praise = view.findViewById(R.id.tv_praise);
                        QuestionViewUtil.updatePraise(tv_praise,true);
                        String praise = tv_praise.getText().toString();
                        if(!TextUtils.isEmpty(praise)){
                            try{
                                int praiseInt = Integer.parseInt(praise);
                                tv_praise.setText(""+(praiseInt + 1));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

        });
    }

    /**
     * The position goes with the request so the result can find the same row to update.
     */
    private void payAnswer(int position,long answerID){
        mPresenter.answerPlay(this,answerID,position);
    }

    private void praiseAnswer(int position,long answerId){
        mPresenter.praiseAnswer(this,answerId,position);
    }

    /**
     * A single player shared by every row, so starting one clip goes through the same instance as
     * any other.
     */
    private MusicPlayer mMusicPlayer;

    /**
     * Creates the player and helper only once, but re-attaches the helper as listener on every
     * call. canFinsh clears mListenerHelper and keeps the player, so a later play builds a new
     * helper and attaches that one.
     */
    private void initListenerHelper(){
        if(mMusicPlayer == null){
            mMusicPlayer = new MusicPlayer(null);
        }
        if(mListenerHelper == null){
            mListenerHelper = new ListenerHelper(mMusicPlayer);
        }
        mMusicPlayer.setOnPlayerListener(mListenerHelper);
    }


    /**
     * Captures the row's views and voice URL at bind time, so a click plays that clip and animates
     * that row.
     */
    private class OnClickPlayListener implements View.OnClickListener{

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
        public void onClick(View view) {

            // An empty URL gives an expired-recording message instead of playback.
            if(TextUtils.isEmpty(url)){
                showMsg("该录音已失效！");
                return;
            }else{
                initListenerHelper();
                mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
            }

        }
    }


    @Override
    public boolean canFinsh() {
        // Stops any playing clip before the screen may close, and drops the helper so a later play
        // rebuilds it.
        if(mMusicPlayer != null){
            mMusicPlayer.stop();
            mListenerHelper = null;
        }
        return super.canFinsh();
    }

    private class QuestionViewCreator implements
            ViewCreator<Answer,BaseAdapter.DefaultViewHolder>{

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int position, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.
                    create(getContext(),R.layout.item_question_his,parent);
        }

        @Override
        public void bindData(final int position,BaseAdapter.DefaultViewHolder holder,
                             final Answer data) {

            holder.setText(R.id.tv_content,data.getTitle());
            // Rows are recycled, so the voice icon is reset to its still frame on every bind.
            holder.get(R.id.iv_video).setBackgroundResource(R.drawable.ic_audio_animation_left_3);

            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator),
                    data.getHeadUrl(), 8);
            ImageLoader.loadRoundImg(mActivity, (ImageView) holder.get(R.id.iv_avator_answer),
                    data.getAnswerHeadUrl(), 8);

            holder.setText(R.id.tv_duration,data.getDuration() + "\"");
            holder.setText(R.id.tv_time,data.getCreateTimeStr());
            holder.setText(R.id.tv_praise,data.getPraiseCount() + "");

            // Cleared when nobody has listened, so a recycled row does not keep another answer's
            // count.
            if(data.getPayPlayCount() > 0){
                holder.setText(R.id.tv_tip,data.getPayPlayCount() + "人听过");
            }else{
                holder.setText(R.id.tv_tip,"");
            }

            // Overrides the duration set above: a zero duration shows no text rather than a bare
            // quote mark.
            if(data.getDuration() > 0){
                holder.setText(R.id.tv_duration,data.getDuration() + "\"");
            }else{
                holder.setText(R.id.tv_duration,"");
            }

            QuestionViewUtil.updatePraise((TextView) holder.get(R.id.tv_praise),data.isPraise());
            // Taps on an answer already praised are ignored, so each answer is praised at most
            // once from this row.
            holder.get(R.id.tv_praise).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(data.isPraise()){
                        return;
                    }
                    praiseAnswer(position, data.getAnswerId());
                }
            });

            // Paid answers get a yellow "play" row that plays the stored URL. Unpaid ones get a
            // blue row showing the price and start payment when tapped; for example, a bean count
            // of 5 shows "5暖豆偷偷听".
            if(data.isPayed()){
                holder.setText(R.id.tv_video_status,"点击播放");
                holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_yellow);
                holder.get(R.id.rl_video).setOnClickListener(new OnClickPlayListener(data.getVoiceUrl(),
                        (RelativeLayout) holder.get(R.id.rl_video),
                        (ImageView) holder.get(R.id.iv_video),
                        (TextView) holder.get(R.id.tv_video_status)
                ));
            }else{
                holder.setText(R.id.tv_video_status, data.getBeanCount() + "暖豆偷偷听");
                holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_blue);
                holder.get(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payAnswer(position, data.getAnswerId());
                    }
                });
            }
        }
    }




    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question_his;
    }
}
