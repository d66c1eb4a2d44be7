/*
 * Provides a base Fragment that defers its first data load until the view is prepared and the page
 * is visible to the user, and that offers camera and gallery image pickers. The visibility hint
 * sets isVisible, onActivityCreated sets isPrepared, and each of them calls lazyLoad, which runs
 * initData only once. isFirst records that the load has happened. setUserVisibleHint, onResume and
 * onPause turn visibility changes into onResumeVisible and onPauseVisible callbacks. Image results
 * come back through activity-result launchers that are registered in onCreate and are handed to
 * the service object stored by the last start call.
 */
package cn.elnedor.bottle.view;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.core.Component;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.service.ITakePictureUriService;
import cn.elnedor.bottle.ui.base.BaseView;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.view.dialog.DialogUtil;

import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.chatkit.utils.SendMediaHelper;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements BaseView {
	protected View mRootView;

	protected BaseActivity mActivity;

	/** 标志位，标志Fragment已经初始化完成 */
	private boolean isPrepared;

	/** 是否可见的标识 */
	protected boolean isVisible;

	/**
	 * Cleared by the first lazyLoad call that passes its checks, so initData runs at most once for
	 * each instance.
	 */
	private boolean isFirst = true;

	private boolean isLog;

	private final String TAG = "fragment";
	protected ActivityResultLauncher<Uri> takePictureLauncher;
	protected ActivityResultLauncher<String> pickMediaLauncher;
	private ITakePictureUriService takePictureUriService;
	private ITakePictureService takePictureService;
	/**
	 * Holds the camera output file path between launching the camera and onTakePicture; an empty
	 * string means no capture is pending.
	 */
	private String captureTempImagePath = "";

	/**
	 * Stores the callback before launching, because onPickMedia reads it when GetContent returns.
	 */
	protected void startSinglePickImage(ITakePictureUriService takePictureUriService) {
		this.takePictureUriService = takePictureUriService;
		pickMediaLauncher.launch("image/*");
	}

	/**
	 * Asks for storage and camera permission through the dialog helper; the lambda creates the
	 * temp file and launches the camera.
	 */
	protected void startTakePicture(ITakePictureService takePictureService, String deniedTips) {
		this.takePictureService = takePictureService;
		DialogUtil.klDialog(getContext(),
			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA}, getString(R.string.per_tip_title),
			"在使用该功能时需要获取文件存储、相机权限，用于上传头像、发送和保存图片等功能", "获取存储、相机权限失败", () -> {
				ALog.d("==startTakePicture====");
				File tempImageFile = null;
				try {
					tempImageFile = SendMediaHelper.createImageFile();
					this.captureTempImagePath = tempImageFile.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ALog.d("==startTakePicture=tempImageFile====:" + tempImageFile);
				if (tempImageFile != null) {
					Uri contentUri =
						SendMediaHelper.getUriForFile(tempImageFile);
					takePictureLauncher.launch(contentUri);
				}
			});
	}

	protected void onTakePicture(boolean success) {
		// Fires on cancel or failure, or when no path was stored; in any of these cases nothing is
		// delivered.
		if (!success || TextUtils.isEmpty(this.captureTempImagePath)) {
			return;
		}
		LogUtil.d("bf take picture contentUri -->> " + Uri.fromFile(new File(this.captureTempImagePath)));
		// The path is cleared after delivery, so a later result without a fresh file is dropped by
		// the check above.
		takePictureService.onTakePictureFromCamera(this.captureTempImagePath);
		//手动清理
		this.captureTempImagePath= "";
	}

	protected void onPickMedia(Uri uri) {
		// GetContent yields a null Uri when the user backs out without choosing.
		if (uri == null)
			return;
		this.takePictureUriService.onTakePictureFromAlbum(uri);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onActivityCreated------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		// Readiness is flagged here, and lazyLoad is retried because the visibility hint may have
		// arrived earlier. Example: a ViewPager calls setUserVisibleHint(true) first, lazyLoad
		// finds isPrepared false, and the load happens here.
		isPrepared = true;
		lazyLoad();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onCreateView------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		// The root view is cached, so on later onCreateView calls the same view is returned and
		// ViewBinder binds only once.
		if (mRootView == null) {
			try {
				mRootView = initView(inflater);
				ViewBinder.bind(this, mRootView);
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.finish();
			}
		}
		return mRootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onViewCreated------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	public View initView(LayoutInflater inflater) {
		// The view is inflated with no parent, so the layout's root params are not resolved
		// against the container. Subclasses must override getLayoutId or this method, because the
		// default of 0 names no layout.
		return inflater.inflate(getLayoutId(), null);
	}

	protected void lazyLoad() {
		// All three flags must hold. isFirst is cleared even when mRootView is null, in which case
		// initData is skipped for good.
		if (isPrepared && isVisible && isFirst) {
			if (isLog) {
				L.d(TAG, this.getClass().getSimpleName() + "->lazyLoad(),isVisible=" + isVisible);
			}
			if (mRootView != null)
				initData();

			isFirst = false;
		}
	}

	/* 用户不可见 */
	protected void onInvisible() {
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + "->onInvisible(), isVisible=" + isVisible);
		}
	}

	/* 用户可见 */
	protected void onVisible() {
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + "->onVisible(),isVisible=" + isVisible);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + "->setUserVisibleHint(),isVisible=" + isVisible
				+ "-" + getUserVisibleHint());
		}
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
			onVisible();
			//非第一次启动的fragment，变为可见时调用onResumeVisible()
			if (!isFirst) {
				onResumeVisible();
			}
		} else {
			//用之前的可见状态作为判断
			if (isVisible) {
				onPauseVisible();
			}
			isVisible = false;
			onInvisible();
		}
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onAttach------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		// Seeds the visibility from the hint, so a fragment shown without setUserVisibleHint calls
		// is treated as visible.
		isVisible = getUserVisibleHint();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Activity Result API requires launchers to be registered before the fragment is
		// started, which is why this happens in onCreate.
		takePictureLauncher =
			registerForActivityResult(new ActivityResultContracts.TakePicture(), this::onTakePicture);
		pickMediaLauncher =
			registerForActivityResult(new ActivityResultContracts.GetContent(), this::onPickMedia);
		// Throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) getActivity();
		// EventBus rejects a class that has no @Subscribe method; onEvent below supplies one.
		EventBus.getDefault().register(this);
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onCreate------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onStart------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onResume------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		if (isVisible) {
			onResumeVisible();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onPause------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		if (isVisible) {
			onPauseVisible();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate, so each instance registers once and
		// unregisters once.
		EventBus.getDefault().unregister(this);
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onDestroy------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		onRelease();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onDestroyView------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	@Override
	public void onDetach() {
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " onDetach------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		super.onDetach();
	}

	protected void initData() {
		if (isLog) {
			L.d(TAG, this.getClass().getSimpleName() + " initData------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
		// Subclasses that override initData without calling super skip this inject step.
		Component.inject(this, getBaseActivity());
	}

	public String getTitleString() {
		return null;
	}

	/**
	 * fragment从非可见状态到可交互状态
	 */
	protected void onResumeVisible() {
		if (isLog) {
			L.d(TAG, "......................." + this.getClass().getSimpleName() + " onResumeVisible------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	/**
	 * fragment从可交互状态到非可见状态
	 */
	protected void onPauseVisible() {
		if (isLog) {
			L.d(TAG, "........................" + this.getClass().getSimpleName() + " onPauseVisible------isVisible=" + isVisible
				+ ",getUserVisibleHint=" + getUserVisibleHint());
		}
	}

	/**
	 * Called from onDestroy after EventBus is unregistered; it releases what Component holds for
	 * this fragment.
	 */
	public void onRelease() {
		L.d(TAG, this.getClass().getSimpleName() + " release------isVisible=" + isVisible);
		Component.release(this);
	}

	protected int getLayoutId() {
		return 0;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Activity activity) {
	}

	public BaseActivity getBaseActivity() {
		return mActivity;
	}

	@Override
	public void showMsg(String msg) {
		ToastUtil.show(msg);
	}

	@Override
	public void close() {
		// Finishes the whole host activity, not just this fragment.
		mActivity.finish();
	}

	public boolean canFinsh() {
		return true;
	}
}
