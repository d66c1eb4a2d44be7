/*
 * Update prompt for a Version: the title shows the version number, and the notes are joined with
 * line breaks and rendered as HTML. A forced update hides the cancel button and its divider and
 * blocks cancelling. Pressing OK goes through DialogUtil.klDialog for storage write permission.
 * Only once that is held does the dialog close and start DownloadService with the download URL and
 * version number.
 */
package cn.elnedor.bottle.view.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.model.bean.Version;
import cn.elnedor.bottle.service.DownloadService;
import cn.elnedor.bottle.utils.ToastUtil;
import cn.elnedor.bottle.utils.ViewUtils;

public class CheckVersionDialog extends BaseDialog {

    @Bind(R.id.tv_title)
    private TextView mTitle;

    @Bind(R.id.tv_content)
    private TextView mContent;

    @Bind(R.id.btn_cancle)
    private Button mCancelBtn;

    @Bind(R.id.btn_ok)
    private Button mOKBtn;

    @Bind(R.id.line2)
    private View line;

    private Version mData;

    private Activity mActivity;

    public CheckVersionDialog(Context context, Version data) {
        super(context, R.style.CustomDialog);
        mData = data;
        // The cast throws ClassCastException unless the dialog is created from an Activity.
        mActivity = (Activity) context;
        initView();
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_checkversion, null);
        ViewBinder.bind(this, view);
        return view;
    }

    private void initView() {
        mTitle.setText("发现新版本" + mData.getVersionNo());

        // Notes ["a","b","c"] become "a<br />b<br />c". Null notes leave the content empty.
        String message = "";
        if (mData.getUpdateNotes() != null) {
            for (int i = 0; i < mData.getUpdateNotes().size(); i++) {
                message += mData.getUpdateNotes().get(i);
                if (i < mData.getUpdateNotes().size() - 1) {
                    message += "<br />";
                }
            }
        }


        mContent.setText(Html.fromHtml(message));

        // With the cancel button hidden and cancelling off, OK is the only way out.
        if (mData.isForce()) {
            ViewUtils.gone(line, true);
            ViewUtils.gone(mCancelBtn, true);

            setCancelable(false);
        }
    }

    @OnClick(R.id.btn_cancle)
    public void onCancel(View v) {
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void onDownload(View v) {
        String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // Uses the form that defaults autoAction to true, so the download starts only when every
        // requested permission is granted.
        DialogUtil.klDialog(getContext(), PERMISSIONS,getContext().getString(R.string.per_tip_title),
                "开启存储权限，以便您可以更新版本",getContext().getString(R.string.per_tip_error3), new DialogUtil.Callback() {
                    @Override
                    public void action() {
                        dismiss();
                        doCallback();
                    }
                });
    }

    private void doCallback() {
        // A missing or empty URL shows a toast instead of downloading. The dialog is already
        // dismissed by this point.
        if (mData != null && !TextUtils.isEmpty(mData.getDownloadUrl())) {
            ToastUtil.show("正在后台下载...");
            downloadApk(mData.getDownloadUrl(), mData.getVersionNo());
        } else {
            ToastUtil.show("下载地址为空！");
        }
    }

    private void downloadApk(String url, String version) {
        Intent intent = new Intent(getContext(), DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("versionNo", version);
        // Started from the application object rather than the dialog's context.
        BottleApplication.getApp().startService(intent);
    }

}
