package cn.elnedor.bottle.ui.base;

import java.util.List;

/**
 * 翻页视图
 * @param <T>
 */
public interface PageView<T> extends BaseView {
	/**
	 * 加载成功
	 * @param t
	 */
	void loadSuccess(List<T> t);

	/**
	 * 加载失败
	 */
	void loadFail();

	/**
	 * 显示出错页面
	 */
	void showError();

	/**
	 * 显示空页面
	 */
	void showEmpty();

	/**
	 * 清除缓存
	 */
	void clear();
}
