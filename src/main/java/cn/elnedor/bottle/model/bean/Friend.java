/*
 * Extends User with relationship data: an attention flag, a love value, an answered-question count
 * and a sound-off value. isAttend is true only when attention equals 1. soundOff is exposed only
 * as a raw int, without a boolean helper.
 */
package cn.elnedor.bottle.model.bean;

public class Friend extends User {
    private int attention;
    private int loveVal;
    private int answerQuestionCount;
    private int soundOff;

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getLoveVal() {
        return loveVal;
    }

    public void setLoveVal(int loveVal) {
        this.loveVal = loveVal;
    }

    /**
     * Exact match on 1, so the default 0 and any other value mean not attended.
     */
    public boolean isAttend() {
        return getAttention() == 1;
    }

    public int getAnswerQuestionCount() {
        return answerQuestionCount;
    }

    public void setAnswerQuestionCount(int answerQuestionCount) {
        this.answerQuestionCount = answerQuestionCount;
    }

    public int getSoundOff() {
        return soundOff;
    }

    public void setSoundOff(int soundOff) {
        this.soundOff = soundOff;
    }
}
