/*
 * Shows the detail screen of one article whose id and initial type come from the fragment
 * arguments. ArticlePresenter loads the article into updateObj, which fills the header, the text,
 * the voice player or first photo, and the praise button. A radio group switches between a paged
 * comment list, fed by the fragment itself as PageView, and a paged grid of praising users, fed by
 * the inner PraiseView. Both lists come from CommentPresenter, and scrolling to the bottom asks
 * for the next page of whichever tab is checked. The article, its id and the current reply-target
 * uid are shared by all handlers. Voice playback uses a MusicPlayer and ListenerHelper built on
 * first play and paused in onPause.
 */
package cn.elnedor.bottle.ui.find;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleComment;
import cn.elnedor.bottle.model.bean.FunPhoto;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.presenter.CommentPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.utils.KeyBoardUtils;
import cn.elnedor.bottle.utils.ListenerHelper;
import cn.elnedor.bottle.utils.MusicPlayer;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.ScrollGridView;
import cn.elnedor.bottle.view.SmartScrollView;
import cn.elnedor.bottle.view.adapter.BaseAdapter;
import cn.elnedor.bottle.view.adapter.ViewCreator;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays three roles at once: scroll listener that drives paging, ObjectView that receives the
 * loaded article, and PageView that receives comment pages.
 */
public class FunMeetDetailFragment extends BaseFragment implements SmartScrollView.ISmartScrollChangedListener, ObjectView<Article>, PageView<ArticleComment> {

    @Bind(R.id.sv)
    private SmartScrollView sv;

    @Bind(R.id.iv_avatar)
    private ImageView iv_avatar;
    @Bind(R.id.tv_nickname)
    private TextView tv_nickname;
    @Bind(R.id.tv_time)
    private TextView tv_time;
    @Bind(R.id.iv_del_)
    private ImageView iv_del_;
    @Bind(R.id.tv_loc) private TextView tv_loc;

    @Bind(R.id.tv_content)
    private TextView tv_content;

    @Bind(R.id.rl_vioce_)
    private RelativeLayout rl_vioce_;
    @Bind(R.id.rl_video)
    private RelativeLayout rl_video;
    @Bind(R.id.iv_video)
    private ImageView iv_video;
    @Bind(R.id.tv_video_status)
    private TextView tv_video_status;
    @Bind(R.id.tv_duration)
    private TextView tv_duration;

    @Bind(R.id.iv_img)
    private ImageView iv_img;
    @Bind(R.id.tv_img_count)
    private TextView tv_img_count;

    /**
     * Two tabs: rbt_comment1 selects the comment list and any other checked id selects the praise
     * grid.
     */
    @Bind(R.id.rg_comment)
    private RadioGroup rg_comment;
    @Bind(R.id.rbt_comment1)
    private RadioButton rbt_comment1;
    @Bind(R.id.rbt_comment2)
    private RadioButton rbt_comment2;
    @Bind(R.id.iv_praise)
    private ImageView iv_praise;

    /**
     * Despite its name, this list shows comments, bound through mAdapter and ItemViewCreator.
     */
    @Bind(R.id.lv_praise)
    private ListView lv_praise;
    /**
     * Footer under both lists; hideOrShowNoMore sets its text from the active tab and whether the
     * last page is reached.
     */
    @Bind(R.id.tv_end)
    private TextView tv_end;

    /**
     * Grid of praising users' avatars, bound through mImageAdapter and filled by PraiseView.
     */
    @Bind(R.id.gv_praise)
    private ScrollGridView gv_praise;
    private BaseAdapter<ArticleComment, BaseAdapter.DefaultViewHolder> mAdapter;
    private ImageAdapter mImageAdapter;

    @Bind(R.id.ev_comment)
    private EditText ev_comment;
    @Bind(R.id.btn_SendMessage)
    private TextView btn_SendMessage;

    @Inject
    private CommentPresenter mCommentPresenter;
    @Inject
    private ArticlePresenter mArticlePresenter;

