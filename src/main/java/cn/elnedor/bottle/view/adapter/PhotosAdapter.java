/*
 * Pages a list of photos in a ViewPager for full-screen preview, one inflated zoomable image per
 * page. A photo with a local path is decoded at display size and rotated if needed. One with only
 * a URL first shows a screen-width square small image while the full bitmap loads asynchronously,
 * falling back to a failure background if none arrives. Pages are torn down by clearing the
 * zoomable image before detaching them, and the current index is reported to the optional
 * IPageView whenever the pager sets its primary item.
 */
package cn.elnedor.bottle.view.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.utils.media.BitmapDecoder;
import cn.elnedor.bottle.view.CommonActivity;

import com.netease.nim.uikit.common.ui.imageview.BaseZoomableImageView;
import com.netease.nim.uikit.common.util.media.ImageUtil;

import java.util.List;

public class PhotosAdapter extends PagerAdapter {

    private List<Photo> mList;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private IPageView mView;

    public PhotosAdapter(CommonActivity activity, List<Photo> list, IPageView view){
        this.mList = list;
        this.mView = view;
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        ((BaseZoomableImageView)view.findViewById(R.id.imageView)).clear();
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the ViewPager supplies the page's layout params when it is
        // added.
        View view = mInflater.inflate(R.layout.nim_preview_image_layout_multi_touch2, null);
        container.addView(view);
        view.setTag(position);

        if ( mList.get(position) != null ) {
            if ( mList.get(position).getPicUrl() != null ){
                ImageView smallView = (ImageView) view.findViewById(R.id.iv_small);
                int width = ScreenUtil.getWidth(mActivity);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
                // Square sized to the screen width, e.g. 1080 by 1080 on a 1080-pixel-wide screen.
                params.width = width;
                params.height = width;
                smallView.setLayoutParams(params);
                ImageLoader.loadDefaultSmall(mActivity, smallView, mList.get(position).getPicUrl(), R.drawable.nim_image_default);
            }
        }
        final Photo photo = mList.get(position);

        final BaseZoomableImageView currentImageView = (BaseZoomableImageView) view.findViewById(R.id.imageView);

        // A local path wins over a URL: no network load starts for that photo.
        if ( photo.getLocalPath() != null ){

            Bitmap bitmap = BitmapDecoder.decodeSampledForDisplay(mActivity, photo.getLocalPath());
            if (bitmap == null) {
                currentImageView.setImageBitmap(ImageUtil.getDefaultBitmapWhenGetFail());
            } else {
                try {
                    bitmap = ImageUtil.rotateBitmapInNeeded(photo.getLocalPath(), bitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                currentImageView.setImageBitmap(bitmap);
            }
        }else if ( photo.getPicUrl() != null ){

            final ImageView smallView = (ImageView) view.findViewById(R.id.iv_small);
            ViewUtils.gone(smallView, false);

            ImageLoader.load(mActivity, photo.getPicUrl(), new SimpleCallback<Bitmap>() {
                @Override
                public void onResult(boolean success, Bitmap result) {
                    // Called on success and failure alike, so ViewUtils.gone is applied to the
                    // small preview in both cases.
                    ViewUtils.gone(smallView, true);
                    if ( result != null ){
                        currentImageView.setImageBitmap(result);
                    }else{
                        currentImageView.setBackgroundResource(R.drawable.load_fail);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        // The pager calls this on each layout pass, so the listener may get the same index
        // repeatedly.
        if ( mView != null ) {
            mView.updateCurrentImageView(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged makes the pager destroy and rebuild
        // all live pages instead of reusing them.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == object;
    }

    public interface IPageView {
        void updateCurrentImageView(int position);
    }
}
