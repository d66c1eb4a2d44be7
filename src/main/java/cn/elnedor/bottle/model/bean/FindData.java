/*
 * Holds the note and tip strings for the discover area, along with three int switches. Each switch
 * can be read raw or as a boolean. A boolean is true only when its int equals 1, so 0, 2 or any
 * other value hides the entry. The strings have no defaults and stay null until set, so display
 * code must handle null. Aside from these equality checks, nothing is derived.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 描述：发现相关数据
 */

public class FindData {
    private String dayAwardNote;
    private String dayAwardTips;
    private String inviteFriendTips;

    private String songGameTips;
    private String questionTips;
    private String answerTips;
    private String articleTips;
    /**
     * Both start at 0 so that isShowInterest and isShowQuestion return false until a setter stores
     * 1.
     */
    private int showInterest = 0;
    private int showQuestion = 0;
    /**
     * Left at the int default 0, which makes isShowSongGame false until it is set.
     */
    private int songGameStatus;

    public String getDayAwardNote() {
        return dayAwardNote;
    }

    public void setDayAwardNote(String dayAwardNote) {
        this.dayAwardNote = dayAwardNote;
    }

    public String getDayAwardTips() {
        return dayAwardTips;
    }

    public void setDayAwardTips(String dayAwardTips) {
        this.dayAwardTips = dayAwardTips;
    }

    public String getInviteFriendTips() {
        return inviteFriendTips;
    }

    public void setInviteFriendTips(String inviteFriendTips) {
        this.inviteFriendTips = inviteFriendTips;
    }


    public String getSongGameTips() {
        return songGameTips;
    }

    public void setSongGameTips(String songGameTips) {
        this.songGameTips = songGameTips;
    }

    public String getQuestionTips() {
        return questionTips;
    }

    public void setQuestionTips(String questionTips) {
        this.questionTips = questionTips;
    }

    public String getAnswerTips() {
        return answerTips;
    }

    public void setAnswerTips(String answerTips) {
        this.answerTips = answerTips;
    }

    public String getArticleTips() {
        return articleTips;
    }

    public void setArticleTips(String articleTips) {
        this.articleTips = articleTips;
    }

    public int getSongGameStatus() {
        return songGameStatus;
    }

    public void setSongGameStatus(int songGameStatus) {
        this.songGameStatus = songGameStatus;
    }

    /**
     * True only for songGameStatus 1; for example, a status of 2 returns false.
     */
    public boolean isShowSongGame() {
        return getSongGameStatus() == 1;
    }

    public boolean isShowInterest() {
        return showInterest == 1;
    }
    /**
     * Reads the field directly and, like isShowInterest, accepts only 1.
     */
    public boolean isShowQuestion() {
        return showQuestion == 1;
    }

    public void setShowInterest(int showInterest) {
        this.showInterest = showInterest;
    }

    public int getShowInterest() {
        return showInterest;
    }

    public int getShowQuestion() {
        return showQuestion;
    }

    public void setShowQuestion(int showQuestion) {
        this.showQuestion = showQuestion;
    }
}
