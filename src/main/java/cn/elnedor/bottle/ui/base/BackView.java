package cn.elnedor.bottle.ui.base;

/**
 * 好友状态视图
 */
public interface BackView {
    /**
     * 更新好友状态
     * @param friendId
     */
    void updateFriendStatus(long friendId);
}
