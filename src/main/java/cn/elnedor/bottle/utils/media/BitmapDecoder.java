/*
 * Decodes a local image at reduced size for the screen in two passes: a bounds-only read, then a
 * full decode with a power-of-two sample size.
 */
package cn.elnedor.bottle.utils.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.elnedor.bottle.utils.ScreenUtil;

public class BitmapDecoder {

    private BitmapDecoder() {

    }

    /**
     * 按屏幕尺寸采样解码本地图片, 失败返回null
     */
    public static Bitmap decodeSampledForDisplay(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int reqWidth = ScreenUtil.getWidth(activity);
        int reqHeight = ScreenUtil.getHeight(activity);
        int sampleSize = 1;
        // Doubles while the next halving still reaches the screen size in either dimension. For
        // example, a 4000x3000 image on a 1080x1920 screen gives 4000/2 = 2000 >= 1080, so the
        // size becomes 2; then 4000/4 = 1000 and 3000/4 = 750 both fall short, so it stops at 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth || options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
