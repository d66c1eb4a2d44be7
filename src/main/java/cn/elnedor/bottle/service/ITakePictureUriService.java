package cn.elnedor.bottle.service;

import android.net.Uri;

/**
 * Callback delivering the Uri of a photo chosen from the album.
 */
public interface ITakePictureUriService {

    /**
     * 从相册选取照片之后返回 Uri
     * @param picUri 照片 Uri
     */
    void onTakePictureFromAlbum(Uri  picUri);

}
