/*
 * Runs the main drift-bottle screen: throwing and fishing bottles, a one-shot GIF animation for
 * each, and the dialogs that follow. Clicks on the two bottle views go to BottlePresenter, which
 * calls back through BottleView: throwBottle opens the throw dialog, takWithAnim plays the fishing
 * animation, and showIdentityAuth sends the user to a profile or identity page. An EventBus
 * ThrowBottleEvent either plays the throw animation or submits the bottle through put. The
 * isShowAnim flag is shared by showAmin and LoadGifListener and allows only one animation at a
 * time. The listener's handler clears it three seconds after the GIF is ready and, for fishing,
 * then shows the result.
 */
package cn.elnedor.bottle.ui.fragment;

import android.graphics.drawable.AnimatedImageDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.GlideApp;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Bottle;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.presenter.BottlePresenter;
import cn.elnedor.bottle.presenter.SettingPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFaceFragment;
import cn.elnedor.bottle.ui.auth.UserIdentityAuthFragment;
import cn.elnedor.bottle.ui.base.BottleView;
import cn.elnedor.bottle.ui.base.CheckVersionView;
import cn.elnedor.bottle.ui.base.MainView;
import cn.elnedor.bottle.ui.persion.UserInfoFragment;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottleAdapterDialog;
import cn.elnedor.bottle.view.dialog.BottleDialog;
import cn.elnedor.bottle.view.dialog.CheckVersionDialog;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottleFragment extends BaseFragment implements MainView, BottleView, CheckVersionView {

    @Bind(R.id.iv_op_anim)
    private ImageView mAnim;

    @Bind(R.id.iv_bg_main)
    private ImageView mBgView;

    @Bind(R.id.rl_toast)
    private RelativeLayout mToastLayout;

    @Bind(R.id.tv_toast)
    private TextView mToastView;

    @Inject
    private BottlePresenter mBottlePresenter;

    @Inject
    private SettingPresenter mSettingPresenter;

    @Inject
    private UserPresenter mUserPresenter;


    /**
     * These values tag which animation is playing. Only ANIM_FISH leads to a follow-up when the
     * animation ends, and ANIM_NON in onEvent means submitting without an animation.
     */
    public static final int ANIM_NON = -1;
    public static final int ANIM_THROW = 0;
    public static final int ANIM_FISH = 1;
    public static final int ANIM_POST = 2;
    public static final int ANIM_DISMISS = 3;

    @Override
    protected void initData() {
        super.initData();
        // The background is an animated resource, with bg_main as the placeholder until it has
        // loaded.
        loadGif();
        checkVersion();
        // Passing true registers the observer from UserPresenter for online-status changes.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mUserPresenter.getOnLineStatus(this), true);
    }

    private void loadGif() {
        GlideApp.with(this)
                .asGif()
                .load("android.resource://" + mActivity.getPackageName() + "/drawable/2131230852")
                .placeholder(R.drawable.bg_main)
                .into(mBgView);
    }

    @OnClick(R.id.bottle_bottle1)
    public void onClickThrow(View view) {
        // A click is dropped while the animation view is visible or isShowAnim is set, so no
        // second request reaches the presenter during an animation.
        if (mAnim.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isShowAnim) {
            mBottlePresenter.throwBottle(this);
        }
    }

    @OnClick(R.id.bottle_bottle2)
    public void onClickFish(View view) {
        if (mAnim.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isShowAnim) {
            mBottlePresenter.take(this);
        }
    }

    private void checkVersion() {
        mSettingPresenter.checkVersion(this, false);
    }


    /**
     * This non-cancelable BottleAdapterDialog belongs to the throw flow, and the user can't
     * dismiss it by tapping outside or pressing back.
     */
    private void showBottleDialog() {
        BottleAdapterDialog dlg = new BottleAdapterDialog(mActivity);
        dlg.setCancelable(false);
        dlg.show();
    }

    private void showNoTimesDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getString(R.string.fish_no_times))
                .setNegativeButton(getString(R.string.no_thanks), null)
                .setPositiveButton(getString(R.string.no_thanks), getResources().getColor(R.color.blue_79e5f9), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }


    /**
     * Set by showAmin. It is cleared by the delayed message that onResourceReady posts, or when the load fails.
     */
    private volatile boolean isShowAnim = false;


    /**
     * Returns at once if an animation is already running. Otherwise it sets the flag before the
     * asynchronous Glide load, so a second call made during loading is ignored.
     */
    private void showAmin(ImageView imageView, int type, int resId, Bottle bottle) {
        LogUtil.d("showAnim:1:" + type);
        if (isShowAnim) {
            return;
        }
        LogUtil.d("showAnim:2:" + type);
        isShowAnim = true;
        ViewUtils.gone(mAnim, false);
        // skipMemoryCache bypasses Glide's memory cache, so each play decodes a new drawable (from
        // the disk cache when it is available) instead of reusing one held in memory.
        GlideApp.with(this)
                .asGif()
                .load("android.resource://" + mActivity.getPackageName() + "/drawable/" + resId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .listener(new LoadGifListener<>(imageView, type, bottle))
                .into(imageView);
    }

    /**
     * A new listener is made for each showAmin call and carries the target view, animation type
     * and fished bottle into the Glide callbacks.
     */
    class LoadGifListener<T> implements RequestListener<T> {

        private ImageView iv;
        private int type;
        private Bottle bottle;

        public LoadGifListener(ImageView iv, int type, Bottle bottle) {
            this.iv = iv;
            this.type = type;
            this.bottle = bottle;

        }

        /**
         * The no-argument Handler binds to the Looper of the thread that creates the listener,
         * which is the thread that called showAmin.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogUtil.d("handler1");
                // The view is hidden and the flag cleared first, so the buttons work again even
                // when the fragment is detached. The result is shown only while the fragment is
                // attached and the activity is not finishing.
                iv.setVisibility(View.GONE);
                LogUtil.d("handler2");
                isShowAnim = false;
                // 有过度动画显示了，等捡漂流瓶弹框
                if (!isDetached() && !mActivity.isFinishing()) {
                    if (type == ANIM_FISH) {
                        // A null bottle gives the no_fish toast, which matches the
                        // bottle_fish_nothing animation chosen in takWithAnim.
                        if (bottle != null) {
                            showBottleDialog(bottle);
                        } else {
                            ToastUtil.show(getString(R.string.no_fish));
                        }
                    }
                }
            }
        };

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            L.d("onResourceReady:isFromMemoryCache:" + isFirstResource + "  model:"
                    + model + " isFirstResource: " + isFirstResource);
            // The view becomes visible only once the resource is ready, and this visibility is
            // what the click guards check.
            iv.setVisibility(View.VISIBLE);
            LogUtil.d("onResourceReady:resource:" + resource);
            // play the animation once, starting from its first frame
            if (resource instanceof GifDrawable) {
                GifDrawable gif = (GifDrawable) resource;
                // setLoopCount(1) plays the GIF once. Stopping it first and then calling
                // startFromFirstFrame restarts it from the beginning even if playback had already
                // begun.
                gif.setLoopCount(1);
                if (gif.isRunning()) {
                    LogUtil.d("停止动画1");
                    gif.stop();
                    LogUtil.d("停止动画2");
                }
                // A failure to start is only logged, and the delayed hide below is still posted.
                try {
                    gif.startFromFirstFrame();
                } catch (Exception e) {
                    LogUtil.d("启动报错:" + e.getMessage());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && resource instanceof AnimatedImageDrawable) {
                LogUtil.d("onResourceReady:AnimatedImageDrawable");
                AnimatedImageDrawable gif = (AnimatedImageDrawable) resource;
                if (gif.isRunning()) {
                    LogUtil.d("停止动画1");
                    gif.stop();
                    LogUtil.d("停止动画2");
                }
            }
            // hide the animation view once it has played
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
            // Returning false lets Glide go on to set the resource on the ImageView.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            // On a failed load the view is hidden and the flag cleared at once, with no dialog or
            // toast.
            iv.setVisibility(View.GONE);
            isShowAnim = false;
            return false;
        }
    }

    @Override
    public void throwBottle() {
        showBottleDialog();
    }

    @Override
    public void showIdentityAuth(int code, String msg) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setNegativeButton(getString(R.string.cancel), null);
        // Code 2007 opens the profile page. For any other code, 9100 opens
        // UserIdentityAuthFragment and every other value, such as 9101, opens the face-auth page.
        if (code == 2007) {
            dialog.setPositiveButton("去完善", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIJumper.openPage(getContext(), UserInfoFragment.class.getName());
                    dialog.dismiss();
                }
            });
            dialog.setMessage(msg);

            dialog.show();
        } else {
            dialog.setPositiveButton("点击去认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (code == 9100) {
                        UIJumper.openPage(getContext(), UserIdentityAuthFragment.class.getName());
                    } else {
                        UIJumper.openPage(getContext(), UserIdentityAuthFaceFragment.class.getName());
                    }
                    dialog.dismiss();
                }
            });
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    @Override
    public void showThrowAnim() {
        showAmin(mAnim, ANIM_THROW, R.drawable.bottle_throw, null);
    }

    public void showBottleDialog(Bottle bottle) {
        BottleDialog dlg = new BottleDialog(mActivity, 1, bottle);
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    public void showUpdateDialog(Version version) {
        // A null version shows nothing.
        if (version != null) {
            CheckVersionDialog dialog = new CheckVersionDialog(mActivity, version);
            // The dialog is not shown while the host activity is finishing.
            if (!getActivity().isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void takWithAnim(Bottle bottle) {
        // The bottle decides which animation resource plays, and it is passed on unchanged so the
        // end-of-animation handler can show it.
        if (bottle != null) {
            showAmin(mAnim, ANIM_FISH, R.drawable.bottle_fish, bottle);
        } else {
            showAmin(mAnim, ANIM_FISH, R.drawable.bottle_fish_nothing, bottle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.ThrowBottleEvent event) {
        // ANIM_THROW plays the throw animation. ANIM_NON with type 1, 2 or 3 submits the message
        // through put. Any other combination is ignored.
        if (event.anim == ANIM_THROW) {
            showThrowAnim();
        } else if (event.anim == ANIM_NON) {
            if (event.type == 1 || event.type == 2 || event.type == 3) {
                mBottlePresenter.put(this, event.type, event.msg);
            }
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottle;
    }


    Handler myHandler = new Handler();
}
