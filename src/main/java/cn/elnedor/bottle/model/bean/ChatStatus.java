/*
 * Groups one Status per message kind: text, voice, video, question, photo invite, photo, flash and
 * gift. Each Status pairs an int code with an error message. Every field starts null and no getter
 * fills it in, so a caller must check a kind for null before it reads the code. No code here maps
 * codes to permissions; the class only stores what it is given.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 描述：聊天权限
 */

public class ChatStatus {
    private Status textMsg;

    private Status voiceMsg;

    private Status videoMsg;

    private Status questionMsg;

    private Status photoInviteMsg;
    private Status photoMsg;

    private Status flashMsg;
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

    public Status getFlashMsg() {
        return flashMsg;
    }

    public void setFlashMsg(Status flashMsg) {
        this.flashMsg = flashMsg;
    }

    public Status getGiftMsg() {
        return giftMsg;
    }

    public void setGiftMsg(Status giftMsg) {
        this.giftMsg = giftMsg;
    }

    /**
     * Static nested class, so it can be created without an enclosing ChatStatus. The code defaults
     * to 0 and errMsg to null when never set, and nothing in this class checks or interprets
     * either value.
     */
    public static class Status{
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
