/*
 * Puts a photo or camera button in the message input panel. A click is first gated by the IClick
 * callback, with code 1 for camera or 0 for gallery. A permission dialog is then shown, and its
 * callback opens the image picker for up to nine images. Picked files come back through onPicked
 * and are sent as image messages in the current session.
 */
package cn.elnedor.bottle.im.action;

import android.content.Context;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.view.dialog.DialogUtil;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

public class ImageAction extends com.netease.nim.uikit.business.session.actions.PickImageAction {
    private static final int PICK_IMAGE_COUNT = 9;
    /**
     * Set only by the three-argument constructor; it picks the icon, label, isEnable code,
     * permission set and picker mode.
     */
    private boolean isCamera = false;

    public ImageAction(IClick IClick) {
        super(R.drawable.nim_message_plus_image_normal, R.string.input_panel_photo, true);
        mClick = IClick;
    }

    /**
     * onClick uses context for the permission dialog and its strings. Only this constructor
     * sets it; otherwise onClick falls back to the host activity.
     */
    public ImageAction(boolean camera, IClick IClick, Context context) {
        // Icon and label switch between the camera and photo resources on the camera flag.
        super(camera ? R.drawable.nim_message_plus_cam_normal : R.drawable.nim_message_plus_image_normal, camera ? R.string.input_panel_take : R.string.input_panel_photo, true);
        this.mClick = IClick;
        this.isCamera = camera;
        this.context = context;
    }

    private Context context;

    @Override
    public void onClick() {
        LogUtil.d("imageActioncliek");
        if(isCamera){
            if (!mClick.isEnable(1)) {
                return;
            }
        }else {
            if (!mClick.isEnable(0)) {
                return;
            }
        }
        LogUtil.d("imageActioncliek2");
        if (context == null) {
            context = getActivity();
        }

        // Camera mode asks for storage and camera permissions with hard-coded text, while gallery
        // mode asks only for storage and takes its text from string resources.
        if (isCamera) {
            DialogUtil.klDialog(context, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
            }, context.getString(R.string.per_tip_title), "开启存储、相机权限，以便您可以发照片", "获取存储、相机权限失败", () -> {
                showSelector(getTitleId(), makeRequestCode(4), true, isCamera);
            });
        }else{
            LogUtil.d("imageActioncliek3");

            DialogUtil.klDialog(context, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE",
            }, context.getString(R.string.per_tip_title),context.getString(R.string.per_tip_content2) , context.getString(R.string.per_tip_error2), () -> {
                showSelector(getTitleId(), makeRequestCode(4), true, isCamera);
            });
            LogUtil.d("imageActioncliek3");

        }
    }

    private void showSelector(int titleId, int requestCode, boolean multiMode, boolean camera) {
        LogUtil.d("imageActioncliek5-showSelector");

        // The camera entry in the picker stays on in both modes; the camera flag is passed
        // separately to selectImage2 as its last argument.
        ImagePickerOption options = DefaultImagePickerOption.getInstance()
                .setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(multiMode)
                .setSelectMax(PICK_IMAGE_COUNT);
        LogUtil.d("imageActioncliek6-showSelector");

        ImagePickerLauncher.selectImage2(getActivity(), requestCode, options, titleId, camera);
        LogUtil.d("imageActioncliek7-showSelector");

    }

    /**
     * The file's name doubles as the display name of the image message built for the current
     * account and session type.
     */
    @Override
    protected void onPicked(File file) {
        sendMessage(MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName()));
    }
}
