/*
 * Question record whose int type and status codes feed boolean helpers and a status label; only
 * status can change after creation.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 提问。type: 1 公开, 2 私密; status: 0 待回答, 1 已回答, 2 已拒绝。
 */
public class Question {
    private long id;
    private int type;
    private int status;
    private String title;
    private String nickname;
    private String headUrl;
    private String createTimeStr;
    private int beanCount;
    private int diamondCount;
    private int payPlayCount;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public int getBeanCount() {
        return beanCount;
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public int getPayPlayCount() {
        return payPlayCount;
    }

    /**
     * Any type other than 1, not only 2, reads as not public.
     */
    public boolean isPublic() {
        return type == 1;
    }

    /**
     * Only status 1 counts as answered, and only status 2 counts as refused.
     */
    public boolean isAnswered() {
        return status == 1;
    }

    public boolean isRefused() {
        return status == 2;
    }

    /**
     * Checks answered first, then refused; any other status, such as 0 or an unknown code, falls
     * through to the pending label.
     */
    public String getStatusStr() {
        if (isAnswered()) {
            return "已回答";
        } else if (isRefused()) {
            return "已拒绝";
        }
        return "待回答";
    }
}
