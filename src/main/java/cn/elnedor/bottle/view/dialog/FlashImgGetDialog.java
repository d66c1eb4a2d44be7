/*
 * Shows a one-time "flash" photo that is fetched only while a button is held down, then closes the
 * dialog when the finger lifts, drags away or a countdown runs out. Pressing the button asks
 * TakePhotoPresenter for the photo and passes this dialog as the ObjectView. updateObj then loads
 * the image, plays a zoom-in animation and, one second later, starts a CountDownTimer of
 * showSeconds. The fields countdownPending, handler and countDownTimer are shared between
 * updateObj and stopCountdown, so a release at any stage dismisses the dialog at most once. The
 * window is marked secure so its content cannot be captured.
 */
package cn.elnedor.bottle.view.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class FlashImgGetDialog extends Dialog implements ObjectView<PhotoInviteDetail>{
    private ImageView imageView;
    private Button showImageButton;
    private TextView countdownText;

    /**
     * Bound to the looper of the thread that builds the dialog. It carries only the one-second
     * delayed countdown start, so clearing all of its callbacks in stopCountdown cancels just that
     * start.
     */
    private Handler handler = new Handler();
    private CountDownTimer countDownTimer;
    /**
     * True only between the image arriving and the countdown starting. It tells stopCountdown
     * which of its two stop paths applies.
     */
    private boolean countdownPending;

    private Context mContext;
    private TakePhotoPresenter mPresenter;
    private View mRootView;
    private long userPhotoInviteId;
    private String fpicUrl;
    /**
     * Number of seconds the image stays up once the countdown begins.
     */
    private int showSeconds;

    public FlashImgGetDialog(Context context, long userPhotoInviteId, String fpicUrl, int showSeconds) {
        super(context, R.style.CustomFullDialog);
        mContext = context;
        this.showSeconds = showSeconds;
        // FLAG_SECURE keeps the window out of screenshots and screen recordings. It is set before
        // any content is added, so the photo is never shown without it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.userPhotoInviteId = userPhotoInviteId;
        this.fpicUrl = fpicUrl;
        setContentView(getCustomView());
        initLayout();
        // The context must be a BaseActivity, or this cast throws. The presenter is only used from
        // a touch, which cannot happen before construction ends.
        mPresenter = new TakePhotoPresenter((BaseActivity) mContext);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected View getCustomView() {
        mRootView = getLayoutInflater().inflate(R.layout.dialog_flash_img_get, null);
        imageView = (ImageView) mRootView.findViewById(R.id.flashImage);
        showImageButton = (Button) mRootView.findViewById(R.id.showImageButton);
        countdownText = (TextView) mRootView.findViewById(R.id.countdownText);
        showImageButton.setOnTouchListener(new View.OnTouchListener() {
            private static final int MAX_DRAG_DISTANCE = 50; // 允许的最大拖动距离，单位：像素
            private float startX;
            private float startY;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        // The photo is requested on press, not when the dialog opens, and each
                        // press starts a new request.
                        loadFlashImg();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        float currentY = event.getY();
                        float dragDistanceX = Math.abs(currentX - startX);
                        float dragDistanceY = Math.abs(currentY - startY);
                        // Example: a press at (100,100) that moves to (160,110) gives dx = 60 >
                        // 50, so the dialog stops and closes. A move to (130,140) stays within 50
                        // on both axes, so the touch goes on.
                        if (dragDistanceX > MAX_DRAG_DISTANCE || dragDistanceY > MAX_DRAG_DISTANCE) {
                            stopCountdown();
                            return true; // 取消按下事件
                        }
                        return false; // 继续传递拖动事件
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // This only acts once the image is shown. An image that arrives
                        // after an early release still starts its countdown.
                        stopCountdown();
                        return false;
                }
                return false;
            }
        });
        return mRootView;
    }

    protected void initLayout() {
    }

    private void initRecord() {
    }

    private void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);

        // The multiplication is done in long so a large second count cannot overflow int. For
        // example, showSeconds = 5 gives a 5000 ms timer that ticks once per second.
        countDownTimer = new CountDownTimer(showSeconds*1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4999 ms remaining shows as 4.
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownText.setText("0");
                // Running out of time closes the dialog in the same way as lifting the finger.
                dismiss();
            }
        }.start();
    }

    private void startZoomInAnimation() {
        imageView.setVisibility(View.VISIBLE);
        // Both axes scale from 0.1 to 1 over the same 500 ms and start together, so the image
        // grows evenly from a tenth of its size.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.1f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.1f, 1f);
        animatorX.setDuration(500); // 设置动画持续时间
        animatorY.setDuration(500); // 设置动画持续时间
        animatorX.start();
        animatorY.start();
    }

    private void stopZoomInAnimation() {
        imageView.animate().cancel();
    }

    private void destroyFlashImageWithFadeOut() {
        LogUtil.d("destroyFlashImageWithFadeOut");
    }

    private void stopCountdown() {
        // This is a no-op before the image is shown or after the countdown has been hidden, so this
        // path dismisses at most once.
        if (countdownPending) {
            countdownPending = false;
            // Removes the pending delayed start so the countdown never begins on a dialog that has
            // already been dismissed.
            handler.removeCallbacksAndMessages(null);
            dismiss();
        } else if (countDownTimer != null && countdownText.getVisibility() == View.VISIBLE) {
            countDownTimer.cancel();
            countdownText.setVisibility(View.GONE);
            dismiss();
        }
    }

    private void initWindowAttributes() {

    }

    @Override
    public void show(){
        initWindowAttributes();
        super.show();
    }

    private void loadFlashImg(){
        mPresenter.loadFlashImg(this,userPhotoInviteId);
    }

    @Override
    public void updateObj(PhotoInviteDetail photoInviteDetail, boolean isFresh) {
        // A null status or 0 means the photo can be shown. Status 1 and status 2 each show their
        // own toast. Any other value does nothing and leaves the dialog open.
        if(photoInviteDetail.getStatus()==null || photoInviteDetail.getStatus().equals(0)){
            ImageLoader.loadFitCenterDiskCacheStrategy(mContext,imageView,photoInviteDetail.getImgUrl());
            startZoomInAnimation();
            // Set before posting, so a release during the one-second wait takes the pending branch
            // of stopCountdown and cancels the start.
            countdownPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countdownPending = false;
                    startCountdown();
                }
            }, 1000);
            // Posted for each viewable result, right after the countdown is scheduled.
            EventBus.getDefault().post(new Event.OnUpdateFlashImgSeeEvent());
        }else {
            if(photoInviteDetail.getStatus().equals(1)){
                ToastUtil.show("图片已不存在");
            }else if(photoInviteDetail.getStatus().equals(2)){
                ToastUtil.show("图片已过期");
            }
        }
    }

    private void showPwdGift(){
    }

}
