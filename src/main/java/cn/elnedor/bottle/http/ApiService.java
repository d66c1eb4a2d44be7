/*
 * Describes the app's server calls as a Retrofit interface. String constants build relative path
 * prefixes, and each annotated method binds one path to a request shape and a response type. Most
 * methods send one map as URL-encoded form fields and return an RxJava Observable of HttpResponse
 * wrapping the converted data. Upload methods send multipart bodies instead: the text parts appid,
 * sign, timestamp, token and ver come first, then method-specific fields, then file parts. No
 * request is sent until the Observable is subscribed. A few constants hold full page addresses
 * built on HOST_URL rather than path prefixes.
 */
package cn.elnedor.bottle.http;

import cn.elnedor.bottle.model.bean.AccountNo;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.Answer;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.bean.ArticleComment;
import cn.elnedor.bottle.model.bean.Award;
import cn.elnedor.bottle.model.bean.AwardRecord;
import cn.elnedor.bottle.model.bean.Bottle;
import cn.elnedor.bottle.model.bean.CallParam;
import cn.elnedor.bottle.model.bean.CallStatus;
import cn.elnedor.bottle.model.bean.CallType;
import cn.elnedor.bottle.model.bean.ChatMessageStatus;
import cn.elnedor.bottle.model.bean.ChatStatus;
import cn.elnedor.bottle.model.bean.ChatTask;
import cn.elnedor.bottle.model.bean.FindData;
import cn.elnedor.bottle.model.bean.Friend;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameDetails;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;
import cn.elnedor.bottle.model.bean.GotPwdGift;
import cn.elnedor.bottle.model.bean.GotPwdGiftDetails;
import cn.elnedor.bottle.model.bean.GotPwdGiftUser;
import cn.elnedor.bottle.model.bean.IdCardInfo;
import cn.elnedor.bottle.model.bean.ImToken;
import cn.elnedor.bottle.model.bean.LoveData;
import cn.elnedor.bottle.model.bean.Note;
import cn.elnedor.bottle.model.bean.PayInfo;
import cn.elnedor.bottle.model.bean.PayType;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.PhotoInviteDetail;
import cn.elnedor.bottle.model.bean.Product;
import cn.elnedor.bottle.model.bean.PwdGift;
import cn.elnedor.bottle.model.bean.Question;
import cn.elnedor.bottle.model.bean.QuestionInit;
import cn.elnedor.bottle.model.bean.Record;
import cn.elnedor.bottle.model.bean.Redpacket;
import cn.elnedor.bottle.model.bean.SecretMsg;
import cn.elnedor.bottle.model.bean.SecretMsgCount;
import cn.elnedor.bottle.model.bean.SecretMsgTip;
import cn.elnedor.bottle.model.bean.ShareContent;
import cn.elnedor.bottle.model.bean.ShareData;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.model.response.PhotoResponse;
import cn.elnedor.bottle.model.response.UserResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit generates the implementation of this interface, and each method turns into one HTTP
 * call. Several methods share a server path and differ only in the type the reply is converted to:
 * getInfo and getMyInfo both call USER "info", vip and getProducts both call VIP "list", and jubao
 * and report both call JUBAO "add". The two addArticle overloads differ by the extra duration part
 * and by path. executePost, executeGet and uploadFile take their path at call time with
 * encoded=true, so slashes in it are kept rather than escaped. uploadFile's part name embeds
 * quotes so the header reads name="image"; filename="image.jpg".
 */
public interface ApiService {

