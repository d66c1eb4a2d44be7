package cn.elnedor.bottle.ui.base;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * 最近联系人视图
 */
public interface RecentContactsView {
    /**
     * 更新数据
     * @param recents 最近聊天列表
     * @param type 更新的类型
     */
    void updateData(List<RecentContact> recents,boolean type);
}
