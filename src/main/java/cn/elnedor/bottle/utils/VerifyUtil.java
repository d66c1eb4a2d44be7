package cn.elnedor.bottle.utils;

import android.text.TextUtils;

public class VerifyUtil {
    private VerifyUtil() {

    }

    /**
     * 手机号验证
     */
    public static boolean isPhoneNum(String phone, boolean showToast) {
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                ToastUtil.show("请填写手机号");
            }
            return false;
        } else {
            // This only checks for a leading "1" and at least 11 characters after trimming. Longer
            // strings and non-digit characters still pass.
            if (phone.startsWith("1") && phone.trim().length() >= 11) {
                return true;
            } else {
                if (showToast) {
                    ToastUtil.show("请填写正确的手机号");
                }
                return false;
            }
        }

    }
}
