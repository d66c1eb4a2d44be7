// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk).
package com.netease.nimlib.sdk.mixpush;

/**
 * Vendor push IDs and keys as plain public strings.
 */
public class MixPushConfig {
    public String hwAppId;
    public String hwCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String honorCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
    public String vivoCertificateName;
}
