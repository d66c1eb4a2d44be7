// Stand-in for the NIM UIKit default image picker options.
package com.netease.nim.uikit.common.media.imagepicker.option;

public class DefaultImagePickerOption extends ImagePickerOption {
    public static DefaultImagePickerOption getInstance() {
        return new DefaultImagePickerOption();
    }
}
