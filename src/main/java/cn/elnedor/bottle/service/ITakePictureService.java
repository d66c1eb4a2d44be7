package cn.elnedor.bottle.service;

/**
 * Callback delivering the file path of a photo taken with the camera.
 */
public interface ITakePictureService {

    /**
     * 拍照成功之后返回路径
     * @param picturePath 照片路径
     */
    void onTakePictureFromCamera(String picturePath);

}
