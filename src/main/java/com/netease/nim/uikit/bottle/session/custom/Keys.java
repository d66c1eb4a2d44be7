/*
 * Names the keys read from a message's remote extension map, so the factory and the holders look
 * up the same entries.
 */
package com.netease.nim.uikit.bottle.session.custom;

public interface Keys {

    String WORD_COMMAND = "wordCommand";
    String MSG_TYPE = "msgType";
    String FROM_TEXT = "fromText";
    String TO_TEXT = "toText";
    String IMG_URL = "imgUrl";
    String GIFT_SEND_ID = "giftSendId";
    String GIFT_NAME = "giftName";
    String QUESTIONID = "questionId";
    String PHOTO = "PHOTO";
}