    /**
     * Article id read from the arguments; every presenter call for comments, praises, deletion and
     * praising uses it.
     */
    private long aid;
    /**
     * User id of the reply target for the next comment; 0 sends a plain comment. Set by tapping a
     * comment row and reset to 0 after a send succeeds.
     */
    private long uid;

    /**
     * Null until updateObj receives a non-null article; click handlers that read it can only fire
     * after that.
     */
    private Article mArticle;
    private boolean isMySelf = false;

    /**
     * Placeholder size; initData replaces both values with the screen-derived size before any
     * photo is laid out.
     */
    private int imgWidth = 100;
    private int imgHeight = 100;

    /**
     * Created lazily by initListenerHelper on the first play request, so onPause must null-check
     * it.
     */
    private MusicPlayer mMusicPlayer;
    private ListenerHelper mListenerHelper;
    /**
     * Separate PageView so praise pages land in the grid while comment pages land in the list.
     */
    private PraiseView mPraiseView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_detail;
    }

    @Override
    public String getTitleString() {
        return "";
    }

    /**
     * Shows the toolbar's menu button with a report menu; updateView calls this only for viewers
     * who are not the author, and nothing happens when there is no toolbar.
     */
    private void initTitleMenu() {
        if (mActivity.getToolbar() != null) {
            Button button = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            button.setVisibility(View.VISIBLE);
            button.setText("更多");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreDialog();
                }
            });
        }
    }

    /**
     * Single-entry bottom menu; position 0 is the report entry and reports the article's author.
     * This dialog is reachable only from initTitleMenu, which runs from updateView, so mArticle is
     * already set.
     */
    private void showMoreDialog() {
        BottomPopDialog<String> dialog = new BottomPopDialog<>(getContext(), new String[]{"举报"}, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String item) {
                dialog.dismiss();
                if (position == 0) {
                    UIJumper.report(mActivity, mArticle.getUid());
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void initData() {
        super.initData();
        // Full-width image with a 480:370 aspect ratio
        imgWidth = ScreenUtil.getWidth(mActivity);
        // Integer arithmetic truncates; for a 1080 px wide screen, 1080 * 370 = 399600, and 399600
        // / 480 = 832.5, which becomes 832.
        imgHeight = imgWidth * 370 / 480;
        // Lets the layout match the article kind before the network result arrives: type 1 shows
        // the voice block, any other value the photo block.
        int type = getArguments().getInt("type");
        aid = getArguments().getLong("articleId");

        mPraiseView = new PraiseView();

        // Switching to comments shows the list and recomputes the footer. Switching to praises
        // fetches the first praise page only if none was loaded yet, so repeated switching does
        // not refetch.
        rg_comment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbt_comment1){
                    lv_praise.setVisibility(View.VISIBLE);
                    gv_praise.setVisibility(View.GONE);
                    hideOrShowNoMore(mCommentPresenter.loadAll(), true);
                }else {
                    if (!mCommentPresenter.hasLoadPraise()) {
                        mCommentPresenter.getPraises(mPraiseView, aid);
                    }
                    lv_praise.setVisibility(View.GONE);
                    gv_praise.setVisibility(View.VISIBLE);
                    // The grid sits inside a scroll view, so its height is set explicitly from its
                    // children; otherwise it would not expand to show every row.
                    ViewUtils.setGridViewHeightBasedOnChildren(gv_praise);
                    hideOrShowNoMore(mCommentPresenter.loadPraiseAll(), false);
                }
            }
        });

        sv.setSmartScrollChangedListener(this);
        // Sets the layout from the argument type first; updateView repeats this with the article's
        // own type once it is loaded.
        updateLayout(type);
        initListview();
        initGridview();

        // A missing articleId argument reads as 0, so no request is made and the screen stays
        // unfilled.
        if (aid > 0) {
            mArticlePresenter.getDetails(this, aid);
        }
    }

    /**
     * Confirmation dialog shared by article and comment deletion. The callback runs only from the
     * positive button and always receives true with an empty string; cancel has no callback.
     */
    private void showDelDialog(final SimpleCallback<String> callback){
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("删除后不可恢复，确定要删除吗？")
                .setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.onResult(true, "");
                    }
                }).setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }


    /**
     * A null article leaves the previous state and views unchanged.
     */
    @Override
    public void updateObj(Article article, boolean isFinish) {
        if (article != null) {
            mArticle = article;
            updateView(mArticle);
        }
    }

    /**
     * Runs on the first load and again after a pay-update event. Each run rebinds every listener
     * and requests the first page of the checked tab again.
     */
    private void updateView(final Article article) {
        updateLayout(article.getType());

        ImageLoader.loadRoundImg(mActivity, iv_avatar, article.getHeadUrl(), 8);
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAvatar(v, article.getHeadUrl());
            }
        });

        // Identifies the author by comparing the article uid with the logged-in user's uid. The
        // author gets the delete icon; everyone else, including logged-out users, gets the report
        // menu.
        if (UserDM.getInstance().getLoginUser() != null && article.getUid() == UserDM.getInstance().getLoginUser().getUid()){
            isMySelf = true;
            iv_del_.setVisibility(View.VISIBLE);
        }else {
            initTitleMenu();
        }

        // Only the visible tab is requested here; the other tab is fetched when it is first
        // selected.
        if (rbt_comment1.isChecked()) {
            mCommentPresenter.getComments(this, aid);
        } else {
            mCommentPresenter.getPraises(mPraiseView, aid);
        }

        if (TextUtils.isEmpty(article.getPublishRegion())) {
            tv_loc.setVisibility(View.GONE);
        } else {
            tv_loc.setVisibility(View.VISIBLE);
            tv_loc.setText(article.getPublishRegion());
        }

        updateCount();
        tv_nickname.setText(article.getNickname());
        tv_time.setText(article.getCreateTimeStr());
        tv_content.setText(article.getTextContent());

        if (TextUtils.isEmpty(article.getTextContent())) {
            ViewUtils.gone(tv_content, true);
        } else {
            ViewUtils.gone(tv_content, false);
        }

        if (article.isVoice()) {
            // The duration is shown with a trailing double quote, so 15 renders as 15"; zero or
            // negative leaves it blank.
            if(article.getDuration() > 0){
                tv_duration.setText(article.getDuration() + "\"");
            } else {
                tv_duration.setText("");
            }

            // Paid audio plays on tap. Unpaid audio shows the pay tip, and tapping it starts
            // payment instead.
            if (article.isPayed()) {
                tv_video_status.setText("点击播放");
                rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);
                rl_video.setOnClickListener(new OnClickPlayListener(article.getVoiceUrl(), rl_video, iv_video, tv_video_status));
            } else {
                tv_video_status.setText(article.getPayPlayTips());
                rl_video.setBackgroundResource(R.drawable.bg_voice_blue);
                rl_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payAnswer(article.getId());
                    }
                });
            }
        } else {
            // The photo is sized to the full-width 480:370 box computed in initData, overriding
            // the layout file's size.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_img.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            iv_img.setLayoutParams(params);
            // The count label embeds the article's photo count, e.g. 5 gives "共5张".
            tv_img_count.setText("共" + article.getPhotoCount() + "张");
            ImageLoader.load(mActivity, iv_img, article.getFirstImgUrl(), R.drawable.nim_image_default);
        }

        // An already-praised article shows the highlighted icon and has its click listener
        // removed, so it cannot be praised twice from this screen.
        if(article.isPraised()){
            iv_praise.setBackgroundResource(R.drawable.ic_praise_big_hover);
            iv_praise.setOnClickListener(null);
        } else {
            iv_praise.setBackgroundResource(R.drawable.ic_praise_big);
            iv_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPraise();
                }
            });
        }
    }

    /**
     * Pays for the article through the presenter; the callback switches the voice block to its
     * playable state using the article returned by the server.
     */
    private <T> void payAnswer(long id){
        mArticlePresenter.pay(id, new SimpleCallback<Article>() {
            @Override
            public void onResult(boolean success, Article article) {
                updateAfterPayed(article);
            }
        });
    }

    /**
     * Rebinds the voice block as paid, then calls the new listener's onClick directly so playback
     * starts without a second tap. An empty voice URL in the returned article shows the
     * expired-recording message instead.
     */
    private void updateAfterPayed(Article article){
        tv_video_status.setText("点击播放");
        rl_video.setBackgroundResource(R.drawable.bg_voice_yellow);
        OnClickPlayListener onClickPlayListener = new OnClickPlayListener(article.getVoiceUrl(), rl_video, iv_video, tv_video_status);
        rl_video.setOnClickListener(onClickPlayListener);
        onClickPlayListener.onClick(rl_video);
    }

    @OnClick(R.id.iv_del_)
    public void onClickDel(View view) {
        showDelDialog(new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                deleteArticle();
            }
        });
    }

    /**
     * Converts each of the article's photos to a Photo tagged with the article id and opens the
     * viewer at index 0. Each element is cast to FunPhoto; nothing opens while the article or its
     * photo list is null.
     */
    @OnClick(R.id.iv_img)
    public void onClickImg(View view){
        ArrayList<Photo> photos = new ArrayList<>();
        if(mArticle != null && mArticle.getPhotos() != null){
            for(int i = 0 ; i < mArticle.getPhotos().size() ; i++){
                photos.add(((FunPhoto) mArticle.getPhotos().get(i)).toPhoto(mArticle.getId()));
            }
            UIJumper.showImages(mActivity, "", photos, 0, false, false, 2);
        }
    }

    /**
     * On success, shows a toast, closes the host activity and posts a delete event carrying the
     * article id so other screens can react. On failure nothing happens.
     */
    private void deleteArticle(){
        mArticlePresenter.deleteArticle(aid, new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                if(success){
                    showMsg("已删除");
                    mActivity.finish();
                    Event.notifyDelArticle(aid);
                }
            }
        });
    }

    /**
     * Writes counts into the tab labels, e.g. 3 comments gives "评论(3)" while 0 gives the bare
     * "评论". Does nothing before the article is loaded.
     */
    private void updateCount() {
        if (mArticle != null) {
            if (mArticle.getCommentCount() > 0) {
                rbt_comment1.setText("评论(" + mArticle.getCommentCount() + ")");
            } else {
                rbt_comment1.setText("评论");
            }
            if (mArticle.getPraiseCount() > 0) {
                rbt_comment2.setText("点赞(" + mArticle.getPraiseCount() + ")");
            } else {
                rbt_comment2.setText("点赞");
            }
        }
    }

    /**
     * In the callback, disables the button, reloads praisers, increments the local praise count,
     * relabels the tabs and highlights the icon, with no server refetch of the article.
     */
    private void addPraise() {
        mArticlePresenter.addPraise(aid, new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                iv_praise.setOnClickListener(null);
                refreshPraise();
                mArticle.setPraiseCount(mArticle.getPraiseCount() + 1);
                updateCount();
                iv_praise.setBackgroundResource(R.drawable.ic_praise_big_hover);
            }
        });
    }

    /**
     * Opens the author's profile by the article uid; nothing happens before the article is loaded.
     */
    public void onClickAvatar(View v, String url) {
        if (mArticle != null) {
            UIJumper.OpenFunByUID(mActivity, mArticle.getUid());
        }
    }

    /**
     * Type 1 shows the voice block and hides the photo views; any other type does the reverse and
     * titles the page as a photo detail.
     */
    private void updateLayout(int type) {
        if (type == 1) {
            mActivity.setTitle("语音详情");
            ViewUtils.gone(rl_vioce_, false);
            ViewUtils.gone(iv_img, true);
            ViewUtils.gone(tv_img_count, true);
        } else {
            mActivity.setTitle("照片详情");
            ViewUtils.gone(iv_img, false);
            ViewUtils.gone(tv_img_count,false);
            ViewUtils.gone(rl_vioce_, true);
        }
    }

    /**
     * Builds the player and helper once and reuses them, then re-registers the helper as the
     * player's listener on every call.
     */
    private void initListenerHelper(){
        if(mMusicPlayer == null) {
            mMusicPlayer = new MusicPlayer(null);
        }
        if(mListenerHelper == null){
            mListenerHelper = new ListenerHelper(mMusicPlayer);
        }
        mMusicPlayer.setOnPlayerListener(mListenerHelper);
    }

    /**
     * Starts the comment list empty with no dividers or selector highlight; pages arrive through
     * loadSuccess.
     */
    private void initListview() {
        List<ArticleComment> list = new ArrayList<>();
        ItemViewCreator viewCreator = new ItemViewCreator();
        lv_praise.setDivider(null);
        lv_praise.setSelector(android.R.color.transparent);
        lv_praise.setBackgroundResource(android.R.color.transparent);
        mAdapter = new BaseAdapter<>(list, viewCreator);
        lv_praise.setAdapter(mAdapter);
    }

    private void initGridview(){
        List<ArticleComment> list = new ArrayList<>();
        mImageAdapter = new ImageAdapter(list);
        gv_praise.setBackgroundResource(android.R.color.transparent);
        gv_praise.setAdapter(mImageAdapter);
    }

    /**
     * The first argument is the presenter's all-loaded flag for the given tab. When it is true,
     * the footer shows an empty-state or end-of-list text chosen by isList and the adapter's
     * count. When it is false, the footer is hidden because more pages may follow.
     */
    private void hideOrShowNoMore(Boolean bool, boolean isList) {
        if(bool) {
            if(isList) {
                if(mAdapter.getCount() == 0) {
                    tv_end.setText("暂无评论，快来抢沙发!");
                } else {
                    tv_end.setText("————已显示所有评论————");
                }
            } else {
                if(mImageAdapter.getCount() == 0) {
                    tv_end.setText("快来给TA加油鼓劲!");
                } else {
                    tv_end.setText("————已显示所有点赞人数————");
                }
            }
            tv_end.setVisibility(View.VISIBLE);
        } else {
            tv_end.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the page, hides the list while it holds no rows, and refreshes the footer from the
     * comment all-loaded flag.
     */
    @Override
    public void loadSuccess(List<ArticleComment> list) {
        if (list != null && list.size() > 0) {
            mAdapter.addData(list);
        }
        if(mAdapter.getCount() == 0) {
            lv_praise.setVisibility(View.GONE);
        } else {
            lv_praise.setVisibility(View.VISIBLE);
        }
        hideOrShowNoMore(mCommentPresenter.loadAll(), true);

        // The list is nested in a scroll view, so its height is recomputed from the rows after
        // each page.
        ViewUtils.setListViewHeightBasedOnChildren(lv_praise);
    }

    @Override
    public void showError() {

    }

    @Override
    public void loadFail() {

    }

    /**
     * Empties the comment list by swapping in a new empty list; showEmpty reuses this.
     */
    @Override
    public void clear() {
        List<ArticleComment> emptyList = new ArrayList<>();
        mAdapter.update(emptyList);
    }

    @Override
    public void showEmpty() {
        clear();
    }

    /**
     * Rejects empty input. Otherwise it sends the comment with the current reply target (0 for a
     * top-level comment).
     */
    @OnClick(R.id.btn_SendMessage)
    public void onClickSend(View v) {
        final String msg = ev_comment.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            showMsg("请输入评论内容");
            return;
        }
        mCommentPresenter.addComment(new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                // After a send, the keyboard closes, the input and reply target reset, the count
                // goes up locally and the comment list reloads from its first page.
                KeyBoardUtils.closeKeybord(ev_comment, mActivity);
                ev_comment.setText("");
                showMsg("评论成功");
                uid = 0;
                ev_comment.setHint("添加评论");
                mArticle.setCommentCount(mArticle.getCommentCount() + 1);
                updateCount();
                refreshComment();
            }
        }, aid, msg, uid);
    }

    /**
     * Reloads praisers from the first page only when the praise tab is showing or praises were
     * loaded before. Otherwise the first switch to the praise tab fetches them.
     */
    private void refreshPraise() {
        if (!rbt_comment1.isChecked() || mCommentPresenter.hasLoadPraise()) {
            mCommentPresenter.resetPraisePage();
            mCommentPresenter.getPraises(mPraiseView, aid);
        }
    }

    /**
     * The page index must be reset before fetching, or the request would continue from the old
     * page instead of showing the new state from the top.
     */
    private void refreshComment(){
        mCommentPresenter.resetPage();
        mCommentPresenter.getComments(this, aid);
    }

    /**
     * Asks for confirmation, then deletes the comment. Only on success does it decrement the local
     * count, relabel the tabs and reload comments from the first page.
     */
    private void deleteComment(final long id){
        showDelDialog(new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String data) {
                mCommentPresenter.deleteComment(id, new SimpleCallback<String>() {
                    @Override
                    public void onResult(boolean success, String data) {
                        if(success){
                            mArticle.setCommentCount(mArticle.getCommentCount() - 1);
                            updateCount();
                            refreshComment();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops and resets any playing audio when the screen leaves the foreground; the player is null
     * until something has been played.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMusicPlayer != null) {
            mMusicPlayer.pauseAndReset();
        }
    }

    @Override
    public void onScrolledToTop() {

    }

    /**
     * Paging trigger: requests the next page of the checked tab unless its presenter flag says
     * every page is loaded.
     */
    @Override
    public void onScrolledToBottom() {
        if (rbt_comment1.isChecked()) {
            if (!mCommentPresenter.loadAll()) {
                mCommentPresenter.getComments(this, aid);
            }
        } else {
            if (!mCommentPresenter.loadPraiseAll()) {
                mCommentPresenter.getPraises(mPraiseView, aid);
            }
        }
    }

    /**
     * Delivered on the main thread. Copies the photo list from the event's article into the
     * current one and redraws everything; events that arrive before the article loads are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdatePayArticleEvent event) {
        if (mArticle == null) {
            return;
        }
        mArticle.setPhotos(event.article.getPhotos());
        updateView(mArticle);
    }

    /**
     * Click handler bound to one voice URL and its views. Building the player lazily here means
     * nothing is allocated until the user actually plays audio.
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
            // An empty URL shows the expired-recording message and does not touch the player.
            if (TextUtils.isEmpty(url)) {
                showMsg("该录音已失效！");
                return;
            }
            initListenerHelper();
            mListenerHelper.play(rl_video, iv_video, tv_video_status, url);
        }
    }

    /**
     * Binds one comment row: avatar, name, time, optional region, content with an optional reply
     * prefix, and a delete icon for the viewer's own comments.
     */
    class ItemViewCreator implements ViewCreator<ArticleComment, BaseAdapter.DefaultViewHolder> {

        public ItemViewCreator() {
        }

        @Override
        public BaseAdapter.DefaultViewHolder createHolder(int viewType, ViewGroup parent) {
            return BaseAdapter.DefaultViewHolder.create(getContext(), R.layout.item_fun_comment, parent);
        }

        @Override
        public void bindData(int position, BaseAdapter.DefaultViewHolder h, final ArticleComment item) {
            ImageView iv_avatar = (ImageView) h.get(R.id.iv_avatar);
            ImageLoader.loadAvatar(mActivity, iv_avatar, item.getHeadUrl());
            iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.OpenFunByUID(mActivity, item.getUid());
                }
            });

            h.setText(R.id.tv_nickname, item.getNickname());
            h.setText(R.id.tv_time, item.getCreateTimeStr());
            if (TextUtils.isEmpty(item.getPublishRegion())) {
                h.get(R.id.tv_loc).setVisibility(View.GONE);
            } else {
                h.setText(R.id.tv_loc, item.getPublishRegion());
                h.get(R.id.tv_loc).setVisibility(View.VISIBLE);
            }

            String content = item.getContent();
            // A reply is shown with its target's nickname prefixed, e.g. target "Bob" and content
            // "hi" render as "回复 Bob：hi".
            if(!TextUtils.isEmpty(item.getReplyTargetNickname())){
                content = "回复 " + item.getReplyTargetNickname() + "："+ content;
            }
            h.setText(R.id.tv_content, content);

            // Tapping a row makes its author the reply target for the next send and shows that
            // name in the input hint.
            h.get(R.id.ll_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uid = item.getUid();
                    ev_comment.setHint("回复" + item.getNickname() + ":");
                }
            });

            // Only the logged-in user's own comments get a working delete icon. Other rows use
            // INVISIBLE so the row layout keeps its shape, and clear the listener because recycled
            // rows may carry one from an earlier binding.
            if(UserDM.getInstance().getLoginUser() != null && item.getUid() == UserDM.getInstance().getLoginUser().getUid()){
                h.get(R.id.iv_del).setVisibility(View.VISIBLE);
                h.get(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteComment(item.getId());
                    }
                });
            }else {
                h.get(R.id.iv_del).setVisibility(View.INVISIBLE);
                h.get(R.id.iv_del).setOnClickListener(null);
            }
        }
    }

    /**
     * Receives praise pages for the grid; only clear and loadSuccess act, and the other callbacks
     * are no-ops.
     */
    private class PraiseView implements PageView<ArticleComment>{

        public void close(){

        }
        public void showError(){

        }
        public void loadFail(){

        }
        public void showMsg(String msg){

        }
        public void clear(){
            mImageAdapter.clear();
        }
        public void showEmpty(){

        }
        /**
         * Appends the page, hides the grid while empty, refreshes the footer from the praise
         * all-loaded flag and resizes the grid for the enclosing scroll view.
         */
        public void loadSuccess(List<ArticleComment> list){
            if(list != null && list.size() > 0){
                mImageAdapter.addData(list);
            }
            if(mImageAdapter.getCount() == 0){
                gv_praise.setVisibility(View.GONE);
            }else {
                gv_praise.setVisibility(View.VISIBLE);
            }
            hideOrShowNoMore(mCommentPresenter.loadPraiseAll(), false);

            ViewUtils.setGridViewHeightBasedOnChildren(gv_praise);
        }
    }

    /**
     * Adapter for the praise grid; it keeps its own list and copies entries in, so later changes
     * to the caller's list do not reach it.
     */
    private class ImageAdapter extends android.widget.BaseAdapter {

        private List<ArticleComment> list = new ArrayList<>();

        public ImageAdapter(List<ArticleComment> list){
            if(list != null) {
                this.list.addAll(list);
            }
        }

        public void addData(List<ArticleComment> list){
            if(list != null){
                this.list.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void clear(){
            list.clear();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given, otherwise inflates a new item, then rebinds the avatar
         * image and click target for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A negative position yields no view.
            if(position < 0) return null;
            LinearLayout layout;
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                layout = (LinearLayout) inflater.inflate(R.layout.item_fun_praise, null);
            }else {
                layout = (LinearLayout) convertView;
            }
            ImageView avatar = (ImageView) layout.findViewById(R.id.iv_avatar);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click runs later than binding, so the position is checked against the
                    // current list size before use.
                    if(position < list.size() && list.get(position) != null) {
                        UIJumper.OpenFunByUID(mActivity,  list.get(position).getUid());
                    }
                }
            });
            ImageLoader.loadAvatar(mActivity, avatar,  list.get(position).getHeadUrl());
            return layout;
        }
    }
}
