/*
 * Holds one answer to a question by extending Question with the answerer's avatar, nickname, note,
 * ids, voice clip, duration, pay state and praise state. Numeric fields are boxed so that they can
 * be absent. Each numeric getter replaces a null field with zero on first read and keeps that
 * zero. As a result, later reads and the two boolean helpers never unbox a null. Both helpers
 * treat only the value 1 as set, so a missing or other value counts as not paid or not praised.
 */
package cn.elnedor.bottle.model.bean;

public class Answer extends Question {

    private String answerHeadUrl;
    private String answerNickname;

    private String answerNote;
    private Long answerId;

    private Long answerUid;

    private Integer payStatus;
    private Integer praiseCount;

    public String getAnswerHeadUrl() {
        return answerHeadUrl;
    }

    public void setAnswerHeadUrl(String answerHeadUrl) {
        this.answerHeadUrl = answerHeadUrl;
    }

    public String getAnswerNickname() {
        return answerNickname;
    }

    public void setAnswerNickname(String answerNickname) {
        this.answerNickname = answerNickname;
    }

    public String getAnswerNote() {
        return answerNote;
    }

    public void setAnswerNote(String answerNote) {
        this.answerNote = answerNote;
    }

    /**
     * Returns a primitive long, so a null field is stored as 0 first rather than unboxed; an
     * answer whose id never arrived reads as 0.
     */
    public long getAnswerId() {
        if (answerId == null) {
            answerId = 0l;
        }
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public long getAnswerUid() {
        if (answerUid == null) {
            answerUid = 0l;
        }
        return answerUid;
    }

    public void setAnswerUid(Long answerUid) {
        this.answerUid = answerUid;
    }

    public int getPayStatus() {
        if (payStatus == null) {
            payStatus = 0;
        }
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public int getPraiseCount() {
        if (praiseCount == null) {
            praiseCount = 0;
        }
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount) {
        this.praiseCount = praiseCount;
    }

    private String voiceUrl;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    private Long duration;

    /**
     * Same lazy zero as the ids: a clip with no duration reports 0.
     */
    public long getDuration() {
        if (duration == null) {
            duration = 0l;
        }
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * True only when the status is exactly 1; a null status reads as 0 here and so counts as
     * unpaid, as does 2 or any other value.
     */
    public boolean isPayed() {
        return getPayStatus() == 1;
    }

    private Integer hasPraise;

    /**
     * Unlike the other numeric getters this returns a boxed Integer, but it is still never null
     * after this call.
     */
    public Integer getHasPraise() {
        if (hasPraise == null) {
            hasPraise = 0;
        }
        return hasPraise;
    }

    public void setHasPraise(Integer hasPraise) {
        this.hasPraise = hasPraise;
    }

    /**
     * True only for hasPraise 1; a missing value becomes 0 in getHasPraise and reads as false.
     */
    public boolean isPraise() {
        return getHasPraise() == 1;
    }
}
