/*
 * Shows a web page in a WebView with JavaScript enabled, titled from the title argument.
 */
package cn.elnedor.bottle.ui.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.elnedor.bottle.R;
import cn.elnedor.bottle.annotate.Bind;
import cn.elnedor.bottle.view.BaseFragment;

/**
 * 网页：参数 url 与 title（UIJumper.openWeb）。
 */
public class WebFragment extends BaseFragment {

    @Bind(R.id.web_view)
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public String getTitleString() {
        // Falls back to an empty title when the fragment has no arguments or no title key.
        return getArguments() == null ? "" : getArguments().getString("title", "");
    }

    @Override
    protected void initData() {
        super.initData();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Precondition: the fragment must be opened with arguments holding url.
        mWebView.loadUrl(getArguments().getString("url"));
    }
}
