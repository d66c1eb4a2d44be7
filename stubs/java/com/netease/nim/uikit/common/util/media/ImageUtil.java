// Stand-in for the NIM UIKit image helper: fallback bitmap and EXIF rotation.
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

public class ImageUtil {
    /**
     * Returns a plain 200 by 200 light grey bitmap; the UIKit helper decodes its download-failed
     * drawable.
     */
    public static Bitmap getDefaultBitmapWhenGetFail() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }

    public static Bitmap rotateBitmapInNeeded(String path, Bitmap src) {
        int degree = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degree = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degree == 0 || src == null) {
            return src;
        }
        Matrix m = new Matrix();
        m.setRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
}
