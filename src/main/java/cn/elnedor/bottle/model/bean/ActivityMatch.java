/*
 * Serializable description of one guessing match whose int status drives four boolean helpers.
 * Status 3 has no helper, so a match in that state answers false to all of them.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;

/**
 * 猜歌比赛。status: 0 今天未开始, 1 即将开赛(countDown 秒后开始), 2 进行中(gamePlaySeconds 秒), 3 明天, 4 已结束。
 */
public class ActivityMatch implements Serializable {
    /**
     * Fixed so serialized copies stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String title;
    private String subTitle;
    private String iconUrl;
    private String startTime;
    private int countDown;
    private int gamePlaySeconds;
    private int beanAmount;
    private int status;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getCountDown() {
        return countDown;
    }

    public int getGamePlaySeconds() {
        return gamePlaySeconds;
    }

    public int getBeanAmount() {
        return beanAmount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Moves a match to a new state locally; the helpers read status fresh on every call.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUnStart() {
        return status == 0;
    }

    public boolean isBeginStart() {
        return status == 1;
    }

    public boolean isStarting() {
        return status == 2;
    }

    public boolean isOver() {
        return status == 4;
    }
}
