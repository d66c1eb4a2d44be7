/*
 * Serializable snapshot of one level of a song game. It holds the level index and total, the music
 * URL, the answer title, hint data and the running counts of right and wrong answers, score, time
 * spent and countdown. Every field is a plain value with a plain accessor. The only derived value
 * is isFinish, which maps one status code to a boolean. The hint fields firstWord and wordCount
 * share their names and types with GameTips.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

public class GameLevel implements Serializable {

    /**
     * Fixed at 1L, so serialized forms keep the same id when fields change; an incompatible field
     * change is then not caught by the id check.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Plain int with no unit stated here; totalSpendTime below is a long, so the two are not
     * interchangeable without a cast.
     */
    private int countDown;
    /**
     * 当前关卡
     */
    private int currentLevel;
    /**
     * 第一个答案
     */
    private String firstWord;
    /**
     * 音乐url
     */
    private String musicUrl;
    /**
     * 答对数量
     */
    private int rightNum;
    /**
     * id
     */
    private long songGameId;
    /**
     * 开始时间
     */
    private String startTimeStr;
    /**
     * 2 表示已经全部答完
     */
    private int status;
    /**
     * 提示花费
     */
    private int tipsBeanNum;
    /**
     * 答案title
     */
    private String title;
    /**
     * 总关卡数
     */
    private int totalLevel;
    /**
     * 总得分
     */
    private int totalScore;
    /**
     * 总花费时间
     */
    private long totalSpendTime;
    /**
     * 文字提示数量
     */
    private int wordCount;
    /**
     * 答错数量
     */
    private int wrongNum;

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public long getSongGameId() {
        return songGameId;
    }

    public void setSongGameId(long songGameId) {
        this.songGameId = songGameId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTipsBeanNum() {
        return tipsBeanNum;
    }

    public void setTipsBeanNum(int tipsBeanNum) {
        this.tipsBeanNum = tipsBeanNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    public void setTotalLevel(int totalLevel) {
        this.totalLevel = totalLevel;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public long getTotalSpendTime() {
        return totalSpendTime;
    }

    public void setTotalSpendTime(long totalSpendTime) {
        this.totalSpendTime = totalSpendTime;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    /**
     * True only when status equals 2; the default 0 and every other code mean the game is not
     * finished.
     */
    public boolean isFinish() {
        return getStatus() == 2;
    }
}
