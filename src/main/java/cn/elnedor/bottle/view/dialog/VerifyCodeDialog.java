/*
 * A modal dialog that shows an image code fetched from a server for a phone number, then hands the
 * user's typed answer to an ICallBack. show() calls refreshCode, which builds a timestamped query
 * and lets Glide load the image into the bound ImageView; the refresh button repeats this. The
 * dialog is not cancelable, so it closes through the close button, which calls onDimiss, or
 * through a non-empty submit, which calls onSubmit.
 */
package cn.elnedor.bottle.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.utils.L;
import cn.elnedor.bottle.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public class VerifyCodeDialog extends BaseDialog {

    private String phoneNum;
    @Bind(R.id.iv_code)
    private ImageView mCodeView;
    @Bind(R.id.edt_content)
    private EditText mEditText;
    private ICallBack mCallBack;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj!=null){
                Bitmap map= (Bitmap) msg.obj;
                if (map!=null){
                    mCodeView.setImageBitmap(map);
                }
            }

        }
    };

    /**
     * CallBack is used without null checks in onClose and onSubmit, so it must be non-null.
     */
    public VerifyCodeDialog(Context context,String phoneNum,ICallBack CallBack) {
        super(context, R.style.CustomDialog);
        this.phoneNum=phoneNum;
        this.mCallBack=CallBack;
    }

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_imagecode, null);
        ViewBinder.bind(this, view);
        // Back presses and outside touches won't close the dialog; the close and submit buttons
        // are the user's ways out.
        setCancelable(false);

        return view;
    }

    @Override
    public void show() {
        super.show();
        // Loading after super.show() gives each display a fresh code.
        refreshCode();
    }

    @OnClick(R.id.iv_refresh)
    public void onRefreshCode(View view) {
        refreshCode();
    }

    @OnClick(R.id.iv_close)
    public void onClose(View view) {
        dismiss();
        mCallBack.onDimiss();
    }
    @OnClick(R.id.bt_submit)
    public void onSubmit(View view) {
        String vcode=mEditText.getText().toString();
        // An empty entry only shows a hint toast and keeps the dialog open. Spaces count as input.
        if (TextUtils.isEmpty(vcode)){
            ToastUtil.show(mContext.getString(R.string.hint_imagecode));
            return;
        }
        // The code is delivered before dismiss, and onDimiss is not called on this path.
        mCallBack.onSubmit(vcode);
        dismiss();
    }
    /**
     * 获取图形验证码
     */
    private void refreshCode(){
        HashMap<String,String> map = new HashMap<>();
        map.put("phoneNo",phoneNum);
        // The millisecond timestamp makes every request URL distinct, so a refresh never reuses an
        // earlier image.
        map.put("time",String.valueOf(System.currentTimeMillis()));
        requestGet(map);
    }

    /**
     * 获取图形验证码
     */
    private void requestGet(final HashMap<String, String> map) {
        L.d("-------------request img code-------------");
        try {
            final StringBuilder sb = new StringBuilder();
            int i = 0;
            // HashMap iteration order is unspecified, so the parameter order in the query can
            // vary. Only values are URL-encoded (for example, "a b" becomes "a+b"), and an & goes
            // before every pair after the first.
            for (String key : map.keySet()) {
                if (i > 0) {
                    sb.append("&");
                }
                sb.append(String.format("%s=%s", key,
                        URLEncoder.encode(map.get(key), "utf-8")));
                i++;
            }
            String url = "http://api.sample-host.example/api/image/getCode?" + sb.toString();

            // Glide decodes the response as an animated GIF and skips the disk cache. The request
            // is tied to the lifecycle of mContext.
            Glide.with(mContext)
                    .asGif()
                    .load(url)
                  .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(mCodeView);
        } catch (Exception e) {
            // Failures while building the URL are only logged, and the image view keeps whatever
            // it showed before.
            e.printStackTrace();
            L.e(e.toString());
        }
    }
    /**
     * 从输入流中获取字节数组
     * @param inStream 输入流
     * @return 字节数组，读取失败时为 null
     */
    private byte[] streamToByte(InputStream inStream){
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while( (len=inStream.read(buffer)) !=-1 ){
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            return outStream.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap bytes2Bimap(byte[] b) {
        if(b != null && b.length!=0){
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    public interface ICallBack{
        void onDimiss();
        void onSubmit(String code);
    }

}
