/*
 * Full-screen pager that previews a list of photos passed in the fragment arguments, with a
 * position counter and a pay prompt for locked photos. parseIntent reads the arguments, drops
 * photos that have neither a local path nor a URL, and shifts the start index by the number
 * dropped before it. It also configures the title bar and the delete button. initViewPager then
 * opens the start page. The fragment passes itself to PhotosAdapter as IPageView, and
 * updateCurrentImageView finds a page by its position tag, retrying after 300 ms when the page
 * does not exist yet. A successful payment rebuilds the list and sends an Event. Deleting removes
 * the current photo and closes the screen once none remain.
 */
package cn.elnedor.bottle.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Article;
import cn.elnedor.bottle.model.bean.FunPhoto;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.ViewUtils;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.PhotosAdapter;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;
import cn.elnedor.bottle.view.smarttablayout.utils.ViewPagerItem;

import com.netease.nim.uikit.common.ui.imageview.BaseZoomableImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagesFragment extends BaseFragment implements PhotosAdapter.IPageView, ViewPager.OnPageChangeListener {

    private BaseZoomableImageView currentImageView;

    @Bind(R.id.vp_previews)
    private ViewPager mPager;

    @Bind(R.id.tv_size)
    private TextView mSize;
    /**
     * 2 makes the pay tip buy an article, and 1 makes it buy a single photo; any other value
     * leaves the tip inert.
     */
    private int mType;
    private List<Photo> photoLists;
    private PhotosAdapter mAdapter;
    /**
     * Stays -1 until the first page has been handled, so the counter reads "0/n" until then.
     */
    private int currentPosition = -1;
    /**
     * Reassigned from photoLists.size() after every change to the list.
     */
    private int totalSize;
    private int firstDisplayImageIndex = 0; // 默认
    private boolean bShowDelBtn;
    private boolean bShowTitleBar; // default is false

    /**
     * Decides which event follows a photo payment: 1, also the default, sends the pay-photo event,
     * and anything else sends the bottle-photo unlock event.
     */
    private int fromType = 1;

    @Bind(R.id.ll_title)
    private LinearLayout ll_title;

    @Bind(R.id.tv_title)
    private TextView tv_title;

    public ImagesFragment() {
        // Created here so that parseIntent can add to it.
        this.photoLists = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_images;
    }

    @Override
    protected void initData() {
        super.initData();
        parseIntent();

        initViewPager();
    }

    private void parseIntent(){
        // Requires the fragment to have arguments. Missing keys read as 0 or false.
        mType = getArguments().getInt("type");
        bShowDelBtn = getArguments().getBoolean("showDelete");
        bShowTitleBar = getArguments().getBoolean("showTitleBar");

        fromType = getArguments().getInt("fromType", 1);

        Serializable s = getArguments().getSerializable("list");

        int anchor = getArguments().getInt("anchor");
        // Counts how many unusable photos come before the anchor, so the anchor can point into the
        // filtered list.
        int skippedBeforeAnchor = 0;
        if (s != null && s instanceof List<?>) {
            // Unchecked cast: the "list" argument is assumed to hold Photo items.
            List<Photo> pics = (ArrayList<Photo>) s;
            for (int i = 0; i < pics.size(); i++) {
                Photo p = pics.get(i);
                if (p.getLocalPath() != null || p.getPicUrl() != null) {
                    photoLists.add(p);
                } else if (i < anchor) {
                    skippedBeforeAnchor++;
                }
            }
        }

        totalSize = photoLists.size();

        // Example: anchor 3 with the photo at index 1 unusable gives skippedBeforeAnchor 1 and a
        // start index of 2. Photos dropped at or after the anchor do not shift it.
        firstDisplayImageIndex = anchor - skippedBeforeAnchor;

        // 设置标题
        String title = getArguments().getString("title");
        if (title != null) {
            mActivity.setTitle("" + title);
        }
        // Without the external title bar, the fragment's own ll_title row is shown with the delete
        // button, depending on showDelete. With it, that row is hidden and mSize carries the
        // counter.
        if (!bShowTitleBar) {
            if (title != null) {
                tv_title.setText("" + title);
            }
            ll_title.setVisibility(View.VISIBLE);

            if (bShowDelBtn) {
                ll_title.findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
            } else {
                ll_title.findViewById(R.id.btn_del).setVisibility(View.GONE);
            }

        }else {
            ll_title.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_finish)
    public void onClickFinish(View view) {
        mActivity.finish();
    }

    @OnClick(R.id.btn_del)
    public void onClickDel(View view) {
        showDelDialog();
    }

    /**
     * 初始化 viewpager
     */
    private void initViewPager(){
        mPager.setOnPageChangeListener(this);
        // 设置缓存的页面数量
        mPager.setOffscreenPageLimit(20);

        mAdapter = new PhotosAdapter(mActivity, photoLists, this);

        mPager.setAdapter(mAdapter);
        // The start page is chosen before the first updateText, which still sees currentPosition
        // -1 unless the adapter has already reported a page.
        mPager.setCurrentItem(firstDisplayImageIndex);
        updateText();
    }


    @Override
    public void updateCurrentImageView(final int position) {
        updateCurrentImageView(position, false);
    }

    /**
     * 切换图片时更新，或者刷新图片信息
     *
     * @param position
     * @param refresh
     *        pay 时 使用
     */
    private void updateCurrentImageView(final int position, boolean refresh) {
        if (photoLists == null) {
            return;
        }

        if (position >= photoLists.size()) {
            return;
        }

        // 同一页面且非强制刷新时不重复处理
        if (currentPosition == position && !refresh) {
            return;
        }

        currentPosition = position;

        // Relies on each page view being tagged with its Integer position.
        View currentView = mPager.findViewWithTag(position);

        // 会延迟加载，所以这里没有直接获取到view，我们需要延迟获取
        if (currentView == null) {

            // The retry passes refresh=true because currentPosition has already been set to this
            // position, and the guard above would otherwise return at once. The Handler posts on
            // the thread that creates it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCurrentImageView(position, true);
                }
            }, 300);

            return;
        }

        // The page layout must contain a BaseZoomableImageView with id imageView. It is linked to
        // the pager.
        currentImageView = (BaseZoomableImageView) currentView.findViewById(R.id.imageView);
        currentImageView.setViewPager(mPager);

        setImageView(currentView, photoLists.get(position));

        if (photoLists.get(position).isLock()) {
            // ViewUtils.gone with false shows the view and with true hides it, as the locked and
            // unlocked branches pair them.
            ViewUtils.gone(currentView.findViewById(R.id.ll_lock), false);

            if (photoLists.get(position).getTip() != null) {
                // When a tip is present, the plain tip is hidden and the pay tip is shown with the
                // tip text.
                TextView viewTip = (TextView) currentView.findViewById(R.id.tv_pay_tip);
                ViewUtils.gone(currentView.findViewById(R.id.tv_tip), true);
                ViewUtils.gone(viewTip, false);
                viewTip.setText(photoLists.get(position).getTip());

                viewTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 支持付款
                        if (mType == 2) {
                            // The click reads photoLists at click time, so it uses whatever photo
                            // is at this index when tapped.
                            payForArticle(photoLists.get(position).getId());
                        } else if (mType == 1) {
                            payForPhoto(position, photoLists.get(position).getId(), photoLists.get(position).getUserPhotoInviteId());
                        }
                    }
                });
            }
        } else {
            ViewUtils.gone(currentView.findViewById(R.id.ll_lock), true);
        }
        updateText();
    }

    public void setImageView(View currentView, Photo bean) {
        if (bean == null) {
            return;
        }
        if (bean.getLocalPath() == null) {
            bean.getPicUrl();
        }
    }

    private void updateText() {
        // Example: currentPosition 2 with 5 photos gives "3/5".
        String position = (currentPosition + 1) + "/" + totalSize;
        // In the in-page title mode, the counter replaces the title only when there is more than
        // one photo, and mSize stays hidden. Otherwise mSize shows the counter and is visible only
        // for more than one photo.
        if (!bShowTitleBar) {
            if (totalSize > 1) {
                tv_title.setText("" + position);
            }

            mSize.setVisibility(View.GONE);
        } else {
            mSize.setText(position);
            if (totalSize > 1) {
                ViewUtils.gone(mSize, false);
            } else {
                ViewUtils.gone(mSize, true);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only redraws the counter from currentPosition, which updateCurrentImageView sets, not
        // from the selected position passed in.
        updateText();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 删除图片对话框
     */
    private void showDelDialog() {
        // Bottom menu confirmation. Choosing the item dismisses the dialog first, then deletes.
        DialogUtil.showDelDialog(mActivity, "要删除这张照片吗？", new BottomPopDialog.OnMenuClickListener<String>() {
            @Override
            public void onClick(Dialog dialog, int position, String item) {
                dialog.dismiss();
                deleImage();
            }
        });
    }

    /**
     * 删除图片
     */
    private void deleImage() {

        // Removes by index, so currentPosition must point into the list.
        photoLists.remove(currentPosition);

        totalSize = photoLists.size();
        // Sends the removed index, counted in the filtered list, so listeners can drop the
        // matching item.
        Event.notifyDelImg(currentPosition);

        // Deleting the last photo closes the host activity. Otherwise the adapter and counter are
        // refreshed.
        if (totalSize == 0) {
            mActivity.finish();
        } else {
            mAdapter.notifyDataSetChanged();
            updateText();
        }
    }

    /**
     * 支付解锁
     * @param articleId
     */
    private void payForArticle(long articleId) {
        ArticlePresenter articlePresenter = new ArticlePresenter(mActivity);
        // Each payment uses a new presenter. The callback hands the returned article to
        // updateImages along with the requested id.
        articlePresenter.pay(articleId, (success, article) -> updateImages(articleId, article));
    }

    /**
     * 照片支付
     * @param position
     * @param photoId
     * @param inviteId
     */
    private void payForPhoto(final int position, final long photoId, final long inviteId) {
        TakePhotoPresenter takePhotoPresenter = new TakePhotoPresenter(mActivity);
        takePhotoPresenter.pay(photoId, inviteId, new ObjectView<Photo>() {
            @Override
            public void updateObj(Photo photo, boolean ok) {
                // Unlocks the photo in place by copying the new URL and clearing the lock with 0,
                // then announces the change before the list is replaced.
                Photo showPhoto = photoLists.get(position);
                showPhoto.setPicUrl(photo.getPicUrl());
                showPhoto.setLock(0);
                // 通知：支付照片
                if (fromType == 1) {
                    Event.notifyPayPhoto(showPhoto);
                } else { // 解锁瓶子照片
                    Event.notifyUnlockBottlePhoto(showPhoto);
                }
                // Passes the photo id through the parameter named articleId.
                updateImages(photoId, showPhoto);
            }
        });
    }

    /**
     * 文章支付成功后刷新所有照片
     */
    private void updateImages(long articleId, Article article) {
        // Rebuilds the whole list from the article's photos. An article id of 0 or less is
        // replaced by the requested id, so every converted photo carries a usable article id.
        photoLists.clear();

        if (article.getPhotos() != null) {
            if (article.getId() <= 0) {
                article.setId(articleId);
            }
            for (int i = 0; i < article.getPhotos().size(); i++) {
                FunPhoto funPhoto = article.getPhotos().get(i);
                photoLists.add(funPhoto.toPhoto(article.getId()));
            }
        }

        totalSize = photoLists.size();
        mAdapter.notifyDataSetChanged();
        // Forced with refresh=true because the position has not changed and would otherwise be
        // skipped.
        updateCurrentImageView(currentPosition, true);

        Event.notifyPayArticle(article); // 通知
    }

    /**
     * 照片支付成功后刷新当前照片
     */
    public void updateImages(long articleId, Photo photo) {
        // After a photo payment the list shrinks to that single unlocked photo. The counter and
        // current page are refreshed, and then the screen is left.
        photoLists.clear();
        photoLists.add(photo);

        totalSize = photoLists.size();
        mAdapter.notifyDataSetChanged();
        updateCurrentImageView(currentPosition, true);
        goBack();
    }

    private void goBack() {
        // Pops this fragment's back stack when it has entries. Otherwise it finishes the host
        // activity if the fragment is still attached.
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Pager item for one photo: it loads the URL when present, otherwise the local file, and shows
     * the lock overlay for locked photos.
     */
    class ZoomView extends ViewPagerItem {

        private ImageViewTouchBase imageView;
        private Photo data;

        protected ZoomView(Photo data) {
            super("", 1, R.layout.item_zoom_image);
            this.data = data;
        }

        @Override
        public View initiate(LayoutInflater inflater, ViewGroup container) {
            View view = super.initiate(inflater, container);

            imageView = (ImageViewTouchBase) view.findViewById(R.id.iv_zoom);

            // The URL wins over the local path. When both are empty, nothing is loaded.
            if (!TextUtils.isEmpty(data.getPicUrl())) {
                ImageLoader.load(mActivity, imageView, data.getPicUrl());
            }else if (!TextUtils.isEmpty(data.getLocalPath())) {
                ImageLoader.load(mActivity, imageView, new File(data.getLocalPath()));
            }

            if (data.isLock()) {
                ViewUtils.gone(view.findViewById(R.id.ll_lock), false);
            } else {
                ViewUtils.gone(view.findViewById(R.id.ll_lock), true);
            }

            return view;
        }

    }
}
