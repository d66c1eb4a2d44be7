/*
 * Builds a new post from text of up to 80 characters, up to six photos and a category, then
 * publishes it through ArticlePresenter. The category comes from the arguments, from the first
 * entry the presenter returns, or from a later event. mImages is the shared list of chosen photos:
 * each add (camera, picker result) or delete event changes it and then calls initPhotosView, which
 * rebuilds the whole grid. Saving collects the photo files that still exist, compresses them with
 * Luban, and publishes once every file has come back compressed; on success the screen closes and
 * the user's own page opens.
 */
package cn.elnedor.bottle.ui.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.core.SimpleCallback;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.UserDM;
import cn.elnedor.bottle.model.bean.ArticleAddTip;
import cn.elnedor.bottle.model.bean.ArticleCategory;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.presenter.ArticlePresenter;
import cn.elnedor.bottle.service.ITakePictureService;
import cn.elnedor.bottle.ui.base.ObjectView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.EditTextWatcher;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.PhotoAdapter;
import cn.elnedor.bottle.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FunMeetUploadFragment extends BaseFragment implements ITakePictureService, PhotoAdapter.IListener, ObjectView<List<ArticleCategory>>,SimpleCallback<ArticleAddTip> {

    /**
     * Limit passed to EditTextWatcher and shown as the denominator of the counter until the first
     * edit.
     */
    public static final int MAX_SIGN_LENGTH = 80;
    @Inject private ArticlePresenter mArticlePresenter;
    @Bind(R.id.tv_num) private TextView tv_num;
    @Bind(R.id.tv_type) private TextView tv_type;
    @Bind(R.id.tv_tip) private TextView tv_tip;
    @Bind(R.id.edt_content) private EditText edt_content;
    @Bind(R.id.ll_album_container2) private LinearLayout mAlbumLayout;
    /**
     * Only real photos live here; the blank add-slot Photo is appended to a copy in
     * initPhotosView, so size() is the true photo count.
     */
    private ArrayList<Photo> mImages = new ArrayList<>();
    /**
     * Zero or less means no category is chosen yet, and publish refuses to send in that state.
     */
    private long articleCategoryId;

    private UploadImgHelper mUploadHelper;
    private PhotoAdapter mAdapter1;


    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("退出此次编辑？")
                .setPositiveButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                }).setNegativeButton(getString(R.string.common_cancel), null)
                .show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fun_meet_upload;
    }

    @Override
    protected void initData() {
        super.initData();
        // Arguments must be set, since getArguments() is used without a null check.
        articleCategoryId = getArguments().getLong("articleCategoryId");
        // A positive id arrives with its title; otherwise categories of type 2 are fetched and
        // updateObj takes the first one.
        if (articleCategoryId>0){
            tv_type.setText(getArguments().getString("title"));
        }else{
            mArticlePresenter.getCategory(this, 2);
        }
        // The answer comes back through onResult, which fills the tip text.
        mArticlePresenter.getAddVdata(this);

        tv_num.setText("0/"+MAX_SIGN_LENGTH);
        initSignEditText();


        mUploadHelper = new UploadImgHelper(mActivity, false);
        initPhotosView(mImages);

    }

    @OnClick(R.id.tv_cancel)
    public void onClickExit(View v){
        // Closes without asking only when there is no text and no photo; anything typed or picked
        // brings up the confirmation dialog.
        if (TextUtils.isEmpty(edt_content.getText().toString()) && mImages.size()<=0){
            mActivity.finish();
        }else{
            showExitDialog();
        }

    }

    @OnClick(R.id.tv_save)
    public void onClickSave(View v){
        final ArrayList<File> fileList = getUploadFiles();
        for (File file : fileList) {
            LogUtil.d(file.getAbsolutePath());
        }

        // Compressed files come back one by one; the count check fires publish once, on the last
        // success (e.g. 3 photos: the third onSuccess).
        final ArrayList<File> uploadFile = new ArrayList<>();
        // With Luban's ignoreBy(100), files under 100 KB are returned without being compressed.
        Luban.with(getContext()).load(fileList).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {//上传压缩文件
                uploadFile.add(file);
                if (uploadFile.size() == fileList.size()) {
                    publish(uploadFile);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(e.getMessage());
                showMsg("图片处理失败，请重试");
            }
        }).launch();
    }

    /**
     * Checks run in order: a category is required (with a message), then at least one photo
     * (silent return); empty text is allowed.
     */
    private void publish(ArrayList<File> uploadFile) {
        if (articleCategoryId<=0){
            showMsg("请选择趣类");
            return;
        }
        if (mImages.size()<=0){
            return;
        }
        mArticlePresenter.save(new ObjectView<String>(){
            @Override
            public void updateObj(String obj, boolean success) {
                if (success){
                    showMsg("发布成功！");
                    mActivity.finish();
                    // Opens the logged-in user's page by uid right after finishing this screen.
                    UIJumper.OpenFunByUID(mActivity, UserDM.getInstance().getLoginUser().getUid());
                }
            }
        }, articleCategoryId, edt_content.getText().toString(), uploadFile);
    }

    @OnClick(R.id.tv_type)
    public void onClickType(View v){
        UIJumper.OpenFunTypeByID(mActivity, 2, false);
    }

    private void initSignEditText() {
        // Every edit refreshes the counter as length/residue, using the values EditTextWatcher
        // reports for the 80 limit.
        edt_content.addTextChangedListener(new EditTextWatcher(edt_content, MAX_SIGN_LENGTH, new EditTextWatcher.OnCallBack() {
            @Override
            public void onListeren(int length, int residue) {
                tv_num.setText(length + "/" + residue);
            }
        }));

        // Returning true for an Enter key event consumes it; actions without a key event return
        // false and keep the default handling.
        edt_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean falg = false;
                //回车键
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    falg = true;
                }
                return falg;
            }
        });
    }

    /**
     * Paths whose file no longer exists are skipped, so the result can be shorter than mImages.
     */
    private ArrayList<File> getUploadFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (int i=0; i< mImages.size();i++){
            File file = new File(mImages.get(i).getLocalPath());
            if (file.exists()){
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Works on a copy so the add slot never enters mImages; the slot is added only below six
     * photos. Rows for the 4-column grid: up to 4 items give 1, 5 to 8 give 2, more than 8 give 3.
     * For example, 4 photos plus the slot make 5 items, which gives 2 rows.
     */
    private void initPhotosView(ArrayList<Photo> images) {
        ArrayList<Photo> data = new ArrayList<Photo>();
        data.addAll(images);
        if (data.size() < 6) {
            data.add(new Photo());
        }
        int count = 2;
        if (data.size() > 4) {
            count = 2;
        } else {
            count = 1;
        }
        if (data.size() > 8) {
            count = 3;
        }
        mAdapter1 = new PhotoAdapter(getContext(), data, 9, 0, this);
        initAlbum(mAlbumLayout, mAdapter1, count);
    }

    /**
     * Replaces the grid with a fresh RecyclerView on every call. Each row is as tall as one cell
     * is wide: (screen width − 10dp) / 4. For example, 1080 px with 10dp = 30 px gives 1050 / 4 =
     * 262 px per row.
     */
    private void initAlbum(LinearLayout layout, PhotoAdapter adapter, int row) {
        layout.removeAllViews();
        int photoWidth = (ScreenUtil.getWidth(mActivity) - DensityUtil.dp2px(mActivity, 10)) / 4;

        GridLayoutManager ms = new GridLayoutManager(getActivity(), 4);
        RecyclerView view = new RecyclerView(getContext());
        layout.addView(view);
        view.setAdapter(adapter);
        view.setLayoutManager(ms);
        // The cast holds only because the view was just added to a LinearLayout, so this must stay
        // after addView.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.height = photoWidth * row;
        view.setLayoutParams(lp);
    }


    private void fillAdapter(String file) {
        Photo photo = new Photo();
        photo.setLocalPath(file);
        mImages.add(photo);
        initPhotosView(mImages);
    }

    /**
     * Appends all returned photos at once, then rebuilds the grid.
     */
    private void fillAdapter(PhotoAdapter adapter, List<Photo> files) {
        mImages.addAll(files);
        initPhotosView(mImages);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper decodes the picker result; nothing changes unless it reports success.
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (success, files) -> {
            if (success) {
                fillAdapter(mAdapter1, files);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnUpdateArticleCategoryEvent event) {
        ArticleCategory categoryBean = event.category;
        if (categoryBean != null) {
            tv_type.setText(categoryBean.getTitle());
            articleCategoryId = categoryBean.getId();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.OnDelImgEvent event) {
        int position = event.position;
        if (position >= 0 && position < mImages.size()) {
            mImages.remove(position);
            initPhotosView(mImages);
        }
    }

    @Override
    public void onTakePictureFromCamera(String file) {
        fillAdapter(file);
    }

    @Override
    public String getTitleString() {
        return "上传";
    }

    @Override
    public void onDelete(PhotoAdapter adapter, int pos) {

    }

    @Override
    public void onAdd(int pos) {
        mUploadHelper.showTakeImageDialog(6 - mImages.size(), (success, picPaths) -> {
            if (success) {
                startTakePicture(this, "开启存储、相机权限，以便您可以正常拍照发布趣相遇动态");
            }
        }, "开启存储权限，以便您可以正常上传照片发布趣相遇动态");
    }

    @Override
    public void onClick(PhotoAdapter adapter, ArrayList<Photo> images, int pos) {
        UIJumper.showImages(mActivity, "", images, pos, false, true, 2);
    }

    @Override
    public void updateObj(List<ArticleCategory> categoryBeen, boolean success) {
        if (success){
            if (categoryBeen!=null && categoryBeen.size()>0){
                ArticleCategory categoryBean = categoryBeen.get(0);
                tv_type.setText(categoryBean.getTitle());
                articleCategoryId = categoryBean.getId();
            }
        }
    }

    @Override
    public void onResult(boolean state, ArticleAddTip data) {
        if (data!=null&& data.getAddPhotoNote()!=null){
            tv_tip.setText(data.getAddPhotoNote());
        }
    }
}
