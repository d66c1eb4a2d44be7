// Stand-in for the NIM UIKit (customised) image picker launcher: opens the system gallery or camera.
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;

import java.io.File;

public class ImagePickerLauncher {
    /** Where the last camera shot goes; read by PickImageAction when the camera answers. */
    public static File cameraFile;

    public static void selectImage2(Activity activity, int requestCode, ImagePickerOption option, int titleId, boolean camera) {
        Intent intent;
        if (camera) {
            File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
            cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            cameraFile = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, option.multiMode);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
