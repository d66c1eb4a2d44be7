/*
 * Builds a Uri for a file, using FileProvider with the app's authority on Android 7.0 and later,
 * and a plain file Uri on older versions.
 */
package cn.elnedor.bottle.utils;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import cn.elnedor.bottle.BottleApplication;

import java.io.File;

public class AppUtils {

    /**
     * Must match the provider authority declared in the app manifest, or getUriForFile throws.
     */
    public static final String FILE_PROVIDER = "cn.elnedor.bottle.FileProvider";

    private AppUtils() {

    }

    /**
     * 7.0及以上通过FileProvider生成content uri, 以下直接用file uri
     */
    public static Uri fromFile(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(BottleApplication.getApp(), FILE_PROVIDER, file);
        }
        return Uri.fromFile(file);
    }
}
