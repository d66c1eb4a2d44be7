/*
 * Turns the JSON payload of a custom IM message into a typed attachment object. parse reads the
 * integer msgType, picks the attachment class for that code, lets it fill its own fields with
 * parseData, then passes the same JSONObject to the inherited fromJson. packData goes the other
 * way and only serialises a JSONObject the caller already built.
 */
package cn.elnedor.bottle.im.message;

import cn.elnedor.bottle.utils.LogUtil;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.yunxin.kit.corekit.im.custom.CustomAttachment;

import org.json.JSONObject;

public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_TYPE = "msgType";

    @Override
    public MsgAttachment parse(String json) {
        LogUtil.d("ejson:" + json);
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws when msgType is missing or not numeric, which jumps to the catch with
            // attachment still null, so parse returns null.
            int type = object.getInt(KEY_TYPE);
            // A code not listed here leaves attachment null and parse returns null; the
            // 7001/9001/8001 group and the 60/61/62 group both build a PhotoAttachment.
            switch (type) {
                case 20:
                case 21: {//问答消息
                    QuestionAttachment questionAttachment = new QuestionAttachment(type);
                    questionAttachment.parseData(object);
                    attachment = questionAttachment;
                    break;
                }
                case 7001:  //闪图
                case 9001:
                case 8001: {
                    PhotoAttachment photoAttachment = new PhotoAttachment(type);
                    photoAttachment.parseData(object);
                    attachment = photoAttachment;
                    break;
                }
                case 60:
                case 61:
                case 62: {
                    PhotoAttachment photoAttachment = new PhotoAttachment(type);
                    photoAttachment.parseData(object);
                    attachment = photoAttachment;
                    break;
                }
                case 8002://冒险转盘
                case 8003: {//冒险转盘结果
                    LuckPanAttachment luckPanAttachment = new LuckPanAttachment(type);
                    luckPanAttachment.parseData(object);
                    attachment = luckPanAttachment;
                    break;
                }
                case 1030:
                case 1040:
                case 1050:
                case 1060: {//私信
                    SecretMsgAttachment secretMsgAttachment = new SecretMsgAttachment(type);
                    secretMsgAttachment.parseData(object);
                    attachment = secretMsgAttachment;
                    break;
                }
                case 10://礼物消息
                case 11: {
                    GiftAttachment giftAttachment = new GiftAttachment(type);
                    giftAttachment.parseData(object);
                    attachment = giftAttachment;
                    break;
                }
            }
            // parseData runs before fromJson on the same object; the null check skips fromJson for
            // unlisted codes.
            if (attachment != null) {
                attachment.fromJson(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Returns data.toString() as given; a null data throws NullPointerException.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = data;
        return object.toString();
    }

}
