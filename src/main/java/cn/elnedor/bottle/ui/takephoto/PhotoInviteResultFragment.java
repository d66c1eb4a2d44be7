/*
 * Shows the photos received for one photo invitation in a three-column grid. It reuses
 * PhotoListFragment's grid adapter over mPhotos; the presenter is asked for the photos by the
 * userPhotoInviteId argument and answers through initPhotos, which replaces the list. Tapping a
 * photo opens an image viewer over the whole list, starting at that position.
 */
package cn.elnedor.bottle.ui.takephoto;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.TakePhotoPresenter;
import cn.elnedor.bottle.ui.base.PhotoInviteResultView;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请自拍的结果：收到的自拍照片（参数 userPhotoInviteId）。
 */
public class PhotoInviteResultFragment extends BaseFragment implements PhotoInviteResultView {

    @Bind(R.id.rv_photos)
    private RecyclerView mRecyclerView;

    @Inject
    private TakePhotoPresenter mPresenter;

    private final ArrayList<Photo> mPhotos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_photo_list;
    }

    @Override
    public String getTitleString() {
        return "收到的自拍";
    }

    @Override
    protected void initData() {
        super.initData();
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The adapter keeps a reference to mPhotos itself, so initPhotos only has to change the
        // list and notify.
        mRecyclerView.setAdapter(new PhotoListFragment.PhotoGridAdapter(mPhotos,
                pos -> UIJumper.showImages(mActivity, getTitleString(), mPhotos, pos, 0)));
        // Requires arguments; Bundle.getLong returns 0 when the userPhotoInviteId key is absent.
        mPresenter.listUserPhotosByInvite(this, getArguments().getLong("userPhotoInviteId"));
    }

    @Override
    public void initPhotos(List<Photo> photos) {
        // Replaces rather than appends; a null result empties the grid.
        mPhotos.clear();
        if (photos != null) {
            mPhotos.addAll(photos);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void sendPwdGiftSucess(String msg) {
        showMsg(msg);
    }
}
