// Stand-in for AndroidPicturePicker (io.valuesfeng.picker): picks through the system picker or camera app.
package io.valuesfeng.picker;

import androidx.fragment.app.Fragment;

import com.huantansheng.easyphotos.Builder;

import io.valuesfeng.picker.engine.GlideEngine;

/**
 * The result reaches the fragment's onActivityResult under the request code, with the system's Uris
 * and, since the app reads it there, EasyPhotos' RESULT_PHOTOS list.
 * The camera writes through the FileProvider "&lt;package&gt;.FileProvider".
 */
public class Picker {
    private final Fragment mFragment;
    private int mCount = 1;
    private boolean mStartCamera;

    private Picker(Fragment fragment) {
        mFragment = fragment;
    }

    public static Picker from(Fragment fragment) {
        return new Picker(fragment);
    }

    public Picker count(int count) {
        mCount = count;
        return this;
    }

    /** The system picker offers its own sources. */
    public Picker enableCamera(boolean enable) {
        return this;
    }

    public Picker startCamera(boolean startCamera) {
        mStartCamera = startCamera;
        return this;
    }

    public Picker setEngine(GlideEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        new Builder.AlbumBuilder(null, mFragment, mStartCamera).setPictureCount(mCount)
                .setFileProviderAuthority(mFragment.requireContext().getPackageName() + ".FileProvider")
                .start(requestCode);
    }
}
