package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.User;

/**
 * 用户视图
 * @param <T>
 */
public interface UserView<T extends User> {
    /**
     * 更新用户信息
     * @param user 用户
     * @param isGreet 是否打招呼
     */
    void updateView(T user,boolean isGreet);
}