    public static final String API = "/api/";
    /**
     * Prefix for the session and account calls: loginByNum, wxLogin, lougout, accountLougout and
     * phoneBinding. For example, AUTHS + "phoneLogin" resolves to "/api/user_auths/phoneLogin".
     */
    public static final String AUTHS = API + "user_auths/";
    /**
     * Prefix used only by sendCode, which posts to "/api/sms/sendCode" and returns a plain String
     * payload.
     */
    public static final String SMS = API + "sms/";
    /**
     * Prefix for profile calls, including saveBaseInfo, updateInfo, updatePhoneNo, getPhoneNo, the
     * unread secret-message count and the multipart uploadHeadImg. getInfo and getMyInfo both post
     * to USER + "info" and differ only in converting the reply to Friend or to UserResponse.
     */
    public static final String USER = API + "user/";
    /**
     * Prefix for the identity checks idCard, getIdCardInfo, createFaceId and verifyFace. The last
     * three all convert their replies into IdCardInfo, while idCard returns only a String payload.
     */
    public static final String USER_IDENTITY_AUTH = API + "user_identity_auth/";
    /**
     * Prefix for the follow, block and contact-list calls: attention, unAttention, addBacklist,
     * removeBacklist, userList and setMessageSound.
     */
    public static final String USER_RELATION = API + "user_relation/";
    /**
     * Prefix for the friend-request calls addFriend, checkApply and getApplyDetail. Only
     * getApplyDetail converts its reply into a User; the other two return a String payload.
     */
    public static final String USER_FRIEND_APPLY = API + "user_friend_apply/";
    /**
     * Prefix for the two wheel-message calls, sendLuckPanMsg and sendLuckPanResultMsg. Both return
     * only a String payload.
     */
    public static final String LUCK_PAN = API + "luck_pan/";
    /**
     * Prefix used only by uploadPic. That call sends a list of file parts and gets back a single
     * Photo.
     */
    public static final String UPLOAD = API + "upload/";
    /**
     * Prefix for invite-photo calls, among them uploadPhoto, unlockPhoto, getFlashImg,
     * getInviteDetail, getPhotoGiftList and getMySelfPhotos. USER_PHOTO_RULE spells out this same
     * "user_photo_invite" segment literally instead of reusing this constant, so a change to the
     * segment has to be made in both places.
     */
    public static final String USER_PHOTO_INVITE = API + "user_photo_invite/";
    /**
     * Prefix for chat calls: isAllowChat, refreshImToken, getChatSuccessData, and the text, dice
     * and picture message senders. sendTextMsg and sendDiceMsg convert to ChatMessageStatus, while
     * sendPicMsg is multipart and returns a String.
     */
    public static final String USER_CHAT = API + "user_chat/";
    /**
     * Prefix used only by products, which converts the "list" reply into a plain List of Product.
     */
    public static final String PRODUCTS = API + "currency_product/";
    /**
     * Prefix for payTypeList, buyBean and buyVip. Both purchase calls convert their reply into
     * PayInfo.
     */
    public static final String ORDER = API + "orders/";
    /**
     * Prefix used only by redpacks, whose reply is wrapped in ListResponse of Redpacket.
     */
    public static final String REDPACK = API + "redpack/";
    /**
     * Prefix shared by vip and getProducts. Both post to VIP + "list" and differ only in the
     * target type: UserResponse for vip, and a List of Product for getProducts.
     */
    public static final String VIP = API + "vip_product/";
    /**
     * Prefix for putBottle, takeBottle, replyBottle, giveUp and check. check is the only method in
     * the interface whose payload is converted to an Integer.
     */
    public static final String BOTTLE = API + "bottle/";
    /**
     * Prefix for the question and answer calls, from getQuestionAddVdata through removeQuestion,
     * plus the multipart answerUpload.
     */
    public static final String QUESTION = API + "question/";
    /**
     * Prefix for getShareData and getShareContent. ShareContent is also the reply type of
     * getMusicShareContent under SONG_GAME.
     */
    public static final String SHARE = API + "share/";
    /**
     * Prefix for the gift calls sendPwdGift, getPwdGiftList, getPwdGiftGotUserList,
     * gotPwdGiftDetails and the multipart gettingPwdGift. The server segment is "gift/", not the
     * constant's name.
     */
    public static final String PWD_GIFT = API + "gift/";
    /**
     * Prefix used only by getFindData, which converts its reply into FindData.
     */
    public static final String VDATA = API + "vdata/";
    /**
     * Prefix for listing, sending and removing secret messages, and for getSendVdata. The unread
     * count is fetched through USER, not through this prefix.
     */
    public static final String SECRET_MSG = API + "secret_msg/";
    /**
     * Prefix for the game calls, including gameDetail, startGame, submitAnswer, getTips, joinIn,
     * the rank lists and userAwardShowList. joinIn converts its reply into Wallet, the same type
     * getWallet returns.
     */
    public static final String SONG_GAME = API + "song_game/";
    /**
     * Prefix used only by loveInfo, whose reply is converted into LoveData.
     */
    public static final String USER_LOVE = API + "user_love/";
    /**
     * Prefix for getWallet, bills, removeBill and exchangeRedpack. exchangeRedpack returns a
     * Wallet, so the reply to an exchange carries the same type as a plain wallet query.
     */
    public static final String WALLET = API + "user_wallet/";
    /**
     * Prefix used only by getVIPNote, which returns a plain List of Note rather than a
     * ListResponse.
     */
    public static final String VIP_PRIVILEGE_NOTE = API + "vip_privilege_note/";
    /**
     * Prefix used only by checkVersion, which converts its reply into Version.
     */
    public static final String APP_VERSION = API + "app_version/";
    /**
     * Prefix for the posts: getArticles, getArticleDetails, getAddVdata, pay, removeArticle,
     * updateFunNickname, getArticleUserInfo, uploadFunHeadImg, and both addArticle overloads.
     * Those two overloads go to "uploadPhotos" and "uploadVoice" respectively.
     */
    public static final String ARTICLE = API + "article/";
    /**
     * Prefix for getCategoryList and getCategorys. They use different suffixes but both convert
     * their replies into ListResponse of ArticleCategory.
     */
    public static final String ARTICLE_CATEGORY = API + "article_category/";
    /**
     * Prefix for listing, adding and removing comments: getArticleComments, addArticleComment and
     * removeArticleComment.
     */
    public static final String ARTICLE_COMMENT = API + "article_comment/";
    /**
     * Prefix for getArticlePraises and addArticlePraise. The praise list is converted into
     * ArticleComment items, the same type as the comment list.
     */
    public static final String ARTICLE_PRAISE = API + "article_praise/";
    /**
     * Scheme and host with no trailing slash, so every suffix appended to it starts with "/". No
     * annotation in this interface uses it. Absolute addresses built from it are fixed strings and
     * do not follow the Retrofit base URL.
     */
    public static final String HOST_URL = "https://app-server.example";
    /**
     * Ends with the token query key and no value, so the caller must append the token string. For
     * example, USER_PHOTO_RULE + t yields a "play_info" URL whose token parameter equals t.
     * Nothing here URL-encodes the appended value.
     */
    public static final String USER_PHOTO_RULE = HOST_URL + "/api/user_photo_invite/play_info?token=";
    /**
     * Absolute page address under HOST_URL's "/web/html/" directory. It has no query parameters,
     * so it is usable as is.
     */
    public static final String EXCHANGEW_RULE = HOST_URL + "/web/html/exchange_note.html";
    /**
     * Another parameterless page in the same "/web/html/" directory as EXCHANGEW_RULE, built from
     * HOST_URL in the same way.
     */
    public static final String GONGLIE = HOST_URL + "/web/html/strategy.html";
    /**
     * Relative prefix, like those above HOST_URL. Both jubao and report post to JUBAO + "add";
     * jubao converts the reply into UserResponse and report into a String.
     */
    public static final String JUBAO = API + "jubao/";
    /**
     * Prefix for the profile-photo calls getImgs, removeImgs, uploadImgs and getMyPhotos. This
     * path is separate from USER_PHOTO_INVITE, which serves the invite photos.
     */
    public static final String PHOTO = API + "user_photo/";
    /**
     * Prefix for the call-setting calls getSettingInfo, saveSetting, setStatus, getSettingList and
     * getPrice.
     */
    public static final String VOICE_CAL = API + "voice_call/";
    /**
     * Absolute address on a different host. It is not built from HOST_URL, so changing HOST_URL
     * leaves it unchanged.
     */
    public static final String BA_URL = "https://beian.miit.gov.cn";
    //协议与声明
    public static final String AGREEMENT1 = HOST_URL + "/agreement/detail?type=register";
    /**
     * AGREEMENT1 through AGREEMENT3 share one path on HOST_URL and differ only in the type query
     * value: register, privacy here, and statement.
     */
    public static final String AGREEMENT2 = HOST_URL + "/agreement/detail?type=privacy";
    /**
     * Same path as the two above, with the type query value set to statement.
     */
    public static final String AGREEMENT3 = HOST_URL + "/agreement/detail?type=statement";


//****************************************************************** 用户相关


