// Stand-in for EasyPhotos' Builder: starts the system picker or camera app and hands the answer back as RESULT_PHOTOS.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Builder {

    /**
     * start(requestCode) adds a headless ResultFragment to the Activity (or as a child of the Fragment). It starts
     * the system intent, copies the picked images to files in the cache dir and passes the result, with the system's
     * data and the RESULT_PHOTOS list, to the Activity's (or the Fragment's) onActivityResult under requestCode.
     */
    public static class AlbumBuilder {
        private final Activity mActivity;
        private final Fragment mFragment;
        private final boolean mCamera;
        private int mCount = 1;
        private String mAuthority;

        public AlbumBuilder(Activity activity, Fragment fragment, boolean camera) {
            mActivity = activity;
            mFragment = fragment;
            mCamera = camera;
        }

        public AlbumBuilder setPictureCount(int count) {
            mCount = count;
            return this;
        }

        /** The FileProvider the camera app writes the photo through; it must cover the cache dir. */
        public AlbumBuilder setFileProviderAuthority(String authority) {
            mAuthority = authority;
            return this;
        }

        public void start(int requestCode) {
            Bundle args = new Bundle();
            args.putInt("code", requestCode);
            args.putInt("count", mCount);
            args.putBoolean("camera", mCamera);
            args.putString("authority", mAuthority);
            ResultFragment f = new ResultFragment();
            f.setArguments(args);
            (mFragment != null ? mFragment.getChildFragmentManager() : ((FragmentActivity) mActivity).getSupportFragmentManager())
                    .beginTransaction().add(f, null).commitAllowingStateLoss();
        }
    }

    public static class ResultFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) return;
            Bundle a = requireArguments();
            Intent intent;
            if (a.getBoolean("camera")) {
                File file = new File(requireContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                a.putString("file", file.getPath());
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireContext(), a.getString("authority"), file))
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, a.getInt("count") > 1);
            }
            startActivityForResult(intent, a.getInt("code"));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Bundle a = requireArguments();
            Intent out = data == null ? new Intent() : new Intent(data);
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<Photo> photos = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                try {
                    if (a.getBoolean("camera")) {
                        photos.add(new Photo(a.getString("file")));
                        out.setData(Uri.fromFile(new File(a.getString("file"))));
                    } else if (clip != null) {
                        // The system picker does not cap how many images are picked, so any items
                        // past the count are dropped here; the library's own album stops the
                        // selection at the count.
                        for (int i = 0; i < clip.getItemCount() && i < a.getInt("count"); i++) photos.add(new Photo(copy(clip.getItemAt(i).getUri(), i)));
                    } else if (data != null && data.getData() != null) {
                        photos.add(new Photo(copy(data.getData(), 0)));
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                out.putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos);
            }
            Fragment parent = getParentFragment();
            Activity activity = requireActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Posted, so it runs after the system's own result dispatch has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (parent != null) {
                    parent.onActivityResult(requestCode, resultCode, out);
                    return;
                }
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, resultCode, out);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            });
        }

        /** A file uri gives its path; other content is copied to a file in the cache dir. */
        private String copy(Uri uri, int index) throws IOException {
            if ("file".equals(uri.getScheme())) return uri.getPath();
            File file = new File(requireContext().getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            return file.getPath();
        }
    }
}
