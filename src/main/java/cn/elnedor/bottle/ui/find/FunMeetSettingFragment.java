/*
 * Shows and edits the user's fun-meet profile, which holds an avatar and a nickname. When the user
 * is logged in, initData asks FunPresenter for the user, which comes back in updateView; otherwise
 * a logout event is posted. Gallery results through onActivityResult2 and camera captures through
 * onActivityResult3 both end in updateAvatar, which previews the image, compresses it with Luban
 * and uploads it. load then reports the upload outcome. The nickname is edited on another screen,
 * and the new name returns through an event.
 */
package cn.elnedor.bottle.ui.find;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.FunPresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FunMeetSettingFragment extends BaseFragment implements ITakePictureService, UploadImgView, UserView<User> {

    @Inject
    private FunPresenter mFunPresenter;

    @Bind(R.id.iv_avatar)
    private ImageView mAvatar;

    @Bind(R.id.tv_nickname)
    private TextView mNickView;

    private UploadImgHelper mUploadHelper;

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.fun_meet_setting);
    }

    @Override
    protected void initData() {
        super.initData();
        // onActivityResult and onTakePictureFromCamera both rely on this helper being created
        // here.
        mUploadHelper = new UploadImgHelper(mActivity);
        if (UserDM.getInstance().isLogin()) {
            mFunPresenter.getUserInfo(this, UserDM.getInstance().getLoginUser().getUid());
        } else {
            showMsg("尚未登录，请重新登录");
            EventBus.getDefault().post(new Event.LogoutEvent());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_settings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (success, list) -> {
            if (success) {
                // Only the first picked image is used.
                updateAvatar(list.get(0).getLocalPath());
            }
        });
    }

    private void updateAvatar(String path) {
        // The local image is shown right away, before compression or upload. If compression fails,
        // the preview is cleared and the user is told.
        ImageLoader.loadRoundImg(mActivity, mAvatar, path);
        List<File> files = new ArrayList<>();
        files.add(new File(path));
        Luban.with(getContext())
                .load(files)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file is uploaded, and the outcome returns through load.
                        mFunPresenter.uploadAvatar(FunMeetSettingFragment.this, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                        // Clears the preview that was shown before compression.
                        mAvatar.setImageDrawable(null);
                        showMsg("头像处理失败，请重试");
                    }
                }).launch();
    }


    @OnClick(R.id.layout_avatar)
    public void onAvatar(View view) {
        mUploadHelper.showTakeImageDialog((success, strings) -> {
            if (success) {
                // Camera route; the captured file comes back in onTakePictureFromCamera.
                startTakePicture(FunMeetSettingFragment.this, "开启存储、相机权限，以便您可以正常拍照上传趣相遇专属头像");
            }
        }, "开启存储权限，以便您可以正常上传趣相遇专属头像");
    }

    @OnClick(R.id.layout_nickname)
    public void onNickname(View view) {
        String nickName = mNickView.getText().toString();
        // The currently displayed nickname is passed on as the starting value for editing.
        UIJumper.editFunNick(getActivity(), nickName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnFunNameChangeEvent event) {
        mNickView.setText(event.nickName);
    }

    @Override
    public void load(String resourceName, String localPath, boolean success) {
        // A failed upload removes the local preview set in updateAvatar; a successful one keeps
        // it.
        if (!success) {
            mAvatar.setImageDrawable(null);
        }
    }

    @Override
    public void updateView(User user, boolean success) {
        if (user == null) {
            return;
        }
        // The nickname is shown even when success is false, but the avatar URL is loaded only on
        // success.
        mNickView.setText(user.getNickname());
        if (success) {
            ImageLoader.loadRoundImg(mActivity, mAvatar, user.getHeadUrl());
        }
    }

    @Override
    public void onTakePictureFromCamera(String filePath) {
        // Camera captures take the same path as gallery picks, using only the first result.
        mUploadHelper.onActivityResult3(filePath, (success, list) -> {
            if (success) {
                updateAvatar(list.get(0).getLocalPath());
            }
        });
    }
}
