/*
 * One callback taking a file path, a result string and a flash flag.
 */
package cn.elnedor.bottle.ui.base;

/**
 * 上传照片视图
 */
public interface UploadImgView {
    void load(String filePath,String result,boolean isFlash);
}