    /**
     * 修改用户信息
     */

    @FormUrlEncoded
    @POST(USER + "saveBaseInfo")
    Observable<HttpResponse<UserResponse>> saveBaseInfo(@FieldMap Map<String, String> data);

    /**
     * 退出登陆
     */
    @FormUrlEncoded
    @POST(AUTHS + "logout")
    Observable<HttpResponse<String>> lougout(@FieldMap Map<String, String> data);

    /**
     * 注销账号
     */
    @FormUrlEncoded
    @POST(AUTHS + "unregister")
    Observable<HttpResponse<String>> accountLougout(@FieldMap Map<String, String> data);


    /**
     * 获取未读密信数量
     */
    @FormUrlEncoded
    @POST(USER+"getUnReadMsgCount")
    Observable<HttpResponse<SecretMsgCount>> getUnreadSecretMsgCount(@FieldMap Map<String, String> data);


    /**
     * 验证码登录
     */
    @FormUrlEncoded
    @POST(AUTHS + "phoneLogin")
    Observable<HttpResponse<UserResponse>> loginByNum(@FieldMap Map<String, String> data);

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST(AUTHS + "wxLogin")
    Observable<HttpResponse<UserResponse>> wxLogin(@FieldMap Map<String, String> data);


    /**
     * 查询用户信息
     */
    @FormUrlEncoded
    @POST(USER + "info")
    Observable<HttpResponse<Friend>> getInfo(@FieldMap Map<String, String> data);


    /**
     * 查询个人信息
     */
    @FormUrlEncoded
    @POST(USER + "info")
    Observable<HttpResponse<UserResponse>> getMyInfo(@FieldMap Map<String, String> data);


    /**
     * 举报
     */
    @FormUrlEncoded
    @POST(JUBAO + "add")
    Observable<HttpResponse<UserResponse>> jubao(@FieldMap Map<String, String> data);


    /**
     * 完善信息更新用户资料
     */
    @FormUrlEncoded
    @POST(USER + "updateInfo")
    Observable<HttpResponse<UserResponse>> updateInfo(@FieldMap Map<String, String> data);


//****************************************************************** 用户相关


    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST(SMS + "sendCode")
    Observable<HttpResponse<String>> sendCode(@FieldMap Map<String, String> data);


    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST(AUTHS + "phoneBinding")
    Observable<HttpResponse<UserResponse>> phoneBinding(@FieldMap Map<String, String> data);


    /**
     * 身证证实名认证
     */
    @FormUrlEncoded
    @POST(USER_IDENTITY_AUTH + "idCard")
    Observable<HttpResponse<String>> idCard(@FieldMap Map<String, String> data);


    /**
     * 身证证实名认证查询
     */
    @FormUrlEncoded
    @POST(USER_IDENTITY_AUTH + "getIdCardInfo")
    Observable<HttpResponse<IdCardInfo>> getIdCardInfo(@FieldMap Map<String, String> data);

    /**
     * 创建face-id
     */
    @FormUrlEncoded
    @POST(USER_IDENTITY_AUTH + "createFaceId")
    Observable<HttpResponse<IdCardInfo>> createFaceId(@FieldMap Map<String, String> data);

    /**
     * 人脸识别认证
     */
    @FormUrlEncoded
    @POST(USER_IDENTITY_AUTH + "verifyFace")
    Observable<HttpResponse<IdCardInfo>> verifyFace(@FieldMap Map<String, String> data);

    /**
     * 更新用户手机号
     */
    @FormUrlEncoded
    @POST(USER + "updatePhoneNo")
    Observable<HttpResponse<String>> updatePhoneNo(@FieldMap Map<String, String> data);

