/*
 * Static constants only: build flags, the MMUID number, channel names and the key names used for
 * stored values.
 */
package cn.elnedor.bottle;

import cn.elnedor.bottle.preferences.AESUtils;

/**
 * 配置相关
 */
public class Config {

    public static final boolean DEBUG = false;// 是否测试
    public static final boolean OPENCALL = false;// 是否开启打电话
    public static final long MMUID = 10000L;

    public static final String CHANNEL_ELNEDOR = "elnedor";
    public static final String CHANNEL_QQ = "qq";
    public static final String CHANNEL_360 = "360";
    public static final String CHANNEL_HUAWEI = "huawei";
    public static final String CHANNEL_OPPO = "oppo";
    public static final String CHANNEL_VIVO = "vivo";

    /**
     * Computed when the class loads by passing the default-charset bytes of the word through
     * AESUtils.toHex, so this key is not the plain word, unlike IMTOKEN and AGREE.
     */
    public static final String SPUSER = AESUtils.toHex("user".getBytes());// 存储user
    public static final String SPTOKEN = AESUtils.toHex("token".getBytes());// 存储token
    public static final String IMTOKEN = "imtoken";
    public static final String AGREE = "agree";
}
