/*
 * Two callbacks: one receives a PwdGift list, the other a message string.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.PwdGift;

import java.util.List;

public interface PwdGiftView {
	void initPwdGift(List<PwdGift> pwdGifts);
	
	void sendPwdGiftSucess(String msg);
}