    /**
     * 更换头像
     */
    @Multipart()
    @POST(USER + "uploadHeadImg")
    Observable<HttpResponse<String>> uploadHeadImg(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part MultipartBody.Part part
    );

    /**
     * 检测版本
     */
    @FormUrlEncoded
    @POST(APP_VERSION + "check")
    Observable<HttpResponse<Version>> checkVersion(@FieldMap Map<String, String> data);


//****************************************************************** 用户关系链相关


    /**
     * 关注用户
     */
    @FormUrlEncoded
    @POST(USER_RELATION + "attention")
    Observable<HttpResponse<String>> attention(@FieldMap Map<String, String> data);

    /**
     * Form POST of the caller's map to USER_RELATION "addBacklist". The reply payload is a plain
     * String, so callers act on the HttpResponse status rather than on returned data. Retrofit
     * rejects a map with a null key or value before sending.
     */
    @FormUrlEncoded
    @POST(USER_RELATION + "addBacklist")
    Observable<HttpResponse<String>> addBacklist(@FieldMap Map<String, String> data);

    /**
     * Reverses addBacklist through the sibling "removeBacklist" path under the same prefix. It
     * likewise sends its fields as a URL-encoded form and returns only a String payload.
     */
    @FormUrlEncoded
    @POST(USER_RELATION + "removeBacklist")
    Observable<HttpResponse<String>> removeBacklist(@FieldMap Map<String, String> data);

    /**
     * 取消关注
     */
    @FormUrlEncoded
    @POST(USER_RELATION + "unAttention")
    Observable<HttpResponse<String>> unAttention(@FieldMap Map<String, String> data);

    /**
     * 好友列表
     */
    @FormUrlEncoded
    @POST(USER_RELATION + "userList")
    Observable<HttpResponse<ListResponse<Friend>>> userList(@FieldMap Map<String, String> data);

    /**
     * 取消/开启消息免打扰
     */

    @FormUrlEncoded
    @POST(USER_RELATION + "setMessageSound")
    Observable<HttpResponse<String>> setMessageSound(@FieldMap Map<String, String> data);


    /**
     * 添加好友申请
     */
    @FormUrlEncoded
    @POST(USER_FRIEND_APPLY + "add")
    Observable<HttpResponse<String>> addFriend(@FieldMap Map<String, String> data);


    /**
     * 检查是否有申请
     */
    @FormUrlEncoded
    @POST(USER_FRIEND_APPLY + "check")
    Observable<HttpResponse<String>> checkApply(@FieldMap Map<String, String> data);


    /**
     * 获取申请详情
     */
    @FormUrlEncoded
    @POST(USER_FRIEND_APPLY + "getDetail")
    Observable<HttpResponse<User>> getApplyDetail(@FieldMap Map<String, String> data);


    /**
     * 获取通话设置信息
     */
    @FormUrlEncoded
    @POST(VOICE_CAL + "getSettingInfo")
    Observable<HttpResponse<CallStatus>> getSettingInfo(@FieldMap Map<String, String> data);

    /**
     * 保存通话信息
     */
    @FormUrlEncoded
    @POST(VOICE_CAL + "saveSetting")
    Observable<HttpResponse<String>> saveSetting(@FieldMap Map<String, String> data);

    /**
     * 查询用户电话
     */
    @FormUrlEncoded
    @POST(USER + "getPhoneNo")
    Observable<HttpResponse<AccountNo>> getPhoneNo(@FieldMap Map<String, String> data);


    /**
     * 开启关闭通话设置
     */
    @FormUrlEncoded
    @POST(VOICE_CAL + "setStatus")
    Observable<HttpResponse<String>> setStatus(@FieldMap Map<String, String> data);

    /**
     * 获取通话设置列表
     */
    @FormUrlEncoded
    @POST(VOICE_CAL + "getSettingList")
    Observable<HttpResponse<ListResponse<CallType>>> getSettingList(@FieldMap Map<String, String> data);


    /**
     * 获取通话费用
     */
    @FormUrlEncoded
    @POST(VOICE_CAL + "getPrice")
    Observable<HttpResponse<CallParam>> getPrice(@FieldMap Map<String, String> data);


    //****************************************************************** 幸运转盘相关

    /**
     * 发送自定义消息
     */
    @FormUrlEncoded
    @POST(LUCK_PAN + "sendMsg")
    Observable<HttpResponse<String>> sendLuckPanMsg(@FieldMap Map<String, String> data);


    /**
     * 发送转盘结果
     */
    @FormUrlEncoded
    @POST(LUCK_PAN + "sendResult")
    Observable<HttpResponse<String>> sendLuckPanResultMsg(@FieldMap Map<String, String> data);

    //****************************************************************** 文件上传相关

    @Multipart()
    @POST(UPLOAD + "uploadPic")
    Observable<HttpResponse<Photo>> uploadPic(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part List<MultipartBody.Part> parts

    );


    //****************************************************************** 破冰邀约相关


    /**
     * 发邀约消息
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "sendInviteMsg")
    Observable<HttpResponse<String>> sendInviteMsg(@FieldMap Map<String, String> data);

    /**
     * 上传邀约照片
     */
    @Multipart
    @POST(USER_PHOTO_INVITE + "uploadPhoto")
    Observable<HttpResponse<Photo>> uploadPhoto(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("fromType") RequestBody fromType,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * 删除邀约照片
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "removePhoto")
    Observable<HttpResponse<String>> removePhoto(@FieldMap Map<String, String> data);

