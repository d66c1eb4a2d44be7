/*
 * Collects a nickname, a sex choice and an avatar for the logged-in user. initData prefills the
 * nickname and creates the upload helper. A tap on the avatar asks for permissions through that
 * helper. The chosen or captured photo then comes back through onActivityResult or
 * onTakePictureFromCamera and reaches updateAvatar, which previews, compresses and uploads it;
 * load reports the upload outcome. Submit checks its input before saving, and a LoginEvent on the
 * main thread closes the host activity.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import cn.elnedor.bottle.model.bean.City;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.APKUtil;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.WheelViewDialog;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.GlideEngine;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 填写基本资料
 */
public class PerfectDataFragment extends BaseFragment implements WheelViewDialog.OnSelectedListener,
        UserView<User>, UploadImgView, PermissionUtils.PermissionCheckCallBack, ITakePictureService {

    /**
     * Zero means no sex chosen yet and is rejected by onSubmit; onSex sets it to 1 or 2.
     */
    private int sexId;
    @Bind(R.id.edt_nickname)
    private EditText mNickname;

    @Bind(R.id.tv_sex)
    private TextView mSex;

    @Bind(R.id.iv_avatar)
    private ImageView mAvatar;

    @Bind(R.id.btn_submit)
    private Button mSubmit;
    @Inject
    private UserPresenter mUserPresenter;
    private UploadImgHelper mUploadHelper;
    private final int REQUEST_CODE_CHOOSE = 1001;
    private final int REQUEST_CODE_CROP = 6709;
    private int cityId;
    private String tempFileName = "temp";
    private String city;

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.perfect_base_data);
    }

    @Override
    protected void initData() {
        super.initData();
        // The logged-in user may be null, so the nickname is prefilled only when a user exists and
        // has a non-empty nickname.
        User user = UserDM.getInstance().getLoginUser();
        if (user != null && !TextUtils.isEmpty(user.getNickname())) {
            mNickname.setText(user.getNickname());
        }
        // The avatar handlers and both photo-result callbacks use this helper, so they depend on
        // initData having run first.
        mUploadHelper = new UploadImgHelper(mActivity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_perfect_data;
    }

    @OnClick(R.id.iv_avatar)
    public void onAvatar(View view) {
        // When granted is true, the callback starts a capture with this fragment as the
        // ITakePictureService, so the captured path returns through onTakePictureFromCamera.
        mUploadHelper.showTakeImageDialog((granted, message) -> {
            if (granted) {
                startTakePicture(this, "开启存储、相机权限，以便您可以正常拍照上传头像");
            }
        }, "开启存储、相机权限，以便您可以正常上传头像");

    }

    @OnClick(R.id.btn_submit)
    public void onSubmit(View view) {
        // TextUtils.isEmpty only checks length, so a name made only of spaces passes this check.
        String name = mNickname.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("昵称不能为空");
            return;
        }
        if (sexId == 0) {
            ToastUtil.show("请选择性别");
            return;
        }
        // Only the nickname and sexId are sent here; the avatar goes up on its own through
        // updateAvatar once a photo is chosen.
        mUserPresenter.saveInfo(name, sexId);
    }


    @OnClick({R.id.tv_sex})
    public void onSex(View view) {
        DialogUtil.showSexChooseDialog(getContext(), new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String item) {
                dialog.dismiss();
                // Menu position 0 maps to 1 and every other position maps to 2, so position 1
                // gives sexId 2; the chosen item's text is shown as the label.
                if (position == 0) {
                    sexId = 1;
                } else {
                    sexId = 2;
                }
                mSex.setText(item);
            }
        });
    }

    @Override
    public void updateView(User user, boolean animate) {

    }

    @Override
    public void onResult(City province, City city) {

    }

    /**
     * The MAIN thread mode lets finish run on the UI thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LoginEvent event) {
        mActivity.finish();
    }

    private void showImageSelectActivity() {
        // Opens the picker for one image with the camera turned off; the result arrives under
        // REQUEST_CODE_CHOOSE.
        Picker.from(this)
                .count(1)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    private void takeImageActivity() {
        // Same picker and request code as the gallery path, but it starts straight in the camera.
        Picker.from(this)
                .count(1)
                .startCamera(true)
                .setEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper interprets the result; on success only the first photo is used.
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (isSuccess, photos) -> {
            if (isSuccess) {
                updateAvatar(photos.get(0).getLocalPath());
            }
        });
    }

    private void startPhotoZoom(Uri uri, String filename) {
        // If the crop screen cannot be launched, the uri is resolved to a file path and used
        // uncropped.
        try {
            UIJumper.startPhotoZoom(mActivity, uri, filename);
        } catch (Exception e) {
            e.printStackTrace();
            String path = APKUtil.getRealFilePath(getContext(), uri);
            updateAvatar(path);
        }
    }

    private void updateAvatar(String url) {
        // The preview appears before compression and upload finish; onError and a failed load both
        // clear it again.
        ImageLoader.loadAvatar(mActivity, mAvatar, url);

        ArrayList<File> files = new ArrayList<>();
        files.add(new File(url));
        // Luban's ignoreBy(100) leaves files under 100 KB uncompressed. The upload starts only
        // from onSuccess; a compression error clears the preview and tells the user.
        Luban.with(getContext())
                .load(files)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The fragment is passed twice as the callback target, and the upload
                        // outcome comes back through load.
                        mUserPresenter.uploadAvatar(PerfectDataFragment.this, PerfectDataFragment.this, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(e.getMessage());
                        mAvatar.setImageDrawable(null);
                        ToastUtil.show("头像处理失败，请重新选择");
                    }
                }).launch();
    }

    @Override
    public void onHasPermission(String... permission) {
        // Once permission is held, the camera picker opens directly.
        takeImageActivity();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String... permission) {
        // Both denial cases re-request the same permissions with request code 4.
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }

    @Override
    public void load(String localPath, String url, boolean result) {
        // A failed upload clears the preview, so the screen does not keep an avatar the upload did
        // not accept; the paths passed in are not used.
        if (!result) {
            mAvatar.setImageDrawable(null);
        }
    }

    @Override
    public void onTakePictureFromCamera(String filePath) {
        // A camera capture goes through the helper and follows the same success path as a picker
        // result.
        mUploadHelper.onActivityResult3(filePath, (isSuccess, photos) -> {
            if (isSuccess) {
                updateAvatar(photos.get(0).getLocalPath());
            }
        });
    }
}
