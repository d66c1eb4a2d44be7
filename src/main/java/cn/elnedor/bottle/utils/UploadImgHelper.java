/*
 * Lets an activity pick or shoot an image, optionally crop it, and report the resulting file path
 * through a SimpleCallback. The bottom menu and the camera entry first request permissions through
 * a dialog helper, then start EasyPhotos with REQUEST_CODE_CHOOSE, and the host activity must
 * forward its results to one of the onActivityResult methods. When isZoom is set, the chosen photo
 * goes to a crop screen whose output is a fixed temp.jpg in the write directory, and the callback
 * fires only when the crop result comes back. isZoom and tempFilePath are shared between calls, so
 * the launch and the results must pass through the same instance.
 */
package cn.elnedor.bottle.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.utils.glide.GlideEngine;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import com.hjq.permissions.XXPermissions;
import com.huantansheng.easyphotos.EasyPhotos;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImgHelper {
    /**
     * Album and camera both start with this code, so the result handlers treat them alike and read
     * the same EasyPhotos result extra.
     */
    public static final int REQUEST_CODE_CHOOSE = 1001;
    private Activity mActivity;
    /**
     * A result with this code is taken as a finished crop, and the handlers then report the temp
     * path rather than reading the intent.
     */
    private final int REQUEST_CODE_CROP = 6709;// 剪切图片的请求标志
    /**
     * Set just before the crop screen starts and read when the crop result arrives; a fresh helper
     * at that point would report null.
     */
    private String tempFilePath;//用来存放剪裁之后的图片路径（临时路径）
    private String tempFileName = "temp";

    /**
     * Overwritten by showImageSelectActivity and takeImageActivity, so whichever launch came last
     * decides whether the returned photo is cropped.
     */
    private boolean isZoom = true; //是否裁剪图片

    public UploadImgHelper(Activity activity) {
        this.mActivity = activity;
    }

    public UploadImgHelper(Activity activity, boolean isZoom) {
        this.mActivity = activity;
        this.isZoom = isZoom;
    }

    public void showTakeImageDialog(final SimpleCallback<String> callback, final String txt) {
        showTakeImageDialog(true, 1,callback, txt);
    }

    public void showTakeImageDialog(final int maxSize, final SimpleCallback<String> callback, final String txt) {
        showTakeImageDialog(true, maxSize,callback, txt);
    }

    public void showTakeImageDialog(boolean isShow, final int maxSize,final SimpleCallback<String> callback, final String txt) {
        DialogUtil.showTakeImageDialog(mActivity, new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String menuItemObject) {
                dialog.dismiss();
                String txtDef = mActivity.getString(R.string.per_tip_content2);
                String txtStorage = "在使用该功能时需要获取文件存储，用于上传头像、发送和保存图片等功能";
                String txtFinal = TextUtils.isEmpty(txtStorage) ? txtDef : txtStorage;
                // Menu position 1 opens the album once storage permission is granted; any other
                // position skips the album and reports (true, "1") to the callback.
                if (position == 1) {
                    cn.elnedor.bottle.view.dialog.DialogUtil.klDialog(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , mActivity.getString(R.string.per_tip_title), txtFinal,
                            mActivity.getString(R.string.per_tip_error2), () -> {
                                showImageSelectActivity(maxSize);
                                dialog.dismiss();
                            });
                } else {
                    if (callback != null) {
                        callback.onResult(true, "1");
                    } else {
                        LogUtil.d("showTakeImageDialog-callback is null");
                    }
                }
            }
        });
    }

    /**
     * 如果用户对权限申请的时候选择了禁止后，将弹此窗口
     * 让用户既手动开启我们的权限
     *
     * @param permissions 禁止的权限
     */
    public void showOpenSettingTip(final List<String> permissions) {
        new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("请在设置-权限管理在开启权限，否则可能会影响功能体验")
                .setNegativeButton("退出", (dialog, which) -> {

                })
                .setPositiveButton("去设置", (dialog, which) -> XXPermissions.startPermissionActivity(mActivity, permissions))
                .show();
    }

    /**
     * 调用系统照相机拍照(入口)
     * 首先检测 存储、相机 权限
     */
    public void takePhotoByCam(boolean isCrop) {
        cn.elnedor.bottle.view.dialog.DialogUtil.klDialog(mActivity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA}
                , mActivity.getString(R.string.per_tip_title), "开启相机、存储权限，以便您可以发布照片动态"
                , "获取相机、存储权限失败"
                , () -> takeImageActivity(isCrop));
    }

    /**
     * 选择裁剪之后的图片
     *
     * @param data 相机返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, final SimpleCallback<String> callback) {
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo> selected =
                    data.getParcelableArrayListExtra("keyOfEasyPhotosResult");//返回结果字段
            // The return inside the loop means only the first selected photo is handled; an empty
            // selection runs no iteration and no callback fires.
            for (com.huantansheng.easyphotos.models.album.entity.Photo photo : selected) {
                Uri uri = AppUtils.fromFile(new File(photo.path));
                if (isZoom) {
                    // Every crop writes to the same name, so each new crop replaces the previous
                    // output file.
                    tempFilePath = SDCardUtils.getWriteDir(mActivity) + "/" + tempFileName + ".jpg";
                    startPhotoZoom(uri, tempFilePath,callback);
                } else {
                    String path = APKUtil.getRealFilePath(mActivity, uri);
                    callback.onResult(true, path);
                }
                return;
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            callback.onResult(true,tempFilePath);
        }

    }

    /**
     * 选择裁剪之后的图片
     *
     * @param data 相机返回的数据
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent data,final SimpleCallback<ArrayList<Photo>> callback) {
        LogUtil.d("upload-mUploadImgHelper-onActivityResult2:");
        // Built before the branch because the crop launch and the later crop result must use the
        // same path; both come from tempFileName, so they match.
        String tempPath = SDCardUtils.getWriteDir(mActivity) + "/" + tempFileName + ".jpg";
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> list = new ArrayList<>();
            ArrayList<com.huantansheng.easyphotos.models.album.entity.Photo> resultPhotos =
                    data.getParcelableArrayListExtra("keyOfEasyPhotosResult");//返回结果字段
            // Without cropping, every photo is collected with id 0 and sent in one callback, and
            // an empty selection sends an empty list. With cropping, the first photo starts the
            // crop and the callback waits for the crop result.
            for (com.huantansheng.easyphotos.models.album.entity.Photo photo : resultPhotos) {
                if (isZoom) {
                    Uri uri = AppUtils.fromFile(new File(photo.path));
                    startPhotoZoom2(uri, tempPath,callback);
                    return;
                } else {
                    list.add(new Photo(0, photo.path));
                }
            }
            callback.onResult(true, list);
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> list = new ArrayList<>();
            list.add(new Photo(0, tempPath));
            callback.onResult(true, list);
        }

    }

    /**
     * Always crops the given file, whatever isZoom holds; the list arrives later through the crop
     * branch of onActivityResult2.
     */
    public void onActivityResult3(String path,final SimpleCallback<ArrayList<Photo>> callback) {
        String tempPath = SDCardUtils.getWriteDir(mActivity) + "/" + tempFileName + ".jpg";
        Uri u = AppUtils.fromFile(new File(path));
        startPhotoZoom2(u, tempPath,callback);
    }

    /**
     * 裁剪图片
     *
     * @param uri 图片uri
     */
    public void startPhotoZoom(Uri uri, String path, final SimpleCallback<String> callback) {
        try {
            UIJumper.startPhotoZoom(mActivity, uri, path);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            String realPath = APKUtil.getRealFilePath(mActivity, uri);
            callback.onResult(realPath != null,realPath);
        }
    }
    /**
     * 裁剪图片
     * @param uri 图片uri
     */
    public void startPhotoZoom2(Uri uri, String path, final SimpleCallback<ArrayList<Photo>> callback) {
        try {
            UIJumper.startPhotoZoom(mActivity, uri, path);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            String realPath = APKUtil.getRealFilePath(mActivity, uri);
            ArrayList<Photo> list = new ArrayList<>();
            list.add(new Photo(0, uri.getPath()));
            callback.onResult(realPath != null,list);
        }
    }

    /**
     * 弹出图片选择界面
     */
    public void showImageSelectActivity(int MaxSize) {
        showImageSelectActivity(MaxSize, isZoom);
    }

    /**
     *
     * @param MaxSize  可选择的图片数量
     * @param isZoom 是否裁剪
     */
    public void showImageSelectActivity(int MaxSize, boolean isZoom) {
        // Stored so the result handler knows later whether to crop.
        this.isZoom = isZoom;
        EasyPhotos.createAlbum(mActivity, false,  GlideEngine.getInstance())
                .setPictureCount(MaxSize)
                .setFileProviderAuthority("cn.elnedor.bottle.FileProvider")
                .start(REQUEST_CODE_CHOOSE);
    }

    public void takeImageActivity(boolean isCrop) {
        this.isZoom = isCrop;
        EasyPhotos.createCamera(mActivity).setFileProviderAuthority("cn.elnedor.bottle.FileProvider")
                .start(REQUEST_CODE_CHOOSE);
    }
}