    /**
     * 发送txt消息
     */
    @FormUrlEncoded
    @POST(USER_CHAT + "sendTextMsg")
    Observable<HttpResponse<ChatMessageStatus>> sendTextMsg(@FieldMap Map<String, String> data);


    /**
     * 查询充值项目
     */
    @FormUrlEncoded
    @POST(PRODUCTS + "list")
    Observable<HttpResponse<List<Product>>> products(@FieldMap Map<String, String> data);


    /**
     * 获取支付方式
     */
    @FormUrlEncoded
    @POST(ORDER + "payTypeList")
    Observable<HttpResponse<List<PayType>>> payTypeList(@FieldMap Map<String, String> data);


    /**
     * 购买金豆包
     */
    @FormUrlEncoded
    @POST(ORDER + "buyBean")
    Observable<HttpResponse<PayInfo>> buyBean(@FieldMap Map<String, String> data);

    /**
     * 购买vip
     */
    @FormUrlEncoded
    @POST(ORDER + "buyVip")
    Observable<HttpResponse<PayInfo>> buyVip(@FieldMap Map<String, String> data);

    /**
     * 红包列表
     */
    @FormUrlEncoded
    @POST(REDPACK + "list")
    Observable<HttpResponse<ListResponse<Redpacket>>> redpacks(@FieldMap Map<String, String> data);

    /**
     * vip充值列表
     */
    @FormUrlEncoded
    @POST(VIP + "list")
    Observable<HttpResponse<UserResponse>> vip(@FieldMap Map<String, String> data);

    /**
     * vip商品列表
     */
    @FormUrlEncoded
    @POST(VIP + "list")
    Observable<HttpResponse<List<Product>>> getProducts(@FieldMap Map<String, String> data);

//****************************************************************** 聊天IM相关

    /**
     * 对话前配置信息
     */

    @FormUrlEncoded
    @POST(USER_CHAT + "isAllow")
    Observable<HttpResponse<ChatStatus>> isAllowChat(@FieldMap Map<String, String> data);

    /**
     * 刷新Im-token
     */

    @FormUrlEncoded
    @POST(USER_CHAT + "refreshImToken")
    Observable<HttpResponse<ImToken>> refreshImToken(@FieldMap Map<String, String> data);

    /**
     * 发送图片消息
     */
    @Multipart()
    @POST(USER_CHAT + "sendPicMsg")
    Observable<HttpResponse<String>> sendPicMsg(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("toUid") RequestBody toUid,
            @Part MultipartBody.Part part
    );

    /**
     * 解锁图片消息
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "unlockPhoto")
    Observable<HttpResponse<Photo>> unlockPhoto(@FieldMap Map<String, String> data);

    /**
     * 接口邀请破冰结果发送
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "sendPhotoMsg")
    Observable<HttpResponse<String>> sendPhotoMsg(@FieldMap Map<String, String> data);

    /**
     * 邀请破冰聊天图片
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "listUserPhotosByInvite")
    Observable<HttpResponse<List<Photo>>> listUserPhotosByInvite(@FieldMap Map<String, String> data);

    /**
     * 获取闪图
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "getFlashImg")
    Observable<HttpResponse<PhotoInviteDetail>> getFlashImg(@FieldMap Map<String, String> data);

    /**
     * 获取邀约图片结果
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "detail")
    Observable<HttpResponse<PhotoInviteDetail>> getInviteDetail(@FieldMap Map<String, String> data);


    /**
     * 获取聊天成功数据
     */

    @FormUrlEncoded
    @POST(USER_CHAT + "getChatSuccessData")
    Observable<HttpResponse<ChatTask>> getChatSuccessData(@FieldMap Map<String, String> data);


    /**
     * 发送骰子
     */

    @FormUrlEncoded
    @POST(USER_CHAT + "sendDiceMsg")
    Observable<HttpResponse<ChatMessageStatus>> sendDiceMsg(@FieldMap Map<String, String> data);


//****************************************************************** 传声瓶相关


    /**
     * 放回传声瓶
     */

    @FormUrlEncoded
    @POST(BOTTLE + "put")
    Observable<HttpResponse<String>> putBottle(@FieldMap Map<String, String> data);

    /**
     * 捡起传声瓶
     */

    @FormUrlEncoded
    @POST(BOTTLE + "take")
    Observable<HttpResponse<Bottle>> takeBottle(@FieldMap Map<String, String> data);

    /**
     * 回复传声瓶
     */

    @FormUrlEncoded
    @POST(BOTTLE + "reply")
    Observable<HttpResponse<String>> replyBottle(@FieldMap Map<String, String> data);

    /**
     * 举报
     */

    @FormUrlEncoded
    @POST(JUBAO + "add")
    Observable<HttpResponse<String>> report(@FieldMap Map<String, String> data);

    /**
     * 放弃传声瓶
     */

    @FormUrlEncoded
    @POST(BOTTLE + "giveUp")
    Observable<HttpResponse<String>> giveUp(@FieldMap Map<String, String> data);

    /**
     * 检查是否可以扔瓶/捡瓶
     */
    @FormUrlEncoded
    @POST(BOTTLE + "check")
    Observable<HttpResponse<Integer>> check(@FieldMap Map<String, String> data);


//****************************************************************** 超压真心话相关


    /**
     * 发起问题请求数据
     */

    @FormUrlEncoded
    @POST(QUESTION + "getQuestionAddVdata")
    Observable<HttpResponse<QuestionInit>> getQuestionAddVdata(@FieldMap Map<String, String> data);

