/*
 * Navigation contract: requests are described by PageSwitchBean, opened pages come back as
 * Fragments, and callers can look up or prune pages by tag or class name.
 */
package cn.elnedor.bottle.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.elnedor.bottle.core.bean.PageSwitchBean;

import java.util.List;

/**
 * PageSwitcher定义了视图交换的基础方法
 */
public interface PageSwitcher {

    void popPage();

    Fragment go2Page(PageSwitchBean pageSwitchBean);

    Fragment openNewPage(PageSwitchBean pageSwitchBean);

    Fragment openPageForResult(@NonNull PageSwitchBean pageSwitchBean, Fragment onOpenNewPageCallBack);

    boolean findPage(String name);

    void removeUnlessFragment(List<String> page);//除了传进来的Tags有的，其余的remove掉

    boolean isFragmentTop(final String clazz);//判断堆栈顶部是否是需要的fragment对象
}
