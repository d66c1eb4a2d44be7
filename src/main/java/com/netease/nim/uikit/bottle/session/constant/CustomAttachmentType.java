package com.netease.nim.uikit.bottle.session.constant;

/**
 * Values of "msgType" in custom attachment JSON. CustomAttachParser handles only the gift,
 * question, photo, secret, article and add-friend values.
 */
public interface CustomAttachmentType {
    int GIFTSEND = 10;//赠言
    int GIFTAccept = 11;

    int QUESTION_ASK = 20;//问答
    int QUESTION_ANSWER = 21;

    int PHOTO_INVITE = 60;//邀请发送照片类型
    int PHOTO_UNLOCK = 62;//临阅解锁照片
    int PHOTO_SEND = 61;//发送照片

    int PHOTO_FLASH_SEND = 7001;//闪图照片

    int SECRET_MSG = 1030;//私信：作者，评论
    int ARTICLE_MSG = 1040;//文章：文章，邀请，评论，回答
    int ADD_FRIEND = 1050;//申请加好友：申请加好友，好友验证

    int to_store_comment = 1060;//跳转评论页面

    int STICKER_MSG = 9001;//贴纸

    int PHOTO_DICE_SEND = 8001;//扔骰子
    int PHOTO_LUCK_PAN_SEND = 8002;//转盘
    int PHOTO_LUCK_PAN_RESULT_SEND = 8003;
}
