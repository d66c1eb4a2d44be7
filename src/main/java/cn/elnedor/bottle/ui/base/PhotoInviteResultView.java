/*
 * Two callbacks: one receives a Photo list, the other a message string.
 */
package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Photo;

import java.util.List;

/**
 * 发送密码成功界面
 */
public interface PhotoInviteResultView {
	void initPhotos(List<Photo> photos);
	
	void sendPwdGiftSucess(String msg);
}
