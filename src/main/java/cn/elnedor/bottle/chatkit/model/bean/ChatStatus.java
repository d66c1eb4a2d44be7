/*
 * Holds one Status for each kind of chat message: text, voice, video, question, photo invite,
 * photo and gift. Each Status pairs an integer code with an error message. The class has no logic
 * of its own. Every field starts null and is read and written only through its getter and setter.
 */
package cn.elnedor.bottle.chatkit.model.bean;

public class ChatStatus {
    private Status textMsg;
    private Status voiceMsg;
    private Status videoMsg;
    private Status questionMsg;
    private Status photoInviteMsg;
    private Status photoMsg;
    private Status giftMsg;

    public Status getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(Status textMsg) {
        this.textMsg = textMsg;
    }

    public Status getVoiceMsg() {
        return voiceMsg;
    }

    public void setVoiceMsg(Status voiceMsg) {
        this.voiceMsg = voiceMsg;
    }

    public Status getVideoMsg() {
        return videoMsg;
    }

    public void setVideoMsg(Status videoMsg) {
        this.videoMsg = videoMsg;
    }

    public Status getQuestionMsg() {
        return questionMsg;
    }

    public void setQuestionMsg(Status questionMsg) {
        this.questionMsg = questionMsg;
    }

    public Status getPhotoInviteMsg() {
        return photoInviteMsg;
    }

    public void setPhotoInviteMsg(Status photoInviteMsg) {
        this.photoInviteMsg = photoInviteMsg;
    }

    public Status getPhotoMsg() {
        return photoMsg;
    }

    public void setPhotoMsg(Status photoMsg) {
        this.photoMsg = photoMsg;
    }

    public Status getGiftMsg() {
        return giftMsg;
    }

    public void setGiftMsg(Status giftMsg) {
        this.giftMsg = giftMsg;
    }

    /**
     * The class is static and nested, so it can be created without an outer ChatStatus. code
     * starts at 0 and errMsg at null until they are set.
     */
    public static class Status {
        private int code;
        private String errMsg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }
}
