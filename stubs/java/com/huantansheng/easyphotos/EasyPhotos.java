// Stand-in for EasyPhotos (com.huantansheng.easyphotos): album and camera through the system picker and camera app.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    /** Key of the ArrayList of models.album.entity.Photo in the result Intent. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    /** The system picker shows the images, so isShowCamera and the engine are not used. */
    public static Builder.AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, ImageEngine imageEngine) {
        return new Builder.AlbumBuilder(activity, null, false);
    }

    public static Builder.AlbumBuilder createCamera(Activity activity) {
        return new Builder.AlbumBuilder(activity, null, true);
    }
}
