package cn.elnedor.bottle.ui.base;

import cn.elnedor.bottle.model.bean.Photo;

/**
 * 上传视图
 */
public interface UploadView {
	/**
	 * 上传成功
	 */
	void uploadSuccess(Photo photo);
	
	/**
	 * 上传失败
	 */
	void uploadFail();
}
