/*
 * Holds only public string constants, grouped by feature under the Chinese section comments, with
 * no methods or state. Each value is the actual key string, and matching is exact and
 * case-sensitive. Several constant names differ from their values, so callers must go by the
 * value. For example, ENABLSOUND carries enableSound and PAGENUM carries pageNumber.
 */
package cn.elnedor.bottle;

/**
 * intent key
 */
public class Keys {

    // 瓶子
    public static final String BOTTLEID = "bottleId";
    public static final String LIST = "list";
    public static final String ANSWER = "answer";
    public static final String STATUS = "status";
    public static final String CUSTOMIZATION = "customization";
    /**
     * Unlike most keys here, WARM and PHOTO use all upper-case values, so a lower-case spelling
     * such as warm is a different key.
     */
    public static final String WARM = "WARM";
    public static final String CHECKDATE = "checkDate";
    public static final String MODULE = "module";
    public static final String PHOTO="PHOTO";
    public static final String LUCK_DATAS = "luckDatas";
    public static final String LUCK_HIT="luckHit";
    public static final String GIFT_SENDID = "giftSendId";
    public static final String GIFT_ID = "giftId";
    public static final String GIFT_COUNT = "giftCount";


    // 登录
    public static final String CODE = "code";
    public static final String TOKEN = "token";
    public static final String USER = "user";
    public static final String DATA = "data";
    public static final String CONTENTS="contents";

    // 通用
    public static final String ID = "id";
    public static final String CONTENT = "content";
    public static final String USERID = "userId";
    public static final String MSGCONTENT = "msgContent";
    public static final String TIME = "time";
    public static final String TOUID = "toUid";
    public static final String SONGGAMEID = "songGameId";
    public static final String ANSWERID = "answerId";
    public static final String SWITCH = "switch";
    public static final String DURATION = "duration";

    // 个人信息
    public static final String NICKNAME = "nickname";
    public static final String HEAD_URL = "headUrl";
    public static final String PICS = "pics";
    public static final String THEME_ID = "themeId";
    public static final String SIGNATURE = "signature";
    public static final String SIGN = "sign";
    public static final String ACCOUNT = "account";
    public static final String CITYID = "cityId";
    /**
     * ENABLSOUND and ENABLSHAKE drop a letter in their names, but their values spell enableSound
     * and enableShake in full.
     */
    public static final String ENABLSOUND = "enableSound";
    public static final String ENABLSHAKE = "enableShake";
    public static final String ENABLENOTIFY = "enableNotify";
    public static final String ASKME = "askme";
    public static final String ANCHOR = "anchor";
    public static final String SHOWDELETE = "showDelete";
    /**
     * The only constant with a lower camel-case name, and its value is identical to that name.
     */
    public static final String isSoundOff = "isSoundOff";
    /**
     * ANSWERUID (answerUid) and ANSWERID (answerId) differ by one letter but are distinct keys.
     */
    public static final String ANSWERUID = "answerUid";
    public static final String QUESTIONID = "questionId";
    public static final String ISONECLICK = "isOneClick";
    public static final String ISBACK = "isBack";
    public static final String USER_PHOTO_ID = "userPhotoId";
    public static final String VOICECALLSETTINGID = "voiceCallSettingId";
    public static final String SHOWTITLEBAR = "showTitleBar";

    // 肉搏
    public static final String USERPHOTOINVITEID = "userPhotoInviteId";
    public static final String REPLYTARGETUID = "replyTargetUid";
    public static final String TARGETUID = "targetUid";
    /**
     * Holds the same string as USERPHOTOINVITEID, so the two constants name the same key; changing
     * one alone would split them.
     */
    public static final String USER_PHOTO_INVITE_ID = "userPhotoInviteId";
    public static final String TIMESTAMP = "timestamp";
    public static final String PHONENO = "phoneNo";
    public static final String IMAGECODE = "imageCode";

    public static final String SEX="sex";

    // 参数
    public static final String PASSWORD = "password";
    /**
     * The value is all lower-case appid, not appId.
     */
    public static final String APPID = "appid";
    /**
     * TYPE is the bare type key; FROM_TYPE and PAYTYPE are separate keys with their own values.
     */
    public static final String TYPE = "type";
    public static final String DEVICEID = "deviceId";
    public static final String OAID = "oaid";
    public static final String TITLE = "title";
    public static final String RECOMMEND = "recommend";
    public static final String NEWEST = "newest";
    public static final String URL = "url";
    public static final String VERSIONNO = "versionNo";

    // 消息
    public static final String TARGET_ID="targetId";
    public static final String VER="ver";
    public static final String FILEDATA="filedata";
    public static final String LEVEL="level";

    // 商城
    public static final String CART_NAME="cartName";
    public static final String CART_NO="cartNo";
    public static final String PRODUCTID="productId";
    public static final String PAYTYPE="payType";
    public static final String BILLID="billId";

    // 文章
    public static final String ARTICLECATEGORYID="articleCategoryId";
    public static final String ARTICLEID="articleId";

    // 用户照片
    public static final String THROW="throw";
    public static final String SUBTITLE="subtitle";
    /**
     * PUBLICPHOTO and PRIVATEPHOTO use entirely lower-case values, unlike the camel-case PHOTOID
     * below.
     */
    public static final String PUBLICPHOTO="publicphoto";
    public static final String PRIVATEPHOTO="privatephoto";
    public static final String WORD_COMMAND="wordCommand";
    public static final String FROM_TYPE="fromType";
    public static final String PHOTOID="photoId";

    /**
     * The name is shortened, but the value is the full word pageNumber.
     */
    public static final String PAGENUM="pageNumber";

}
