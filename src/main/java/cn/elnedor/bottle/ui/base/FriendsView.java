/*
 * Paged view of Friend items, adding a loadSuccess overload that also takes an int curSize.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Friend;

import java.util.List;

public interface FriendsView extends PageView<Friend> {
    /**
     * 加载成功
     * @param t 好友列表
     */
    void loadSuccess(List<Friend> t,int curSize);
}
