/*
 * Second step of reporting a user: it collects a required text reason and optional photos, then
 * sends the report through UserPresenter, with the report type and target uid taken from the
 * fragment arguments. Photos live in a PhotoAdapter whose trailing item is treated as the add
 * slot. Camera and gallery results remove that slot, append the new photos and then restore it. On
 * submit, photos with a local path are compressed with Luban and each one is uploaded through
 * PhotoPresenter. The returned keys gather in pics, and once every key has arrived they are joined
 * and passed to sendReport.
 */
package cn.elnedor.bottle.ui.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.PhotoPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.ui.base.ReportView;
import cn.elnedor.bottle.ui.base.UploadView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.StringUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.PhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ReportUser2Fragment extends BaseFragment implements ITakePictureService, PhotoAdapter.IListener,
        ReportView, UploadView {
    private final int REQUEST_CODE_CHOOSE = 1001;

    @Bind(R.id.ev_content)
    private EditText mEditText;

    @Inject
    private UserPresenter mUserPresenter;
    @Inject
    private PhotoPresenter mPhotoPresenter;
    @Bind(R.id.ll_img_container)
    private LinearLayout mImagesContainer;

    private long mTargetUid;
    private PhotoAdapter mAdapter;
    private int mReportType;
    private UploadImgHelper mUploadHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_report2;
    }

    @Override
    protected void initData() {
        super.initData();
        // Bundle getters return 0 for a missing key, so an absent type or uid becomes 0.
        mReportType = getArguments().getInt("type");
        mTargetUid = getArguments().getLong("targetUid");

        mUploadHelper = new UploadImgHelper(mActivity, false);
        // The list starts with one blank Photo, which the fill methods treat as the trailing add
        // slot and remove before appending.
        ArrayList<Photo> list = new ArrayList<>();
        list.add(new Photo());
        mAdapter = new PhotoAdapter(getContext(), list, 4, 0, this);
        mAdapter.setEditStatus(true);
        // A row count of 1 makes the grid exactly one row of cells tall.
        initAlbum(mImagesContainer, mAdapter, 1);
    }

    @Override
    public String getTitleString() {
        return "举报";
    }

    private void initAlbum(LinearLayout layout, PhotoAdapter adapter, int column) {
        layout.removeAllViews();
        int margin = DensityUtil.dp2px(mActivity, 10);
        // Each cell side is the screen width less a 10 dp margin, split over four columns; on a
        // 1080 px screen at 3x density that is (1080 - 30) / 4 = 262 px.
        int size = (ScreenUtil.getWidth(mActivity) - margin) / 4;

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        final RecyclerView recyclerView = new RecyclerView(getContext());
        // The view must be added before its layout params are read. addView gives it LinearLayout
        // params, so the later cast and height change have an object to work on.
        layout.addView(recyclerView);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Grid height is the row count times the cell side, so with one row it is 262 px in the
        // example above.
        params.height = size * column;
        recyclerView.setLayoutParams(params);
    }

    @Override
    public void onAdd(int currentSize) {
        showSelectImageDialog(currentSize);
    }

    private void showSelectImageDialog(int currentSize) {
        // The remaining pick count uses the adapter size with the trailing slot included; with two
        // photos plus the slot, 5 - 3 = 2.
        final int leftNum = 5 - mAdapter.getItemCount();
        mUploadHelper.showTakeImageDialog(leftNum, (hasPermission, permission) -> {
            if (hasPermission) {
                // Capture starts only after the helper reports the permissions as granted, and the
                // photo comes back through onTakePictureFromCamera.
                startTakePicture(this, "开启存储、相机权限，以便您可以正常拍照上传举报相关照片");
            }
        }, null);
    }

    @Override
    public void onClick(PhotoAdapter adapter, ArrayList<Photo> list, int i) {
        UIJumper.showImages(mActivity, "", list, i, 0);
    }

    @Override
    public void onDelete(PhotoAdapter adapter, int i) {
        // resetAddIcon runs after the removal so the adapter can rebuild its add slot once the
        // list has shrunk.
        adapter.removeItem(i);
        adapter.resetAddIcon();
    }

    @Override
    public void onTakePictureFromCamera(String localPath) {
        fillAdapter(mAdapter, localPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (hasPermission, imageList) -> {
            if (hasPermission) {
                // The raw List cast makes Java choose the List<Photo> overload, so the elements
                // are appended as they are.
                fillAdapter(mAdapter, (List) imageList);
            }
        });
    }


    private void fillAdapter(PhotoAdapter adapter, ArrayList<String> imageList) {
        // Removing the last item drops the add slot; resetAddIcon then restores it after the new
        // photos, and notifyDataSetChanged redraws the grid.
        adapter.removeItem(adapter.getItemCount() - 1);
        for (int i = 0; i < imageList.size(); i++) {
            adapter.addItem(new Photo(0L, imageList.get(i)));
        }
        adapter.resetAddIcon();
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps one camera path in a Photo with id 0 and reuses the list version.
     */
    private void fillAdapter(PhotoAdapter adapter, String item) {
        List<Photo> data = new ArrayList<>();
        data.add(new Photo(0L, item));
        fillAdapter(adapter, data);
    }

    private void fillAdapter(PhotoAdapter adapter, List<Photo> data) {
        adapter.removeItem(adapter.getItemCount() - 1);
        for (int i = 0; i < data.size(); i++) {
            adapter.addItem(data.get(i));
        }
        adapter.resetAddIcon();
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.tv_submit)
    public void onSubmit(View view) {
        String s = mEditText.getText().toString();
        // Text made only of whitespace counts as empty and blocks submission.
        if (TextUtils.isEmpty(s) || s.trim().length() == 0) {
            ToastUtil.show("请输入举报内容！");
            return;
        }

        // getRealCount is also the number of keys that uploadSuccess waits for before it sends the
        // report.
        if (mAdapter.getRealCount() > 0) {
            L.d("upload images .." + mAdapter.getRealCount());
            uploadPics();
        } else {
            // Without photos, the report is sent at once with an empty picture string.
            sendReport("");
            mActivity.showLoadingDialog();
        }
    }

    private void uploadPics() {
        mActivity.showLoadingDialog();
        // Keys from an earlier attempt are dropped so that the count in uploadSuccess starts at
        // zero.
        pics.clear();
        ArrayList<Photo> data = mAdapter.getData();
        ArrayList<File> files = new ArrayList<>();
        for (Photo photo : data) {
            // Entries with an empty local path produce no file and no upload.
            if (StringUtil.isEmpty(photo.getLocalPath())) {
                continue;
            }
            files.add(new File(photo.getLocalPath()));
        }
        // Luban calls onSuccess once for each compressed file; ignoreBy(100) leaves files under
        // 100 KB uncompressed.
        Luban.with(getContext())
                .load(files)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // TODO 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Each compressed file starts its own upload, and the result comes back
                        // through uploadSuccess or uploadFail.
                        mPhotoPresenter.uploadPic(ReportUser2Fragment.this, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs and reports failure. No upload is started for this file.
                        LogUtil.e(e.getMessage());
                        uploadFail();
                    }
                }).launch();
    }

    private void sendReport(String pictures) {
        L.d("send report ........");
        final String content = mEditText.getText().toString();
        // The result arrives in onReportSuccess or onReportFail.
        mUserPresenter.report(this, content, pictures, mTargetUid, mReportType);
    }

    /**
     * Keys gather across the upload callbacks of one submit. They are cleared when uploading starts and in uploadFail.
     */
    private ArrayList<String> pics = new ArrayList<>();

    @Override
    public void uploadSuccess(Photo photo) {
        pics.add(photo.getKey());
        // The report is sent only when every photo's key has arrived. With keys a and b the loop
        // builds "a,b," and the substring drops the trailing comma to give "a,b".
        if (pics.size() == mAdapter.getRealCount()) {
            String ids = "";
            for (String c : pics) {
                ids += c + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
            sendReport(ids);
        }
    }

    @Override
    public void uploadFail() {
        // Clearing the keys here means a retry through onSubmit counts from zero.
        pics.clear();
        mActivity.hideLoadingDialog();
        showMsg("图片上传失败，请重新提交");
    }

    @Override
    public void onReportSuccess() {
        mActivity.hideLoadingDialog();
        // Finishing the activity closes the report flow once the report has succeeded.
        mActivity.finish();
    }

    @Override
    public void onReportFail() {
        // On failure the screen stays open with its text and photos, ready for another submit.
        mActivity.hideLoadingDialog();
    }
}
