/*
 * Checks for a mainland-style mobile number and, on request, toasts the reason for a failure.
 */
package cn.elnedor.bottle.utils;

import android.text.TextUtils;

public class VerifyUtil {
    private VerifyUtil() {

    }

    /**
     * 手机号验证
     */
    public static boolean isPhoneNum(String phone, boolean showToast) {
        // Null and empty both land here; whitespace-only input passes this check and then fails
        // the pattern after trimming.
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                ToastUtil.show("请填写手机号");
            }
            return false;
        } else {
            // After trimming, the number must be exactly 11 digits starting with "1".
            if (phone.trim().matches("1\\d{10}")) {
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
