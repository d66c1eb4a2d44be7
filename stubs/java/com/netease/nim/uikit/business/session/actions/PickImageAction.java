// Stand-in for the NIM UIKit image picking action: picks images and hands each one over as a file.
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PickImageAction extends BaseAction {
    private static final int PICK_IMAGE = 4;
    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    protected abstract void onPicked(File file);

    @Override
    public void onClick() {
        ImagePickerLauncher.selectImage2(getActivity(), makeRequestCode(PICK_IMAGE), DefaultImagePickerOption.getInstance().setMultiMode(multiSelect), getTitleId(), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null || (data.getData() == null && data.getClipData() == null)) {
            if (ImagePickerLauncher.cameraFile != null && ImagePickerLauncher.cameraFile.exists()) {
                onPicked(ImagePickerLauncher.cameraFile);
            }
            return;
        }
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                pick(data.getClipData().getItemAt(i).getUri());
            }
        } else {
            pick(data.getData());
        }
    }

    private void pick(Uri uri) {
        // Each image is copied byte for byte and never scaled; the UIKit's action can send a
        // scaled copy unless the original is chosen.
        File file = new File(getActivity().getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        onPicked(file);
    }
}
