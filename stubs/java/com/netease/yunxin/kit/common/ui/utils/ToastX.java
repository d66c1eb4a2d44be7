// Stand-in for the yunxin common-ui toast helper.
package com.netease.yunxin.kit.common.ui.utils;

import android.widget.Toast;

import com.netease.yunxin.kit.corekit.im.IMKitClient;

public class ToastX {
    public static void showShortToast(String text) {
        Toast.makeText(IMKitClient.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(IMKitClient.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
}
