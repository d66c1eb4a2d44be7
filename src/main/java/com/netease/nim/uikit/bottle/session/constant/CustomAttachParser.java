/*
 * Turns the JSON of a custom message into a typed attachment: it reads the integer "msgType",
 * chooses the matching subclass, and that subclass then parses the whole object. Types without a
 * case here, such as the sticker or dice codes, give null, and so does any parse failure.
 */
package com.netease.nim.uikit.bottle.session.constant;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "msgType";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            // A missing or non-integer msgType throws, and the method returns null.
            int type = object.getInt(KEY_TYPE);
            // For example, {"msgType":61,...} becomes a PhotoAttachment whose msgType is 61, and
            // 1050 becomes a SecretAttachment.
            switch (type) {
                case CustomAttachmentType.GIFTSEND:
                case CustomAttachmentType.GIFTAccept:
                    attachment = new GiftAttachment();
                    break;
                case CustomAttachmentType.QUESTION_ASK:
                case CustomAttachmentType.QUESTION_ANSWER:
                    attachment = new QuestionAttachment();
                    break;
                case CustomAttachmentType.PHOTO_FLASH_SEND:
                case CustomAttachmentType.PHOTO_INVITE:
                case CustomAttachmentType.PHOTO_SEND:
                case CustomAttachmentType.PHOTO_UNLOCK:
                    attachment = new PhotoAttachment();
                    break;

                case CustomAttachmentType.SECRET_MSG:
                case CustomAttachmentType.ARTICLE_MSG:
                case CustomAttachmentType.ADD_FRIEND:
                    attachment = new SecretAttachment();
                    break;
                default:
                    attachment = null;
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    /**
     * Returns the JSON text of data as given.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = data;

        return object.toString();
    }
}
