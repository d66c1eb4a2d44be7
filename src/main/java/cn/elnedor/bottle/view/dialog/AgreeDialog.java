/*
 * Runs a consent gate with two modes chosen by type: 0 shows an agreement-update message with
 * re-read and exit buttons, and any other value shows a tip line linking to the user agreement and
 * privacy policy above a WebView that loads a statement page, with agree-and-continue and disagree
 * buttons. Each button dismisses the current dialog. Re-reading opens a new type-1 dialog,
 * disagreeing opens a new type-0 one, exiting posts an ExitEvent on the EventBus, and agreeing
 * calls the AgreeCallback, which is handed on to every dialog in the chain. Touches outside and
 * the back key do not close it.
 */
package cn.elnedor.bottle.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.annotate.OnClick;
import cn.elnedor.bottle.annotate.ViewBinder;
import cn.elnedor.bottle.event.Event;
import cn.elnedor.bottle.utils.UIJumper;
import cn.elnedor.bottle.view.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class AgreeDialog extends BaseDialog {

    /**
     * Read only in show() and the click handlers, never in getCustomView, because it is still 0
     * while the super constructor builds the view.
     */
    private int type;//0，协议更新，1，个人信息申明

    ///////////////////////////////////////////////////////////////////////////
    // 变量
    ///////////////////////////////////////////////////////////////////////////

    @Bind(R.id.tip)
    private TextView mTipView;

    @Bind(R.id.msg)
    private TextView mMsgView;

    @Bind(R.id.btn_agree)
    private Button btn_agree;

    @Bind(R.id.btn_refuse)
    private Button btn_refuse;

    /**
     * Set up by initWebView during view creation, but only given a page to load in show() when
     * type is not 0.
     */
    @Bind(R.id.web)
    private WebView mWebView;

    private BaseActivity mActivity;
    private AgreeCallback callback;


    ///////////////////////////////////////////////////////////////////////////
    // 构造
    ///////////////////////////////////////////////////////////////////////////
    public AgreeDialog(BaseActivity activity, AgreeCallback callback, int type) {
        super(activity, R.style.CustomDialog);
        mActivity = activity;
        this.callback = callback;
        this.type = type;
        setCanceledOnTouchOutside(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // BaseDialog
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected View getCustomView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_agree, null);
        ViewBinder.bind(this, view);
        // Both init steps need the bound views, so they must follow ViewBinder.bind; they run
        // before type is assigned, so they prepare the views of both modes regardless of type.
        initWebView();
        initTextView();
        return view;
    }

    @Override
    public void show() {
        // Mode-specific visibility and button labels are applied after super.show(), when type
        // already holds the constructor value; showing the same dialog again reapplies them and,
        // in statement mode, reloads the page.
        super.show();
        if (type == 0) {
            mMsgView.setVisibility(View.VISIBLE);
            mTipView.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            btn_agree.setText("重新阅读");
            btn_refuse.setText("退出");
        } else {
            btn_agree.setText("同意并继续");
            btn_refuse.setText("不同意");
            mMsgView.setVisibility(View.GONE);
            mTipView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl("http://api.example/agreement/detail?type=statement");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有方法
    ///////////////////////////////////////////////////////////////////////////
    private class TextClick extends ClickableSpan {
        /**
         * Selects the link target: 0 passes the user agreement page and its title to
         * UIJumper.openWeb, and any other value passes the privacy policy; initTextView creates
         * one span with each value.
         */
        int type;

        TextClick(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (type == 0) {
                UIJumper.openWeb(mActivity, "http://api.example/agreement/detail?type=register", "用户协议");
            } else {
                UIJumper.openWeb(mActivity, "http://api.example/agreement/detail?type=privacy", "隐私政策");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The color is set without calling super, so the span is drawn in the app's blue but
            // without the underline that ClickableSpan adds by default.
            ds.setColor(mActivity.getResources().getColor(R.color.blue_2dd5f6));
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Click
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.btn_agree)
    public void onClickRecharge(View v) {
        // Agreeing in update mode does not accept yet; it opens the statement-mode dialog with the
        // same callback, and only agreeing there calls doSomeThing.
        dismiss();
        if (type == 0) {
            new AgreeDialog(mActivity, callback, 1).show();
        } else {
            if (callback != null) {
                callback.doSomeThing();
            }
        }
    }

    @OnClick(R.id.btn_refuse)
    public void onClickClose(View v) {
        // Refusing in update mode ends in an ExitEvent broadcast that this class does not handle
        // itself; refusing in statement mode returns to the update dialog, so the user can loop
        // between the two until choosing exit or agree.
        dismiss();
        if (type == 0) {
            EventBus.getDefault().post(new Event.ExitEvent());
        } else {
            new AgreeDialog(mActivity, callback, 0).show();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 回调
    ///////////////////////////////////////////////////////////////////////////
    public interface AgreeCallback {
        public void doSomeThing();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 私有方法
    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        mWebView.requestFocusFromTouch();
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Mobile/12A365 MicroMessenger/5.4.1 NetType/WIFI");
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // This later call replaces the cache mode set above, so the page is fetched without the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed from the statement page loads in this same WebView, and
                // returning true keeps the system from handing it to another app, so the user
                // stays inside the dialog.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The empty body swallows the back key, so the dialog is not cancelled by it.
        ;
    }

    private void initTextView() {
        // The tip is built from four pieces, and only the two bracketed titles carry a TextClick,
        // so taps on the plain words do nothing.
        SpannableString str = new SpannableString("请充分阅读并理解");
        SpannableString str1 = new SpannableString("《用户协议》");
        str1.setSpan(new TextClick(0), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString str2 = new SpannableString("和");
        SpannableString str3 = new SpannableString("《隐私政策》");
        str3.setSpan(new TextClick(1), 0, str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTipView.append(str);
        mTipView.append(str1);
        mTipView.append(str2);
        mTipView.append(str3);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan onClick
        // methods.
        mTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
