/*
 * Static logging with one default tag. d writes only while sDebug is set, which starts true and
 * becomes BuildConfig.DEBUG once init runs. e always writes.
 */
package cn.elnedor.bottle.utils;

import android.util.Log;

import cn.elnedor.bottle.BuildConfig;

/**
 * 日志工具, debug日志只在debug包输出, error日志总是输出
 */
public class LogUtil {

    private static final String TAG = "bottle";
    private static boolean sDebug = true;

    private LogUtil() {

    }

    public static void init() {
        sDebug = BuildConfig.DEBUG;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
