/*
 * Read-only ranking entry with award, ranking and rank names, the player's nickname, an int score
 * and spend time as text.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

/**
 * 排行和奖励。放在可序列化的 GameDetails 里缓存，所以必须可序列化。
 */
public class Award implements Serializable {
    /**
     * Fixed version id so serialized GameDetails that hold this object stay readable while the
     * fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String awardName;
    private String rankingName;
    private String rankName;
    private String nickname;
    private int score;
    private String spendTime;

    public String getAwardName() {
        return awardName;
    }

    public String getRankingName() {
        return rankingName;
    }

    public String getRankName() {
        return rankName;
    }

    public String getNickname() {
        return nickname;
    }

    public int getScore() {
        return score;
    }

    public String getSpendTime() {
        return spendTime;
    }
}
