/*
 * Encodes a Bitmap as lossless PNG bytes, optionally recycling the bitmap.
 */
package cn.elnedor.bottle.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * 把bitmap转成Byte数组
     *
     * @param bmp             图片
     * @param needRecycle     是否释放内存空间
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output =  new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling is placed after compress, once the bytes are in the stream; the bitmap is
            // not read again.
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
