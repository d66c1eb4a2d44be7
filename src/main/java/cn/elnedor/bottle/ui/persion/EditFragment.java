/*
 * Edits one profile field: the user's nickname, a nickname handled by the fun presenter, the
 * signature, or the public and private photo albums. onCreate reads the "type" argument once, and
 * initData reveals the matching layout section and asks the presenters to load data. Album changes
 * are collected while edit mode is on and sent by updatePhotos when it is switched off. Each
 * picked image is shown at once as a local preview, compressed with Luban and uploaded on its own.
 * mUploadingPaths marks those pending uploads so that the batch upload skips them, and the update
 * and load callbacks find adapter entries by their local path.
 */
package cn.elnedor.bottle.ui.persion;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.Inject;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.model.bean.Photo;
import cn.elnedor.bottle.model.bean.User;
import cn.elnedor.bottle.presenter.FunPresenter;
import cn.elnedor.bottle.presenter.PhotoPresenter;
import cn.elnedor.bottle.presenter.UserPresenter;
import cn.elnedor.bottle.ui.base.PhotosView;
import cn.elnedor.bottle.ui.base.UploadImgView;
import cn.elnedor.bottle.ui.base.UserView;
import cn.elnedor.bottle.utils.DensityUtil;
import cn.elnedor.bottle.utils.DialogUtil;
import cn.elnedor.bottle.utils.EditTextWatcher;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.LogUtil;
import cn.elnedor.bottle.utils.PermissionUtils;
import cn.elnedor.bottle.utils.ScreenUtil;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.utils.UploadImgHelper;
import cn.elnedor.bottle.view.BaseFragment;
import cn.elnedor.bottle.view.adapter.PhotoAdapter;
import cn.elnedor.bottle.view.dialog.BottomPopDialog;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.GlideEngine;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class EditFragment extends BaseFragment implements UserView<User>, PhotosView, UploadImgView, BottomPopDialog.OnMenuClickListener<String>, PhotoAdapter.IListener, PermissionUtils.PermissionCheckCallBack {

    /**
     * Values of the "type" argument. EDIT_NAME and EDIT_FUNNAME both count as name editing, and
     * any value other than a name or sign type, EDIT_ALBUM included, falls through to album mode
     * in getTitleString and initData.
     */
    public static final int EDIT_NAME = 0;
    public static final int EDIT_SIGN = 1;
    public static final int EDIT_ALBUM = 2;
    public static final int EDIT_FUNNAME = 3;

    /**
     * Album types passed to the adapters and returned through onAdd; getCurrentAdapter maps
     * PHOTO_PUBLIC to mAdapter1 and every other value to mAdapter2.
     */
    private final int PHOTO_PUBLIC = 1;
    private final int PHOTO_PRIVATE = 2;

    /**
     * Request code given to the picker in both the gallery and the camera paths.
     */
    private final int REQUEST_CODE_CHOOSE = 1001;
    private final int REQUEST_CODE_CROP = 1002;

    /**
     * Limit given to EditTextWatcher; the counter shows, for example, "5/24" after five
     * characters.
     */
    private final int MAX_SIGN_LENGTH = 24;

    private String tempFileName = "temp";

    @Inject
    private FunPresenter mFunPresenter;
    @Bind(R.id.edt_nickname)
    private EditText mNickname;
    @Bind(R.id.edt_signature)
    private EditText mSign;
    @Bind(R.id.iv_del)
    private ImageView mDel;
    @Bind(R.id.tv_num)
    private TextView mNumView;
    @Bind(R.id.ll_album_container1)
    private LinearLayout mAlbumLayout1;
    @Bind(R.id.ll_album_container2)
    private LinearLayout mAlbumLayout2;
    /**
     * mAdapter1 holds the public album with a max count of 4, and mAdapter2 the private album with
     * 8. While there is room, each ends with an empty Photo that serves as the add tile.
     */
    private PhotoAdapter mAdapter1;
    private PhotoAdapter mAdapter2;

    /**
     * Set once in onCreate and read by isEditName, isEditSign and isEditFunName to pick the mode.
     */
    private int mCurrentTYpe;
    /**
     * Album chosen by the last onAdd. It is set before the picker opens, so the result, the upload
     * and its callbacks all go to the matching adapter through getCurrentAdapter.
     */
    private int mImageType;

    @Inject
    private UserPresenter mUserPresenter;
    @Inject
    private PhotoPresenter mPhotoPresenter;

    /**
     * Toggled by the title button in album mode; true means that photos can be deleted and added.
     */
    private boolean isEditing;

    private UploadImgHelper mUploadHelper;

    /**
     * Server ids of photos removed during one edit session. The list is cleared when editing
     * starts and sent as one comma-joined string when editing ends.
     */
    private ArrayList<Long> mDelImages = new ArrayList<>();

    /**
     * Local paths whose compression or single upload is still in progress. A path is removed on
     * compression error, in update on success, and in load.
     */
    private ArrayList<String> mUploadingPaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEditing = false;
        // Bundle.getInt returns 0 when the key is absent, so a missing "type" means EDIT_NAME.
        mCurrentTYpe = getArguments().getInt("type");
        //setTitle
        mActivity.setTitle(getTitleString());
    }

    @Override
    public String getTitleString() {
        // EDIT_FUNNAME shares the nickname title, and the album title is the fallback for every
        // other type.
        if (isEditName())
            return BottleApplication.getApp().getString(R.string.nickname);
        else if (isEditSign())
            return BottleApplication.getApp().getString(R.string.signature);
        else
            return BottleApplication.getApp().getString(R.string.myalbum);
    }

    private void initTitleMenu() {
        Button btnMenu = mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        // The toolbar may lack the button, in which case no menu is set up. In name or sign mode
        // the button submits; otherwise it toggles album editing.
        if(btnMenu != null) {
            btnMenu.setVisibility(View.VISIBLE);
            if (isEditName() || isEditSign()) {
                btnMenu.setText(getString(R.string.common_finish));
                btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubmit();
                    }
                });
            } else {
                btnMenu.setText(getString(R.string.common_edit));
                btnMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeAlbumEditSatus();
                    }
                });
            }


        }
    }

    @OnClick(R.id.iv_del)
    public void onDel(View view) {
        mNickname.setText("");
    }

    @OnClick(R.id.tv_click_tip)
    public void onClickTip(View view) {
        DialogUtil.showConfirmDialog2(mActivity, "亲密度达到80以上的用户");
    }

    /**
     * An empty nickname is rejected with a toast, but an empty signature is sent as is. The user
     * presenter gets null for the field that is not being changed.
     */
    private void onSubmit() {
        if (isEditName()) {
            String nickName = mNickname.getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.show("请输入昵称");
                return;
            }
            if (isEditFunName())
                mFunPresenter.updateInfo(this, nickName);
            else
                mUserPresenter.updateInfo(this, 0, nickName, null);
        } else if (isEditSign()) {
            mUserPresenter.updateInfo(this, 0, null, mSign.getText().toString());
        }
    }

    @Override
    public void updateView(User user, boolean isLocal) {
        // A null user closes the hosting activity instead of showing empty fields.
        if (user == null) {
            getBaseActivity().finish();
            return;
        }
        if (isEditName()) {
            mNickname.setText(user.getNickname());
        } else if (isEditSign()) {
            mSign.setText(user.getSignature());
        }
    }

    /**
     * The flag flips before the null check. If the photo list has not arrived yet, only the flag
     * changes, and the button label stays as it was.
     */
    private void changeAlbumEditSatus() {
        Button btnMenu = mActivity.getToolbar().findViewById(R.id.btn_title_menu);
        isEditing = !isEditing;
        if (mAdapter1 == null || mAdapter2 == null)
            return;
        mAdapter1.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        // Entering edit mode clears old deletions and restores the add tiles. Leaving it pushes
        // the collected deletions and new photos through updatePhotos.
        if (isEditing) {
            mDelImages.clear();
            btnMenu.setText(getString(R.string.common_finish));
            mAdapter1.setEditStatus(true);
            mAdapter2.setEditStatus(true);
            showAddIcon(mAdapter1);
            showAddIcon(mAdapter2);
        } else {
            btnMenu.setText(getString(R.string.common_edit));
            mAdapter1.setEditStatus(false);
            mAdapter2.setEditStatus(false);
            updatePhotos();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        initTitleMenu();
        // The fun nickname comes from the arguments and the cursor is moved to its end; the user
        // nickname and the signature are loaded through the user presenter, which answers in
        // updateView.
        if (isEditName()) {
            if (isEditFunName()) {
                mNickname.setText(getArguments().getString("nickname"));
                mNickname.setSelection(mNickname.getText().toString().length());
            } else
                mUserPresenter.initView(this);
            mRootView.findViewById(R.id.rl_nickname).setVisibility(View.VISIBLE);
        } else if (isEditSign()) {
            mRootView.findViewById(R.id.rl_signature).setVisibility(View.VISIBLE);
            initSignEditText();
            mUserPresenter.initView(this);
        } else {
            mRootView.findViewById(R.id.rl_album).setVisibility(View.VISIBLE);
            mPhotoPresenter.getMyPhotos(this);
        }
        // Created last, but it must exist before showSelectImageDialog or onActivityResult run.
        mUploadHelper = new UploadImgHelper(mActivity, false);


    }

    private void initSignEditText() {
        EditTextWatcher textWatcher = new EditTextWatcher(mSign, MAX_SIGN_LENGTH, new EditTextWatcher.OnCallBack() {
            @Override
            public void onListeren(int current, int max) {
                mNumView.setText(current + "/" + max);
            }
        });
        mSign.addTextChangedListener(textWatcher);
        // Returns true for Enter key events, marking them as handled; other actions and null
        // events get the default handling.
        mSign.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                else
                    return false;
            }
        });
    }

    private void initPhotosView(ArrayList<Photo> photosPublic, ArrayList<Photo> photosPrivate) {
        // Null lists become empty ones, and each list gets an empty Photo appended as its add tile
        // before the adapters are built.
        if (photosPublic == null)
            photosPublic = new ArrayList<>();
        if (photosPrivate == null)
            photosPrivate = new ArrayList<>();
        photosPublic.add(new Photo());
        photosPrivate.add(new Photo());
        mAdapter1 = new PhotoAdapter(getContext(), photosPublic, 4, PHOTO_PUBLIC, this);
        mAdapter2 = new PhotoAdapter(getContext(), photosPrivate, 8, PHOTO_PRIVATE, this);
        initAlbum(mAlbumLayout1, mAdapter1, 1);
        initAlbum(mAlbumLayout2, mAdapter2, 2);
    }

    /**
     * Appends an add tile only when there is room and the last item is a real photo. For example,
     * with max 4 and three photos that have URLs, the size is 3, so one empty Photo is appended. A
     * list that already ends in an empty tile, or is at max count, is left alone, and an empty
     * adapter always gets one.
     */
    private void showAddIcon(final PhotoAdapter adapter) {
        boolean needAdd = false;
        int size = adapter.getItemCount();
        if (size > 0) {
            if (size < adapter.getMaxCount()) {
                Photo photo = adapter.get(size - 1);
                if (!TextUtils.isEmpty(photo.getPicUrl()) || !TextUtils.isEmpty(photo.getLocalPath()))
                    needAdd = true;
            }
        } else {
            needAdd = true;
        }
        if (needAdd) {
            adapter.addItem(new Photo()); //为上传图标加一个空节点
            L.d("show add icon...");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the last item only when its picUrl is null; unlike showAddIcon, it does not look at
     * the local path or at empty strings.
     */
    private void hideAddIcon(PhotoAdapter adapter) {
        int size = adapter.getItemCount();
        if (size > 0) {
            //获取最后一个图片
            Photo photo = adapter.get(size - 1);
            if (photo.getPicUrl() == null) {
                adapter.removeItem(size - 1);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initAlbum(LinearLayout layout, final PhotoAdapter adapter, int column) {
        layout.removeAllViews();
        int screenWidth = ScreenUtil.getWidth(mActivity);
        int padding = DensityUtil.dp2px(mActivity, 10);

        // The grid has four columns, and the column argument sets the number of rows of height.
        // For example, with a 1080 px screen and 10 dp equal to 30 px, width = (1080 - 30) / 4 =
        // 262, so the public grid is 262 px tall and the private grid 524 px.
        int width = (screenWidth - padding) / 4;
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        RecyclerView rv = new RecyclerView(getContext());
        layout.addView(rv);
        rv.setAdapter(adapter);
        rv.setLayoutManager(layoutManager);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rv.getLayoutParams();
        params.height = width * column;
        rv.setLayoutParams(params);
    }

    private void delAlbumById(final PhotoAdapter adapter, int pos) {
        // The id is read before removeItem, because the removed item can no longer be reached
        // afterwards. showAddIcon then restores the add tile if the album now has room.
        mDelImages.add(adapter.get(pos).getId());
        adapter.removeItem(pos);
        showAddIcon(adapter);
    }

    private boolean isEditName() {
        return (mCurrentTYpe == EDIT_NAME || mCurrentTYpe == EDIT_FUNNAME);
    }

    private boolean isEditSign() {
        return mCurrentTYpe == EDIT_SIGN;
    }

    private void showSelectImageDialog(int imgType) {
        // Stored before the dialog so that the later picker result goes to this album's adapter.
        mImageType = imgType;
        String tip = "开启存储权限，以便您可以正常上传照片";
        mUploadHelper.showTakeImageDialog(null, tip);
    }

    private boolean isEditFunName() {
        return mCurrentTYpe == EDIT_FUNNAME;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_info;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Later callbacks that touch the adapters, such as onEvent or update, need them to be
        // non-null.
        mAdapter1 = null;
        mAdapter2 = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event.UpdatePhotosEvent event) {
        // Only events with refresh set are applied. The event that update sends passes false as
        // its last argument. The add tiles are re-added because update replaces the adapter lists
        // with the event's lists.
        if (event.refresh) {
            mAdapter1.update(event.p1);
            mAdapter2.update(event.p2);
            showAddIcon(mAdapter1);
            showAddIcon(mAdapter2);
        }
    }

    @Override
    public void show(ArrayList<Photo> photos_visiable, ArrayList<Photo> photos_hide) {
        // Visible photos go to the public album and hidden photos to the private album.
        initPhotosView(photos_visiable, photos_hide);
    }

    /**
     * New photos are those with id 0 and a local path whose single upload is not pending. Deleted ids are sent comma-joined, e.g.
     * [12, 15] becomes "12,15". The delete call refreshes only when no upload follows.
     */
    public void updatePhotos() {
        // Add tiles have no local path and server photos have a non-zero id, so only new, not
        // pending, local files are collected.
        ArrayList<String> photos_public_new = getLocalImgsPath(mAdapter1);
        ArrayList<String> photos_private_new = getLocalImgsPath(mAdapter2);

        // Each id is followed by a comma, and the last comma is cut off below, so a single id 12
        // gives "12".
        if (mDelImages.size() > 0) {
            String ids = "";
            for (int i = 0; i < mDelImages.size(); i++) {
                ids += String.valueOf(mDelImages.get(i)) + ",";
            }
            //如果没有要上传的图片， 需要立即更新图片
            boolean needRefresh =  photos_public_new.size() == 0 && photos_private_new.size() == 0;
            ids = ids.substring(0, ids.length() - 1);
            mPhotoPresenter.deleteImages(this, ids, needRefresh);
        }
        // The batch upload runs only if there is something new, whether or not deletions were
        // sent.
        if (photos_public_new.size() > 0 || photos_private_new.size() > 0)
            mPhotoPresenter.uplpoadImgs(this, photos_public_new, photos_private_new);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first bean is used, matching the picker's count(1). The local preview is shown
        // at once with id 0, and updatePhotos skips it while its single upload is pending; it takes the compressed
        // file's path, by which update finds it when the upload answers.
        mUploadHelper.onActivityResult2(requestCode, resultCode, data, (succeed, beans) -> {
            if (succeed) {
                // showAddIcon runs first because fillAdapter begins by removing the last item.
                // This makes that item the empty tile and not a real photo whenever the album has
                // room.
                showAddIcon(getCurrentAdapter());
                Photo preview = new Photo(0L, beans.get(0).getLocalPath());
                mUploadingPaths.add(beans.get(0).getLocalPath());
                fillAdapter(getCurrentAdapter(), preview, false, false);
                ArrayList<File> files = new ArrayList<>();
                files.add(new File(beans.get(0).getLocalPath()));
                // Images at or below the ignoreBy size are not compressed; either way, onSuccess
                // receives the file to upload.
                Luban.with(getContext())
                        .load(files)                         //传人要压缩的图片列表
                        .ignoreBy(100)                                  //忽略不压缩图片的大小
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The pending mark moves from the original path to the compressed
                                // one, so that update, which receives the compressed path, can
                                // both clear it and find the preview.
                                mUploadingPaths.remove(preview.getLocalPath());
                                preview.setLocalPath(file.getAbsolutePath());
                                mUploadingPaths.add(file.getAbsolutePath());
                                mPhotoPresenter.uplpoadImg(EditFragment.this, EditFragment.this, mImageType, file.getAbsolutePath());
                            }

                            @Override
                            public void onError(Throwable e) {
                                // After a compression error the preview stays with id 0 and is no
                                // longer pending, so the next updatePhotos includes it in the
                                // batch upload.
                                mUploadingPaths.remove(preview.getLocalPath());
                                LogUtil.e(e.getMessage());
                            }
                        }).launch();
            }
        });
    }

    private void startPhotoZoom(Uri uri, String outPutPath) {
        // If the crop screen cannot be opened, the uncropped output file is previewed and uploaded
        // directly, without compression.
        try {
            UIJumper.startPhotoZoom(mActivity, uri, outPutPath);
        } catch (Exception e) {
            e.printStackTrace();
            showAddIcon(getCurrentAdapter());
            fillAdapter(getCurrentAdapter(), new Photo(0L, outPutPath), false, false);
            mUploadingPaths.add(outPutPath);
            mPhotoPresenter.uplpoadImg(this, this, mImageType, outPutPath);
        }
    }

    private PhotoAdapter getCurrentAdapter() {
        // Any type other than PHOTO_PUBLIC selects the private adapter.
        if (mImageType == PHOTO_PUBLIC)
            return mAdapter1;
        else
            return mAdapter2;
    }

    private ArrayList<String> getLocalImgsPath(PhotoAdapter adapter) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Photo photo = adapter.get(i);
            // Id 0 marks a photo not yet stored on the server, and the pending check keeps single
            // uploads from being sent a second time.
            if (photo.getId() == 0 && !TextUtils.isEmpty(photo.getLocalPath())
                    && !mUploadingPaths.contains(photo.getLocalPath()))
                paths.add(photo.getLocalPath());
        }
        return paths;
    }

    @Override
    public void onClick(Dialog dialog, int pos, String text) {
        dialog.dismiss();
        // Position 0 needs camera and storage and reports to this fragment's callbacks, which open
        // the camera. Other positions need only storage and open the gallery. The two paths pass
        // different request codes when asking again.
        if (pos == 0) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            PermissionUtils.checkAndRequestPermissions(mActivity, permissions, this);
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            PermissionUtils.checkAndRequestPermissions(mActivity, permissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission(String... permission) {
                    showImageSelectActivity();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 8);
                }
            });
        }
    }

    private void showImageSelectActivity() {
        // Single selection with the picker's camera turned off, so one image comes back in
        // onActivityResult.
        Picker.from(this)
                .count(1)
                .enableCamera(false)
                .setEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);

        tempFileName = String.valueOf(System.currentTimeMillis());
    }

    private void takeImageActivity() {
        // Same single-image picker, opened straight into the camera.
        Picker.from(this)
                .count(1)
                .startCamera(true)
                .setEngine(new GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE);

        tempFileName = String.valueOf(System.currentTimeMillis());
    }

    private void fillAdapter(PhotoAdapter adapter, Photo photo, boolean replace, boolean delete) {
        // The last item is assumed to be the add tile and is dropped first, so edits act on real
        // photos only. For example, [a, tile] plus a new photo p gives [a], then [a, p], then [a,
        // p, tile] after showAddIcon.
        adapter.removeItem(adapter.getItemCount() - 1);
        ArrayList<Photo> photos = adapter.getData();
        // Replace and delete match entries by local path, so photo.getLocalPath() must not be null
        // there. If both flags are false, the photo is appended, and a null photo is ignored.
        if (replace) {
            for (int i = 0; i < photos.size(); i++) {
                if (photo.getLocalPath().equals(photos.get(i).getLocalPath())) {
                    adapter.replace(i, photo);
                }
            }
        } else if (delete) {
            //delete
            for (int i = 0; i < photos.size(); i++) {
                if (photo.getLocalPath().equals(photos.get(i).getLocalPath())) {
                    adapter.removeItem(i);
                }
            }
        } else {
            //add
            if (photo != null) {
                adapter.addItem(photo);
            }
        }
        showAddIcon(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(PhotoAdapter adapter, ArrayList<Photo> photos, int position) {
        L.d("the size =" + photos.size());
        // A max count below 8 means the public album, which selects the first title.
        UIJumper.showImages(mActivity, adapter.getMaxCount() < 8 ?
                        "公开相册" : "私密相册", photos,
                position, 0);
    }

    @Override
    public void onDelete(PhotoAdapter adapter, int position) {
        delAlbumById(adapter, position);
    }

    @Override
    public void onAdd(int type) {
        showSelectImageDialog(type);
    }

    @Override
    public void update(int type, String picUrl, Photo photo) {
        // picUrl is the local path that was uploaded. Giving the returned photo that path lets the
        // loop find the preview and swap in the server entry, whose id is no longer 0.
        mUploadingPaths.remove(picUrl);
        photo.setLocalPath(picUrl);
        //go through the adapter's data
        ArrayList<Photo> photos = getCurrentAdapter().getData();
        for (int i = 0; i < photos.size(); i++) {
            if (photo.getLocalPath().equals(photos.get(i).getLocalPath())) {
                getCurrentAdapter().replace(i, photo);
            }
        }
        // Broadcasts both albums with the last argument false, which onEvent does not apply.
        Event.sendUpdatePhotosEvent(mAdapter1.getRealData(), mAdapter2.getRealData(), false);
    }

    @Override
    public void load(String path, String tip, boolean success) {
        // The path is unmarked in every case; on failure its preview is removed through
        // fillAdapter's delete branch.
        mUploadingPaths.remove(path);
        if (!success)
            fillAdapter(getCurrentAdapter(), new Photo(0L, path), false, true);
    }

    /**
     * Looks up the MediaStore _ID of the row whose DATA column equals the decoded path and keeps
     * the last match. If nothing matches, the id stays 0 and the path itself is parsed as a Uri;
     * otherwise a media content Uri with that id is built. A null path gives null.
     */
    private Uri getImageUriFromPth(Context context, String path) {
        L.d("path1 is " + path);
        if (path != null) {
            path = Uri.decode(path);
            L.d("path2 is " + path);
            ContentResolver cr = context.getContentResolver();
            StringBuffer buff = new StringBuffer();
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=?")
                    .append(")");
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    buff.toString(), new String[]{path}, null);
            int index = 0;
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                index = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            }
            if (index == 0) {
                Uri uri = Uri.parse(path);
                L.e("uri index is 0!!!!!!!");
                return uri;
            } else {
                Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                L.d("uri_temp is " + uri_temp);
                if (uri_temp != null) {
                    return uri_temp;
                } else {
                    L.e("uri null !!!!!!!");
                }
            }
        }

        return null;
    }

    @Override
    public void onHasPermission(String... permission) {
        // Called when camera and storage permissions are granted, so the picker opens in camera
        // mode.
        takeImageActivity();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String... permission) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
        PermissionUtils.checkAndRequestMorePermission(mActivity, permission, 4);
    }
}
