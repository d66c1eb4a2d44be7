/*
 * Provides a base AppCompatActivity that sets a translucent status bar and, unless isFullScreen is
 * true, wraps the subclass layout in a shared shell that has a toolbar and a bottom spacer sized
 * to the navigation bar. The overridden setContentView methods insert content into the shell's
 * root_layout, so the shell must be in place before they run. It also swaps fragments into a
 * container and keeps an EventBus registration for the activity's lifetime.
 */
package cn.elnedor.bottle.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.elnedor.appcommon.R;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.utils.AndroidBug5497Workaround;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.StatusBarCompat;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <设置状态栏颜色>
 *
 */
public abstract class CommonActivity extends AppCompatActivity {

	protected LinearLayout mRootLayout;

	protected Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		if (!isFullScreen()) {
			// Uses the super call because the overridden setContentView would look for root_layout
			// before any layout exists.
			useSuperSetContentView(R.layout.activity_base);
			initToolbar();
			initNavigationMargin();
			// This goes through the override, so the subclass layout becomes a child of
			// root_layout in the shell.
			setContentView(getLayoutId());
			ViewBinder.bind(this);
		} else {
			// A full-screen activity skips the shell, so the layout is set directly with no
			// toolbar or spacer.
			useSuperSetContentView(getLayoutId());
			ViewBinder.bind(this);
		}

		EventBus.getDefault().register(this);
		AndroidBug5497Workaround.assistActivity(this);
	}

	private void setTranslucentStatus() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	private void useSuperSetContentView(int res) {
		try {
			// An OutOfMemoryError leads to one gc and one retry; if that fails too, the error is
			// only printed and the activity continues without content.
			super.setContentView(res);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
			try {
				super.setContentView(res);
			} catch (OutOfMemoryError e1) {
				System.gc();
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initToolbar() {
		mToolbar = findViewById(R.id.toolbar);
		if (mToolbar != null) {
			mToolbar.setTitle(getTitleStr());
			setSupportActionBar(mToolbar);
		}
		StatusBarCompat.compat(this);
	}

	public Toolbar getToolbar() {
		return mToolbar;
	}

	public boolean isFullScreen() {
		return false;
	}

	public String getTitleStr() {
		return "";
	}

	@Override
	public void setTitle(int titleId) {
		if (mToolbar != null) {
			mToolbar.setTitle(getString(titleId));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (mToolbar != null) {
			mToolbar.setTitle(title);
		}
	}

	public void setToolBarBg(Drawable d_) {
		if (mToolbar != null) {
			mToolbar.setBackgroundDrawable(d_);
		}
	}

	public void setToolBarColor(int id) {
		if (mToolbar != null) {
			mToolbar.setBackgroundColor(id);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		this.setContentView(View.inflate(this, layoutResID, null));

	}

	@Override
	public void setContentView(View view) {
		// If the current layout has no root_layout, as in full-screen mode, the view is not
		// attached at all.
		mRootLayout = findViewById(R.id.root_layout);
		if (mRootLayout != null) {
			mRootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void showContent(Fragment fragment, int containerId) {
		showContent(fragment, containerId, false);
	}

	public Fragment showContent(Fragment fragment, int containerId, boolean addToBackStack) {
		// A containerId of 0 logs an error and leaves the fragment unattached, although it is
		// still returned.
		if (containerId != 0) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(containerId, fragment);
			if (addToBackStack)
				ft.addToBackStack(null);
			try {
				// commitAllowingStateLoss does not throw after onSaveInstanceState, but such a
				// commit may be lost when state is restored.
				ft.commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			L.e("ERROR: has not set the Fragment container id !!! " + containerId);
		}

		return fragment;
	}

	protected int getFragmentContainerId() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		L.d(this.getClass().getSimpleName() + " onDestroy ");
		EventBus.getDefault().unregister(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public abstract int getLayoutId();

	protected void initNavigationMargin() {
		//底部占位高度设为导航栏高度，避免导航栏遮挡底部内容
		LinearLayout llViewById = (LinearLayout) findViewById(R.id.ll_bottom_navigation);
		// This needs ll_bottom_navigation in the shell layout, so it only runs in the
		// non-full-screen branch.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) llViewById.getLayoutParams();
		linearParams.height = ImmersionBar.getNavigationBarHeight(this);
		llViewById.setLayoutParams(linearParams);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Activity activity) {

	}

	protected boolean isCompatible(int apiLevel) {
		// Example: on a device at SDK 30, isCompatible(23) returns true and isCompatible(33)
		// returns false.
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