    /**
     * 发起问题
     */

    @FormUrlEncoded
    @POST(QUESTION + "add")
    Observable<HttpResponse<String>> addQuestion(@FieldMap Map<String, String> data);

    /**
     * 问题详情
     */

    @FormUrlEncoded
    @POST(QUESTION + "detail")
    Observable<HttpResponse<Answer>> getQuestionDetails(@FieldMap Map<String, String> data);


    /**
     * 播放回答录音
     */

    @FormUrlEncoded
    @POST(QUESTION + "answerPlay")
    Observable<HttpResponse<Answer>> answerPlay(@FieldMap Map<String, String> data);

    /**
     * 可公开偷听问题列表
     */

    @FormUrlEncoded
    @POST(QUESTION + "listOpenQuestions")
    Observable<HttpResponse<ListResponse<Answer>>> listOpenQuestions(@FieldMap Map<String, String> data);

    /**
     * 我发起的问题
     */

    @FormUrlEncoded
    @POST(QUESTION + "myQuestions")
    Observable<HttpResponse<ListResponse<Question>>> getMyQuestions(@FieldMap Map<String, String> data);

    /**
     * 我回复的问题
     */
    @FormUrlEncoded
    @POST(QUESTION + "myAnswerQuestions")
    Observable<HttpResponse<ListResponse<Question>>> myAnswerQuestions(@FieldMap Map<String, String> data);

    /**
     * 推荐问题列表
     */
    @FormUrlEncoded
    @POST(QUESTION + "listRecommendQuestions")
    Observable<HttpResponse<ListResponse<Answer>>> listRecommendQuestions(@FieldMap Map<String, String> data);

    /**
     * 拒绝回答
     */
    @FormUrlEncoded
    @POST(QUESTION + "rejectAnswer")
    Observable<HttpResponse<String>> rejectAnswer(@FieldMap Map<String, String> data);

    /**
     * 点赞回答
     */

    @FormUrlEncoded
    @POST(QUESTION + "praiseAnswer")
    Observable<HttpResponse<String>> praiseAnswer(@FieldMap Map<String, String> data);

    /**
     * 设置问题为私密
     */

    @FormUrlEncoded
    @POST(QUESTION + "setPrivacy")
    Observable<HttpResponse<String>> setPrivacyQuestion(@FieldMap Map<String, String> data);


    /**
     * 设置问题为删除
     */

    @FormUrlEncoded
    @POST(QUESTION + "remove")
    Observable<HttpResponse<String>> removeQuestion(@FieldMap Map<String, String> data);


    @Multipart()
    @POST(QUESTION + "answerUpload")
    Observable<HttpResponse<String>> answerUpload(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("duration") RequestBody duration,
            @Part("questionId") RequestBody questionId,
            @Part MultipartBody.Part part

    );


//****************************************************************** 分享相关


    /**
     * 获取分享文案
     */
    @FormUrlEncoded
    @POST(SHARE + "getShareData")
    Observable<HttpResponse<ShareData>> getShareData(@FieldMap Map<String, String> data);

    /**
     * 请求分享图
     */

    @FormUrlEncoded
    @POST(SHARE + "getShareContent")
    Observable<HttpResponse<ShareContent>> getShareContent(@FieldMap Map<String, String> data);

//****************************************************************** 密码红包相关

    /**
     * 发送密码红包
     */

    @FormUrlEncoded
    @POST(PWD_GIFT + "send")
    Observable<HttpResponse<String>> sendPwdGift(@FieldMap Map<String, String> data);

    /**
     * 密码红包列表
     */

    @FormUrlEncoded
    @POST(PWD_GIFT + "list")
    Observable<HttpResponse<List<PwdGift>>> getPwdGiftList(@FieldMap Map<String, String> data);

    /**
     * Posts to USER_PHOTO_INVITE "giftList", not to PWD_GIFT, yet converts each item into PwdGift,
     * the same element type getPwdGiftList uses. The reply is a bare List, not the ListResponse
     * wrapper.
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "giftList")
    Observable<HttpResponse<List<PwdGift>>> getPhotoGiftList(@FieldMap Map<String, String> data);

    /**
     * 已领取密码红包列表
     */
    @FormUrlEncoded
    @POST(PWD_GIFT + "takeUserList")
    Observable<HttpResponse<ListResponse<GotPwdGiftUser>>> getPwdGiftGotUserList(@FieldMap Map<String, String> data);

    /**
     * Fetches detail for a taken gift from PWD_GIFT "takeDetail" and converts it into
     * GotPwdGiftDetails. gettingPwdGift returns GotPwdGift and getPwdGiftGotUserList returns
     * GotPwdGiftUser items, so these are three distinct reply types.
     */
    @FormUrlEncoded
    @POST(PWD_GIFT + "takeDetail")
    Observable<HttpResponse<GotPwdGiftDetails>> gotPwdGiftDetails(@FieldMap Map<String, String> data);

    /**
     * 领取密码红包
     */
    @Multipart()
    @POST(PWD_GIFT + "take")
    Observable<HttpResponse<GotPwdGift>> gettingPwdGift(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("duration") RequestBody duration,
            @Part("giftSendId") RequestBody giftSendId,
            @Part MultipartBody.Part part

    );

//****************************************************************** 猜歌相关

    /**
     * 发现页数据
     */

    @FormUrlEncoded
    @POST(VDATA + "getFindData")
    Observable<HttpResponse<FindData>> getFindData(@FieldMap Map<String, String> data);

