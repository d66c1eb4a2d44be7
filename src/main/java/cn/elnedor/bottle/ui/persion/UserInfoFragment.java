/*
 * Shows and edits the user's profile. initData asks UserPresenter for the user and PhotoPresenter
 * for the photos, and the updateView and show callbacks fill the text fields and up to four album
 * thumbnails. Nickname, signature and album edits open another screen through UIJumper. A city
 * change is saved in place by updateInfo, which resends the shown nickname and signature with the
 * new city ID. A new avatar from the camera, the album or an activity result passes through
 * UploadImgHelper, is compressed with Luban and is then uploaded. Main-thread EventBus events
 * redraw the photos, reload the user after a saved edit, or close the activity on logout.
 */
package cn.elnedor.bottle.ui.persion;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import cn.elnedor.bottle.model.bean.City;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.PhotoPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.service.ITakePictureUriService;
import cn.elnedor.bottle.ui.base.PhotosView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.dialog.WheelViewDialog;

import com.netease.yunxin.kit.chatkit.utils.SendMediaHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Profile screen: loads the user and photos in initData, then edits one field at a time and
 * pushes changes through UserPresenter; a saved change reloads the user.
 */
public class UserInfoFragment extends BaseFragment implements UserView<User>, PhotosView, UploadImgView,
        WheelViewDialog.OnSelectedListener, ITakePictureService, ITakePictureUriService {

    @Bind(R.id.iv_avatar)
    private ImageView mAvatar;

    @Bind(R.id.tv_nickname)
    private TextView mNickname;

    @Bind(R.id.tv_sex)
    private TextView mSex;

    @Bind(R.id.tv_addr)
    private TextView mAddr;

    @Bind(R.id.tv_signature)
    private TextView mSign;

    @Bind(R.id.iv_album1)
    private ImageView mAlbum1;

    @Bind(R.id.iv_album2)
    private ImageView mAlbum2;

    @Bind(R.id.iv_album3)
    private ImageView mAlbum3;

    @Bind(R.id.iv_album4)
    private ImageView mAlbum4;

    @Inject
    private UserPresenter mUserPresenter;

    private UploadImgHelper mUploadHelper;

    /**
     * City ID last taken from the loaded user or chosen in the wheel dialog. It preselects the
     * wheel and is the ID sent by updateInfo.
     */
    private int mCityId;

    @Inject
    private PhotoPresenter mPhotoPresenter;

    /**
     * Both lists are kept as show last received them and are handed to the album edit screen. They
     * stay null until the photo callback or an UpdatePhotosEvent arrives.
     */
    private ArrayList<Photo> photoList1;
    private ArrayList<Photo> photoList2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public String getTitleString() {
        return BottleApplication.getApp().getString(R.string.user_info);
    }

    /*******************************************ui*******************************************/
    @OnClick(R.id.iv_avatar)
    public void onAvatar(View v) {
        LogUtil.d("onAvatar====");

        String[] items = new String[]{"拍照", "相册"};
        // The item position picks the source: 0 starts camera capture with a permission rationale,
        // and 1 opens a single-image picker. Both calls pass this fragment, which implements the
        // picture callbacks further down.
        BottomPopDialog<String> dialog = new BottomPopDialog<>(mActivity, items, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog1, int position, String s) {
                dialog1.dismiss();
                if (position == 0) {
                    startTakePicture(UserInfoFragment.this, "开启存储、相机权限，以便您可以正常拍照上传头像");
                } else if (position == 1) {
                    startSinglePickImage(UserInfoFragment.this);
                }
            }
        });
        dialog.show();
    }

    @OnClick(R.id.tv_nickname)
    public void onNickname(View v) {
        // Edit mode 0 is the nickname and the signature handler uses 1. Only album mode 2 passes
        // the photo lists.
        UIJumper.editUserInfo(getActivity(), 0, null, null);
    }

    @OnClick(R.id.iv_album1)
    public void onAlbum(View v) {
        UIJumper.editUserInfo(getActivity(), 2, photoList1, photoList2);
    }

    @OnClick(R.id.tv_addr)
    public void onAddr(View v) {
        WheelViewDialog dialog = new WheelViewDialog(mActivity);
        dialog.setOnSelectedListener(this);
        // Opens the wheel at the stored city. The selection comes back in onResult.
        dialog.setCurrentByID(mCityId);
        dialog.show();
    }

    @OnClick(R.id.tv_signature)
    public void onSignature(View v) {
        UIJumper.editUserInfo(getActivity(), 1, null, null);
    }

    /*******************************************data*******************************************/
    @Override
    protected void initData() {
        super.initData();
        // The upload helper is created only here, so every avatar result callback depends on
        // initData having run first.
        mUploadHelper = new UploadImgHelper(mActivity);
        // The presenters are injected, and each null check skips its load if injection left that
        // presenter unset.
        if (mUserPresenter != null) {
            mUserPresenter.refreshUserInfo(this);
        }
        if (mPhotoPresenter != null) {
            mPhotoPresenter.getMyPhotos(this);
        }
    }

    @Override
    public void updateView(User user, boolean isRefresh) {
        if (user != null) {
            mCityId = user.getCityId();
            // The avatar image is reloaded only when isRefresh is true. The text fields are
            // updated either way.
            if (isRefresh) {
                ImageLoader.loadAvatar(mActivity, mAvatar, user.getHeadUrl());
            }
            mNickname.setText(user.getNickname());
            // Any sex value other than 1, including 0, shows the second label.
            mSex.setText(user.getSex() == 1 ? "男" : "女");
            mAddr.setText(user.getCity());
            mSign.setText(user.getSignature());
        }
    }

    /*******************************************其他*******************************************/
    @Override
    public void update(int position, String url, Photo photo) {
    }

    @Override
    public void show(final ArrayList<Photo> list, final ArrayList<Photo> list2) {
        photoList1 = list;
        photoList2 = list2;
        // All four slots are hidden first and only filled ones are shown again. With two photos,
        // slots three and four stay gone, and entries past the fourth are ignored. Only the first
        // list drives the thumbnails.
        resetImages();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String url = list.get(i).getPicUrl();
                if (i == 0) {
                    loadImg(mAlbum1, url);
                } else if (i == 1) {
                    loadImg(mAlbum2, url);
                } else if (i == 2) {
                    loadImg(mAlbum3, url);
                } else if (i == 3) {
                    loadImg(mAlbum4, url);
                }
            }
        }
    }

    private void resetImages() {
        ViewUtils.gone(mAlbum1, true);
        ViewUtils.gone(mAlbum2, true);
        ViewUtils.gone(mAlbum3, true);
        ViewUtils.gone(mAlbum4, true);
    }

    private void loadImg(ImageView iv, String url) {
        ViewUtils.gone(iv, false);
        ImageLoader.load(mActivity, iv, url);
    }

    @Override
    public void onResult(City city, City city2) {
        // Only city2's ID is stored and sent. The label joins city's and city2's names with no
        // separator.
        mCityId = city2.getId();
        mAddr.setText(city.getName() + city2.getName());
        // The selection is saved right away, with no separate confirm step.
        updateInfo();
    }

    private void updateInfo() {
        // The nickname and signature are read back from the text views, so the update resends
        // whatever updateView last displayed along with the new city.
        String nickname = mNickname.getText().toString();
        String sign = mSign.getText().toString();
        mUserPresenter.updateInfo(this, mCityId, nickname, sign);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdatePhotosEvent event) {
        show(event.p1, event.p2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdateInfoEvent event) {
        // A saved edit posts no user; the reload's own event carries one and is not reloaded again.
        if (event.user == null && mUserPresenter != null) {
            mUserPresenter.refreshUserInfo(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the first attachment's local path is used. On failure the method returns
        // without touching the avatar.
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (isSuccess, attachs) -> {
            if (!isSuccess)
                return;

            updateAvatar(attachs.get(0).getLocalPath());
        });
    }

    private void updateAvatar(String path) {
        // The local file is shown at once, before compression and upload finish.
        ImageLoader.loadAvatar(mActivity, mAvatar, path);
        ArrayList<File> file = new ArrayList<>();
        file.add(new File(path));
        // ignoreBy(100) leaves files under Luban's 100 KB threshold uncompressed. The listener
        // starts the upload only from onSuccess.
        Luban.with(getContext()).load(file).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File compressed) {
                // Upload starts only after compression succeeds; an error clears the local avatar
                // and tells the user.
                mUserPresenter.uploadAvatar(UserInfoFragment.this, UserInfoFragment.this, compressed.getAbsolutePath());
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e.getMessage());
                mAvatar.setImageDrawable(null);
                showMsg("头像处理失败，请重新选择");
            }
        }).launch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.LogoutEvent event) {
        // Finishing the host activity closes this screen on logout.
        getBaseActivity().finish();
    }

    @Override
    public void load(String imgUrl, String imgPath, boolean isOnlinePath) {
        // Only a non-online path clears the avatar. An online URL leaves the current image as it
        // is.
        if (!isOnlinePath) {
            mAvatar.setImageDrawable(null);
        }
    }

    @Override
    public void onTakePictureFromCamera(String filePath) {
        // The camera result goes through the same helper and then into updateAvatar, just as an
        // activity result does.
        mUploadHelper.onActivityResult3(filePath, (isSuccess, attachs) -> {
            if (!isSuccess)
                return;

            updateAvatar(attachs.get(0).getLocalPath());
        });
    }

    @Override
    public void onTakePictureFromAlbum(Uri bm) {

        // The album URI is handled by SendMediaHelper and passed to showPhoto, which joins the
        // same helper-then-updateAvatar path.
        SendMediaHelper.handleImage(bm, false, this::showPhoto);
    }

    public void showPhoto(File file) {
        mUploadHelper.onActivityResult3(file.getPath(), (isSuccess, attachs) -> {
            if (!isSuccess)
                return;

            updateAvatar(attachs.get(0).getLocalPath());
        });
    }

}
