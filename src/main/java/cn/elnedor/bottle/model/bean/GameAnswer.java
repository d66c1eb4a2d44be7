/*
 * Read-only answer result: current and total level, score and song name.
 */
package cn.elnedor.bottle.model.bean;

public class GameAnswer {
    private int currentLevel;
    private int totalLevel;
    private int score;
    private String songName;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getTotalLevel() {
        return totalLevel;
    }

    public int getScore() {
        return score;
    }

    public String getSongName() {
        return songName;
    }
}
