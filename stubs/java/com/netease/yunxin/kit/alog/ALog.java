// Stand-in for the yunxin alog logger: writes to android.util.Log.
package com.netease.yunxin.kit.alog;

import android.util.Log;

public class ALog {
    public static void d(String msg) {
        Log.d("ALog", msg);
    }
}
