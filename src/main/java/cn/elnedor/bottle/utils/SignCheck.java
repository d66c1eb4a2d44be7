/*
 * Compares the installed package's signing certificates with an expected SHA1 fingerprint.
 * getSignatures reads signingInfo on Android P and later and the older signatures field below
 * that, and returns null on any failure. check rejects a null expected value or an empty result.
 * It then requires each certificate's fingerprint to equal the trimmed expected string, ignoring
 * case.
 */
package cn.elnedor.bottle.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * 签名校验: 计算已安装包签名证书的SHA1指纹(大写十六进制, ":"分隔), 与给定的指纹比较
 */
public class SignCheck {

    private Context context;
    private String realCer;

    public SignCheck(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    /**
     * 每个签名证书的指纹都与给定指纹相同才通过; 取不到签名也不通过
     */
    public boolean check() {
        Signature[] signatures = getSignatures();
        if (realCer == null || signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            // trim and equalsIgnoreCase let an expected value with spaces around it or lowercase
            // digits match. A hashing failure yields "", which fails against any non-empty
            // expected value.
            if (!realCer.trim().equalsIgnoreCase(getSha1(signature.toByteArray()))) {
                return false;
            }
        }
        return true;
    }

    private Signature[] getSignatures() {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo == null) {
                    return null;
                }
                // Returns the current signers of the APK contents.
                return info.signingInfo.getApkContentsSigners();
            }
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String getSha1(byte[] cert) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Puts a colon before every byte except the first, as in AB:01:FF.
                if (i > 0) {
                    builder.append(':');
                }
                builder.append(String.format("%02X", digest[i] & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
