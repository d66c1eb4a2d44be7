/*
 * Hosts the app's four main tabs in a non-swiping pager with custom icon tabs, and reacts to
 * EventBus events for unread badges, login, logout, exit and install permission. On creation it
 * builds the pager and starts watching the input area's layout so the bottom navigation can be
 * hidden or shown. It also loads login data and sends a user who is not logged in to the login
 * page. The layout listener posts what-codes 0 and 1 to mHandler, which toggles the bottom bar.
 * isLogout is shared by the logout and login handlers, so repeated logout events log out only once
 * per login.
 */
package cn.elnedor.bottle.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.presenter.SecretMsgPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.find.FindFragment;
import cn.elnedor.bottle.ui.fragment.BottleFragment;
import cn.elnedor.bottle.ui.message.MessagesFragment;
import cn.elnedor.bottle.ui.persion.OwnerFragment;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.SPHelper;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseActivity;
import cn.elnedor.bottle.view.NoScrollViewPager;
import cn.elnedor.bottle.view.smarttablayout.SmartTabLayout;
import cn.elnedor.bottle.view.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import cn.elnedor.bottle.view.smarttablayout.utils.v4.FragmentPagerItems;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.ll_bottom_navigation)
    private LinearLayout      bottomLayout;
    /**
     * Set by the first LogoutEvent and cleared by LoginEvent; while it is true, further logout
     * events do not log out again.
     */
    private boolean         isLogout;
    @Inject
    private SecretMsgPresenter mMsgPresenter;
    @Inject
    private UserPresenter  mUserPresenter;
    @Bind(R.id.vp_main)
    private NoScrollViewPager  mViewPager;
    @Bind(R.id.tab_main)
    private SmartTabLayout     mPagerTab;

    @Bind(R.id.ll_input)
    private LinearLayout mLayout;
    /**
     * Kept in a field so onDestroy can remove the same listener instance it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    /**
     * Written by the layout listener: false when the input area's bottom edge sits above its
     * baseline, true otherwise.
     */
    private       boolean mInputPanelEnable = false;
    /**
     * Baseline bottom edge of mLayout, captured on the first layout pass; MIN_VALUE marks it as
     * not yet recorded.
     */
    private int   rootBottom                = Integer.MIN_VALUE;
    /**
     * Largest gap in milliseconds between two taps on the message tab for them to count as a
     * double tap.
     */
    private static final long DOUBLE_PRESS_INTERVAL = 300;
    /**
     * Time of the previous message-tab tap; starting at 0 means the first tap can never count as a
     * double tap, since now minus 0 is far above 300.
     */
    private long lastPressTime = 0;

    /**
     * what 0 hides bottomLayout and what 1 shows it; each visibility check skips the change when
     * the bar is already in the target state.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    ViewUtils.gone(bottomLayout, true);
                }
            } else if(msg.what == 1){
                if (bottomLayout.getVisibility() == View.GONE) {
                    ViewUtils.gone(bottomLayout, false);
                }
            }
        }
    };

    /**
     * Request code for the unknown-sources settings screen, matched again in onActivityResult.
     */
    private final int INSTALL_PERMISS_CODE = 12001;
    private final int WIRTE_PERMISS_CODE = 12002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab pages are shown without the shared toolbar, so it is hidden here.
        mToolbar.setVisibility(View.GONE);
        initViewPager();
        initInputLayout();
        mUserPresenter.initLoginData();
        // After 2 seconds, a logged-in user whose saved "agree" value is not 1 (it reads 0 when
        // never stored) is logged out by posting LogoutEvent, which this activity's own handler
        // receives.
        mHandler.postDelayed(() -> {
            if (UserDM.getInstance().isLogin() && (int)SPHelper.get("agree",0) != 1){
                EventBus.getDefault().post(new Event.LogoutEvent());
            }
        },2000);
        // A user who is not logged in goes to login at once, without waiting for the delayed check
        // above.
        if (!UserDM.getInstance().isLogin()) {
            UIJumper.go2Login(this, false);
        }
        // With teenager mode on, the teenager page is opened on top of the main screen.
        if (SPHelper.isTeenagerOpen()) {
            UIJumper.openPage(MainActivity.this, TeenagerPageFragment.class.getName());
        }
    }

    private void initViewPager() {
        // Four pages in this order: home, messages, find, mine; their positions 0 to 3 also become
        // the tab view tags that the badge handlers look up.
        FragmentPagerItemAdapter mAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.of(this).add("首页", BottleFragment.class)
                .add(R.string.message, MessagesFragment.class).add(R.string.find,FindFragment.class)
                .add(R.string.mine, OwnerFragment.class).create());
        // A limit of 4 covers every neighbour of every page, so all four fragments stay alive when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mAdapter);
        // Each tab view is built by MainTabProvider, which tags it with its position.
        mPagerTab.setCustomTabView(new MainTabProvider());
        mPagerTab.setViewPager(mViewPager);
        // Tab 1 is the messages tab; its click listener switches to that page without animation
        // and detects a double tap.
        mPagerTab.getTabAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewPager.getCurrentItem() != 1) {
                    mViewPager.setCurrentItem(1,false);
                }
                //双击回到首个未读消息
                if (mViewPager.getCurrentItem() == 1) {
                    // Example: taps at 1000 ms and 1200 ms give a gap of 200, below 300, so the
                    // scroll-to-unread event fires. The time is stored on every tap, so a third
                    // tap at 1400 ms fires it again.
                    long now = System.currentTimeMillis();
                    if (now - lastPressTime < DOUBLE_PRESS_INTERVAL) {
                        Event.notifyMessageScrollToUnreadEvent();
                    }
                    lastPressTime = now;
                }
            }
        });
    }

    private void initInputLayout(){
        // Compares the visible bottom of the input area against its first-recorded bottom. If the
        // visible bottom rises above the baseline, for example 1100 against 1920 after the window
        // shrinks, the bottom navigation is hidden. At or below the baseline, it is shown again.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mLayout.getGlobalVisibleRect(rect);
                // The first callback only records the baseline and changes nothing.
                if (rootBottom == Integer.MIN_VALUE) {
                    rootBottom = rect.bottom;
                    return;
                }

                if (rect.bottom < rootBottom) {
                    mInputPanelEnable = false;
                    mHandler.sendEmptyMessage(0);//发消息去隐藏 bottomLayout
                } else {
                    mInputPanelEnable = true;
                    mHandler.sendEmptyMessage(1);//发消息去显示 bottomLayout
                }
            }
        };
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /****************************************  事件回调  *******************************************/
    /** 更新未读消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateUnReadMsgCountEvent event) {
        // Drives the badge on the tab tagged 3, the mine tab. Counts above 99 are shown as 99, so
        // 150 becomes "99", and a count of 0 or less hides the mark.
        int unReadCount = event.unReadCount;
        // The tag lookup matches the boxed Integer set in MainTabProvider; if the tab view is not
        // found, the event is dropped.
        View cachedTabView = mPagerTab.findViewWithTag(3);
        if (cachedTabView != null) {
            TextView textView = (TextView)cachedTabView.findViewById(R.id.custom_tab_notification_mark);
            if (unReadCount > 0) {
                textView.setText(Math.min(unReadCount, 99) + "");
                ViewUtils.gone(textView, false);
            } else {
                ViewUtils.gone(textView, true);
            }
        }
    }


    /** 更新未读消息 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateUnreadMsgEvent event) {
        L.d("更新未读消息="+event.unReadCount);
        int unReadCount = event.unReadCount;
        // Same badge logic as the handler above, but for the messages tab, tagged 1.
        View cachedTabView = mPagerTab.findViewWithTag(1);
        if (cachedTabView != null) {
            TextView textView = (TextView)cachedTabView.findViewById(R.id.custom_tab_notification_mark);
            if (unReadCount > 0) {
                textView.setText(Math.min(unReadCount, 99) + "");
                ViewUtils.gone(textView, false);
            } else {
                ViewUtils.gone(textView, true);
            }
        }
    }

    /** 点击跳转登录页 */
    @Override
    public void onClick(View v) {
        // Any view that registers this activity as its click listener opens the login page.
        UIJumper.go2Login(this);
    }


    /****************************************  登陆事件回调  *******************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent event) {
        L.d("LogoutEvent    " + isLogout);
        // Only the first logout since the last login calls the presenter and opens login; later
        // ones just leave the flag set.
        if (!isLogout) {
            mUserPresenter.logout(false);
            UIJumper.go2Login(this);

        }
        isLogout = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent event) {
        // Clears the guard so a later logout is handled again, then reloads user data and unread
        // counts.
        isLogout = false;
        mUserPresenter.initLoginData();
        mMsgPresenter.getUnreadCount();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.ExitEvent event) {
        // Closes the main screen when any part of the app posts ExitEvent.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unread counts are refreshed each time the activity returns to the foreground, but only
        // for a logged-in user.
        if (UserDM.getInstance().isLogin()) {
            mMsgPresenter.getUnreadCount();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the layout listener added in initInputLayout before the views are torn down.
        mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        super.onDestroy();
    }

    /**
     * 设置安装权限
     */
    public void setInstallPermission() {
        // canRequestPackageInstalls exists only from Android 8.0 (API 26), so on older versions
        // this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以下的版本判断无效
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                ToastUtil.show("需要打开允许来自此来源，请去设置中开启此权限");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)  {
                    // Opens the system unknown-sources screen for this package after telling the
                    // user why.
                    toInstallPermissionSettingIntent();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // The package: URI scopes the settings screen to this app; its result returns to
        // onActivityResult under INSTALL_PERMISS_CODE.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PERMISS_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("回调1");
        // Only an OK result from the settings screen posts InstallEvent type 2; other request
        // codes and cancelled results are ignored here.
        if (resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
            LogUtil.d("回调2");
            EventBus.getDefault().post(new Event.InstallEvent(2));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.InstallEvent event) {
        // Type 1 asks this activity to check for, or request, the install permission; type 2,
        // posted from onActivityResult, is not acted on here.
        if (event.type == 1) {
            setInstallPermission();
        }
    }

    /**
     * 获取权限
     */
    private void checkPermissions() {
        // Asks for write access to external storage, tagged with WIRTE_PERMISS_CODE.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WIRTE_PERMISS_CODE);



    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Builds each tab from a layout with an icon and a notification mark, and sets the title from
     * the adapter. Each tab is tagged with its position so the badge handlers can find it, and its
     * icon is chosen by position 0 to 3. Any other position keeps the layout's default icon.
     */
    private class MainTabProvider implements SmartTabLayout.TabProvider{
        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            Resources res = container.getContext().getResources();
            View tabView = inflater.inflate(R.layout.custom_tab_icon_and_notification_mark, container, false);

            ImageView mImageView = (ImageView)tabView.findViewById(R.id.iv_tab_main);
            TextView  mTextView  = (TextView)tabView.findViewById(R.id.tv_tab_main);

            CharSequence title = adapter.getPageTitle(position);
            mTextView.setText(title);

            // The tag is an autoboxed Integer, matched later by findViewWithTag with the same
            // number.
            tabView.setTag(position);

            switch (position) {
                case 0:
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.icon_tab_bottle));
                    break;
                case 1:
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.icon_tab_message));
                    break;
                case 2:
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.icon_tab_find));
                    break;
                case 3:
                    mImageView.setImageDrawable(res.getDrawable(R.drawable.icon_tab_owner));
                    break;
                default:
                    break;
            }

            return tabView;
        }

        @Override
        public boolean isSmoothScroll() {
            // Tab taps switch pages without a scroll animation.
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("mainactivity:=====onPause====");
        // Tells the NIM message service that no chat session is open while the main screen is
        // paused.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}
