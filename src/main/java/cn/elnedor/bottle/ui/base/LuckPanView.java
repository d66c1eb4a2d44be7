package cn.elnedor.bottle.ui.base;

/**
 * 幸运转盘视图
 */
public interface LuckPanView {
	/**
	 * 发送幸运消息成功
	 */
	void sendLuckMsgSucess(String result);
}
