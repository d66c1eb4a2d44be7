// Stand-in for the NIM UIKit image picker options.
package com.netease.nim.uikit.common.media.imagepicker.option;

import java.io.Serializable;

/**
 * Chainable picker settings: each setter returns this, selectMax starts at 9 and pickType at
 * Image.
 */
public class ImagePickerOption implements Serializable {
    public enum PickType {
        Image, Video, All
    }

    public boolean showCamera;
    public PickType pickType = PickType.Image;
    public boolean multiMode;
    public int selectMax = 9;

    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }
}
