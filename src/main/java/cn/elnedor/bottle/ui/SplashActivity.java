/*
 * Launch screen that checks the app signature, refreshes user info and moves on to the home page.
 * The first launch in a process waits one second through mHandler before going home. Later
 * launches in the same process go home at once; they are tracked by the static firstEnter flag,
 * which the first onResume clears. An instance that is not the root of its task, or whose
 * signature check fails, finishes without going on. The permission callbacks either continue to
 * home like a first launch or ask again for storage access.
 */
package cn.elnedor.bottle.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.SignCheck;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity implements PermissionUtils.PermissionCheckCallBack{
    @Inject
    private UserPresenter mUserPresenter;
    /**
     * Checked in onNewIntent; while it is false, each new intent sends the user home.
     */
    private boolean       customSplash = false;    // 闪屏页是否自定义
    /**
     * Static, so it is shared by every instance in the same process and starts true again only in
     * a new process.
     */
    private static boolean firstEnter = true; //判断是否为当前进程的第一个Activity,
    private Handler mHandler;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not being the task root means the app's task already has activities, so this extra
        // instance closes immediately.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        if (checkSign()) {
            if (!firstEnter) {
                onIntent();
            } else {
                refreshUserInfo();
                //延时进入主界面
                showSplashView();
            }
        } else {
            finish();
        }
    }

    /**
     * 验证签名
     */
    private boolean checkSign() {
        // 检验签名是否正确
        SignCheck signCheck = new SignCheck(this, "77:F6:FF:CC:C3:3F:E0:1E:12:F5:2D:6B:20:0C:5A:CC:05:F7:F9:D3");
        // SignCheck compares the installed app's signature with the fixed expected value; a
        // mismatch shows a toast and returns false, and onCreate then finishes.
        boolean check = signCheck.check();
        if (!check) {
            ToastUtil.show("签名不正确，请从官方正规渠道下载安装");
            return false;
        }
        return true;
    }

    private void refreshUserInfo() {
        //刷新当前用户的数据信息
        if (mUserPresenter != null) {
            mUserPresenter.refreshUserInfo(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume in the process clears firstEnter, so later splash launches skip the
        // delay.
        if (firstEnter) {
            firstEnter = false;
        }
    }
  
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that onIntent's getIntent check sees it.
        setIntent(intent);
        if (!customSplash) {
            onIntent();
        }
    }
  
    private void onIntent() {
        L.d("onIntent...");
        if (!firstEnter && getIntent() == null) {//当前已经有Activity存在，此activity垫底
            finish();
        } else {
            showMainActivity();
        }
    }

    private void showMainActivity() {
        //跳转至主界面
        UIJumper.go2Home(this);
        // Finishing here keeps the back key on the home page from returning to the splash.
        finish();
    }

    private void showSplashView() {
        //延时进入主界面
        delayGo2Home();
    }

  
    @SuppressLint("HandlerLeak")
    private void delayGo2Home() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showMainActivity();
            }
        };
        // The message content is ignored; any message arriving after the 1000 ms delay opens home.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Dropping pending messages stops the delayed jump to home from firing after the
            // splash is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * ========================================= 登出事件回调 ===========================================
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent event) {
        L.d("LogoutEvent    ");
        mUserPresenter.logout(false);
    }
  
  
    @Override
    public int getLayoutId() {
        return R.layout.layout_splash;
    }
  
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 权限检验后的回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionUtils, which answers through one of the three callback
        // methods below.
        PermissionUtils.onRequestPermissionResult(this, requestCode, permissions, grantResults, this);
    }

    /**
     * 获取到所需权限
     * @param permission
     */
    @Override
    public void onHasPermission(String... permission) {
        // Once the permission is granted, the same steps as a first launch run: refresh user info,
        // then the delayed jump home.
        refreshUserInfo();
        //延时进入主界面
        showSplashView();
    }

    /**
     * 被用户拒绝过权限
     * @param permission
     */
    @Override
    public void onUserHasAlreadyTurnedDown(String... permission) {
        // A refused request is asked again for write storage access, with this activity as the
        // callback.
        PermissionUtils.checkAndRequestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},this);
    }

    /**
     * 拒绝并且不再提示权限
     * @param permission
     */
    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
        // Same request again, even after the user chose not to be asked again.
        PermissionUtils.checkAndRequestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},this);
    }
}
