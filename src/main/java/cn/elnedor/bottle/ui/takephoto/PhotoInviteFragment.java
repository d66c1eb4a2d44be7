/*
 * Lets the user supply a photo and send it as a message in one of three modes chosen by the
 * arguments. A bottleId above zero means a photo bottle, an invite id means a reply to a photo
 * invitation, and when both are zero the photo is a flash image for targetUid. The photo comes
 * from the camera, the album, or an existing selfie delivered by an OnUpdatePhotoEvent. A local
 * file is compressed with Luban, uploaded through TakePhotoPresenter, and the resulting Photo is
 * sent with sendPhotoMsg, which posts OnPhotoInviteBottleSend and finishes the activity.
 * mPhotoPath holds a local file and mCurrentPhoto an already uploaded photo, and on submit the
 * local file takes precedence.
 */
package cn.elnedor.bottle.ui.takephoto;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.service.ITakePictureUriService;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import com.netease.yunxin.kit.chatkit.utils.SendMediaHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PhotoInviteFragment extends BaseFragment implements ITakePictureService, ITakePictureUriService, ObjectView<PhotoInviteDetail> {

    /**
     * Returned by getTitleString and overwritten per mode in initData.
     */
    private String title = "邀请自拍";

    @Bind(R.id.iv_gift)
    private ImageView iv_gift;

    @Bind(R.id.iv_photo)
    private ImageView iv_photo;
    @Bind(R.id.tv_gift_name)
    private TextView  tv_gift_name;
    @Bind(R.id.tv_ll_take_photo)
    private TextView  tv_ll_take_photo;

    @Bind(R.id.rl_container)
    private RelativeLayout rl_container;

    @Bind(R.id.unlock_tips)
    private TextView          unlock_tips;

    @Inject
    private TakePhotoPresenter mPresenter;

    private UploadImgHelper mUploadImgHelper;
    /**
     * Mode identifiers read from the arguments, each 0 when absent.
     */
    private long            mPhotoInviteId,bottleId,targetUid;
    private String          mPhotoPath;
    private Photo mCurrentPhoto;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_invite;
    }

    @Override
    public String getTitleString() {
        return title;
    }

    /**
     * Height is the screen width minus twice 50dp. Example: a 1080px screen at density 3 gives
     * 1080 - 150*2 = 780px.
     */
    private void initContainerSize() {
        int sw=ScreenUtil.getWidth(mActivity);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_container.getLayoutParams();
        layoutParams.height=sw-DensityUtil.dp2px(mActivity,50)*2;
        rl_container.setLayoutParams(layoutParams);
    }

    /**
     * targetUid is checked after bottleId, so when both are positive the flash-image title is the
     * one shown.
     */
    private void initTitleMenu(){
        if(mActivity.getToolbar() != null && bottleId==0){
            Button menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            menu.setVisibility(View.VISIBLE);
            menu.setText("玩法介绍");
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.OpenRule();
                }
            });
        }

        if (bottleId>0) {
            Button menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            menu.setVisibility(View.GONE);
            // 来自瓶子的界面标题
            TextView tv_title = (TextView) mActivity.getToolbar().findViewById(R.id.tv_title);
            tv_title.setText("邀请自拍-来自自拍瓶");
        }
        if (targetUid>0) {
            Button menu = (Button) mActivity.getToolbar().findViewById(R.id.btn_title_menu);
            menu.setVisibility(View.GONE);
            TextView tv_title = (TextView) mActivity.getToolbar().findViewById(R.id.tv_title);
            tv_title.setText("发送闪图");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // All three ids must be set here before initTitleMenu and the mode branch below read them.
        mPhotoInviteId = getArguments().getLong("id",0);
        bottleId = getArguments().getLong("bottleId",0);
        targetUid = getArguments().getLong("targetUid",0);
        unlock_tips.setVisibility(View.GONE);
        initContainerSize();
        mUploadImgHelper = new UploadImgHelper(mActivity);
        LogUtil.d("pf-bottleId:"+bottleId);
        if(bottleId>0){
            title="邀请自拍-来自瓶子";
            iv_gift.setVisibility(View.GONE);
        }
        initTitleMenu();
        // Flash-image mode needs no server data. The other modes fetch the invite detail, which
        // arrives in updateObj.
        if (bottleId<=0 && mPhotoInviteId <= 0) {
            title = "发送闪图";
            iv_gift.setVisibility(View.GONE);
            tv_ll_take_photo.setText("选择照片");
            unlock_tips.setText("提示：请勿上传违规照片");
            unlock_tips.setVisibility(View.VISIBLE);
        } else {
            mPresenter.getInviteDetail(this, mPhotoInviteId, bottleId);
        }
    }

    @Override
    public void updateObj(PhotoInviteDetail obj, boolean isSuccess) {
        if (bottleId>0){
            unlock_tips.setText(obj.getTitle());
        }else{
            ImageLoader.loadFitCenter(mActivity, iv_gift, obj.getGiftPicUrl());
            tv_gift_name.setText(obj.getGiftName());
        }
        unlock_tips.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ll_take_photo)
    public void onClickTakePhoto(View view) {
        showMenu();
    }

    @OnClick(2131297046)
    public void onSubmit(View view) {
        // A stored path whose file is missing falls through to the prompt even if mCurrentPhoto is
        // set, because that check is on the else branch.
        if (mPhotoPath != null) {
            File file = new File(mPhotoPath);
            if (file.exists()) {
                uploadPhoto(file);
                return;
            }
        }else if(mCurrentPhoto!=null){
            sendPhotoMsg(mCurrentPhoto);
            return;
        }
        showMsg("请选择上传图片");
    }

    /**
     * A null photo is ignored. On the presenter's callback the event lets other screens react
     * before this activity closes.
     */
    private void sendPhotoMsg(Photo photo){
        if(photo!=null){
            mPresenter.sendPhotoMsg(new ObjectView<String>() {
                @Override
                public void updateObj(String obj, boolean isSuccess) {
                    showMsg("发送成功");
                    EventBus.getDefault().post(new Event.OnPhotoInviteBottleSend());
                    mActivity.finish();
                }
            }, photo.getId(), mPhotoInviteId,bottleId,targetUid);
        }
    }

    private void uploadPhoto(File file) {
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        // Luban's ignoreBy(100) leaves files under 100 KB uncompressed. onSuccess receives the
        // file to upload.
        Luban.with(getContext())
                .load(files)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // Flash-image mode uses the upload overload with the extra argument 3.
                        // Both paths send the returned Photo.
                        if(targetUid>0){
                            mPresenter.uplpoadImg((photo, isSuccess) -> {
                                sendPhotoMsg(photo);
                            },file,3);
                        }else {
                            mPresenter.uplpoadImg((photo, isSuccess) -> {
                                sendPhotoMsg(photo);
                            },file);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression failure is logged and shown, and nothing is uploaded.
                        LogUtil.e(e.getMessage());
                        showMsg("图片处理失败，请重试");
                    }
                }).launch();
    }

    /**
     * Bottle mode opens the camera at once. Flash mode offers camera or album, and invite mode
     * offers camera or the existing-selfie list, whose choice comes back through onEvent.
     */
    private void showMenu() {
        if (bottleId>0) {
            startTakePicture(this,"开启存储、相机权限，以便您可以正常拍照");
        }else if(targetUid>0){
            new BottomPopDialog<>(mActivity, new String[]{"拍照", "相册"}, new BottomPopDialog.OnMenuClickListener<String>() {
                @Override
                public void onClick(Dialog dialog, int pos, String item) {
                    dialog.dismiss();
                    if (pos == 0) {
                        startTakePicture(PhotoInviteFragment.this,"开启存储、相机权限，以便您可以正常拍照");
                    } else if (pos == 1) {
                        startSinglePickImage(PhotoInviteFragment.this);
                    }

                }
            }).show();
        }else {
            new BottomPopDialog<>(mActivity, new String[]{"拍照", "选择已有自拍"}, new BottomPopDialog.OnMenuClickListener<String>() {
                @Override
                public void onClick(Dialog dialog, int pos, String item) {
                    dialog.dismiss();
                    if (pos == 0) {
                        startTakePicture(PhotoInviteFragment.this,"开启存储、相机权限，以便您可以正常拍照");
                    } else if (pos == 1) {
                        UIJumper.openPage(mActivity, PhotoListFragment.class.getName());
                    }

                }
            }).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mUploadImgHelper != null) {
            // Only the first returned path is used, and an empty path leaves the current photo
            // unchanged.
            mUploadImgHelper.onActivityResult2(requestCode, resultCode, data, (flag, paths) -> {
                if (flag) {
                    if(!TextUtils.isEmpty(paths.get(0).getLocalPath()))
                        showPhoto(paths.get(0).getLocalPath());
                }
            });
        }
    }


    /**
     * Both showPhoto overloads set mPhotoPath without clearing mCurrentPhoto, so a new local file
     * wins at submit.
     */
    private void showPhoto(String filePath) {
        this.mPhotoPath = filePath;
        ImageLoader.load(mActivity,iv_photo, new File(filePath));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdatePhotoEvent event) {
        // A null photo means the camera option was chosen on the selfie list. Otherwise the path
        // is cleared so submit sends the uploaded photo without uploading again.
        if(event.photo==null){
            //点击的是拍照
            this.mUploadImgHelper.takePhotoByCam(false);
        }else {
            //选择自拍照片跳转过来的
            mPhotoPath = null;
            mCurrentPhoto=event.photo;
            ImageLoader.load(mActivity, iv_photo, event.photo.getPicUrl());
        }
    }

    @Override
    public void onTakePictureFromCamera(String filePath) {
        showPhoto(filePath);
    }

    @Override
    public void onTakePictureFromAlbum(Uri imageUri) {
        // The album Uri is turned into a local file path before it is stored and shown.
        SendMediaHelper.handleImage(imageUri, false, filePath -> {
            showPhoto(filePath);
        });
    }

    public void showPhoto(File cameraFile) {
        this.mPhotoPath = cameraFile.getPath();
        ImageLoader.load(mActivity, iv_photo, cameraFile);
    }


}
