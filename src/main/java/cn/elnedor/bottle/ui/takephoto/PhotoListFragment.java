/*
 * Lists the user's own photos in a paged three-column grid for picking one. initData resets the
 * presenter's paging and loads the first page; further pages load when the grid reaches its bottom
 * and the presenter reports more remain. Results arrive through the PageView callbacks:
 * loadSuccess appends, clear empties and showEmpty reveals the empty view. Tapping a photo posts
 * it through Event.notifyUploadPhoto and closes this page. PhotoGridAdapter is also used by
 * PhotoInviteResultFragment.
 */
package cn.elnedor.bottle.ui.takephoto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.core.ImageLoader;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.PageView;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择已有自拍：点选一张交回邀请拍照页（OnUpdatePhotoEvent）。
 */
public class PhotoListFragment extends BaseFragment implements PageView<Photo> {

    @Bind(R.id.rv_photos)
    private RecyclerView mRecyclerView;

    @Bind(R.id.tv_empty)
    private View mEmpty;

    @Inject
    private TakePhotoPresenter mPresenter;

    private final ArrayList<Photo> mPhotos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_list;
    }

    @Override
    public String getTitleString() {
        return "选择已有自拍";
    }

    @Override
    protected void initData() {
        super.initData();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // pos is the adapter position at click time, so it indexes the current contents of
        // mPhotos.
        mRecyclerView.setAdapter(new PhotoGridAdapter(mPhotos, pos -> {
            Event.notifyUploadPhoto(mPhotos.get(pos));
            close();
        }));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom edge; the next page is requested
                // only there and only while loadAll is false.
                if (!recyclerView.canScrollVertically(1) && !mPresenter.loadAll()) {
                    mPresenter.getMySelfPhotos(PhotoListFragment.this);
                }
            }
        });
        // Reset before the first request so loading starts from the first page.
        mPresenter.resetPage();
        mPresenter.getMySelfPhotos(this);
    }

    @Override
    public void loadSuccess(List<Photo> photos) {
        if (photos != null) {
            // Appends, since each call carries the next page; clear is the only place in this
            // class where the list shrinks.
            mPhotos.addAll(photos);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void loadFail() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showEmpty() {
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void clear() {
        mPhotos.clear();
    }

    /** 照片九宫格 */
    static class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Receives the adapter position of the tapped cell.
         */
        interface OnPick {
            void onPick(int pos);
        }

        private final List<Photo> mData;
        private final OnPick mOnPick;

        PhotoGridAdapter(List<Photo> data, OnPick onPick) {
            // Keeps the caller's list, not a copy, so the caller's changes followed by a notify
            // update the grid.
            mData = data;
            mOnPick = onPick;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // Cell height is a third of the parent width for square cells, e.g. 1080 px gives 360
            // px; before the parent is measured its width is 0, so 240 px is used instead.
            int size = parent.getWidth() / 3;
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageLoader.load(holder.itemView.getContext(), (ImageView) holder.itemView, mData.get(position).getPicUrl());
            // The position is read at click time rather than captured at bind time, so the index
            // stays right after items shift.
            holder.itemView.setOnClickListener(v -> mOnPick.onPick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
