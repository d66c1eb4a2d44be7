/*
 * Returns the app's external files directory, or the internal cache directory when the external
 * one is null, and creates the directory when it doesn't exist.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;

import java.io.File;

public class SDCardUtils {

    private SDCardUtils() {

    }

    /**
     * 应用的写入目录(图片、录音等), 优先外部私有目录, 不可用时用缓存目录; 不带结尾的"/"
     */
    public static String getWriteDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
