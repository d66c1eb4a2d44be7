/*
 * Gathers the integer result codes the app matches responses against as public constants; the
 * class holds no state and no logic, so adding a code only means adding a field with a value no
 * other field already uses.
 */
package cn.elnedor.bottle.http;

public class HttpStatus {
    public static final int SUCCESS = 0;
    /**
     * The only negative value here; every other non-success code is positive.
     */
    public static final int TOKEN_EXPIRED = -200;
    public static final int REALNAME_AUTH=5001;
    public static final int USE_SDK_UPLOAD=7001;
    public static final int GOLD_NOMORE=2003;
    public static final int TAKE_NOTHING = 2002;//暂时不能捡
    public static final int TAKE_BY_THROW = 2001;//已捡过相同的瓶子捞不到了
    public static final int PERFECT_DATA = 1001;//提示完善资料
    public static final int NEED_IMAGECODE = 1004;//需要图形验证码
    public static final int IMAGECODE_ERROR = 1005;//图形验证码错误
    public static final int BINDINF_MOBILE = 1003;//绑定手机
    //瓶子问题回答错误
    public static final int ANSWER_ERROR=3003;
    public static final int ONE_CLICK_RE_LOGIN = 1008;
    public static final int MAKE_FRIEND_ERROR=6001;

    public static final int TAKE_NO_TIME=2004;//无法捡到瓶子
    public static final int LOVE_NOMORE=2006;
    public static final int CITY_IS_NULL=2007;//获取不到定位的城市
    /**
     * 需要开启连麦权限
     */
    public static final int NEED_CART_AUTH = 9100;
    /**
     * 需要人脸识别
     */
    public static final int NEED_CART_AUTH_FACE = 9200;
}