    /**
     * 获取密信对方最近会话对象
     */

    @FormUrlEncoded
    @POST(SECRET_MSG + "getUserlist")
    Observable<HttpResponse<ListResponse<User>>> getSecretMsgUsers(@FieldMap Map<String, String> data);

    /**
     * 获取密信列表
     */

    @FormUrlEncoded
    @POST(SECRET_MSG + "list")
    Observable<HttpResponse<ListResponse<SecretMsg>>> getSecretMsgs(@FieldMap Map<String, String> data);


    /**
     * 获取发送数据
     */

    @FormUrlEncoded
    @POST(SECRET_MSG + "getSendVdata")
    Observable<HttpResponse<SecretMsgTip>> getSendVdata(@FieldMap Map<String, String> data);

    /**
     * 发送密信
     */

    @FormUrlEncoded
    @POST(SECRET_MSG + "send")
    Observable<HttpResponse<String>> sendSecretMsg(@FieldMap Map<String, String> data);

    /**
     * 删除密信
     */

    @FormUrlEncoded
    @POST(SECRET_MSG + "remove")
    Observable<HttpResponse<String>> removeSecretMsg(@FieldMap Map<String, String> data);

    /**
     * 获取活动详情
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "detail")
    Observable<HttpResponse<GameDetails>> gameDetail(@FieldMap Map<String, String> data);

    /**
     * 开始回答
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "start")
    Observable<HttpResponse<GameLevel>> startGame(@FieldMap Map<String, String> data);

    /**
     * 提交答案
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "submitAnswer")
    Observable<HttpResponse<GameAnswer>> submitAnswer(@FieldMap Map<String, String> data);

    /**
     * Posts to SONG_GAME "getMusicShareContent" and converts the reply into ShareContent, the same
     * type returned by getShareContent. Code that handles one reply can therefore handle the
     * other.
     */
    @FormUrlEncoded
    @POST(SONG_GAME + "getMusicShareContent")
    Observable<HttpResponse<ShareContent>> getMusicShareContent(@FieldMap Map<String, String> data);

    /**
     * 获取tips
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "getTips")
    Observable<HttpResponse<GameTips>> getTips(@FieldMap Map<String, String> data);


    /**
     * 获取排行榜
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "rankList")
    Observable<HttpResponse<ListResponse<ActivityMatch>>> rankList(@FieldMap Map<String, String> data);

    /**
     * 参与活动
     */
    @FormUrlEncoded
    @POST(SONG_GAME + "joinIn")
    Observable<HttpResponse<Wallet>> joinIn(@FieldMap Map<String, String> data);

    /**
     * 获取赛事列表
     */

    @FormUrlEncoded
    @POST(SONG_GAME + "list")
    Observable<HttpResponse<ListResponse<ActivityMatch>>> getGames(@FieldMap Map<String, String> data);

//****************************************************************** 钱包相关

    /**
     * 恋爱数据
     */

    @FormUrlEncoded
    @POST(USER_LOVE + "info")
    Observable<HttpResponse<LoveData>> loveInfo(@FieldMap Map<String, String> data);

    /**
     * 查询钱包
     */

    @FormUrlEncoded
    @POST(WALLET + "get")
    Observable<HttpResponse<Wallet>> getWallet(@FieldMap Map<String, String> data);

    /**
     * 账号流水
     */

    @FormUrlEncoded
    @POST(WALLET + "bills")
    Observable<HttpResponse<ListResponse<Record>>> bills(@FieldMap Map<String, String> data);

    /**
     * 删除流水
     */

    @FormUrlEncoded
    @POST(WALLET + "removeBill")
    Observable<HttpResponse<String>> removeBill(@FieldMap Map<String, String> data);

    /**
     * 兑换红包
     */

    @FormUrlEncoded
    @POST(WALLET + "exchangeRedpack")
    Observable<HttpResponse<Wallet>> exchangeRedpack(@FieldMap Map<String, String> data);


//******************************************************************  vip相关

    /**
     * 获取VIP权益
     */

    @FormUrlEncoded
    @POST(VIP_PRIVILEGE_NOTE + "list")
    Observable<HttpResponse<List<Note>>> getVIPNote(@FieldMap Map<String, String> data);

    /**
     * 话题
     */

    @FormUrlEncoded
    @POST(ARTICLE_CATEGORY + "getCategoryList")
    Observable<HttpResponse<ListResponse<ArticleCategory>>> getCategoryList(@FieldMap Map<String, String> data);

    /**
     * 动态
     */

    @FormUrlEncoded
    @POST(ARTICLE + "list")
    Observable<HttpResponse<ListResponse<Article>>> getArticles(@FieldMap Map<String, String> data);

    /**
     * 话题列表
     */

    @FormUrlEncoded
    @POST(ARTICLE_CATEGORY + "list")
    Observable<HttpResponse<ListResponse<ArticleCategory>>> getCategorys(@FieldMap Map<String, String> data);

    /**
     * 详情
     */

    @FormUrlEncoded
    @POST(ARTICLE + "getDetail")
    Observable<HttpResponse<Article>> getArticleDetails(@FieldMap Map<String, String> data);


    /**
     * 动态评论
     */
    @FormUrlEncoded
    @POST(ARTICLE_COMMENT + "list")
    Observable<HttpResponse<ListResponse<ArticleComment>>> getArticleComments(@FieldMap Map<String, String> data);

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST(ARTICLE_COMMENT + "add")
    Observable<HttpResponse<String>> addArticleComment(@FieldMap Map<String, String> data);

