/*
 * Shows one user's profile as a single list whose first row is a header with that user's details
 * and whose remaining rows are that user's articles, each either an image post or a voice post.
 * initData reads the target uid, sets up the toolbar depending on whether it is the logged-in
 * user, then asks FunPresenter for the user and ArticlePresenter for the first page. Presenter
 * callbacks fill the header through updateView and append pages through loadSuccess. Voice rows
 * share one lazily created MusicPlayer and ListenerHelper. Unpaid voice rows go through payAnswer,
 * which rewrites the row in place and starts playback.
 */
package cn.elnedor.bottle.ui.find;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.presenter.FunPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.EmptyViewHelper;
import cn.elnedor.bottle.utils.ListenerHelper;
import cn.elnedor.bottle.utils.LoadMoreHelper;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FunMeetHisFragment extends BaseFragment implements UserView<User>, PageView<Article>,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreHelper.OnLoadMoreListener {

    @Bind(R.id.lv)
    private ListView mListView;
    @Bind(R.id.layout_refresh)
    private SwipeRefreshLayout mRefreshLayout;
    @Inject
    private FunPresenter        mFunPresenter;
    @Inject
    private ArticlePresenter mArticlePresenter;
    @Bind(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @Bind(R.id.ll_bottom1)
    private LinearLayout ll_bottom1;

    private LoadMoreHelper mLoadMoreHelper;
    private EmptyViewHelper mViewHelper;
    private BaseAdapter<Article, BaseAdapter.DefaultViewHolder> mAdapter;
    private MusicPlayer mMusicPlayer;
    private ListenerHelper mListenerHelper ;

    /**
     * Id of the profile being shown, read from the "targetUid" argument; a value of zero or below
     * skips every load in initData.
     */
    private long uid;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_his;
    }

    @Override
    public String getTitleString() {
        return "个人";
    }

    @Override
    protected void initData() {
        super.initData();
        initListView();
        // getArguments() must be non-null here. A missing "targetUid" key yields 0, which leaves
        // the page with only the empty header row.
        uid = getArguments().getLong("targetUid");
        if (uid > 0) {
            // Needs a logged-in user; comparing ids decides between the own-profile toolbar and
            // the visitor toolbar.
            resetToolBar(uid == UserDM.getInstance().getLoginUser().getUid());
            mFunPresenter.getUserInfo(this, uid);
            onRefresh();
        }
    }

    /**
     * Restyles the shared activity toolbar's menu button. For the own profile it becomes an
     * 18x18dp settings icon that opens settings, and ll_bottom is shown. For anyone else it
     * becomes a 58x18dp "更多" text button that opens the report menu, and ll_bottom1 is shown. Both
     * cases get an 18dp right margin.
     */
    private void resetToolBar(boolean isMy){
        mActivity.setToolBarColor(this.getResources().getColor(R.color.white));
        mActivity.getToolbar().setNavigationIcon(R.drawable.btn_back_arrow_gray);
        Button button = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        if (isMy){
            layoutParams.width = DensityUtil.dp2px(mActivity, 18);
            layoutParams.height = DensityUtil.dp2px(mActivity, 18);
            button.setBackgroundResource(R.drawable.ic_me_set_gray);
            ll_bottom.setVisibility(View.VISIBLE);
        }else {
            layoutParams.width = DensityUtil.dp2px(mActivity, 58);
            layoutParams.height = DensityUtil.dp2px(mActivity, 18);
            button.setText("更多");
            button.setTextColor(this.getResources().getColor(R.color.gray_28272c));
            ll_bottom1.setVisibility(View.VISIBLE);
        }
        layoutParams.rightMargin = DensityUtil.dp2px(mActivity, 18);
        button.setLayoutParams(layoutParams);
        button.setVisibility(View.VISIBLE);
        // The listener captures isMy, so the button's action is fixed by the first call and
        // matches the styling chosen above.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMy){
                    onClickSetting(v);
                }else {
                    showMoreDialog();
                }
            }
        });
    }

    /**
     * One-entry bottom menu; only position 0 exists, and it opens the report page for the shown
     * uid after dismissing the dialog.
     */
    private void showMoreDialog(){
        new BottomPopDialog<>(getContext(), new String[]{"举报"}, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String s) {
                dialog.dismiss();
                if (position == 0){
                    UIJumper.report(mActivity, uid);
                }
            }
        }).show();
    }

    /**
     * Must run before any load, because onRefresh and the presenter callbacks use mLoadMoreHelper,
     * mViewHelper and mAdapter, which are created here.
     */
    private void initListView() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorScheme(R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6, R.color.blue_2dd5f6);
        mRefreshLayout.setPadding(0, 0, 0, 0);
        mViewHelper = new EmptyViewHelper(mRefreshLayout, this);
        // Seeds the adapter with one blank Article so row 0 exists for the header; bindData never
        // reads that item's fields.
        List<Article> list = new ArrayList<>();
        Article article = new Article();
        list.add(article);
        ItemViewCreator creator = new ItemViewCreator();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setBackgroundResource(android.R.color.transparent);
        mAdapter = new BaseAdapter<>(list, creator);
        mListView.setAdapter(mAdapter);
        mLoadMoreHelper = new LoadMoreHelper(mListView, this);
    }

    /**
     * Creates the player and its listener helper only once, on the first play, and reattaches the
     * listener on every call, which has no extra effect.
     */
    private void initListenerHelper(){
        if (mMusicPlayer == null){
            mMusicPlayer = new MusicPlayer(null);
        }
        if (mListenerHelper == null){
            mListenerHelper = new ListenerHelper(mMusicPlayer);
        }
        mMusicPlayer.setOnPlayerListener(mListenerHelper);


    }

    /**
     * Resets the load-more state and the presenter's page counter, then requests the first page.
     * Rows already in the adapter are left in place here; clear() is what reverts the adapter to
     * the single header row.
     */
    @Override
    public void onRefresh() {
        mLoadMoreHelper.reset();
        mArticlePresenter.resetPage();
        loadMore();
    }

    @OnClick(R.id.button_back)
    public void onClickBack(View view) {
        mActivity.finish();
    }

    @OnClick(R.id.btn_title_menu)
    public void onClickSetting(View view) {
        UIJumper.openPage(mActivity, FunMeetSettingFragment.class.getName());
    }

    @OnClick(R.id.tv_chat)
    public void onClickChat(View view) {
        // mUser is only set once updateView receives a non-null user, so taps before the profile
        // arrives do nothing.
        if (mUser != null){
            UIJumper.openSecretMsg(mActivity, uid, mUser.getNickname());
        }
    }

    @OnClick(R.id.tv_add_firends)
    public void onAddFriend(View view) {
        if (mUser != null){
            // A true result with a non-empty message shows a dialog offering a private chat. A
            // false result shows "好友申请已发送". A true result with an empty message shows nothing,
            // because showTipDialog returns early.
            mFunPresenter.addFriend(new ObjectView<String>(){
                @Override
                public void updateObj(String obj, boolean result) {
                    if (result){
                        showTipDialog(obj);
                    }else {
                        showMsg("好友申请已发送");
                    }

                }
            },mUser.getUid());
        }
    }

    @OnClick(R.id.tv_photo)
    public void onClickTakePhoto(View view){
        // Uses the same numbering as the category click in bindData, where non-voice items pass 2
        // and voice items pass 1.
        UIJumper.OpenFunTypeByID(mActivity, 2, true);
    }
    @OnClick(R.id.tv_audio)
    public void onClickTakeRecord(View view){
        UIJumper.OpenFunTypeByID(mActivity, 1, true);
    }

    /**
     * Wraps the avatar URL in a one-item Photo list and opens the image viewer at index 0.
     */
    public void onClickAvatar(View view){
        if (mUser != null){
            Photo photo = new Photo();
            photo.setPicUrl(mUser.getHeadUrl());
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(photo);
            UIJumper.showImages(mActivity,"", photos, 0,false,false,2);
        }
    }

    /*######################### mFunPresenter.getUserInfo回调 ##########################*/

    private User mUser;

    /**
     * The result flag is ignored. A null user keeps whatever was shown before. A non-null user is
     * cached and only list row 0 is redrawn through ViewUtils.updateOne, not the whole adapter.
     */
    @Override
    public void updateView(final User user, boolean result) {
        if (user != null){
            mUser = user;
            ViewUtils.updateOne(mListView, 0, user, new ViewUtils.IUpdateListener<User>() {
                @Override
                public void update(View one, User user) {
                    updateUserView(one);
                }
            });
      }
    }


    private void showTipDialog(String obj) {
        if(TextUtils.isEmpty(obj))return;
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(obj)
                .setPositiveButton("私信TA", getResources().getColor(R.color.blue_2dd5f6), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onClickChat(v);
                    }
                })
                .setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }

    /**
     * Called both from updateView and from bindData for row 0. The null checks cover the header
     * being bound before the user info has arrived.
     */
    private void updateUserView(View view) {
        if (view == null) return;
        if(mUser == null)return;
        TextView tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        TextView tvAdd = (TextView) view.findViewById(R.id.tv_add);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvNickname.setText(mUser.getNickname());
        tvAdd.setText(mUser.getCity());
        // The gender icon goes in the right-hand compound drawable slot of the nickname; the other
        // slots are cleared with 0.
        ViewUtils.setCompoundDrawables(tvNickname, 0, 0, mUser.isMan() ? R.drawable.ic_home_male : R.drawable.ic_home_femalemale, 0);
        ImageLoader.loadRoundImg(mActivity, ivAvatar, mUser.getHeadUrl());
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAvatar(view);
            }
        });
    }

    /*######################### mArticlePresenter.getArticleList回调 ##########################*/

    @Override
    public void loadMore() {
        // ArticlePresenter tracks the current page, so repeated calls fetch successive pages; the
        // outcome comes back through loadSuccess, showEmpty, loadFail or showError.
        mArticlePresenter.getArticleList(this, uid);
    }

    @Override
    public void loadSuccess(List<Article> data) {
        // Clears any empty or error overlay, releases the load-more lock and stops the refresh
        // spinner before appending, so a new page can be requested afterward.
        mViewHelper.reset();
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
        if (data != null && data.size() > 0) {
            mAdapter.addData(data);
        }
        // Once the presenter reports that every page has been fetched, the helper stops triggering
        // loadMore at the list end.
        if (mArticlePresenter.loadAll()) mLoadMoreHelper.loadEnd();
    }

    /**
     * Unlike showError below, this also switches the helper to its error view.
     */
    @Override
    public void loadFail() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
        mViewHelper.showError();
    }

    @Override
    public void showEmpty() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
        mViewHelper.showEmpty();
    }

    /**
     * Only stops the loading indicators and leaves the current rows and overlay as they are.
     */
    @Override
    public void showError() {
        mLoadMoreHelper.loadMoreComplete();
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Replaces all rows with a single blank Article so row 0 remains available for the header.
     */
    @Override
    public void clear() {
        List<Article> list = new ArrayList<>();
        Article article = new Article();
        list.add(article);
        mAdapter.update(list);
    }

    /*######################### ->Item  ##########################*/

    class ItemViewCreator implements ViewCreator<Article, BaseAdapter.DefaultViewHolder> {

        /**
         * The 100px defaults are replaced in the constructor before any row is bound.
         */
        private int imgWidth = 100;
        private int imgHeight = 100;

        public ItemViewCreator() {
            // The image fills the screen width minus 54dp and keeps a 480:370 aspect ratio with
            // integer division. For example, a 1080px screen at density 3 gives 1080 - 162 = 918px
            // wide and 918 * 370 / 480 = 707px high.
            imgWidth = ScreenUtil.getWidth(mActivity) - DensityUtil.dp2px(mActivity, 54);
            imgHeight = imgWidth * 370 / 480;
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int type, ViewGroup parent) {
            // All rows share one layout that contains both the header block and the article block;
            // bindData chooses which one is visible.
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_fun_meet_, parent);
        }

        @Override
        public void bindData(final int position, BaseAdapter.DefaultViewHolder holder, final Article item) {
            // Position 0 is the header. It returns before any article field is read, so the
            // placeholder Article there never needs real data.
            if (position == 0){
                updateUserView(holder.get(R.id.ll_head));
                holder.get(R.id.ll_head).setVisibility(View.VISIBLE);
                holder.get(R.id.ll_item).setVisibility(View.GONE);
                return;
            }else {
                holder.get(R.id.ll_head).setVisibility(View.GONE);
                holder.get(R.id.ll_item).setVisibility(View.VISIBLE);
            }

            holder.setText(R.id.tv_title, item.getTextContent());
            if (TextUtils.isEmpty(item.getTextContent())){
                holder.get(R.id.tv_title).setVisibility(View.GONE);
            }else {
                holder.get(R.id.tv_title).setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.tv_praise_count, item.getPraiseCount()+"");
            holder.setText(R.id.tv_comment_count, item.getCommentCount() +"");
            holder.setText(R.id.tv_category, item.getArticleCategoryTitle());

            // Voice rows hide the image and photo count and show the voice block; image rows do
            // the reverse.
            if (item.isVoice()){
                holder.get(R.id.iv_img).setVisibility(View.GONE);
                holder.get(R.id.tv_img_count).setVisibility(View.GONE);
                holder.get(R.id.rl_vioce_).setVisibility(View.VISIBLE);
                // A duration of zero or less shows an empty label instead of 0".
                if (item.getDuration() > 0){
                    holder.setText(R.id.tv_duration, item.getDuration() + "\"");
                }else {
                    holder.setText(R.id.tv_duration, "");
                }

                // A paid item gets a yellow background and plays on click. An unpaid one gets a
                // blue background, shows the pay tip and starts the purchase on click. A new
                // listener is set on every bind because row views are reused.
                if (item.isPayed()){
                    holder.setText(R.id.tv_video_status, "点击播放");
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_yellow);
                    holder.get(R.id.rl_video).setOnClickListener(new OnClickPlayListener(item.getVoiceUrl(), (RelativeLayout) holder.get(R.id.rl_video),
                            (ImageView) holder.get(R.id.iv_video), (TextView)holder.get(R.id.tv_video_status)));
                }else {
                    holder.setText(R.id.tv_video_status, item.getPayPlayTips());
                    holder.get(R.id.rl_video).setBackgroundResource(R.drawable.bg_voice_blue);
                    holder.get(R.id.rl_video).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            payAnswer(position, item.getId());
                        }
                    });
                }
            }else {
                holder.get(R.id.rl_vioce_).setVisibility(View.GONE);
                holder.get(R.id.iv_img).setVisibility(View.VISIBLE);
                // The width and height computed in the constructor are applied on each bind, since
                // recycled views may carry other sizes.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.get(R.id.iv_img).getLayoutParams();
                layoutParams.width = imgWidth;
                layoutParams.height = imgHeight;
                holder.get(R.id.iv_img).setLayoutParams(layoutParams);
                holder.get(R.id.tv_img_count).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_img_count, "共"+item.getPhotoCount()+"张");
                ImageLoader.load(mActivity,(ImageView) holder.get(R.id.iv_img), item.getFirstImgUrl(), R.drawable.nim_image_default);
            }
            if (item.isHot()){
                holder.get(R.id.iv_hot).setVisibility(View.VISIBLE);
            }else {
                holder.get(R.id.iv_hot).setVisibility(View.GONE);
            }

            // Tapping the row opens the article itself. Tapping its category opens that category's
            // list with type 1 for voice and 2 otherwise.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByID(mActivity, item.getId(), item.getType());
                }
            });
            holder.get(R.id.rl_category).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByType(mActivity, item.isVoice() ? 1 : 2, item.getArticleCategoryId(), item.getArticleCategoryTitle(), item.getSubTitle());
                }
            });
        }
    }

    /**
     * Holds one row's voice URL and the views that ListenerHelper updates while it plays.
     */
    private class OnClickPlayListener implements View.OnClickListener {

        private String url;
        private RelativeLayout rl_video;
        private ImageView iv_video;
        private TextView tv_video_status;

        OnClickPlayListener(String url, RelativeLayout rl_video, ImageView iv_video, TextView tv_video_status){
            this.url = url;
            this.rl_video = rl_video;
            this.iv_video = iv_video;
            this.tv_video_status = tv_video_status;
        }

        @Override
        public void onClick(View view) {
            // An empty URL shows "该录音已失效！" and never creates the player.
            if (TextUtils.isEmpty(url)){
                showMsg("该录音已失效！");
                return;
            }
            initListenerHelper();
            mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
        }
    }

    /*######################### 语音播放  ##########################*/


            @Override
    public void onPause() {
        // Stops and resets playback when the page leaves the foreground; nothing happens if no
        // voice was ever played.
        super.onPause();
        if (mMusicPlayer != null){
            mMusicPlayer.pauseAndReset();
        }
    }

    /**
     * Runs on the main thread, so it can change the adapter directly. Every row with the deleted
     * article's id is removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnDelArticleEvent event){
        if (mAdapter != null){
            long articleId = event.articleId;
            for (int i = 0;i < mAdapter.getCount(); i++){
                if (mAdapter.getItem(i).getId() == articleId){
                    mAdapter.getData().remove(i);
                    // After a removal the following items shift down one index, so the loop steps
                    // back to check the item that moved into slot i.
                    i--;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /*######################### 购买音频  ##########################*/

    private <T> void payAnswer(final int position, long answerId) {
        // The callback ignores success and passes whatever Article comes back, with the tapped
        // position, to updateItem.
        mArticlePresenter.pay(answerId, new SimpleCallback<Article>() {

            @Override
            public void onResult(boolean success, Article data) {
                updateItem(mListView, mAdapter, position, data);
            }
        });
    }

    /**
     * ViewUtils.updateOne supplies the on-screen view of the given row. The body returns early if
     * the returned voice URL is empty, the position is outside the adapter or the stored item is
     * null.
     */
    private <T> void updateItem(ListView listView, final BaseAdapter<T, BaseAdapter.DefaultViewHolder> adapter, final int position, final Article answerDM) {
        ViewUtils.updateOne(listView, position, answerDM, new ViewUtils.IUpdateListener<Article>() {

            @Override
            public void update(View one, Article item) {
                String currentUrl = item.getVoiceUrl();
                if (TextUtils.isEmpty(currentUrl)) return;
                if (position < 0 || position >= adapter.getCount()) return;
                if (adapter.getItem(position) == null) return;
                ((Article) adapter.getItem(position)).setPayStatus(1);
                ((Article) adapter.getItem(position)).setVoiceUrl(currentUrl);

                ImageView iv_video = (ImageView) one.findViewById(R.id.iv_video);
                TextView tv_video_status = (TextView)one.findViewById(R.id.tv_video_status);
                // Restyles the visible row the same way bindData styles a paid voice item.
                tv_video_status.setText("点击播放");
                RelativeLayout rl_video = (RelativeLayout) one.findViewById(R.id.rl_video);
                rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);


                OnClickPlayListener onClickPlayListener = new OnClickPlayListener(currentUrl, rl_video, iv_video, tv_video_status);
                rl_video.setOnClickListener(onClickPlayListener);
                // Calling onClick directly makes the voice start playing right after a successful
                // purchase, without a second tap.
                onClickPlayListener.onClick(rl_video);

            }
        });
    }

}
