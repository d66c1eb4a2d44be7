/*
 * Shows another user's profile: avatar, nickname, city, signature, closeness value, sex, album
 * thumbnails, and buttons for following, chatting, blacklisting and message sound. onCreate reads
 * the target uid and the blacklist flag from the arguments. initData first hides controls that do
 * not apply through resetUI, then asks the user presenter for the profile and the photo presenter
 * for the album. The presenters answer through view callbacks: updateView fills the profile and
 * keeps the Friend in mFriend, show fills up to four album slots, and updateunAttention,
 * updateFriendStatus and the EventBus handler rewire buttons after follow or blacklist changes.
 * The annotated click handlers do nothing until mFriend has been filled.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.FriendPresenter;
import cn.elnedor.bottle.presenter.PhotoPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.AttentionView;
import cn.elnedor.bottle.ui.base.BackView;
import cn.elnedor.bottle.ui.base.PhotosView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.SwitchButton;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 详细信息页面 */
public class InfoFragment extends BaseFragment implements UserView<Friend>, UploadImgView, PhotosView, AttentionView,
        BackView {

    /**
     * Follow/unfollow button. updateBtnStatus sets its label, background and click action. It is
     * hidden for uid 10000, for the logged-in user's own profile and for a blacklisted target.
     */
    @Bind(
            R.id.btn_submit
    ) private Button mBtn;
    @Bind(
            R.id.btn_speak
    ) private Button btn_speak;
    @Bind(
            R.id.rl_ask
    ) private RelativeLayout rl_ask;
    @Bind(
            R.id.iv_album1
    ) private ImageView i1;
    @Bind(
            R.id.iv_album2
    ) private ImageView i2;
    @Bind(
            R.id.iv_album3
    ) private ImageView i3;
    @Bind(
            R.id.iv_album4
    ) private ImageView i4;
    @Bind(
            R.id.rl_album
    ) private RelativeLayout mAlbumLayout;
    @Bind(
            R.id.iv_avatar
    ) private ImageView mAvatar;
    @Bind(
            R.id.tv_nickname
    ) private TextView mNickname;
    @Bind(
            R.id.tv_addr
    ) private TextView mAddr;
    @Bind(
            R.id.tv_signature
    ) private TextView mSign;
    @Bind(
            R.id.tv_sweet
    ) private TextView mSweet;

    /**
     * Lock overlays, paired one-to-one with the four album thumbnails above; loadImg shows one
     * when its photo is locked.
     */
    @Bind(
            R.id.iv_album1_lock
    ) private ImageView i11;
    @Bind(
            R.id.iv_album2_lock
    ) private ImageView i22;
    @Bind(
            R.id.iv_album3_lock
    ) private ImageView i33;
    @Bind(
            R.id.iv_album4_lock
    ) private ImageView i44;
    @Bind(
            R.id.iv_love
    ) private ImageView iv_love;
    @Bind(
            R.id.rl_msg_notify
    ) private RelativeLayout rl_msg_notify;
    @Bind(
            R.id.iv_sex
    ) private ImageView mSex;
    /**
     * Message sound toggle. It is checked when the friend's soundOff value is 1, and each change
     * is sent to setMessageSound.
     */
    @Bind(
            R.id.sb_toggle1
    ) private SwitchButton mSb1;
    @Bind(
            R.id.btn_remove
    ) private Button btn_remove;
    @Bind(
            R.id.tv_ask
    ) private TextView tv_ask;

    @Inject private UserPresenter mUserPresenter;
    @Inject private PhotoPresenter mPhotoPresenter;

    /**
     * Uid of the profile being shown, taken from the targetUid argument; used for the profile,
     * album and follow requests and to filter updateunAttention results.
     */
    private long mTargetUid;
    /**
     * Last profile delivered to updateView; it stays null until then, which is why the click
     * handlers check it first.
     */
    private Friend mFriend;
    /**
     * 是否在黑名单中
     */
    private boolean mIsInBackList;

    @Inject private FriendPresenter mFriendPresenter;

    /**
     * Bundle.getLong and getBoolean fall back to 0 and false when the targetUid or isBack key is
     * absent.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTargetUid = getArguments().getLong("targetUid");
        mIsInBackList = getArguments().getBoolean("isBack");
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_details_info;
    }

    /**
     * resetUI runs first, so own-profile and uid 10000 controls are hidden and the title menu is
     * set up before the profile and album are requested.
     */
    @Override protected void initData() {
        super.initData();
        resetUI();
        mUserPresenter.queryInfo(this, mTargetUid);
        mPhotoPresenter.getPhotosByid(this, mTargetUid);
    }

    @Override public String getTitleString() {
        return "详细资料";
    }

    /**
     * Adds a More button to the activity toolbar that opens showMoreDialog; it is skipped for
     * blacklisted targets and when the activity has no toolbar.
     */
    private void initTitleMenu() {
        if (mIsInBackList) {
            return;
        }

        if (mActivity.getToolbar() != null) {
            Button btn = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            btn.setVisibility(View.VISIBLE);
            btn.setText("更多");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showMoreDialog();
                }
            });
        }
    }

    private void showMoreDialog() {
        String[] array = { "拉黑", "举报" };
        Dialog dialog =
                new BottomPopDialog<>(getContext(), array, new BottomPopDialog.OnMenuClickListener<String>() {
                    @Override public void onClick(Dialog dialog, int position, String item) {
                        dialog.dismiss();
                        // Position 0 is the first menu item and blacklists the target; any other
                        // position opens the report screen for the same uid.
                        if (position == 0) {
                            addBacklist(mTargetUid);
                        } else {
                            UIJumper.report(mActivity, mTargetUid);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Fills the profile views from the presenter's Friend and keeps it in mFriend; a null friend
     * leaves the screen unchanged and the param flag is not read. For uid 10000 the question row
     * stays as resetUI left it, and uids 10000 and 10001 get no message sound row.
     */
    @Override public void updateView(Friend friend, boolean param) {
        if (friend != null) {
            mFriend = friend;
            ImageLoader.loadRoundImg(mActivity, mAvatar, friend.getHeadUrl(), 8);
            mNickname.setText(friend.getNickname());
            if (TextUtils.isEmpty(friend.getCity())) {
                mAddr.setText("未填写");
            } else {
                mAddr.setText(friend.getCity());
            }
            mSign.setText(friend.getSignature());
            mSweet.setText("亲密度 " + friend.getLoveVal());
            // Sex 1 selects the male icon; every other value, including 0, shows the other icon.
            if (friend.getSex() == 1) mSex.setBackgroundResource(R.drawable.ic_home_male);
            else mSex.setBackgroundResource(R.drawable.ic_home_femalemale);

            if (friend.getUid() != 10000) {
                // A positive answer count shows the question row with the count in its text, e.g.
                // 3 is formatted into tip_menu_answer; zero or less hides the row.
                if (friend.getAnswerQuestionCount() > 0) {
                    ViewUtils.gone(rl_ask, false);
                    tv_ask.setText(getString(R.string.tip_menu_answer, friend.getAnswerQuestionCount()));
                } else {
                    ViewUtils.gone(rl_ask, true);
                }
            }
            // A blacklisted target gets only the remove button; otherwise the follow button
            // reflects the isAttend flag.
            if (mIsInBackList) {
                updateBtnStatusInBack();
            } else {
                updateBtnStatus(friend.getUid(), friend.isAttend());
            }
            if (friend.getUid() != 10000 && friend.getUid() != 10001) {
                ViewUtils.gone(rl_msg_notify, false);
                // The listener captures this friend, so a later updateView replaces it with one
                // bound to the new uid.
                mSb1.setCheck(friend.getSoundOff() == 1);
                mSb1.setOnChangedListener(new SwitchButton.OnChangedListener() {
                    @Override public void OnChanged(View view, boolean check) {
                        mUserPresenter.setMessageSound(friend.getUid(), check);
                    }
                });
            } else {
                ViewUtils.gone(rl_msg_notify, true);
            }
        }
    }

    /**
     * Blacklist layout: hides the follow and chat buttons and shows the remove button.
     */
    private void updateBtnStatusInBack() {
        ViewUtils.gone(mBtn, true);
        ViewUtils.gone(btn_speak, true);
        ViewUtils.gone(btn_remove, false);
    }

    /**
     * flag true means the target is already followed: red button that unfollows. False gives a
     * blue button that follows. The listener is replaced on each call, so it acts on the latest
     * targetId.
     */
    private void updateBtnStatus(final long targetId, boolean flag) {
        if (flag) {
            mBtn.setText("取消关注");
            mBtn.setBackgroundResource(R.drawable.selector_btn_red);
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    unAttention(targetId);
                }
            });
        } else {
            mBtn.setText("关 注");
            mBtn.setBackgroundResource(R.drawable.selector_btn_blue);
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    attention(targetId);
                }
            });
        }
    }

    @Override public void load(String parm, String parm1, boolean flag) {

    }

    @Override public void update(int type, String parm, Photo photo) {

    }

    /**
     * Starts a chat when the NIM client reports LOGINED. Otherwise it asks the user presenter to
     * refresh the token and checks once more after one second through a Handler on the calling
     * thread's looper. If the client is still not logged in, nothing happens.
     */
    @OnClick(
            R.id.btn_speak
    ) public void onClickChat(View view) {
        if (mFriend != null) {
            if (NIMClient.getStatus() == StatusCode.LOGINED) {
                mFriendPresenter.start2Chat(mFriend.getUid(), mFriend.getNickname());
            } else {
                mUserPresenter.refreshToken("code", 10);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (NIMClient.getStatus() == StatusCode.LOGINED) {
                            mFriendPresenter.start2Chat(mFriend.getUid(), mFriend.getNickname());
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Asks the friend presenter to take the target out of the blacklist, passing this fragment as
     * the callback view.
     */
    @OnClick(
            R.id.btn_remove
    ) public void onClickRemove(View v) {
        if (mFriend != null) {
            mFriendPresenter.removeInBack(this, mFriend.getUid());
        }
    }

    /**
     * 取消关注
     */
    private void unAttention(long targetId) {
        mUserPresenter.unAttention(this, targetId);
    }

    /**
     * 关注
     */
    private void attention(long targetId) {
        mUserPresenter.attention(this, targetId);
    }

    /**
     * 拉黑
     */
    private void addBacklist(long targetId) {
        mUserPresenter.addBacklist(this, targetId);
    }

    /**
     * Album callback; ownPhotos is not read. Slots are hidden first, so a shorter or empty list
     * leaves no stale thumbnails from an earlier call.
     */
    @Override public void show(ArrayList<Photo> allPhotos, final ArrayList<Photo> ownPhotos) {
        resetImages();
        if (allPhotos == null || allPhotos.size() <= 0) {
            return;
        }
        showPhotos(allPhotos);
    }

    /**
     * Shows the album row. Tapping it opens the whole list in the image viewer at index 0,
     * including items beyond the four thumbnails.
     */
    private void showPhotos(final ArrayList<Photo> photos) {
        mAlbumLayout.setVisibility(View.VISIBLE);
        mAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UIJumper.showImages(mActivity, "相册", photos, 0, 0);
            }
        });
        // Only indices 0 to 3 have slots. With six photos, for example, photos five and six get no
        // thumbnail but still reach the viewer.
        for (int i = 0; i < photos.size(); i++) {
            String url = photos.get(i).getPicUrl();
            if (i == 0) {
                loadImg(i1, i11, url, photos.get(i).isLock());
            } else if (i == 1) {
                loadImg(i2, i22, url, photos.get(i).isLock());
            } else if (i == 2) {
                loadImg(i3, i33, url, photos.get(i).isLock());
            } else if (i == 3) {
                loadImg(i4, i44, url, photos.get(i).isLock());
            }
        }
    }

    /**
     * Shows the thumbnail's parent container, shows or hides the lock overlay according to flag,
     * then loads url with a default placeholder image.
     */
    private void loadImg(ImageView iv, ImageView iv_lock, String url, boolean flag) {
        ViewUtils.gone((View) iv.getParent(), false);
        if (flag) {
            ViewUtils.gone(iv_lock, false);
        } else {
            ViewUtils.gone(iv_lock, true);
        }

        ImageLoader.loadDefaultSmall(mActivity, iv, url, R.drawable.nim_image_default);
    }

    /**
     * Returns the album to its empty state: the row, the four thumbnail containers and the four
     * lock overlays are hidden.
     */
    private void resetImages() {
        ViewUtils.gone(mAlbumLayout, true);

        ViewUtils.gone((View) i1.getParent(), true);
        ViewUtils.gone((View) i2.getParent(), true);
        ViewUtils.gone((View) i3.getParent(), true);
        ViewUtils.gone((View) i4.getParent(), true);

        ViewUtils.gone(i11, true);
        ViewUtils.gone(i22, true);
        ViewUtils.gone(i33, true);
        ViewUtils.gone(i44, true);
    }

    /**
     * With no logged-in user, only uid 10000 takes the hiding branch.
     */
    private void resetUI() {
        User mUser = UserDM.getInstance().getLoginUser();
        // && binds tighter than ||, so this reads as uid 10000, or a logged-in user viewing their
        // own uid. Those profiles lose the closeness, follow, love, chat and question controls and
        // get no More menu.
        if (mTargetUid == 10000 || mUser != null && mTargetUid == mUser.getUid()) {
            ViewUtils.gone(mSweet, true);
            ViewUtils.gone(mBtn, true);
            ViewUtils.gone(iv_love, true);
            ViewUtils.gone(btn_speak, true);
            ViewUtils.gone(rl_ask, true);
        } else {
            initTitleMenu();
        }
    }

    /**
     * Follow/unfollow result callback. Results for other uids are ignored, and flag becomes the
     * new followed state of the button.
     */
    @Override public void updateunAttention(long targetId, boolean flag) {
        if (targetId == mTargetUid) {
            updateBtnStatus(targetId, flag);
        }
    }

    /**
     * Wraps the head URL in a single Photo, so the avatar opens in the same image viewer as the
     * album.
     */
    @OnClick(
            R.id.iv_avatar
    ) public void onClickAvatar(View view) {
        if (mFriend != null) {
            Photo photo = new Photo();
            photo.setPicUrl(mFriend.getHeadUrl());
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(photo);
            UIJumper.showImages(mActivity, "头像", photos, 0, 0);
        }
    }

    @OnClick(
            R.id.rl_ask
    ) public void onClickQuestion(View view) {
        if (mFriend != null) {
            UIJumper.showQuestion(mActivity, mTargetUid, mFriend.getNickname());
        }
    }

    @OnClick(
            R.id.iv_love
    ) public void onClickLove(View view) {
        if (mFriend != null) {
            UIJumper.showLove(mActivity, mTargetUid, mFriend.getNickname());
        }
    }

    /**
     * Turns the remove button into a blacklist action for targetId; its visibility is left
     * unchanged.
     */
    @Override public void updateFriendStatus(final long targetId) {

        btn_remove.setText("拉黑");
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                addBacklist(targetId);
            }
        });
    }

    /**
     * Runs on the main thread. When the remove button is visible, it switches the button back to
     * removing from the blacklist through onClickRemove; when the button is hidden, the event is
     * ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    ) public void onEvent(Event.AttentionEvent attentionEvent) {
        if (btn_remove.getVisibility() == View.VISIBLE) {
            btn_remove.setText(getString(R.string.remove_backlist));
            btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onClickRemove(v);
                }
            });
        }
    }
}