    /**
     * 点赞列表
     */

    @FormUrlEncoded
    @POST(ARTICLE_PRAISE + "list")
    Observable<HttpResponse<ListResponse<ArticleComment>>> getArticlePraises(@FieldMap Map<String, String> data);

    /**
     * 点赞
     */

    @FormUrlEncoded
    @POST(ARTICLE_PRAISE + "add")
    Observable<HttpResponse<String>> addArticlePraise(@FieldMap Map<String, String> data);

    /**
     * 获取用户信息
     */

    @FormUrlEncoded
    @POST(ARTICLE + "getUserInfo")
    Observable<HttpResponse<User>> getArticleUserInfo(@FieldMap Map<String, String> data);

    /**
     * 添加动态
     */
    @Multipart
    @POST(ARTICLE + "uploadPhotos")
    Observable<HttpResponse<String>> addArticle(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("articleCategoryId") RequestBody articleCategoryId,
            @Part("textContent") RequestBody textContent,
            @Part List<MultipartBody.Part> parts

    );

    /**
     * 获取文章发表提示
     */

    @FormUrlEncoded
    @POST(ARTICLE + "getAddVdata")
    Observable<HttpResponse<ArticleAddTip>> getAddVdata(@FieldMap Map<String, String> data);

    /**
     * 文章查看收费
     */

    @FormUrlEncoded
    @POST(ARTICLE + "pay")
    Observable<HttpResponse<Article>> pay(@FieldMap Map<String, String> data);

    /**
     * 删除文章
     */

    @FormUrlEncoded
    @POST(ARTICLE + "remove")
    Observable<HttpResponse<String>> removeArticle(@FieldMap Map<String, String> data);

    /**
     * 修改昵称
     */

    @FormUrlEncoded
    @POST(ARTICLE + "updateNickname")
    Observable<HttpResponse<String>> updateFunNickname(@FieldMap Map<String, String> data);


    /**
     * 删除评论回复
     */

    @FormUrlEncoded
    @POST(ARTICLE_COMMENT + "remove")
    Observable<HttpResponse<String>> removeArticleComment(@FieldMap Map<String, String> data);


    /**
     * 添加语音动态
     */
    @Multipart
    @POST(ARTICLE + "uploadVoice")
    Observable<HttpResponse<String>> addArticle(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("duration") RequestBody duration,
            @Part("articleCategoryId") RequestBody articleCategoryId,
            @Part("textContent") RequestBody textContent,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * 更换动态头像
     */
    @Multipart()
    @POST(ARTICLE + "uploadHeadImg")
    Observable<HttpResponse<String>> uploadFunHeadImg(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,

            @Part MultipartBody.Part part
    );


//****************************************************************** 资料相关

    /**
     * 图片列表
     */
    @FormUrlEncoded
    @POST(PHOTO + "list")
    Observable<HttpResponse<ArrayList<Photo>>> getImgs(@FieldMap Map<String, String> data);

    /**
     * 删除图片
     */
    @FormUrlEncoded
    @POST(PHOTO + "remove")
    Observable<HttpResponse<PhotoResponse>> removeImgs(@FieldMap Map<String, String> data);


    @Multipart
    @POST(PHOTO + "upload")
    Observable<HttpResponse<Photo>> uploadImgs(
            @Part("appid") RequestBody appid,
            @Part("sign") RequestBody sign,
            @Part("timestamp") RequestBody timestamp,
            @Part("token") RequestBody token,
            @Part("ver") RequestBody ver,
            @Part("type") RequestBody type,
            @Part List<MultipartBody.Part> files
    );

    /**
     * 用户排行榜
     */
    @FormUrlEncoded
    @POST(SONG_GAME + "userRankList")
    Observable<HttpResponse<ListResponse<Award>>> userRankList(@FieldMap Map<String, String> data);

    /**
     * 获奖展示列表
     */
    @FormUrlEncoded
    @POST(SONG_GAME + "userAwardShowList")
    Observable<HttpResponse<ListResponse<AwardRecord>>> userAwardShowList(@FieldMap Map<String, String> data);

    /**
     * 我的照片
     */
    @FormUrlEncoded
    @POST(PHOTO + "getMyPhotos")
    Observable<HttpResponse<PhotoResponse>> getMyPhotos(@FieldMap Map<String, String> data);

    /**
     * 下载
     */
    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);

    /**
     * 下载
     */
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

    /**
     * 获取自己的邀约照片
     */
    @FormUrlEncoded
    @POST(USER_PHOTO_INVITE + "getMySelfPhotos")
    Observable<HttpResponse<ListResponse<Photo>>> getMySelfPhotos(@FieldMap Map<String, String> data);

    /**
     * 通用POST请求
     *
     * @return Observable
     */
    @FormUrlEncoded
    @POST("{url}")
    Observable<ResponseBody> executePost(@Path(value = "url", encoded = true) String url,
                                         @FieldMap Map<String, String> maps);

    /**
     * 通用-GET请求
     */
    @GET("{url}")
    Observable<ResponseBody> executeGet(@Path(value = "url", encoded = true) String url,
                                        @QueryMap Map<String, String> params);

    /**
     * 上传
     */
    @Multipart
    @POST("{url}")
    Observable<ResponseBody> uploadFile(@Path(value = "url", encoded = true) String url,
                                        @Part("image\"; filename=\"image.jpg") RequestBody body);
}
