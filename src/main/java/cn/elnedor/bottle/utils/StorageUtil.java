/*
 * Returns the shared public Downloads directory path with a trailing slash. The Context parameter
 * isn't read.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    private StorageUtil() {

    }

    /**
     * 安装包下载目录, 带结尾的"/". DownloadService用DownloadManager下载到公共Download目录, 所以这里返回同一目录
     */
    public static String getWritePath(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return dir.getAbsolutePath() + "/";
    }
}
